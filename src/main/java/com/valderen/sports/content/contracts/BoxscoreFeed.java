/*
 * Describes the box score provider as a singleton. getMimetype, getDirMimetype and getUri each
 * call getAuthority, which is inherited from SportDataFeedInfo, and add the ".boxscorefeed" MIME
 * suffix or the "boxscore_feed" path. getBoxscoreURI extends that base URI with an "id" segment to
 * address one score. The string constants are the column names callers use when reading or writing
 * box score rows through the provider.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class BoxscoreFeed extends SportDataFeedInfo {
	private static BoxscoreFeed instance = null;

	/**
	 * Synchronized lazy creation; together with the private constructor, every caller shares one
	 * instance.
	 */
	public static synchronized BoxscoreFeed getInstance() {
		if (instance == null) instance = new BoxscoreFeed();
		return instance;
	}

	private BoxscoreFeed() {
	}

	@Override
	public String getMimetype() {
		// The item type is for a single box score row. getDirMimetype differs only in "cursor.dir"
		// for a set of rows.
		return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".boxscorefeed";
	}

	@Override
	public String getDirMimetype() {
		return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".boxscorefeed";
	}

	@Override
	public Uri getUri() {
		return Uri.parse("content://" + getAuthority() + "/" + FEED);
	}

	@Override
	public String getAssociatedKey() {
		// The key is a literal here rather than a constant, so code matching on it must use this
		// exact string.
		return "BoxscoreFeed";
	}

	public static Uri getBoxscoreURI(String id) {
		return getInstance().getUri().buildUpon().appendPath("id").appendPath(id).build();
	}

	/**
	 * The path segment used by getUri.
	 */
	public static final String FEED = "boxscore_feed";
	public static final String SEASON = "boxscore_season";
	/**
	 * Columns that describe the game and its clock and state, plus when the row was last updated.
	 */
	public static final String GAME_ID = "game_id";
	public static final String GAME_GLOBAL_ID = "game_global_id";
	public static final String MINUTES_LEFT = "minutes_left";
	public static final String SECONDS_LEFT = "seconds_left";
	public static final String CURRENT_STATUS = "status";
	public static final String CURRENT_QUARTER = "quarter";
	public static final String CURRENT_POSSESSION_ID = "possession_id";
	public static final String LAST_UPDATED = "last_updated";

	/**
	 * Team columns come in _TEAM1/_TEAM2 pairs, one per side of the game. A reader must use the
	 * same suffix across name, city, alias, ids and scores to stay on one team.
	 */
	public static final String NAME_TEAM1 = "name_team1";
	public static final String NAME_TEAM2 = "name_team2";
	public static final String CITY_TEAM1 = "city_team1";
	public static final String CITY_TEAM2 = "city_team2";
	public static final String ALIAS_TEAM1 = "alias_team1";
	public static final String ALIAS_TEAM2 = "alias_team2";
	public static final String TEAM_ID_TEAM1 = "team_id_team1"; 
	public static final String TEAM_ID_TEAM2 = "team_id_team2"; 
	public static final String TEAM_GLOBAL_ID_TEAM1 = "team_global_id_team1"; 
	public static final String TEAM_GLOBAL_ID_TEAM2 = "team_global_id_team2"; 
	/**
	 * Per-period score columns, one pair for each of QT, Q1 to Q4 and QOT.
	 */
	public static final String SCORE_QT_TEAM1 = "score_qt_team1";
	public static final String SCORE_QT_TEAM2 = "score_qt_team2";
	public static final String SCORE_Q1_TEAM1 = "score_q1_team1";
	public static final String SCORE_Q1_TEAM2 = "score_q1_team2";
	public static final String SCORE_Q2_TEAM1 = "score_q2_team1";
	public static final String SCORE_Q2_TEAM2 = "score_q2_team2";
	public static final String SCORE_Q3_TEAM1 = "score_q3_team1";
	public static final String SCORE_Q3_TEAM2 = "score_q3_team2";
	public static final String SCORE_Q4_TEAM1 = "score_q4_team1";
	public static final String SCORE_Q4_TEAM2 = "score_q4_team2";
	public static final String SCORE_QOT_TEAM1 = "score_qot_team1";
	public static final String SCORE_QOT_TEAM2 = "score_qot_team2";

	/**
	 * Statistic columns, again paired by _TEAM1/_TEAM2.
	 */
	public static final String STAT_1STD_TEAM1 = "stat_1std_team1";
	public static final String STAT_1STD_TEAM2 = "stat_1std_team2";
	public static final String STAT_3RDD_TEAM1 = "stat_3rdd_team1";
	public static final String STAT_3RDD_TEAM2 = "stat_3rdd_team2";
	public static final String STAT_4THD_TEAM1 = "stat_4thd_team1";
	public static final String STAT_4THD_TEAM2 = "stat_4thd_team2";
	public static final String STAT_TO_TEAM1 = "stat_to_team1";
	public static final String STAT_TO_TEAM2 = "stat_to_team2";
	public static final String STAT_TOINTERC_TEAM1 = "stat_tointerc_team1";
	public static final String STAT_TOINTERC_TEAM2 = "stat_tointerc_team2";
	public static final String STAT_TOFUMBLES_TEAM1 = "stat_tofumbles_team1";
	public static final String STAT_TOFUMBLES_TEAM2 = "stat_tofumbles_team2";
	public static final String STAT_YARDS_TEAM1 = "stat_yards_team1";
	public static final String STAT_YARDS_TEAM2 = "stat_yards_team2";
	public static final String STAT_YARDSPPASS_TEAM1 = "stat_yardsppass_team1";
	public static final String STAT_YARDSPPASS_TEAM2 = "stat_yardsppass_team2";
	public static final String STAT_YARDSPRUSH_TEAM1 = "stat_yardsprush_team1";
	public static final String STAT_YARDSPRUSH_TEAM2 = "stat_yardsprush_team2";
	public static final String STAT_YARDSPPUNT_TEAM1 = "stat_yardsppunt_team1";
	public static final String STAT_YARDSPPUNT_TEAM2 = "stat_yardsppunt_team2";
	public static final String STAT_YARDSPPLAY_TEAM1 = "stat_yardspplay_team1";
	public static final String STAT_YARDSPPLAY_TEAM2 = "stat_yardspplay_team2";
	public static final String STAT_YARDSPLAYS_TEAM1 = "stat_yardsplays_team1";
	public static final String STAT_YARDSPLAYS_TEAM2 = "stat_yardsplays_team2";
	public static final String STAT_TOP_MINUTES_TEAM1 = "stat_top_minutes_team1";
	public static final String STAT_TOP_MINUTES_TEAM2 = "stat_top_minutes_team2";
	public static final String STAT_TOP_SECONDS_TEAM1 = "stat_top_seconds_team1";
	public static final String STAT_TOP_SECONDS_TEAM2 = "stat_top_seconds_team2";
	public static final String STAT_TOP_FORMATTED_TEAM1 = "stat_top_formatted_team1";
	public static final String STAT_TOP_FORMATTED_TEAM2 = "stat_top_formatted_team2";
	public static final String STAT_PUNTS_TEAM1 = "stat_punts_team1";
	public static final String STAT_PUNTS_TEAM2 = "stat_punts_team2";
	public static final String STAT_PUNTYARDS_TEAM1 = "stat_puntyards_team1";
	public static final String STAT_PUNTYARDS_TEAM2 = "stat_puntyards_team2";
	public static final String STAT_PASSINGATTCOMPL_TEAM1 = "stat_passingattcompl_team1";
	public static final String STAT_PASSINGATTCOMPL_TEAM2 = "stat_passingattcompl_team2";
	public static final String STAT_PASSING_TEAM1 = "stat_passing_team1";
	public static final String STAT_PASSING_TEAM2 = "stat_passing_team2";
	public static final String STAT_RUSHINGATT_TEAM1 = "stat_rushingatt_team1";
	public static final String STAT_RUSHINGATT_TEAM2 = "stat_rushingatt_team2";
	public static final String STAT_RUSHING_TEAM1 = "stat_rushing_team1";
	public static final String STAT_RUSHING_TEAM2 = "stat_rushing_team2";
	public static final String STAT_RETURNINTERC_TEAM1 = "stat_returninterc_team1";
	public static final String STAT_RETURNINTERC_TEAM2 = "stat_returninterc_team2";
	public static final String STAT_RETURNPUNTS_TEAM1 = "stat_returnpunts_team1";
	public static final String STAT_RETURNPUNTS_TEAM2 = "stat_returnpunts_team2";
	public static final String STAT_RETURNKICKS_TEAM1 = "stat_returnkicks_team1";
	public static final String STAT_RETURNKICKS_TEAM2 = "stat_returnkicks_team2";
	public static final String STAT_RETURNYARDS_TEAM1 = "stat_returnyards_team1";
	public static final String STAT_RETURNYARDS_TEAM2 = "stat_returnyards_team2";
	public static final String STAT_PENALTIES_TEAM1 = "stat_penalties_team1";
	public static final String STAT_PENALTIES_TEAM2 = "stat_penalties_team2";
}
