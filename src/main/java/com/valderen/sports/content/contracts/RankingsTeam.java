package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * The content contract to access team specific rankings information.
 * 
 * #### PARENT: {@link RankingsFeed} 1 - n
 * 
 * @see CONTENT:TYPE
 *      vnd.android.cursor.dir/vnd.[AUTHORITY].rankingsteam
 * @see CONTENT:ITEM_TYPE
 *      vnd.android.cursor.item/vnd.[AUTHORITY].rankingsteam
 * 
 */
public class RankingsTeam extends SportDataFeedInfo {

    public static final String ORGANIZATION = "ORGANIZATION";
    public static final String TEAM_GLOBAL_ID = "team_global_id";

    /**
     * ORGANIZATION_ID is the value passed to RankingsFeed.getRankingsURI to select this feed's
     * teams.
     */
    public static final String ORGANIZATION_ID = "organization_id";
    public static final String TEAM_ID = "team_id";
    /**
     * TEAM is both this contract's path segment and the last segment of
     * RankingsFeed.getRankingsURI.
     */
    public static final String TEAM = "rankings_team";
    public static final String FEED_ID = "feed_id";

    public static final String RANK = "rank";
    public static final String TEAM_ALIAS = "team_alias";
    public static final String TEAM_CITY = "team_city";
    public static final String TEAM_NAME = "team_name";

    public static final String COLLEGE_NAME = "college_name";
    public static final String COLLEGE_CODE_ID = "college_code_id";
    public static final String WINS = "wins";
    public static final String LOSSES = "losses";

    public static final String LAST_UPDATED = "last_updated";

    private RankingsTeam() {
    }

    private static RankingsTeam instance = null;

    /**
     * Defines the Singleton for the content contract to access team rankings
     * for a particular weeekly schedule.
     * 
     * @return the instance of the contract.
     */
    public static synchronized RankingsTeam getInstance() {

        // Lazily created; synchronized so two threads calling first still get one instance.
        if (instance == null) {
            instance = new RankingsTeam();
        }
        return instance;
    }

    @Override
    public String getMimetype() {
        // Locale.US lower-casing keeps the type stable across device locales; "My.Provider" gives
        // "vnd.android.cursor.item/vnd.my.provider.rankingsteam".
        return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".rankingsteam";
    }

    @Override
    public String getDirMimetype() {
        return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".rankingsteam";
    }

    /**
     * Returns the Content URI for this RankingsTeam item.
     * 
     * @see CONTENT:URI
     * @return the Content Uri for accessing this content.
     */
    @Override
    public Uri getUri() {
        // The authority appears as given here, while the MIME types lower-case it.
        return Uri.parse("content://" + getAuthority() + '/' + TEAM);
    }

}
