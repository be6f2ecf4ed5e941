/*
 * Singleton that describes the nugget table in the compound feed provider. It keeps the shared
 * authority and sets a ".compoundnugget" MIME suffix and the "nugget" path. The constants name the
 * columns for title, author, content, links, the feed a nugget came from and display colors.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class CompoundNugget extends CompoundFeedInfo {
	/**
	 * Public, unlike the private instance fields of the other contracts, so code can read or
	 * replace it without going through getInstance.
	 */
	public static CompoundNugget instance = null;

	public static synchronized CompoundNugget getInstance() {
		if (instance == null) instance = new CompoundNugget();
		return instance;
	}
	
	private CompoundNugget(){}

	@Override
	public String getDirMimetype() {
		return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".compoundnugget";
	}
	
	@Override
	public String getMimetype() {
		return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".compoundnugget";
	}
	
	@Override
	public Uri getUri() {
		return Uri.parse("content://" + getAuthority() + "/" + NUGGET);
	}

	public static final String NUGGET  = "nugget";
	
	public static final String TITLE = "title";
	public static final String AUTHOR_NAME = "author_name";
	public static final String AUTHOR_PHOTO = "author_photo";
	public static final String CONTENT = "content";
	public static final String PUBLISHED = "published";
	public static final String FEED_ID = "feed_id";
	public static final String LINK = "link";
	public static final String NUGGET_ID = "nugget_id";
	/**
	 * The constant is LAST_UPDATED, but the column it names is "updated", not "last_updated" as in
	 * CompoundFeed.
	 */
	public static final String LAST_UPDATED = "updated";
	public static final String NFEED_LINK = "nfeed_link";
	public static final String NFEED_TITLE = "nfeed_title";
	public static final String NFEED_ICON = "nfeed_icon";
	/**
	 * The NFEED_ columns hold details about a nugget's source feed, kept apart from FEED_ID.
	 */
	public static final String NFEED_ID = "nfeed_id";
	public static final String SWATCH_RGB = "swatch_rgb";
	public static final String SWATCH_TITLE = "swatch_title";
	public static final String SWATCH_BODY = "swatch_body";
	public static final String IS_FULL_HTML = "is_full_html";
	public static final String SUMMARY = "summary";
	public static final String METERED = "metered";
}
