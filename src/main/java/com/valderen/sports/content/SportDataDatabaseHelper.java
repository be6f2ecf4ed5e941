/*
 * Creates and versions the local SQLite store for sports feeds: rosters, standings, rankings,
 * schedules with live scores and weather, play-by-play and box scores. One shared helper comes
 * from getInstance. SQLiteOpenHelper calls onCreate when the database file has no schema yet, and
 * onUpgrade or onDowngrade when the stored version differs from DATABASE_VERSION. Every path
 * builds the schema through createTables. The version-change paths first drop every table and
 * afterwards delete the matching URL-cache rows through the content resolver. Table names are
 * public constants, so queries elsewhere can refer to the same tables.
 */
package com.valderen.sports.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valderen.sports.content.contracts.BoxscoreFeed;
import com.valderen.sports.content.contracts.PlayByPlayFeed;
import com.valderen.sports.content.contracts.RankingsFeed;
import com.valderen.sports.content.contracts.RosterFeed;
import com.valderen.sports.content.contracts.ScheduleFeed;
import com.valderen.sports.content.contracts.ScheduleGame;
import com.valderen.sports.content.contracts.ScheduleGameLive;
import com.valderen.sports.content.contracts.ScheduleGameWeather;
import com.valderen.sports.content.contracts.StandingsFeed;
import com.valderen.sports.content.contracts.UrlCache;

