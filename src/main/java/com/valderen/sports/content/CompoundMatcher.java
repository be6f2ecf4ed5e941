/*
 * Registers the URI paths under one fixed authority and maps each to an int code that
 * CompoundContentProvider switches on; unmatched URIs yield the code given to the constructor,
 * NO_MATCH by default.
 */
package com.valderen.sports.content;

import android.content.UriMatcher;

public class CompoundMatcher extends UriMatcher {

    public static final int FEED_ID = 1;
    public static final int NUGGET_ID = 2;
    public static final int NUGGETS = 3;
    public static final int NUGGETIMAGE_ID = 4;

    public static final int NUGGETIMAGE_ID_DATA = 5;
    public static final int NUGGETIMAGES = 6;

    public static final int FEED_NUGGET_ITEMS = 7;

    private static final String AUTHORITY = "com.jacobsmedia.huskers.CompoundFeed";

    public CompoundMatcher() {
        this(UriMatcher.NO_MATCH);
    }

    public CompoundMatcher(int code) {
        super(code);

        addURI(AUTHORITY, "feed/id/*", FEED_ID);
        addURI(AUTHORITY, "nugget/id/*", NUGGET_ID);
        addURI(AUTHORITY, "nugget",NUGGETS);
        // '#' matches digits only, so nuggetimage/abc does not match and the provider's parseId
        // always gets a number; '*' in the feed and nugget paths matches any single segment.
        addURI(AUTHORITY, "nuggetimage/#", NUGGETIMAGE_ID);
        addURI(AUTHORITY, "nuggetimage/#/data", NUGGETIMAGE_ID_DATA);
        addURI(AUTHORITY, "nuggetimage", NUGGETIMAGES);
        addURI(AUTHORITY, "feed/id/*/nugget", FEED_NUGGET_ITEMS);
    }
}
