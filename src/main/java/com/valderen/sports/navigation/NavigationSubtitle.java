/*
 * A smaller-layout variant of NavigationTitle that shows text and an optional icon. It passes its
 * values to the superclass and also keeps its own copies in fields declared here, which getType
 * and getView read. In a Parcel the superclass's data comes first, followed by this class's id,
 * title, title resource and icon resource.
 */
package com.valderen.sports.navigation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jacobsmedia.huskers.R;

public class NavigationSubtitle extends NavigationTitle implements Parcelable {
    protected Type mType = Type.SUBTITLE;

    protected int mId;
    protected String mTitle;
    protected int mTitleResource;
    protected int mIconResource;

    static class ViewHolder {
        public TextView text = null;
        public ImageView icon = null;
    }

    /**
     * Both constructors also store their values here, because getView reads mIconResource from
     * this class. Only one of mTitle and mTitleResource is set, depending on which constructor is
     * used.
     */
    public NavigationSubtitle(int id, String title, int iconResource) {
        super(id, title, iconResource);

        mId = id;
        mTitle = title;
        mIconResource = iconResource;
    }

    public NavigationSubtitle(int id, int titleResource, int iconResource) {
        super(id, titleResource, iconResource);

        mId = id;
        mTitleResource = titleResource;
        mIconResource = iconResource;
    }

    /**
     * super(p) consumes the superclass's part first, so these reads line up with what
     * writeToParcel writes after super.writeToParcel.
     */
    protected NavigationSubtitle(Parcel p) {
        super(p);

        mId = p.readInt();
        mTitle = p.readString();
        mTitleResource = p.readInt();
        mIconResource = p.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeInt(mTitleResource);
        dest.writeInt(mIconResource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public View getView(Context context, int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();

            LayoutInflater layoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_drawer_list_small, parent, false);
            // text1 must exist in the layout; icon1 may be absent, which the null check below
            // allows.
            holder.text = (TextView) view.findViewById(android.R.id.text1);
            holder.icon = (ImageView) view.findViewById(android.R.id.icon1);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null title is shown as an empty string, so a reused row never keeps an older entry's
        // text.
        CharSequence title = getTitle(context);
        holder.text.setText(title == null ? "" : title);
        if (holder.icon != null) {
            if (mIconResource != 0) {
                holder.icon.setImageResource(mIconResource);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Declared here so that unparceling builds a NavigationSubtitle through the Parcel constructor
     * above.
     */
    public static final Parcelable.Creator<NavigationSubtitle> CREATOR = new Parcelable.Creator<NavigationSubtitle>() {
        public NavigationSubtitle createFromParcel(Parcel p) {
            return new NavigationSubtitle(p);
        }

        public NavigationSubtitle[] newArray(int size) {
            return new NavigationSubtitle[size];
        }
    };
}
