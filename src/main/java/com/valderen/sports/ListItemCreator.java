/*
 * Rebuilds ListItem objects from parcels through ListItem's parcel constructor, and serves as
 * ListItem.CREATOR.
 */
package com.valderen.sports;

import android.os.Parcel;
import android.os.Parcelable;

final class ListItemCreator implements Parcelable.Creator<ListItem> {
	@Override
	public ListItem createFromParcel(Parcel source) {
		return new ListItem(source);
	}

	@Override
	public ListItem[] newArray(int size) {
		return new ListItem[size];
	}
}
