/*
 * Singleton that describes the photo feed table: its ".feed" MIME types and the content URI ending
 * in "/photo_feed". The authority and associated key come from PhotoFeedInfo. Its MIME suffix
 * matches CompoundFeed's, but the authority keeps the types distinct.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class PhotoFeed extends PhotoFeedInfo {
    private static PhotoFeed instance = null;

    public static synchronized PhotoFeed getInstance(){
        if (instance == null) instance = new PhotoFeed();
        return instance;
    }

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

    public static final String FEED         = "photo_feed";

    public static final String FEED_ID      = "photo_feed_id";
    public static final String LAST_UPDATED = "last_updated";
}
