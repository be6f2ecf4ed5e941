package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * The content contract to access a feed for retrieving Roster information for a given season.
 * 
 * #### PARENT: NONE
 * #### CHILDREN: {@link RosterPlayer} 1 - n
 * 
 * @see CONTENT:TYPE
 *      vnd.android.cursor.dir/vnd.[AUTHORITY].rosterfeed
 * @see CONTENT:ITEM_TYPE
 *      vnd.android.cursor.item/vnd.[AUTHORITY].rosterfeed
 * 
 */
public class RosterFeed extends SportDataFeedInfo {

    /**
     * SEASON is "season" here, while PlayByPlayFeed.SEASON is "pbp_season"; the two constants do
     * not name the same column.
     */
    public static final String SEASON = "season";
    public static final String TEAMCODE_GLOBAL_ID = "teamcode_global_id";
    /**
     * TEAMCODE_ID is the value passed to getRosterPlayersURI to pick one roster's players.
     */
    public static final String TEAMCODE_ID = "teamcode_id";
    public static final String COLLEGE_NAME = "college_name";
    public static final String COLLEGE_CODE_ID = "college_code_id";

    public static final String TEAM_NAME = "team_name";
    public static final String DIVISION_NUMBER = "division_number";
    public static final String HEADCOACH_ID = "headcoach_id";
    public static final String HEADCOACH_FIRSTNAME = "headcoach_firstname";
    public static final String HEADCOACH_LASTNAME = "headcoach_lastname";

    public static final String LAST_UPDATED = "last_updated";
    /**
     * FEED is the path segment of getUri() and the base of getRosterPlayersURI, so changing it
     * moves both.
     */
    public static final String FEED = "roster_feed";

    private RosterFeed() {
    }

    private static RosterFeed instance = null;

    /**
     * Defines the Singleton for the content contract to access a feed that
     * delivers player roster information by the calendar year.
     * 
     * @return the instance of the contract
     */
    public static synchronized RosterFeed getInstance() {
        // Created on first call; synchronized so concurrent first calls cannot build two
        // instances.
        if (instance == null) {
            instance = new RosterFeed();
        }
        return instance;
    }

    @Override
    public String getMimetype() {
        // Locale.US lower-casing keeps the type stable across device locales, e.g. "My.Provider"
        // gives "vnd.android.cursor.item/vnd.my.provider.rosterfeed".
        return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".rosterfeed";
    }

    @Override
    public String getDirMimetype() {
        return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".rosterfeed";
    }

    /**
     * Returns the Content URI for this RosterFeed item.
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
        // The key the generic provider uses for this content; changing it changes that key.
        return "RosterFeed";
    }

    /**
     * A helper method to define and return a content URI that will yield all player items
     * associated with a particular feed.
     * 
     * @param teamCodeId
     *            the "teamcode_id" that is associated to a specific roster feed.
     * 
     * @return the Content Uri for accessing this sub content of RosterFeed.
     * 
     * @see RosterFeed::getUri()
     * @see RosterPlayer
     * 
     */
    public static Uri getRosterPlayersURI(String teamCodeId) {
        return getInstance().getUri().buildUpon()
                .appendPath("id").appendPath(teamCodeId)
                .appendPath(RosterPlayer.PLAYER).build();

    }
}
