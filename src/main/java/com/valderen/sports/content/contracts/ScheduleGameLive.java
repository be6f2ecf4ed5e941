package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * The content contract to access more robust (vs. more frequently polled)
 * live game scores and information as the game progresses.
 * 
 * @see CONTENT:TYPE
 *      vnd.android.cursor.dir/vnd.[AUTHORITY].livegame
 * @see CONTENT:ITEM_TYPE
 *      vnd.android.cursor.item/vnd.[AUTHORITY].livegame
 * 
 */
public class ScheduleGameLive extends SportDataFeedInfo {

    /**
     * The "live_" prefix keeps every column name, even LAST_UPDATED, distinct from ScheduleGame's
     * names for the same kind of value.
     */
    public static final String GAMECODE_GLOBAL_ID = "live_gamecode_global_id";
    public static final String FEED_ID = "live_feed_id";

    public static final String GAMECODE_ID = "live_gamecode_id";
    public static final String STATUS = "live_status";
    public static final String HOMETEAM_SCORE = "live_hometeam_score";
    public static final String VISITINGTEAM_SCORE = "live_visitingteam_score";

    public static final String LAST_UPDATED = "live_last_updated";
    /**
     * GAME_LIVE has the same value as ScheduleGame.LIVE_GAME; changing one without the other makes
     * the two constants differ.
     */
    public static final String GAME_LIVE = "live_game";

    private static ScheduleGameLive instance = null;

    /**
     * Defines the Singleton for the content contract to access a more robust
     * (vs. more frequently pulled) live score games for an associated schedule week feed.
     * 
     * @return the instance of the contract.
     */
    public static synchronized ScheduleGameLive getInstance() {
        // Created on first call only; synchronized so concurrent first calls share one instance.
        if (instance == null) {
            instance = new ScheduleGameLive();
        }
        return instance;
    }

    private ScheduleGameLive() {
    }

    @Override
    public String getMimetype() {
        // The MIME suffix is "livegame", not the "live_game" path segment. "My.Provider" gives
        // "vnd.android.cursor.item/vnd.my.provider.livegame".
        return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".livegame";
    }

    @Override
    public String getDirMimetype() {
        return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".livegame";
    }

    /**
     * Returns the Content URI for this ScheduleGameLive item.
     * 
     * @see CONTENT:URI
     * @return the Content Uri for accessing this content.
     */
    @Override
    public Uri getUri() {
        return Uri.parse("content://" + getAuthority() + '/' + ScheduleGameLive.GAME_LIVE);
    }

    @Override
    public String getAssociatedKey() {
        return "ScheduleGameLive";
    }

    /**
     * A helper method to define and return a content URI that will yield live game items
     * associated with a particular calendar year (in string form).
     * 
     * @param date
     *            the "date" that is used to identify all game items for a given season.
     * 
     * @return the Content Uri for the live game items under the associated schedule feed.
     * 
     * @see ScheduleFeed::getUri()
     * @see ScheduleGame
     */
    public static Uri getLiveURI(String date) {
        return ScheduleFeed.getInstance().getUri().buildUpon()
                .appendPath("id").appendPath(date)
                .appendPath(ScheduleGameLive.GAME_LIVE).build();
    }
}
