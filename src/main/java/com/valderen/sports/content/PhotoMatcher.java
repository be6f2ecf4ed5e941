/*
 * Maps content URIs under one authority to the integer codes declared below, so a provider can
 * switch on match() to pick the table and the filter.
 */
package com.valderen.sports.content;

import android.content.UriMatcher;

public class PhotoMatcher extends UriMatcher {
    
    public static final int FEED_ID = 1;
    public static final int SLIDESHOW_ID = 2;
    public static final int SLIDESHOWS = 3;
    public static final int PHOTO_ID = 4;
    public static final int PHOTOS = 5;
    public static final int PHOTOFILE_ID = 6;
    public static final int PHOTOFILES = 7;
    public static final int FEED_SLIDESHOW_ITEMS = 8;
    public static final int SLIDESHOW_PHOTO_ITEMS = 9;
    
    public PhotoMatcher() {
        // With no argument, unmatched URIs yield NO_MATCH.
        this(NO_MATCH);
    }

    public PhotoMatcher(int code) {
        super(code);
        // The * segments match any text id, for example photo_feed/id/abc. photo_file uses #, so
        // only numeric row ids match there. Unregistered paths return the code given to this
        // constructor.
        this.addURI("com.jacobsmedia.huskers.PhotoFeed", "photo_feed/id/*", FEED_ID);
        this.addURI("com.jacobsmedia.huskers.PhotoFeed", "slideshow/id/*", SLIDESHOW_ID);
        this.addURI("com.jacobsmedia.huskers.PhotoFeed", "slideshow", SLIDESHOWS);
        this.addURI("com.jacobsmedia.huskers.PhotoFeed", "photo/id/*", PHOTO_ID);
        this.addURI("com.jacobsmedia.huskers.PhotoFeed", "photo", PHOTOS);
        this.addURI("com.jacobsmedia.huskers.PhotoFeed", "photo_file/#", PHOTOFILE_ID);
        this.addURI("com.jacobsmedia.huskers.PhotoFeed", "photo_file", PHOTOFILES);
        
        // Nested paths list the children of one parent. For example, slideshow/id/s1/photo matches
        // SLIDESHOW_PHOTO_ITEMS with s1 as a path segment. Matching goes segment by segment, so
        // these paths do not clash with the shorter id paths.
        this.addURI("com.jacobsmedia.huskers.PhotoFeed", "photo_feed/id/*/slideshow", FEED_SLIDESHOW_ITEMS);
        this.addURI("com.jacobsmedia.huskers.PhotoFeed", "slideshow/id/*/photo", SLIDESHOW_PHOTO_ITEMS);
    }    
}
