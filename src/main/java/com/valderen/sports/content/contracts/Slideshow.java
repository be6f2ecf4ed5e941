/*
 * Names the columns of slideshow rows and builds their MIME types and content URI from the
 * authority supplied by PhotoFeedInfo. A single shared instance, created lazily under the class
 * lock by getInstance, answers these lookups.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class Slideshow extends PhotoFeedInfo {
	public static final String SLIDESHOW = "slideshow";

	public static final String SLIDESHOW_ID = "slideshow_id";
	public static final String FEED_ID = "feed_id"; // int

	public static final String NAME = "name";
	public static final String PUBDATE = "pub_date";
	public static final String MODDATE = "mod_date";
	public static final String SHOP_URL = "shop_url";
	public static final String SHOP_ID = "shop_id"; // int
	public static final String PHOTO_COUNT = "photo_count"; // int

	private static Slideshow instance = null;

	public static synchronized Slideshow getInstance() {
		if (instance == null) {
			instance = new Slideshow();
		}
		return instance;
	}

	@Override
	public String getDirMimetype() {
		// Directory type for a set of rows, paired with the item type below; both lowercase the
		// authority with Locale.US.
		return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".slideshow";
	}

	@Override
	public String getMimetype() {
		return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".slideshow";
	}

	@Override
	public Uri getUri() {
		return Uri.parse("content://" + getAuthority() + "/" + SLIDESHOW);
	}
}
