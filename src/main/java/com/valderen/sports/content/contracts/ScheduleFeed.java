package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * The content contract to access a feed for retrieving game information for a given week or time 
 * interval.
 * 
 * #### PARENT: NONE
 * #### CHILDREN: {@link ScheduleGame} 1 - n
 * 
 * @see CONTENT:TYPE
 *      vnd.android.cursor.dir/vnd.[AUTHORITY].schedulefeed
 * @see CONTENT:ITEM_TYPE
 *      vnd.android.cursor.item/vnd.[AUTHORITY].schedulefeed
 * 
 */
public class ScheduleFeed extends SportDataFeedInfo {

    /**
     * Only the season and update time are held at feed level; game details are in ScheduleGame.
     */
    public static final String SCHEDULE_SEASON = "schedule_season";
    public static final String LAST_UPDATED = "last_updated";
    /**
     * FEED is the path segment of getUri() and the base of getScheduleURI and
     * ScheduleGameLive.getLiveURI, so changing it moves all three.
     */
    public static final String FEED = "schedule_feed";

    private static ScheduleFeed instance = null;

    /**
     * Defines the Singleton for the content contract to access a feed that
     * delivers weekly schedule information by the calendar year.
     * 
     * @return the instance of the contract.
     */
    public static synchronized ScheduleFeed getInstance() {
        // Created on first call; synchronized so concurrent first calls share one instance.
        if (instance == null) {
            instance = new ScheduleFeed();
        }
        return instance;
    }

    private ScheduleFeed() {
    }

    @Override
    public String getMimetype() {
        // Locale.US lower-casing keeps the type stable across locales; "My.Provider" gives
        // "vnd.android.cursor.item/vnd.my.provider.schedulefeed".
        return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".schedulefeed";
    }

    @Override
    public String getDirMimetype() {
        return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".schedulefeed";
    }

    /**
     * Returns the Content URI for this ScheduleFeed item.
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
        return "ScheduleFeed";
    }

    /**
     * A helper method to define and return a content URI that will yield all game items
     * associated with a particular calendar year.
     * 
     * @param date
     *            the "date" that is used to identify all game items for a given season.
     *            
     * @return the Content Uri for accessing this sub content of ScheduleFeed.
     * 
     * @see ScheduleFeed::getUri()
     * @see ScheduleGame
     * @see ScheduleGameLive for game score by game code.
     */
    public static Uri getScheduleURI(String date) {
        return getInstance().getUri().buildUpon()
                .appendPath("id").appendPath(date)
                .appendPath(ScheduleGame.GAME).build();
    }

}
