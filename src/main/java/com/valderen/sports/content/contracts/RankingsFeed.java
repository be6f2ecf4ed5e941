package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * The content contract to access a feed for retrieving team rankings for a given week ending.
 * 
 * #### PARENT: NONE 
 * #### CHILDREN: {@link RankingsTeam} 1 - n
 * 
 * @see CONTENT:TYPE
 *      vnd.android.cursor.dir/vnd.[AUTHORITY].rankingsfeed
 * @see CONTENT:ITEM_TYPE
 *      vnd.android.cursor.item/vnd.[AUTHORITY].rankingsfeed
 * 
 */
public class RankingsFeed extends SportDataFeedInfo {

    /**
     * Season and week are held in separate columns.
     */
    public static final String RANKINGS_SEASON = "rankings_season";
    public static final String RANKINGS_WEEK = "rankings_week";
    /**
     * FEED is the path segment of getUri() and the base of getRankingsURI, so changing it moves
     * both.
     */
    public static final String FEED = "rankings_feed";
    public static final String LAST_UPDATED = "last_updated";

    private RankingsFeed() {
    }

    private static RankingsFeed instance = null;

    /**
     * Defines the Singleton for the content contract to access a feed that
     * delivers team rankings information by the weel number.
     * 
     * @return the instance of the contract.
     */
    public static synchronized RankingsFeed getInstance() {

        // Created on first call only; synchronized so concurrent first callers share one instance.
        if (instance == null) {
            instance = new RankingsFeed();
        }
        return instance;
    }

    @Override
    public String getMimetype() {
        // Locale.US lower-casing keeps the type stable across locales; "My.Provider" gives
        // "vnd.android.cursor.item/vnd.my.provider.rankingsfeed".
        return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".rankingsfeed";
    }

    @Override
    public String getDirMimetype() {
        return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".rankingsfeed";
    }

    /**
     * Returns the Content URI for this RankingsFeed item.
     * 
     * @see CONTENT:URI
     * @return the Content Uri for accessing this content.
     */
    @Override
    public Uri getUri() {
        return Uri.parse("content://" + getAuthority() + '/' + FEED);
    }

    @Override
    public String getAssociatedKey() {
        // The key the generic provider uses for this content.
        return "RankingsFeed";
    }

    /**
     * A helper method to define and return a content URI that will yield all team items
     * associated with a particular feed.
     * 
     * @param organizationId
     *            the "organization_id" that is the parent feed of all ranked teams.
     * 
     * @return the Content Uri for accessing this sub content of RankingsFeed.
     * 
     * @see RankingsFeed::getUri()
     * @see RankingsTeam
     */
    public static Uri getRankingsURI(String organizationId) {

        return getInstance().getUri().buildUpon()
                .appendPath("id").appendPath(organizationId)
                .appendPath(RankingsTeam.TEAM).build();

    }

}
