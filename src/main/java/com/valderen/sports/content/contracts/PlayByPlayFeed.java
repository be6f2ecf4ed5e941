package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * The content contract to access a feed that delivers play-by-play information about a single game.
 * 
 * #### CHILDREN: {@link PlayByPlayItem} 1 - n
 * 
 * @see CONTENT:TYPE
 *      vnd.android.cursor.dir/vnd.[AUTHORITY].playbyplayfeed
 * @see CONTENT:ITEM_TYPE
 *      vnd.android.cursor.item/vnd.[AUTHORITY].playbyplayfeed
 * 
 */
public class PlayByPlayFeed extends SportDataFeedInfo {

    /**
     * Same string as PlayByPlayItem.GAME_GLOBAL_ID, so the feed and its plays share the column
     * name.
     */
    public static final String GAME_GLOBAL_ID = "game_global_id";
    public static final String SEASON = "pbp_season";
    public static final String FEED = "pbp_feed";
    public static final String LAST_UPDATED = "last_updated";

    private static PlayByPlayFeed instance = null;

    private PlayByPlayFeed() {
    }

    /**
     * Defines the Singleton for the content contract to access a feed that
     * delivers play-by-play information about a single game.
     * 
     * @return the instance of the contract
     */
    public static synchronized PlayByPlayFeed getInstance() {
        // Created once on first call; synchronized so concurrent first calls cannot build two
        // instances.
        if (instance == null) {
            instance = new PlayByPlayFeed();
        }
        return instance;
    }

    @Override
    public String getMimetype() {
        // Locale.US lower-casing keeps the type stable across device locales, e.g. "My.Provider"
        // gives "vnd.android.cursor.item/vnd.my.provider.playbyplayfeed".
        return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".playbyplayfeed";
    }

    @Override
    public String getDirMimetype() {
        return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".playbyplayfeed";
    }

    /**
     * Returns the Content URI for this feed.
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
        return "PlayByPlayFeed";
    }

    /**
     * A helper method to define and return a content URI that will yield all play by play items 
     * for a given game .
     * 
     * @param gameGlobalId
     *            the PlaybyPlayFeed "game_global_id" that is the parent feed of all plays.
     *            
     * @return the Content Uri for accessing this sub content of PlayByPlayFeed.
     * 
     * @see PlayByPlayFeed::getUri()
     * @see PlayByPlayItem
     */
    public static Uri getPBPURI(String gameGlobalId) {
        return getInstance().getUri().buildUpon()
                .appendPath("id").appendPath(gameGlobalId)
                .appendPath(PlayByPlayItem.PLAY).build();
    }

}