public class SportDataDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Application context kept for onUpgrade and onDowngrade, which use it to reach the content
	 * resolver and clear URL-cache rows. getInstance passes the application context here, so the
	 * long-lived helper does not hold on to an Activity.
	 */
	private  Context mContext;
	public static final String DATABASE_NAME = "sportdata.db";
	/**
	 * SQLiteOpenHelper stores this number in the database file. Raising it runs onUpgrade and
	 * lowering it runs onDowngrade when the database is next opened. Both discard every row, so
	 * any change here empties all tables and their cached URLs rather than migrating data.
	 */
	public static final int DATABASE_VERSION = 41;
	/**
	 * Physical table names are short codes; the constant names describe them. onUpgrade drops
	 * tables by these current values, so renaming a value would leave a table created under the
	 * old name in the file.
	 */
	public static final String TABLE_ROSTER_FEED = "rfeeds";
	public static final String TABLE_ROSTER_PLAYER = "rplayers";
	public static final String TABLE_STANDINGS_FEED = "sfeeds";
	public static final String TABLE_STANDINGS_TEAM = "steams";
	public static final String TABLE_RANKINGS_FEED = "pfeeds";
	public static final String TABLE_RANKINGS_TEAM = "pteams";
	public static final String TABLE_SCHEDULE_FEED = "cfeeds";
	public static final String TABLE_SCHEDULE_GAME = "cgames";
	public static final String TABLE_SCHEDULE_GAME_LIVE = "cgamelive";
	public static final String TABLE_SCHEDULE_GAME_WEATHER = "cgameweather";
	public static final String TABLE_PLAYBYPLAY_FEED = "pbfeed";
	public static final String TABLE_PLAYBYPLAY_ITEM = "pbitem";
    public static final String TABLE_BOXSCORE_FEED = "bfeed";


    /**
     * Shared helper that getInstance assigns under synchronization; it stays null until the first
     * getInstance call.
     */
    public static SportDataDatabaseHelper instance = null;

    /**
     * Lazily builds the helper on the first call and returns the same object afterwards. The
     * method is synchronized, so two threads calling at once cannot each construct a helper. The
     * context argument is ignored on every call after the first.
     */
    public static synchronized SportDataDatabaseHelper getInstance(Context context){
        if (instance == null){
            instance = new SportDataDatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }
    /**
     * Private, so instances come only through getInstance. The null cursor factory means queries
     * return the default cursor type.
     */
    private SportDataDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        createTables(db);
	}
	/**
	 * Issues one CREATE TABLE per table and then the play-by-play index. None of them use IF NOT
	 * EXISTS, so this must run where these tables are absent; onCreate and the drop steps in
	 * onUpgrade and onDowngrade ensure that. The child-table columns that carry REFERENCES clauses
	 * declare no type, so SQLite stores whatever value type is inserted into them.
	 */
	private void createTables(SQLiteDatabase db){
        // Roster feeds, keyed by _id alone. When an insert omits them, the head coach columns read
        // -1 and '-' instead of NULL. last_updated then gets SQLite's UTC CURRENT_TIMESTAMP text,
        // in the form YYYY-MM-DD HH:MM:SS.
        db.execSQL("CREATE TABLE "+TABLE_ROSTER_FEED+" ("+
                "_id INTEGER PRIMARY KEY, "+
                "college_code_id INTEGER NOT NULL, "+
                "college_name TEXT NOT NULL, "+
                "season TEXT NOT NULL, "+
                "division_number INTEGER NOT NULL, "+
                "teamcode_id INTEGER NOT NULL, "+
                "teamcode_global_id INTEGER NOT NULL, "+
                "team_name TEXT NOT NULL, "+
                "headcoach_id INTEGER DEFAULT -1, "+
                "headcoach_firstname TEXT DEFAULT '-', "+
                "headcoach_lastname TEXT DEFAULT '-', "+
                "last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP "+
                "); ");
        // Players are keyed by the pair (_id, feed_id), so the same player _id may appear once
        // under each roster feed. Inserting an existing pair fails unless the insert uses a
        // conflict strategy. number, height and weight read -1 when omitted, while the birth and
        // hometown columns stay NULL.
        db.execSQL("CREATE TABLE "+TABLE_ROSTER_PLAYER+" ("+
                "_id INTEGER NOT NULL, "+
                "feed_id REFERENCES "+TABLE_ROSTER_FEED+"(_id), "+
                "global_code_id INTEGER NOT NULL, "+
                "code_id INTEGER NOT NULL, "+
                "firstname TEXT NOT NULL, "+
                "lastname TEXT NOT NULL, "+
                "number INTEGER DEFAULT -1, "+
                "position TEXT NOT NULL, "+
                "position_id INTEGER NOT NULL, "+
                "height INTEGER DEFAULT -1, "+
                "weight INTEGER DEFAULT -1, "+
                "school_year TEXT NOT NULL, "+
                "school_year_elig TEXT NOT NULL, "+
                "birth_year INTEGER, "+
                "birth_month INTEGER, "+
                "birth_day INTEGER, "+
                "birth_city TEXT, "+
                "birth_state TEXT, "+
                "birth_state_id INTEGER, "+
                "hometown_city TEXT, "+
                "hometown_state_id INTEGER, "+
                "hometown_state TEXT, "+
                "hometown_country_id INTEGER, "+
                "hometown_country_name TEXT, "+
                "last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,  PRIMARY KEY(_id,feed_id)"+
                " );");
        // Standings feeds are keyed by (_id, bowl_season), so one feed id can hold a separate row
        // per season. Rows in steams refer to the _id column only.
        db.execSQL("CREATE TABLE "+TABLE_STANDINGS_FEED+" ("+
                "_id INTEGER NOT NULL, "+
                "bowl_division TEXT NOT NULL, "+
                "bowl_season INTEGER NOT NULL, "+
                "bowl_week INTEGER NOT NULL, "+
                "conference_name TEXT NOT NULL, "+
                "last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,  PRIMARY KEY(_id,bowl_season)"+
                " ); ");
        // Standings rows are keyed by (_id, division, feed_id), so one team _id can appear once in
        // each division of a feed. wins and losses read 0 when an insert omits them.
        db.execSQL("CREATE TABLE "+TABLE_STANDINGS_TEAM+" ("+
                "_id INTEGER NOT NULL, "+
                "feed_id REFERENCES "+TABLE_STANDINGS_FEED+"(_id), " +
                "division TEXT NOT NULL, "+
                "team_global_id INTEGER NOT NULL, "+
                "team_id TEXT NOT NULL, "+
                "team_name TEXT NOT NULL, "+
                "team_alias TEXT, "+
                "college_code_id INTEGER NOT NULL, "+
                "college_name TEXT NOT NULL, "+
                "place INTEGER NOT NULL, "+
                "sequence INTEGER NOT NULL, "+
                "wins INTEGER DEFAULT 0, "+
                "losses INTEGER DEFAULT 0, "+
                "last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, "+
                " PRIMARY KEY(_id,division,feed_id)"+
                " );");
        // Unlike the other feed tables, the rankings feed key is TEXT. rankings_season and
        // rankings_week record which season and week the feed covers.
        db.execSQL("CREATE TABLE "+TABLE_RANKINGS_FEED+" ("+
                "_id TEXT PRIMARY KEY, "+
                "rankings_season INTEGER NOT NULL, "+
                "rankings_week INTEGER NOT NULL, "+
                "last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP "+
                "); ");
        // Ranked teams are keyed by (_id, organization_id, feed_id), so a team can hold one rank
        // per organization within a feed. SQLite column names are case-insensitive, so the
        // upper-case ORGANIZATION column can be queried in any case. The matcher path segment uses
        // the same spelling.
        db.execSQL("CREATE TABLE "+TABLE_RANKINGS_TEAM+" ("+
                "_id INTEGER NOT NULL, "+
                "feed_id REFERENCES "+TABLE_RANKINGS_FEED+"(_id), " +
                "organization_id INTEGER NOT NULL, "+
                "ORGANIZATION TEXT NOT NULL, "+
                "team_global_id INTEGER NOT NULL, "+
                "team_id TEXT NOT NULL, "+
                "team_name TEXT NOT NULL, "+
                "team_city TEXT, "+
                "team_alias TEXT, "+
                "college_code_id INTEGER NOT NULL, "+
                "college_name TEXT NOT NULL, "+
                "rank INTEGER NOT NULL, "+
                "wins INTEGER DEFAULT 0, "+
                "losses INTEGER DEFAULT 0, "+
                "last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,  PRIMARY KEY(_id,organization_id,feed_id)"+
                " );");
        // Schedule feeds are keyed by _id and carry only the season; game and live-score rows
        // point back to this _id.
        db.execSQL("CREATE TABLE "+TABLE_SCHEDULE_FEED+" ("+
                "_id INTEGER PRIMARY KEY, "+
                "schedule_season INTEGER NOT NULL, "+
                "last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP "+
                "); ");
        // Games are keyed by (_id, feed_id). Dates and times are split into separate integer parts
        // (local, plain and UTC, with UTC hour and minute stored as TEXT) rather than one
        // timestamp, so ordering by date involves several columns. priority reads 0,
        // total_quarters -1 and is_live false when omitted. SQLite has no boolean type, so is_live
        // is stored with numeric affinity. Home and visiting team data repeat the same field set
        // under different prefixes.
        db.execSQL("CREATE TABLE "+TABLE_SCHEDULE_GAME+" ("+
                "_id INTEGER NOT NULL, "+
                "feed_id REFERENCES "+TABLE_SCHEDULE_FEED+"(_id), " +
                "priority INTEGER NOT NULL DEFAULT 0, "+
                "gamecode_global_id INTEGER NOT NULL, "+
                "gamecode_id INTEGER NOT NULL, "+
                "local_game_date_month INTEGER, "+
                "local_game_date_day INTEGER, "+
                "local_game_date_year INTEGER, "+
                "local_game_date_date INTEGER, "+
                "local_time_hour INTEGER, "+
                "local_time_minute INTEGER, "+
                "bowl_id INTEGER, "+
                "bowl_name TEXT, "+
                "time_hour INTEGER, "+
                "time_utc_hour TEXT, "+
                "time_utc_minute TEXT, "+
                "time_zone TEXT, "+
                "time_minute INTEGER, "+
                "stadium_global_id INTEGER, "+
                "stadium_id INTEGER, "+
                "stadium_name TEXT, "+
                "stadium_city TEXT, "+
                "stadium_state TEXT, "+
                "stadium_latitude TEXT, "+
                "stadium_longitude TEXT, "+
                "gametype TEXT, "+
                "gametype_detail TEXT, "+
                "status TEXT, "+
                "date_month INTEGER, "+
                "date_day INTEGER, "+
                "date_year INTEGER, "+
                "date_date INTEGER, "+
                "datetime_utc TEXT, "+
                "gamedate_day INTEGER, "+
                "tba TEXT, "+
                "week INTEGER, "+
                "neutral_site TEXT, "+
                "total_quarters INTEGER DEFAULT -1, "+
                "is_live BOOLEAN DEFAULT FALSE, "+
                "hometeam_global_id INTEGER, "+
                "hometeam_id INTEGER, "+
                "hometeam_conference_id INTEGER, "+
                "hometeam_conference TEXT, "+
                "hometeam_city TEXT, "+
                "hometeam_name TEXT, "+
                "hometeam_alias TEXT, "+
                "hometeam_ranking INTEGER, "+
                "hometeam_division_id INTEGER, "+
                "hometeam_conference_outcome TEXT, "+
                "hometeam_game_outcome TEXT, "+
                "hometeam_score INTEGER, "+
                "visitingteam_global_id INTEGER, "+
                "visitingteam_id INTEGER, "+
                "visitingteam_conference_id INTEGER, "+
                "visitingteam_conference TEXT, "+
                "visitingteam_city TEXT, "+
                "visitingteam_name TEXT, "+
                "visitingteam_alias TEXT, "+
                "visitingteam_ranking INTEGER, "+
                "visitingteam_division_id INTEGER, "+
                "visitingteam_conference_outcome TEXT, "+
                "visitingteam_game_outcome TEXT, "+
                "visitingteam_score INTEGER, "+
                "last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,  PRIMARY KEY(_id,feed_id)"+
                " );");
        // Live scores are keyed by (_id, live_feed_id). Every column except _id carries a live_
        // prefix, so names such as status or hometeam_score never clash with the cgames columns
        // when both tables appear in one query.
        db.execSQL("CREATE TABLE "+TABLE_SCHEDULE_GAME_LIVE+" ("+
                "_id INTEGER NOT NULL, "+
                "live_feed_id REFERENCES "+TABLE_SCHEDULE_FEED+"(_id), " +
                "live_gamecode_global_id INTEGER NOT NULL, "+
                "live_gamecode_id INTEGER NOT NULL, "+
                "live_status TEXT, "+
                "live_hometeam_score INTEGER, "+
                "live_visitingteam_score INTEGER, "+
                "live_last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,  PRIMARY KEY(_id,live_feed_id)"+
                " );");
        // Weather rows link to a game through _id alone and declare no primary key. Nothing in the
        // schema prevents several rows for one game, and games with the same _id in different
        // feeds share these rows. summaryvalue and winddirection read -1 and iscurrent 0 when
        // omitted; most readings are TEXT.
        db.execSQL("CREATE TABLE "+TABLE_SCHEDULE_GAME_WEATHER+" ("+
                "_id REFERENCES "+TABLE_SCHEDULE_GAME+"(_id), "+
                "weather_gamecode_global_id INTEGER NOT NULL, "+
                "weather_gamecode_id INTEGER NOT NULL, "+
                "weather_high TEXT, "+
                "weather_low TEXT, "+
                "weather_windspeed TEXT, "+
                "weather_thunderprob TEXT, "+
                "weather_precipprob TEXT, "+
                "weather_cloudcover TEXT, "+
                "weather_precip TEXT, "+
                "weather_weathertext TEXT, "+
                "weather_sunset TEXT, "+
                "weather_sunrise TEXT, "+
                "weather_tzoffset TEXT, "+
                "weather_summaryvalue INTEGER NOT NULL DEFAULT -1, "+
                "weather_iscurrent INTEGER NOT NULL DEFAULT 0, "+
                "weather_temperature TEXT, "+
                "weather_forecastdate TEXT, "+
                "weather_winddirection INTEGER NOT NULL DEFAULT -1, "+
                "weather_last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP "+
                ");");
        // Play-by-play feeds are keyed by _id; pbitem rows point at it through game_global_id.
        db.execSQL("CREATE TABLE "+TABLE_PLAYBYPLAY_FEED+" ("+
                "_id INTEGER PRIMARY KEY, "+
                "pbp_season INTEGER NOT NULL, "+
                "last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP "+
                "); ");
        // Plays are keyed by (_id, game_global_id), so the same play _id may occur once per game.
        // Scores before and after each play are kept for both sides. The player ids are nullable
        // for plays that name no player.
        db.execSQL("CREATE TABLE "+TABLE_PLAYBYPLAY_ITEM+" ("+
                "_id INTEGER NOT NULL, "+
                "game_global_id REFERENCES "+TABLE_PLAYBYPLAY_FEED+"(_id), "+
                "pbp_type_id INTEGER NOT NULL, "+
                "pbp_type TEXT NOT NULL, "+
                "quarter INTEGER NOT NULL, "+
                "time TEXT NOT NULL, "+
                "details TEXT NOT NULL, "+
                "drive_id INTEGER, "+
                "down TEXT, "+
                "continuation TEXT, "+
                "direction TEXT, "+
                "distance TEXT, "+
                "yards INTEGER, "+
                "possession TEXT, "+
                "end_possession TEXT, "+
                "yardline TEXT, "+
                "end_yardline TEXT, "+
                "away_score_before INTEGER, "+
                "away_score_after INTEGER, "+
                "home_score_before INTEGER, "+
                "home_score_after INTEGER, "+
                "player1_id INTEGER, "+
                "player1_global_id INTEGER, "+
                "player2_id INTEGER, "+
                "player2_global_id INTEGER, "+
                "last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,  PRIMARY KEY(_id,game_global_id)"+
                " );");
        // Box scores declare no primary key, and _id, game_id and game_global_id are plain NOT
        // NULL columns. Inserting the same game twice therefore adds a second row instead of
        // replacing the first, unless the caller deletes first. Every score and stat column exists
        // twice, with _team1 and _team2 suffixes. The quarter scores are q1 to q4 plus qot and qt.
        // Figures such as third-down, return and penalty values are TEXT, and the per-play,
        // per-punt, per-pass and per-rush averages are REAL.
        db.execSQL("CREATE TABLE "+TABLE_BOXSCORE_FEED+" ("+
                "_id INTEGER NOT NULL, "+
                "game_id INTEGER NOT NULL, "+
                "game_global_id INTEGER NOT NULL, "+
                "boxscore_season INTEGER NOT NULL, "+
                "quarter INTEGER, "+
                "status TEXT, "+
                "possession_id INTEGER, "+
                "team_id_team1 INTEGER NOT NULL, "+
                "team_global_id_team1 INTEGER NOT NULL, "+
                "team_id_team2 INTEGER NOT NULL, "+
                "team_global_id_team2 INTEGER NOT NULL, "+
                "name_team1 TEXT NOT NULL, "+
                "alias_team1 TEXT NOT NULL, "+
                "city_team1 TEXT NOT NULL, "+
                "name_team2 TEXT NOT NULL, "+
                "alias_team2 TEXT NOT NULL, "+
                "city_team2 TEXT NOT NULL, "+
                "minutes_left INTEGER, "+"seconds_left INTEGER, "+
                "score_q1_team1 INTEGER, "+"score_q2_team1 INTEGER, "+"score_q3_team1 INTEGER, "+"score_q4_team1 INTEGER, "+"score_qot_team1 INTEGER, "+"score_qt_team1 INTEGER, "+
                "score_q1_team2 INTEGER, "+"score_q2_team2 INTEGER, "+"score_q3_team2 INTEGER, "+"score_q4_team2 INTEGER, "+"score_qot_team2 INTEGER, "+"score_qt_team2 INTEGER, "+
                "stat_1std_team1 INTEGER, "+"stat_3rdd_team1 TEXT, "+"stat_4thd_team1 TEXT, "+
                "stat_yards_team1 INTEGER, "+"stat_yardsplays_team1 INTEGER, "+"stat_yardspplay_team1 REAL, "+
                "stat_punts_team1 INTEGER, "+"stat_puntyards_team1 INTEGER, "+"stat_yardsppunt_team1 REAL, "+
                "stat_passing_team1 INTEGER, "+"stat_passingattcompl_team1 TEXT, "+"stat_yardsppass_team1 REAL, "+
                "stat_rushing_team1 INTEGER, "+"stat_rushingatt_team1 INTEGER, "+"stat_yardsprush_team1 REAL, "+
                "stat_returnyards_team1 INTEGER, "+"stat_returnkicks_team1 TEXT, "+"stat_returninterc_team1 TEXT, "+"stat_returnpunts_team1 TEXT, "+
                "stat_to_team1 INTEGER, "+"stat_tofumbles_team1 INTEGER, "+"stat_tointerc_team1 INTEGER, "+"stat_penalties_team1 TEXT, "+
                "stat_top_minutes_team1 INTEGER, "+"stat_top_seconds_team1 INTEGER, "+"stat_top_formatted_team1 TEXT, "+
                "stat_1std_team2 INTEGER, "+"stat_3rdd_team2 TEXT, "+"stat_4thd_team2 TEXT, "+
                "stat_yards_team2 INTEGER, "+"stat_yardsplays_team2 INTEGER, "+"stat_yardspplay_team2 REAL, "+
                "stat_punts_team2 INTEGER, "+"stat_puntyards_team2 INTEGER, "+"stat_yardsppunt_team2 REAL, "+
                "stat_passing_team2 INTEGER, "+"stat_passingattcompl_team2 TEXT, "+"stat_yardsppass_team2 REAL, "+
                "stat_rushing_team2 INTEGER, "+"stat_rushingatt_team2 INTEGER, "+"stat_yardsprush_team2 REAL, "+
                "stat_returnyards_team2 INTEGER, "+"stat_returnkicks_team2 TEXT, "+"stat_returninterc_team2 TEXT, "+"stat_returnpunts_team2 TEXT, "+
                "stat_to_team2 INTEGER, "+"stat_tofumbles_team2 INTEGER, "+"stat_tointerc_team2 INTEGER, "+"stat_penalties_team2 TEXT, "+
                "stat_top_minutes_team2 INTEGER, "+"stat_top_seconds_team2 INTEGER, "+"stat_top_formatted_team2 TEXT, "+
                "last_updated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP "+
                "); ");
        // Index on pbitem.quarter for queries that filter or sort plays by quarter. Dropping
        // pbitem also drops this index, which is why a rebuild can create it again without IF NOT
        // EXISTS.
        db.execSQL("CREATE INDEX quarter_index ON "+TABLE_PLAYBYPLAY_ITEM+" (quarter)");
    }
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_ROSTER_FEED+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_ROSTER_PLAYER+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_STANDINGS_FEED+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_STANDINGS_TEAM+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_RANKINGS_FEED+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_RANKINGS_TEAM+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SCHEDULE_FEED+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SCHEDULE_GAME+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SCHEDULE_GAME_LIVE+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SCHEDULE_GAME_WEATHER+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_PLAYBYPLAY_FEED+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_PLAYBYPLAY_ITEM+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_BOXSCORE_FEED+";");
        createTables(db);
        // Deletes URL-cache rows whose associatedkey equals any of the nine contract keys, so
        // those cache rows go together with the data just wiped. The nine ? placeholders pair
        // one-to-one with the array entries, so adding a contract here needs one more placeholder
        // as well.
        mContext.getContentResolver().delete(UrlCache.getInstance().getUri(),"associatedkey IN (?, ?, ?, ?, ?, ?, ?, ?, ?)",new String[]{
                RosterFeed.getInstance().getAssociatedKey(),
                StandingsFeed.getInstance().getAssociatedKey(),
                RankingsFeed.getInstance().getAssociatedKey(),
                ScheduleFeed.getInstance().getAssociatedKey(),
                ScheduleGame.getInstance().getAssociatedKey(),
                ScheduleGameLive.getInstance().getAssociatedKey(),
                ScheduleGameWeather.getInstance().getAssociatedKey(),
                PlayByPlayFeed.getInstance().getAssociatedKey(),
                BoxscoreFeed.getInstance().getAssociatedKey()
        });

	}

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_ROSTER_FEED+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_ROSTER_PLAYER+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_STANDINGS_FEED+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_STANDINGS_TEAM+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_RANKINGS_FEED+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_RANKINGS_TEAM+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SCHEDULE_FEED+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SCHEDULE_GAME+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SCHEDULE_GAME_LIVE+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SCHEDULE_GAME_WEATHER+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_PLAYBYPLAY_FEED+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_PLAYBYPLAY_ITEM+";");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_BOXSCORE_FEED+";");
        createTables(db);
        mContext.getContentResolver().delete(UrlCache.getInstance().getUri(),"associatedkey IN (?, ?, ?, ?, ?, ?, ?, ?, ?)",new String[]{
                RosterFeed.getInstance().getAssociatedKey(),
                StandingsFeed.getInstance().getAssociatedKey(),
                RankingsFeed.getInstance().getAssociatedKey(),
                ScheduleFeed.getInstance().getAssociatedKey(),
                ScheduleGame.getInstance().getAssociatedKey(),
                ScheduleGameLive.getInstance().getAssociatedKey(),
                ScheduleGameWeather.getInstance().getAssociatedKey(),
                PlayByPlayFeed.getInstance().getAssociatedKey(),
                BoxscoreFeed.getInstance().getAssociatedKey()
        });
    }
}
