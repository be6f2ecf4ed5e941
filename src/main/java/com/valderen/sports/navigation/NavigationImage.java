/*
 * A drawer entry that shows only an image and has no title. It is selectable, does not stay
 * selected, and its click does nothing but return true, so any behaviour comes from subclasses
 * overriding onItemClick. Its Parcel form is the type, the id and the image resource, in that
 * order.
 */
package com.valderen.sports.navigation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jacobsmedia.huskers.R;

public class NavigationImage implements Parcelable, NavigationNode {
    /**
     * Starts as IMAGE, but the Parcel constructor overwrites it with the stored value.
     */
    protected Type mType = Type.IMAGE;

    protected int mId = -1;
    protected int mImageResource = 0;

    /**
     * Caches the row's ImageView; the root of the inflated layout is the ImageView itself.
     */
    public static class ViewHolder {
        public ImageView view = null;
    }

    public NavigationImage(int id, int imageResource) {
        mId = id;
        mImageResource = imageResource;
    }

    public NavigationImage(Parcel p) {
        mType = (Type) p.readSerializable();
        mId = p.readInt();
        mImageResource = p.readInt();
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return null;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean keepSelected() {
        return false;
    }

    @Override
    public View getView(Context context, int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // A null convertView gets a fresh row. A reused one must be a view this method made, since
        // its tag is cast to ViewHolder.
        if (view == null) {
            holder = new ViewHolder();

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_drawer_list_image, parent, false);
            holder.view = (ImageView) view;

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Set on every call because a reused row may still show another entry's image.
        holder.view.setImageResource(mImageResource);

        return view;
    }

    @Override
    public boolean onItemClick(Context context, AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    public static final Parcelable.Creator<NavigationImage> CREATOR = new Parcelable.Creator<NavigationImage>() {
        public NavigationImage createFromParcel(Parcel p) {
            return new NavigationImage(p);
        }

        public NavigationImage[] newArray(int size) {
            return new NavigationImage[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mType);
        dest.writeInt(mId);
        dest.writeInt(mImageResource);
    }
}
