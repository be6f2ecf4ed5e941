package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * The content contract to access images associated with a feed item.
 * 
 * @see CONTENT:TYPE
 *      vnd.android.cursor.dir/vnd.[AUTHORITY].photofile
 * @see CONTENT:ITEM_TYPE
 *      vnd.android.cursor.item/vnd.[AUTHORITY].photofile
 * 
 */
public class PhotoFile extends PhotoFeedInfo {

    /**
     * SLIDESHOW_ID and PHOTO_ID hold the same strings as in PhotoItem, so both contracts name
     * these columns alike.
     */
    public static final String KEY = "photo_key";
    public static final String SLIDESHOW_ID = "slideshow_id";
    public static final String PHOTO_ID = "photo_id";

    public static final String SUFFIX = "suffix";
    public static final String MIMETYPE = "mimetype";
    public static final String SUBTYPE = "subtype";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String SIZE = "size";
    public static final String URL = "url";

    /**
     * FILE is the path segment of getUri(), so changing it changes every URI for this content.
     */
    public static final String FILE = "photo_file";
    public static final String SMALL = "sm";
    public static final String MEDIUM = "md";
    public static final String LARGE = "lg";

    /**
     * Defines the Singleton for the content contract to access images associated
     * with a feed item.
     * 
     * @return the instance of the contract
     */
    public static synchronized PhotoFile getInstance() {
        // Created on the first call only; the method is synchronized, so concurrent first calls
        // still share one instance.
        if (instance == null) {
            instance = new PhotoFile();
        }
        return instance;
    }

    private static PhotoFile instance = null;

    /**
     * Returns the Multi-Item-Search MIME hint for this content.
     * 
     * @see CONTENT:TYPE
     * @return the MIME hint for a directory search on this content.
     */
    @Override
    public String getDirMimetype() {
        // Locale.US keeps the type the same on every device locale, e.g. authority "My.Provider"
        // gives "vnd.android.cursor.dir/vnd.my.provider.photofile".
        return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".photofile";
    }

    /**
     * Returns the Single-Item-Search MIME hint for this content.
     * 
     * @see CONTENT:ITEM_TYPE
     * @return the MIME hint for an item search on this content.
     */
    @Override
    public String getMimetype() {
        return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".photofile";
    }

    /**
     * Returns the Content URI for this feed item.
     * 
     * @see CONTENT:URI
     * @return the Content Uri for accessing this content.
     */
    @Override
    public Uri getUri() {
        // Unlike the MIME types, the authority is used here as given, not lower-cased.
        return Uri.parse("content://" + getAuthority() + '/' + FILE);
    }

}
