/*
 * A navigation drawer entry that shows a single line of text. Its title comes either from a string
 * or from a string resource id. getTitle resolves that title on first use and caches it in mTitle,
 * and getView puts it into a recycled drawer row. writeToParcel and the Parcel constructor must
 * handle the five fields in the same order, because the parcel has no field names to match on.
 */
package com.valderen.sports.navigation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jacobsmedia.huskers.R;

public class NavigationTitle implements Parcelable, NavigationNode {

    /**
     * Only the Parcel constructor overwrites this default, and it does so with whatever type was
     * written into the parcel.
     */
    protected Type mType = Type.TITLE;
    protected int mId;
    protected String mTitle;
    protected int mTitleResource;
    protected int mIconResource;

    public NavigationTitle(int id, int titleRes, int iconRes) {
        mId = id;
        mTitleResource = titleRes;
        mIconResource = iconRes;
    }

    public NavigationTitle(int id, String title, int iconRes) {
        mId = id;
        mTitle = title;
        mIconResource = iconRes;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: type, id, title, title
     * resource, icon resource. Reordering either side breaks the fields that follow.
     */
    public NavigationTitle(Parcel in) {
        mType = (Type)in.readSerializable();
        mId = in.readInt();
        mTitle = in.readString();
        mTitleResource = in.readInt();
        mIconResource = in.readInt();
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public CharSequence getTitle(Context context) {
        // A resolved title is cached, so later calls ignore their context. A title resource of 0
        // means there is no resource, and it yields an empty string that is also cached.
        if (mTitle == null) {
            if (mTitleResource != 0) {
                mTitle = context.getResources().getString(mTitleResource);
            } else {
                mTitle = "";
            }
        }
        return mTitle;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean keepSelected() {
        return true;
    }

    @Override
    public View getView(Context context, int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        View convertView = view;
        // A new row is inflated only when no recycled view is passed in. The ViewHolder in the tag
        // then saves later lookups, and the cast relies on the layout's root being a TextView.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            convertView = inflater.inflate(R.layout.item_drawer_list, parent, false);
            viewHolder.view = (TextView)convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        CharSequence title = this.getTitle(context);
        viewHolder.view.setText((title == null) ? "" : title);
        return convertView;
    }

    @Override
    public boolean onItemClick(Context context, AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A title already resolved by getTitle is written as text, so the copy read back skips the
        // resource lookup.
        dest.writeSerializable(mType);
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeInt(mTitleResource);
        dest.writeInt(mIconResource);
    }

    /**
     * Android finds this field by name when it rebuilds NavigationTitle objects from a Parcel.
     */
    public static final Parcelable.Creator<NavigationTitle> CREATOR
            = new Parcelable.Creator<NavigationTitle>() {
        public NavigationTitle createFromParcel(Parcel in) {
            return new NavigationTitle(in);
        }

        public NavigationTitle[] newArray(int size) {
            return new NavigationTitle[size];
        }
    };
}
