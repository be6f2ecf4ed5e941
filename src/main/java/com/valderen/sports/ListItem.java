/*
 * Holds one grid row: either an Ad, or slideshow fields copied by column index from the cursor's
 * current row. Both forms can be parcelled, which lets the row list be saved in instance state.
 * The cursor constructor turns database date strings into display strings and leaves them empty
 * when parsing fails.
 */
package com.valderen.sports;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.valderen.sports.ads.Ad;
import com.valderen.sports.util.Utils;

import java.util.Date;

/**
 * Parcelable class that may be either an Ad or a slideshow
 */
class ListItem implements Parcelable {
	/**
	 * A non-null ad marks an ad row. The adapter checks this first when choosing the view type.
	 */
	public Ad ad;
	public String slideshowId = null;
	public String slideshowName = null;
	public int slideshowCount = 0;
	public String moddateDB = null;
	public String publishedDB = null;
	public String moddate = null;
	public String published = null;
	public String imgUrlSm = null;
	public String imgUrlMd = null;
	public String imgUrlLg = null;
	public String imgMimetypeSm = null;
	public String imgMimetypeMd = null;
	public String imgMimetypeLg = null;
	/**
	 * Swatch colours. A value of 0 means none, and the adapter then uses its default colours.
	 */
	public int srgb = 0;
	public int stitle = 0;
	public int sbody = 0;
	/**
	 * Stays -1 unless filled from the cursor, so ad rows keep -1.
	 */
	public long rowid = -1L;

	public ListItem(Ad ad, Cursor c) {
		this.ad = ad;
		if (c != null) {
			this.slideshowId = c.getString(1);
			this.slideshowName = c.getString(2);
			this.slideshowCount = c.getInt(3);
			// Both database date fields come from column 5, pub_date, so moddate and published end
			// up equal.
			this.moddateDB = this.publishedDB = c.getString(5);
			this.moddate = "";
			try {
				Date d = Utils.DATEFORMAT_DB.parse(this.moddateDB);
				this.moddate = Utils.DATEFORMAT_VIEW.format(d);
			} catch (Exception e) {
			}
			this.published = "";
			try {
				Date d = Utils.DATEFORMAT_DB.parse(this.publishedDB);
				this.published = Utils.DATEFORMAT_VIEW.format(d);
			} catch (Exception e) {
			}
			// Each group is read in its own try. A failing group leaves its fields at their
			// defaults while the other groups still fill.
			try {
				this.imgUrlSm = c.getString(6);
				this.imgMimetypeSm = c.getString(9);
			} catch (Exception e) {
			}
			try {
				this.imgUrlMd = c.getString(7);
				this.imgMimetypeMd = c.getString(10);
			} catch (Exception e) {
			}
			try {
				this.imgUrlLg = c.getString(8);
				this.imgMimetypeLg = c.getString(11);
			} catch (Exception e) {
			}
			try {
				this.srgb = c.getInt(12);
				this.stitle = c.getInt(13);
				this.sbody = c.getInt(14);
			} catch (Exception e) {
			}
			this.rowid = c.getLong(15);
		}
	}

	/**
	 * Reads fields in the order writeToParcel writes them. moddateDB and publishedDB are not
	 * parcelled, so they are null after a restore.
	 */
	protected ListItem(Parcel in) {
		this.ad = in.readParcelable(Ad.class.getClassLoader());
		this.slideshowId = in.readString();
		this.slideshowName = in.readString();
		this.slideshowCount = in.readInt();
		this.moddate = in.readString();
		this.published = in.readString();
		this.imgUrlSm = in.readString();
		this.imgUrlMd = in.readString();
		this.imgUrlLg = in.readString();
		this.imgMimetypeSm = in.readString();
		this.imgMimetypeMd = in.readString();
		this.imgMimetypeLg = in.readString();
		this.srgb = in.readInt();
		this.stitle = in.readInt();
		this.sbody = in.readInt();
		this.rowid = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(ad, flags);
		dest.writeString(slideshowId);
		dest.writeString(slideshowName);
		dest.writeInt(slideshowCount);
		dest.writeString(moddate);
		dest.writeString(published);
		dest.writeString(imgUrlSm);
		dest.writeString(imgUrlMd);
		dest.writeString(imgUrlLg);
		dest.writeString(imgMimetypeSm);
		dest.writeString(imgMimetypeMd);
		dest.writeString(imgMimetypeLg);
		dest.writeInt(srgb);
		dest.writeInt(stitle);
		dest.writeInt(sbody);
		dest.writeLong(rowid);
	}

	public static final Parcelable.Creator<ListItem> CREATOR = new ListItemCreator();
}
