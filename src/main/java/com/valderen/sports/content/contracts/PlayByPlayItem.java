package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * The content contract to access an individual play describing a portion of a game.
 * 
 * #### PARENT: {@link PlayByPlayFeed} 1 - n
 * 
 * @see CONTENT:TYPE
 *      vnd.android.cursor.dir/vnd.[AUTHORITY].playbyplayitem
 * @see CONTENT:ITEM_TYPE
 *      vnd.android.cursor.item/vnd.[AUTHORITY].playbyplayitem
 * 
 */
public class PlayByPlayItem extends SportDataFeedInfo {

    /**
     * Same string as PlayByPlayFeed.GAME_GLOBAL_ID, linking each play to its parent feed.
     */
    public static final String GAME_GLOBAL_ID = "game_global_id";
    public static final String QUARTER = "quarter";
    public static final String TIME = "time";
    public static final String HOME_SCORE_BEFORE = "home_score_before";
    public static final String AWAY_SCORE_BEFORE = "away_score_before";
    public static final String HOME_SCORE_AFTER = "home_score_after";
    public static final String AWAY_SCORE_AFTER = "away_score_after";
    public static final String POSSESSION = "possession";
    public static final String DOWN = "down";
    public static final String DIRECTION = "direction";
    public static final String YARDLINE = "yardline";
    public static final String END_YARDLINE = "end_yardline";
    public static final String YARDS = "yards";
    public static final String CONTINUATION = "continuation";
    public static final String DISTANCE = "distance";
    public static final String PBP_TYPE_ID = "pbp_type_id";
    public static final String PBP_TYPE = "pbp_type";
    public static final String DETAILS = "details";
    public static final String END_POSSESSION = "end_possession";
    public static final String PLAYER1_GLOBAL_ID = "player1_global_id";
    public static final String PLAYER1_ID = "player1_id";
    public static final String PLAYER2_GLOBAL_ID = "player2_global_id";
    public static final String PLAYER2_ID = "player2_id";
    public static final String DRIVE_ID = "drive_id";
    /**
     * PLAY is both this contract's own path segment and the last segment of
     * PlayByPlayFeed.getPBPURI, so changing it moves both URIs.
     */
    public static final String PLAY = "pbp_play";
    public static final String LAST_UPDATED = "last_updated";

    private static PlayByPlayItem instance = null;

    private PlayByPlayItem() {
    }

    /**
     * Defines the Singleton for the content contract to access an individual
     * play describing a portion of a game.
     * 
     * @return the instance of the contract
     */
    public static synchronized PlayByPlayItem getInstance() {
        // Lazily created; synchronized so the first concurrent calls still share one instance.
        if (instance == null) {
            instance = new PlayByPlayItem();
        }
        return instance;
    }
    
    @Override
    public String getMimetype() {
        // Lower-casing with Locale.US keeps the type independent of the device locale;
        // "My.Provider" gives "vnd.android.cursor.item/vnd.my.provider.playbyplayitem".
        return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".playbyplayitem";
    }

    @Override
    public String getDirMimetype() {
        return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".playbyplayitem";
    }

    /**
     * Returns the Content URI for this content item.
     * 
     * @see CONTENT:URI
     * @return the Content Uri for accessing this content.
     */
    @Override
    public Uri getUri() {
        // The authority is used as given here, not lower-cased as in the MIME types.
        return Uri.parse("content://" + getAuthority() + '/' + PLAY);
    }

}
