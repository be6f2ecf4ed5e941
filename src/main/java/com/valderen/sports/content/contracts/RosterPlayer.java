package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * The content contract access players associated with a given roster.
 * 
 * #### PARENT: {@link RosterFeed} 1 - n
 * 
 * @see CONTENT:TYPE
 *      vnd.android.cursor.dir/vnd.[AUTHORITY].rosterplayer
 * @see CONTENT:ITEM_TYPE
 *      vnd.android.cursor.item/vnd.[AUTHORITY].rosterplayer
 * 
 */
public class RosterPlayer extends SportDataFeedInfo {

    /**
     * FEED_ID names the same column as in RankingsTeam and ScheduleGame.
     */
    public static final String GLOBAL_CODE_ID = "global_code_id";
    public static final String FEED_ID = "feed_id";

    public static final String CODE_ID = "code_id";
    public static final String FIRSTNAME = "firstname";
    public static final String LASTNAME = "lastname";

    public static final String NUMBER = "number";
    public static final String POSITION = "position";
    public static final String POSITION_ID = "position_id";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";

    public static final String SCHOOL_YEAR_ELIG = "school_year_elig";
    public static final String SCHOOL_YEAR = "school_year";
    public static final String HOMETOWN_CITY = "hometown_city";
    public static final String HOMETOWN_STATE = "hometown_state";
    public static final String HOMETOWN_STATE_ID = "hometown_state_id";

    public static final String HOMETOWN_COUNTRY_NAME = "hometown_country_name";
    public static final String HOMETOWN_COUNTRY_ID = "hometown_country_id";
    public static final String BIRTH_CITY = "birth_city";
    public static final String BIRTH_STATE = "birth_state";
    public static final String BIRTH_STATE_ID = "birth_state_id";

    /**
     * Birth date is stored as three separate columns for day, month and year, not as one value.
     */
    public static final String BIRTH_DAY = "birth_day";
    public static final String BIRTH_MONTH = "birth_month";
    public static final String BIRTH_YEAR = "birth_year";

    public static final String LAST_UPDATED = "last_updated";
    /**
     * PLAYER is both this contract's path segment and the last segment of
     * RosterFeed.getRosterPlayersURI, so changing it moves both URIs.
     */
    public static final String PLAYER = "roster_player";

    private RosterPlayer() {
    }

    private static RosterPlayer instance = null;

    /**
     * Defines the Singleton for the content contract to access players
     * associated with a given roster.
     * 
     * @return the instance of the contract
     */
    public static synchronized RosterPlayer getInstance() {

        // Lazily created; synchronized so concurrent first callers share one instance.
        if (instance == null) {
            instance = new RosterPlayer();
        }
        return instance;
    }

    @Override
    public String getMimetype() {
        // Locale.US lower-casing keeps the type the same on all locales; "My.Provider" gives
        // "vnd.android.cursor.item/vnd.my.provider.rosterplayer".
        return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".rosterplayer";
    }

    @Override
    public String getDirMimetype() {
        return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".rosterplayer";
    }

    /**
     * Returns the Content URI for this RosterPlayer item.
     * 
     * @see CONTENT:URI
     * @return the Content Uri for accessing this content.
     */
    @Override
    public Uri getUri() {
        // The authority is used as given here, not lower-cased.
        return Uri.parse("content://" + getAuthority() + '/' + PLAYER);
    }

}
