/*
 * Maps content URIs under the sport-data authority to integer codes that tell which table a URI
 * addresses and whether it names one row or a collection. Paths take the form
 * feed/id/<value>/child or feed/id/<value>/child/id/<value>. Each * matches exactly one path
 * segment of any text, so ids need not be numeric. match returns one of the constants below for a
 * registered path, or NO_MATCH.
 */
package com.valderen.sports.content;

import android.content.UriMatcher;

public class SportDataMatcher extends UriMatcher {
    /**
     * Codes are grouped by feed: roster 1-4, standings 10-13, rankings 20-24, schedule 30-33, box
     * score 40, play-by-play 50-53, live game 60-61 and weather 70-71. Values must stay distinct
     * because match reports only the number.
     */
    public static final int ROSTER_FEED_ID = 1;
    public static final int ROSTER_PLAYER_ID = 2;
    public static final int ROSTER_PLAYERS = 3;
    public static final int ROSTER_FEED_PLAYER_ITEMS = 4;
    public static final int STANDINGS_FEED_ID = 10;
    public static final int STANDINGS_TEAM_ID = 11;
    public static final int STANDINGS_TEAM = 12;
    public static final int STANDINGS_FEED_TEAM_ITEMS = 13;
    public static final int RANKINGS_FEED_ID = 20;
    public static final int RANKINGS_TEAM_ID = 21;
    public static final int RANKINGS_TEAM = 22;
    public static final int RANKINGS_GROUPS = 23;
    public static final int RANKINGS_FEED_TEAM_ITEMS = 24;
    public static final int SCHEDULE_FEED_ID = 30;
    public static final int SCHEDULE_GAME_ID = 31;
    public static final int SCHEDULE_GAME = 32;
    public static final int SCHEDULE_LIVE_SCORE = 33;
    public static final int SCHEDULE_GAME_LIVE = 61;
    public static final int SCHEDULE_GAME_LIVE_ID = 60;
    public static final int SCHEDULE_GAME_WEATHER_ID = 70;
    public static final int SCHEDULE_GAME_WEATHER = 71;
    public static final int BOXSCORE_FEED_ID = 40;
    public static final int PLAYBYPLAY_FEED_ID = 50;
    public static final int PLAYBYPLAY_PLAY_ID = 51;
    public static final int PLAYBYPLAY_PLAY = 52;
    public static final int PLAYBYPLAY_FEED_PLAY_ITEMS = 53;
    /**
     * Passes NO_MATCH (-1) as the root code, so a URI resolves to a real code only when its full
     * path was registered.
     */
    public SportDataMatcher() {
        this(NO_MATCH);
    }
    /**
     * Every path is registered under one authority string; a URI with any other authority never
     * matches. Only the registered end points carry codes. For example, roster_feed/id/5 returns
     * ROSTER_FEED_ID, while roster_feed/id alone returns NO_MATCH.
     */
    public SportDataMatcher(int code){
        super(code);
        addURI("com.jacobsmedia.huskers.SportData", "roster_feed/id/*", ROSTER_FEED_ID);
        addURI("com.jacobsmedia.huskers.SportData", "standings_feed/id/*", STANDINGS_FEED_ID);
        addURI("com.jacobsmedia.huskers.SportData", "rankings_feed/id/*", RANKINGS_FEED_ID);
        addURI("com.jacobsmedia.huskers.SportData", "schedule_feed/id/*", SCHEDULE_FEED_ID);
        addURI("com.jacobsmedia.huskers.SportData", "pbp_feed/id/*", PLAYBYPLAY_FEED_ID);
        addURI("com.jacobsmedia.huskers.SportData", "roster_feed/id/*/roster_player/id/*", ROSTER_PLAYER_ID);
        addURI("com.jacobsmedia.huskers.SportData", "roster_feed/id/*/roster_player", ROSTER_PLAYERS);
        // A single standings team is addressed by feed id, division and team id, the three parts
        // of the steams key. For example, standings_feed/id/7/div/West/standings_team/id/12.
        addURI("com.jacobsmedia.huskers.SportData", "standings_feed/id/*/div/*/standings_team/id/*", STANDINGS_TEAM_ID);
        addURI("com.jacobsmedia.huskers.SportData", "standings_feed/id/*/standings_team", STANDINGS_TEAM);
        addURI("com.jacobsmedia.huskers.SportData", "rankings_feed/id/*/div/*/rankings_team/id/*", RANKINGS_TEAM_ID);
        addURI("com.jacobsmedia.huskers.SportData", "rankings_feed/id/*/rankings_team", RANKINGS_TEAM);
        addURI("com.jacobsmedia.huskers.SportData", "rankings_feed/id/*/ORGANIZATION", RANKINGS_GROUPS);
        addURI("com.jacobsmedia.huskers.SportData", "schedule_feed/id/*/schedule_game/id/*", SCHEDULE_GAME_ID);
        addURI("com.jacobsmedia.huskers.SportData", "schedule_feed/id/*/schedule_game", SCHEDULE_GAME);
        addURI("com.jacobsmedia.huskers.SportData", "schedule_feed/id/*/live_game", SCHEDULE_GAME_LIVE);
        addURI("com.jacobsmedia.huskers.SportData", "schedule_feed/id/*/live_game/id/*", SCHEDULE_GAME_LIVE_ID);
        // Weather paths sit at the top level with no feed id, matching the weather table, which
        // has no feed column and is linked to games by _id alone.
        addURI("com.jacobsmedia.huskers.SportData", "weather_game", SCHEDULE_GAME_WEATHER);
        addURI("com.jacobsmedia.huskers.SportData", "weather_game/id/*", SCHEDULE_GAME_WEATHER_ID);
        addURI("com.jacobsmedia.huskers.SportData", "boxscore_feed/id/*", BOXSCORE_FEED_ID);
        addURI("com.jacobsmedia.huskers.SportData", "pbp_feed/id/*/pbp_play/id/*", PLAYBYPLAY_PLAY_ID);
        addURI("com.jacobsmedia.huskers.SportData", "pbp_feed/id/*/pbp_play", PLAYBYPLAY_PLAY);
        addURI("com.jacobsmedia.huskers.SportData", "roster_feed/id/*/roster_player", ROSTER_FEED_PLAYER_ITEMS);
        addURI("com.jacobsmedia.huskers.SportData", "standings_feed/id/*/standings_team", STANDINGS_FEED_TEAM_ITEMS);
        addURI("com.jacobsmedia.huskers.SportData", "rankings_feed/id/*/rankings_team", RANKINGS_FEED_TEAM_ITEMS);
        addURI("com.jacobsmedia.huskers.SportData", "schedule_feed/id/*/schedule_game", SCHEDULE_GAME);

        addURI("com.jacobsmedia.huskers.SportData", "pbp_feed/id/*/pbp_play", PLAYBYPLAY_FEED_PLAY_ITEMS);

        addURI("com.jacobsmedia.huskers.SportData", "schedule_feed/id/*/live_game", SCHEDULE_LIVE_SCORE);
    }
}
