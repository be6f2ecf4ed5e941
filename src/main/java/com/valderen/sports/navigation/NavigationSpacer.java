/*
 * A drawer entry that renders as an empty Space row between groups of entries. It cannot be
 * selected, has no title, and its click returns true without doing anything. Its Parcel form is
 * the type, then the id.
 */
package com.valderen.sports.navigation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jacobsmedia.huskers.R;

public class NavigationSpacer implements Parcelable, NavigationNode {
    /**
     * Starts as SPACER; the Parcel constructor replaces it with the stored value.
     */
    protected Type mType = Type.SPACER;

    protected int mId = -1;

    public NavigationSpacer(int id) {
        mId = id;
    }

    public NavigationSpacer(Parcel p) {
        mType = (Type) p.readSerializable();
        mId = p.readInt();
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
    public Type getType() {
        return mType;
    }

    @Override
    public boolean keepSelected() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public View getView(Context context, int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A reused convertView is returned as is, because a spacer has nothing to bind.
        if (view == null) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The cast fails with ClassCastException if the layout's root is not a Space.
            view = (Space) layoutInflater.inflate(R.layout.item_drawer_list_spacer, parent, false);
        }

        return view;
    }

    @Override
    public boolean onItemClick(Context context, AdapterView<?> parent, View view, int position, long id) {
        // Reports the click as handled even though nothing happens.
        return true;
    }

    public static final Parcelable.Creator<NavigationSpacer> CREATOR = new Parcelable.Creator<NavigationSpacer>() {
        public NavigationSpacer createFromParcel(Parcel p) {
            return new NavigationSpacer(p);
        }

        public NavigationSpacer[] newArray(int size) {
            return new NavigationSpacer[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mType);
        dest.writeInt(mId);
    }
}
