package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * The content contract to access an item in a photo feed, in this situation, more 
 * information about a photo is stored.
 * 
 * @see CONTENT:TYPE
 *      vnd.android.cursor.dir/vnd.[AUTHORITY].photo
 * @see CONTENT:ITEM_TYPE
 *      vnd.android.cursor.item/vnd.[AUTHORITY].photo
 * 
 */
public class PhotoItem extends PhotoFeedInfo {

    /**
     * SLIDESHOW_ID and PHOTO_ID match the strings in PhotoFile, so rows of both contracts can be
     * matched on these names.
     */
    public static final String SLIDESHOW_ID = "slideshow_id";
    public static final String PHOTO_ID = "photo_id";

    public static final String SHOP_URL = "shop_url";
    public static final String SHOP_ID = "shop_id";
    public static final String SIZES = "sizes";

    public static final String DISPLAY_ORDER = "display_order";
    public static final String PUBDATE = "pubdate";
    public static final String PHOTO = "photo";
    public static final String TITLE = "title";

    public static final String BYLINE = "byline";
    public static final String CAPTION = "caption";
    public static final String SWATCH_BODY = "swatch_body";
    public static final String SWATCH_RGB = "swatch_rgb";
    public static final String SWATCH_TITLE = "swatch_title";

    /**
     * Defines the Singleton for the content contract to access an item in 
     * a photo feed, which is more information about a photo
     * 
     * @return the instance of the contract
     */
    public static synchronized PhotoItem getInstance() {
        // Lazily created on first call; synchronized so that two threads calling first still get
        // the same instance.
        if (instance == null) {
             instance = new PhotoItem(); 
        }
        return instance;
    }

    private static PhotoItem instance = null;

    /**
     * Returns the Multi-Item-Search MIME hint for this content.
     * 
     * @see CONTENT:TYPE
     * @return the MIME hint for a directory search on this content.
     */
    @Override
    public String getDirMimetype() {
        // The authority is lower-cased with Locale.US, so "My.Provider" yields
        // "vnd.android.cursor.dir/vnd.my.provider.photo" whatever the device locale.
        return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".photo";
    }

    /**
     * Returns the Single-Item-Search MIME hint for this content.
     * 
     * @see CONTENT:ITEM_TYPE
     * @return the MIME hint for an item search on this content.
     */
    @Override
    public String getMimetype() {
        return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".photo";
    }

    /**
     * Returns the Content URI for this feed item.
     * 
     * @see CONTENT:URI
     * @return the Content Uri for accessing this content.
     */
    @Override
    public Uri getUri() {
        return Uri.parse("content://" + getAuthority() + '/' + PHOTO);
    }

}
