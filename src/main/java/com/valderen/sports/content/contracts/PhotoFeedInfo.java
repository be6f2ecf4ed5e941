/*
 * Shared base for photo feed contracts that fixes their authority and associated key, and holds
 * the date pattern for the feed's timestamps.
 */
package com.valderen.sports.content.contracts;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class PhotoFeedInfo implements ProviderInfo {
    public static final String AUTHORITY = "com.jacobsmedia.huskers.PhotoFeed";
    public static final String ASSOCIATED_KEY = "PhotoFeed";

    /**
     * Parses timestamps with a literal 'T' between date and time and a numeric zone offset such as
     * +0000.
     */
    public static final DateFormat FEED_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public String getAssociatedKey() {
        return ASSOCIATED_KEY;
    }
}
