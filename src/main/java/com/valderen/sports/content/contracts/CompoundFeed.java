/*
 * Singleton that describes the compound feed table: its ".feed" MIME types and the content URI
 * ending in "/feed". The authority and associated key come from CompoundFeedInfo. The constants
 * name that table's columns.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class CompoundFeed extends CompoundFeedInfo {
	private static CompoundFeed instance = null;

	/**
	 * Lazily creates the one instance; the private constructor blocks any other.
	 */
	public static synchronized CompoundFeed getInstance(){
		if (instance == null) instance = new CompoundFeed();
		return instance;
	}
	
	private CompoundFeed(){}

	@Override
	public String getDirMimetype() {
		return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".feed";
	}
	
	@Override
	public String getMimetype() {
		return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".feed";
	}
	
	@Override
	public Uri getUri() {
		return Uri.parse("content://" + getAuthority() + "/" + FEED);
	}

	public static final String FEED         = "feed";
	
	public static final String FEED_ID      = "feed_id";
	public static final String URI          = "uri";
	public static final String LAST_UPDATED = "last_updated";
}
