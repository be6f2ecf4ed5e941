/*
 * Turns college-football JSON feed responses into content provider operations and applies them in
 * one batch. handleResponse reads the HTTP body, uses the matcher to pick a feed kind from the
 * request URI, and hands the parsed JSON to one of seven private parsers. Each parser returns a
 * list of operations, and handleResponse applies that list through the context's content resolver.
 * The schedule, roster, rankings, standings and play-by-play parsers each delete and re-insert one
 * feed row, then insert one row per child item under a hand-built URI holding the feed id and item
 * id. The box score and live score parsers write a single row only when the feed supplies a global
 * game id. Parsers log and swallow their own exceptions, so a malformed feed usually gives an
 * empty or partial list rather than an error.
 */
package com.valderen.sports.content.handler;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.valderen.sports.content.SportDataMatcher;
import com.valderen.sports.content.contracts.BoxscoreFeed;
import com.valderen.sports.content.contracts.PlayByPlayFeed;
import com.valderen.sports.content.contracts.RankingsFeed;
import com.valderen.sports.content.contracts.RosterFeed;
import com.valderen.sports.content.contracts.ScheduleFeed;
import com.valderen.sports.content.contracts.ScheduleGameLive;
import com.valderen.sports.content.contracts.StandingsFeed;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the handler contract for OkHttp responses. An instance keeps only its context and
 * matcher in fields, so each call builds its own batch and leaves nothing behind for the next
 * call.
 */
public class SportDataHandler implements ODCHandler<Response> {

    public static final String TAG = LogUtils.makeLogTag(SportDataHandler.class);
    /**
     * Supplies the content resolver that applies every batch built by the parsers below.
     */
    private Context      mContext;
    /**
     * Maps a feed URI to one of the integer codes switched on in handleResponse; a URI whose code
     * matches no case produces no batch at all.
     */
    private SportDataMatcher mMatcher;

    /**
     * Each handler builds its own matcher, so no matching state is shared between handler
     * instances.
     */
    public SportDataHandler(Context context) {
        super();
        mContext = context;
        mMatcher = new SportDataMatcher();
    }

    /**
     * Returns the number of operations applied, not the number of rows changed: a roster feed with
     * 40 kept players gives one delete, one insert and 40 inserts, so 42. Returns 0 when the URI
     * matches no case. An IOException from reading the body propagates as is, while bad JSON and
     * failed batches come back as HandlerException carrying the feed URI.
     */
    @Override
    public int handleResponse(Uri feedUri, Response result) throws HandlerException, IOException {

        JSONObject json = null;

        try {

            // The whole body is read into one string before parsing; an OkHttp response body can
            // be read only once, so this call consumes it.
            json = new JSONObject(result.body().string());

        } catch (JSONException exc) {
            // A body that is not a JSON object, such as a top-level array or an HTML error page,
            // stops here and never reaches a parser.
            throw new HandlerException(feedUri, exc);
        }

        ArrayList<ContentProviderOperation> batch = null;

        // Only the URI decides which parser runs; the JSON content is never inspected to make that
        // choice.
        int numMatch = mMatcher.match(feedUri);

        // Once the constructor above returns, json is non-null, because a failed parse throws
        // instead of returning; the switch therefore runs for every parsed body.
        if (json != null)
            switch (numMatch) {
                case SportDataMatcher.SCHEDULE_GAME:
                    batch = parseScheduleEntity(feedUri, json);
                    break;
                case SportDataMatcher.STANDINGS_FEED_TEAM_ITEMS:
                    batch = parseStandingsEntity(feedUri, json);
                    break;
                case SportDataMatcher.ROSTER_FEED_PLAYER_ITEMS:
                    batch = parseRosterEntity(feedUri, json);
                    break;
                case SportDataMatcher.RANKINGS_FEED_TEAM_ITEMS:
                    batch = parseRankingsEntity(feedUri, json);
                    break;
                case SportDataMatcher.BOXSCORE_FEED_ID:
                    batch = parseBoxscoreEntity(feedUri, json);
                    break;
                case SportDataMatcher.SCHEDULE_LIVE_SCORE:
                    batch = parseLiveScoreEntity(feedUri, json);
                    break;
                case SportDataMatcher.PLAYBYPLAY_FEED_PLAY_ITEMS:
                    batch = parsePBPEntity(feedUri, json);
                    break;
            }

        int count = 0;

        // A parser that fails early still returns an empty list, so this branch also runs for
        // empty batches and applies zero operations, giving a count of 0.
        if (batch != null) {
            try {

                // Every operation goes to the same provider authority in a single applyBatch call,
                // in list order, so each feed-row delete reaches the provider before the inserts
                // that follow it.
                mContext.getContentResolver().applyBatch("com.jacobsmedia.huskers.SportData", batch);
                // The count is set only after applyBatch returns; if it throws, the method throws
                // instead of returning a partial count.
                count = batch.size();

            } catch (RemoteException exc) {
                // Both failure types get the same message and keep the original exception as the
                // cause, so the two can still be told apart from the cause.
                throw new HandlerException(feedUri, "Problem applying batch operation", exc);
            } catch (OperationApplicationException exc) {
                throw new HandlerException(feedUri, "Problem applying batch operation", exc);
            }
        }

        return count;
    }

    /**
     * Builds one box score row for a game: game state, names and ids for the visiting team in the
     * team1 columns and the home team in the team2 columns, per-quarter scores, and team
     * statistics. The row is written as a delete followed by an insert on the box score URI for
     * the feed's global game id, and only when the feed supplies that id; otherwise the returned
     * list is empty.
     */
    private ArrayList<ContentProviderOperation> parseBoxscoreEntity(Uri feedUri,
            JSONObject jsonData) {

        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // ContentUris.parseId reads the last path segment as a number, so a URI ending in 98765
        // gives "98765" here. A non-numeric last segment throws NumberFormatException at this
        // point, before the try, and that exception propagates out of handleResponse.
        String globalGameId = String.valueOf(ContentUris.parseId(feedUri));

        final ContentValues cvFeed = new ContentValues();
        // This string id from the URI is replaced by the feed's global id further down; when the
        // feed has no global id the row is never written, so this value is never stored on its
        // own.
        cvFeed.put("_id", globalGameId);
        // Each text stat in made-attempts or count-yards form starts as "0-0", so these columns
        // hold a value even when the feed omits the matching stats block; values read from the
        // feed overwrite them later.
        cvFeed.put("stat_3rdd_team1", "0-0");
        cvFeed.put("stat_4thd_team1", "0-0");
        cvFeed.put("stat_passingattcompl_team1", "0-0");
        cvFeed.put("stat_returnkicks_team1", "0-0");
        cvFeed.put("stat_returninterc_team1", "0-0");
        cvFeed.put("stat_returnpunts_team1", "0-0");
        cvFeed.put("stat_penalties_team1", "0-0");

        try {

            // getJSONObject throws when the root key is missing; the outer catch logs that and the
            // batch stays empty. Because of that throw, the null check below always passes.
            JSONObject feedJSON = jsonData.getJSONObject("cfb-boxscore");

            if (feedJSON != null) {

                JSONObject gameCodeJSON = feedJSON.optJSONObject("gamecode");

                if (gameCodeJSON != null) {

                    // The -1 default marks a missing or non-numeric field, and only 0 or more is
                    // stored, so a negative code in the feed is dropped as well.
                    long code = gameCodeJSON.optLong("code", -1);
                    if (code > -1) cvFeed.put("game_id", Long.valueOf(code));

                    int globalId = gameCodeJSON.optInt("global-id", -1);
                    if (globalId > -1) {
                        cvFeed.put("game_global_id", Integer.valueOf(globalId));
                        // The global id becomes the row key, replacing the string taken from the
                        // URI, and its presence in game_global_id decides at the end whether the
                        // row is written at all.
                        cvFeed.put("_id", Integer.valueOf(globalId));
                    }

                }

                int season = feedJSON.optInt("season", -1);
                if (season > -1) cvFeed.put("boxscore_season", Integer.valueOf(season));

                JSONObject gameStateJSON = feedJSON.optJSONObject("gamestate");
                if (gameStateJSON != null) {

                    cvFeed.put("status", Utils.jsonOptString(gameStateJSON, "status"));

                    // Unlike the identifiers above, these game state numbers default to 0 and are
                    // stored whenever the gamestate object exists, so a missing quarter or clock
                    // reads as 0 rather than absent.
                    cvFeed.put("quarter", gameStateJSON.optInt("quarter"));

                    // The possession team id is stored as a long; when the key is missing it is 0,
                    // not absent.
                    cvFeed.put("possession_id", gameStateJSON.optLong("team-possession-id"));

                    cvFeed.put("minutes_left", gameStateJSON.optInt("minutes"));
                    cvFeed.put("seconds_left", gameStateJSON.optInt("seconds"));

                }

                // The Visiting Team is Team 1
                JSONObject teamVisitJSON = feedJSON.optJSONObject("visiting-team");

                if (teamVisitJSON != null) {

                    JSONObject teamNameJSON = teamVisitJSON.optJSONObject("team-name");

                    // Name and alias are stored only when the team-name object exists; a visiting
                    // team without it leaves both team1 name columns absent.
                    if (teamNameJSON != null) {
                        cvFeed.put("name_team1", Utils.jsonOptString(teamNameJSON, "name"));
                        cvFeed.put("alias_team1", Utils.jsonOptString(teamNameJSON, "alias"));
                    }

                    JSONObject teamCityJSON = teamVisitJSON.optJSONObject("team-city");
                    if (teamCityJSON != null)
                        cvFeed.put("city_team1", Utils.jsonOptString(teamCityJSON, "city"));

                    // team-code carries two ids, global-id and id, each stored only when 0 or
                    // more; id is read as an int and widened to long before storing.
                    JSONObject teamIdJSON = teamVisitJSON.optJSONObject("team-code");
                    if (teamIdJSON != null) {
                        int globalTeamId = teamIdJSON.optInt("global-id", -1);
                        if (globalTeamId > -1) cvFeed.put("team_global_id_team1", Integer.valueOf(globalTeamId));
                        long teamId = teamIdJSON.optInt("id", -1);
                        if (teamId > -1) cvFeed.put("team_id_team1", Long.valueOf(teamId));
                    }

                    JSONObject lineScoreVisitingJSON = teamVisitJSON.optJSONObject("linescore");
                    if (lineScoreVisitingJSON != null) {

                        // score is the game total and goes to the score_qt column; the per-period
                        // entries under quarter are handled separately below.
                        int teamScore = lineScoreVisitingJSON.optInt("score", -1);
                        if (teamScore > -1) cvFeed.put("score_qt_team1", Integer.valueOf(teamScore));

                        // quarter may be an array or, for a single period, a lone object; the lone
                        // object is wrapped in a one-element array so the loop below handles both
                        // shapes the same way.
                        JSONArray linescoreQuarters = lineScoreVisitingJSON.optJSONArray("quarter");

                        if (linescoreQuarters == null) {
                            JSONObject lineScoreQuarterJSON = lineScoreVisitingJSON
                                    .optJSONObject("quarter");
                            if (lineScoreQuarterJSON != null) {
                                linescoreQuarters = new JSONArray();
                                linescoreQuarters.put(lineScoreQuarterJSON);
                            }
                        }

                        if (linescoreQuarters != null) {
                            // Each entry names its period in its own quarter key: 1 to 4 fill the
                            // regular columns, 5 fills the overtime column, and any other number,
                            // including a missing one read as -1, is ignored. For
                            // {"quarter":2,"score":7} the column score_q2_team1 gets 7; a missing
                            // score is stored as 0.
                            for (int j = 0; j < linescoreQuarters.length(); j++) {
                                // This read sits outside the per-quarter try, so a non-object
                                // entry throws JSONException to the outer catch and ends parsing
                                // for the whole box score, leaving the batch empty.
                                JSONObject lineScoreQuarterJSON = linescoreQuarters
                                        .getJSONObject(j);
                                try {
                                    int quarterNumber = lineScoreQuarterJSON.optInt("quarter", -1);
                                    int quarterScore = lineScoreQuarterJSON.optInt("score", 0);
                                    switch (quarterNumber) {
                                        case 1:
                                            cvFeed.put("score_q1_team1", Integer.valueOf(quarterScore));
                                            break;
                                        case 2:
                                            cvFeed.put("score_q2_team1", Integer.valueOf(quarterScore));
                                            break;
                                        case 3:
                                            cvFeed.put("score_q3_team1", Integer.valueOf(quarterScore));
                                            break;
                                        case 4:
                                            cvFeed.put("score_q4_team1", Integer.valueOf(quarterScore));
                                            break;
                                        case 5:
                                            cvFeed.put("score_qot_team1", Integer.valueOf(quarterScore));
                                            break;
                                    }
                                } catch (Exception exc) {
                                    // The inner catch covers only the switch and its puts; a
                                    // failure here is logged and the next quarter entry is still
                                    // read.
                                    Crashlytics.logException(exc);
                                }
                            }
                        }
                    }
                }

                // The Home Team is Team 2
                JSONObject teamHomeJSON = feedJSON.optJSONObject("home-team");
                // Mirrors the visiting-team block key for key but writes the team2 columns, so a
                // change to one block usually needs the same change in the other.
                if (teamHomeJSON != null) {

                    JSONObject teamNameJSON = teamHomeJSON.optJSONObject("team-name");

                    if (teamNameJSON != null) {
                        cvFeed.put("name_team2", Utils.jsonOptString(teamNameJSON, "name"));
                        cvFeed.put("alias_team2", Utils.jsonOptString(teamNameJSON, "alias"));
                    }

                    JSONObject teamCityJSON = teamHomeJSON.optJSONObject("team-city");
                    if (teamCityJSON != null)
                        cvFeed.put("city_team2", Utils.jsonOptString(teamCityJSON, "city"));

                    JSONObject teamIdJSON = teamHomeJSON.optJSONObject("team-code");
                    if (teamIdJSON != null) {
                        int globalTeamId = teamIdJSON.optInt("global-id", -1);
                        if (globalTeamId > -1) cvFeed.put("team_global_id_team2", Integer.valueOf(globalTeamId));
                        // As for the visitor, the id is read as an int with -1 as the missing
                        // marker and stored as a long.
                        long teamId = teamIdJSON.optInt("id", -1);
                        if (teamId > -1) cvFeed.put("team_id_team2", Long.valueOf(teamId));
                    }

                    JSONObject lineScoreHomeJSON = teamHomeJSON.optJSONObject("linescore");
                    if (lineScoreHomeJSON != null) {

                        int teamScore = lineScoreHomeJSON.optInt("score", -1);
                        if (teamScore > -1) cvFeed.put("score_qt_team2", Integer.valueOf(teamScore));

                        // The same single-object wrapping as for the visitor lets a one-period
                        // home linescore be read by the loop.
                        JSONArray linescoreQuarters = lineScoreHomeJSON.optJSONArray("quarter");

                        if (linescoreQuarters == null) {
                            JSONObject lineScoreQuarterJSON = lineScoreHomeJSON.optJSONObject("quarter");
                            if (lineScoreQuarterJSON != null) {
                                linescoreQuarters = new JSONArray();
                                linescoreQuarters.put(lineScoreQuarterJSON);
                            }
                        }

                        if (linescoreQuarters != null) {
                            for (int j = 0; j < linescoreQuarters.length(); j++) {
                                JSONObject lineScoreQuarterJSON = linescoreQuarters
                                        .getJSONObject(j);
                                try {
                                    int quarterNumber = lineScoreQuarterJSON.optInt("quarter", -1);
                                    int quarterScore = lineScoreQuarterJSON.optInt("score", 0);
                                    switch (quarterNumber) {
                                        case 1:
                                            cvFeed.put("score_q1_team2", Integer.valueOf(quarterScore));
                                            break;
                                        case 2:
                                            cvFeed.put("score_q2_team2", Integer.valueOf(quarterScore));
                                            break;
                                        case 3:
                                            cvFeed.put("score_q3_team2", Integer.valueOf(quarterScore));
                                            break;
                                        case 4:
                                            cvFeed.put("score_q4_team2", Integer.valueOf(quarterScore));
                                            break;
                                        case 5:
                                            cvFeed.put("score_qot_team2", Integer.valueOf(quarterScore));
                                            break;
                                    }
                                } catch (Exception exc) {
                                    Crashlytics.logException(exc);
                                }
                            }
                        }
                    }
                }

                // team-stats is optional; without it only the "0-0" defaults stand for the text
                // stats, and the numeric stat columns stay absent.
                JSONObject teamStatsJSON = feedJSON.optJSONObject("team-stats");
                if (teamStatsJSON != null) {

                    // Visiting Team Stats
                    JSONObject teamVisitorJSON = teamStatsJSON.optJSONObject("visiting-team-stats");

                    if (teamVisitorJSON != null) {

                        // Total Turnovers
                        int totalTurnovers = 0;

                        // Possession time is stored as minutes, seconds and a display string;
                        // minutes 7 and seconds 5 give "7:05", with the seconds padded to two
                        // digits and Locale.US keeping ASCII digits.
                        JSONObject vTopJSON = teamVisitorJSON.optJSONObject("time-of-possession");
                        if (vTopJSON != null) {
                            cvFeed.put("stat_top_minutes_team1", Integer.valueOf(vTopJSON.optInt("minutes", 0)));
                            cvFeed.put("stat_top_seconds_team1", Integer.valueOf(vTopJSON.optInt("seconds", 0)));
                            cvFeed.put("stat_top_formatted_team1", String.format(Locale.US, "%d"
                                            + ":%02d", vTopJSON.optInt("minutes", 0), vTopJSON.optInt("seconds", 0))
                            );
                        }

                        JSONObject vStats1stDownJSON = teamVisitorJSON.optJSONObject("first-downs");
                        if (vStats1stDownJSON != null)
                            cvFeed.put("stat_1std_team1", Integer.valueOf(vStats1stDownJSON.optInt("number", 0)));

                        // Down efficiency is stored as made first, then attempts: 5 conversions on
                        // 13 tries gives "5-13".
                        JSONObject vStats3rdDownJSON = teamVisitorJSON.optJSONObject("third-down-efficiency");
                        if (vStats3rdDownJSON != null)
                            cvFeed.put("stat_3rdd_team1",
                                    vStats3rdDownJSON.optInt("made", 0) + "-"
                                            + vStats3rdDownJSON.optInt("attempts", 0));

                        JSONObject vStats4thDownJSON = teamVisitorJSON.optJSONObject("fourth-down-efficiency");
                        if (vStats4thDownJSON != null)
                            cvFeed.put("stat_4thd_team1",
                                    vStats4thDownJSON.optInt("made", 0) + "-"
                                            + vStats4thDownJSON.optInt("attempts", 0));

                        // The per-play average is copied from the feed's own value, not computed
                        // from the yards and play count stored next to it.
                        JSONObject vGameTotalsJSON = teamVisitorJSON.optJSONObject("game-totals");
                        if (vGameTotalsJSON != null) {
                            cvFeed.put("stat_yards_team1", Integer.valueOf(
                                            vGameTotalsJSON.optInt("net-yards", 0))
                            );
                            cvFeed.put("stat_yardsplays_team1", Integer.valueOf(
                                            vGameTotalsJSON.optInt("plays", 0))
                            );
                            cvFeed.put("stat_yardspplay_team1", Double.valueOf(
                                            vGameTotalsJSON.optDouble("average", 0))
                            );
                        }

                        // Punt count, punt yards and the feed's per-punt average are stored
                        // together; each defaults to 0 when its key is missing inside the punting
                        // block.
                        JSONObject vPuntingJSON = teamVisitorJSON.optJSONObject("punting");
                        if (vPuntingJSON != null) {
                            cvFeed.put("stat_punts_team1", Integer.valueOf(
                                            vPuntingJSON.optInt("punts", 0))
                            );
                            cvFeed.put("stat_puntyards_team1", Integer.valueOf(
                                            vPuntingJSON.optInt("yards", 0))
                            );
                            cvFeed.put("stat_yardsppunt_team1", Double.valueOf(
                                            vPuntingJSON.optDouble("average", 0))
                            );
                        }

                        JSONObject vPassingJSON = teamVisitorJSON.optJSONObject("passing");
                        if (vPassingJSON != null) {
                            cvFeed.put("stat_passing_team1", Integer.valueOf(
                                            vPassingJSON.optInt("net-yards", 0))
                            );
                            // Completions come first, then attempts, so 18 completed of 30 thrown
                            // gives "18-30".
                            cvFeed.put("stat_passingattcompl_team1",
                                    vPassingJSON.optInt("completions", 0) + "-"
                                            + vPassingJSON.optInt("attempts", 0)
                            );
                            cvFeed.put("stat_yardsppass_team1", Double.valueOf(
                                            vPassingJSON.optDouble("average", 0))
                            );
                            // Turnovers on Interceptions
                            int numInterceptions = vPassingJSON.optInt("interceptions", 0);
                            // Interceptions thrown count toward the visitor's turnovers, and the
                            // same count is also stored in its own column.
                            totalTurnovers += numInterceptions;
                            cvFeed.put("stat_tointerc_team1", Integer.valueOf(numInterceptions));
                        }

                        // Rushing yards, attempts and the feed's per-rush average default to 0
                        // inside the block; the block itself is optional.
                        JSONObject vRushingJSON = teamVisitorJSON.optJSONObject("rushing");
                        if (vRushingJSON != null) {
                            cvFeed.put("stat_rushing_team1", Integer.valueOf(
                                            vRushingJSON.optInt("yards", 0))
                            );
                            cvFeed.put("stat_rushingatt_team1", Integer.valueOf(
                                            vRushingJSON.optInt("attempts", 0))
                            );
                            cvFeed.put("stat_yardsprush_team1", Double.valueOf(
                                            vRushingJSON.optDouble("average", 0))
                            );
                        }

                        // return-totals gives the combined return yardage; the per-kind return
                        // blocks below store attempts and yards as text.
                        JSONObject vReturnTotalsJSON = teamVisitorJSON.optJSONObject("return-totals");
                        if (vReturnTotalsJSON != null) {
                            cvFeed.put("stat_returnyards_team1", Integer.valueOf(
                                            vReturnTotalsJSON.optInt("yards", 0))
                            );
                        }

                        // Return stats reverse the efficiency order: attempts first, then yards,
                        // so 3 kick returns for 64 yards give "3-64".
                        JSONObject vKickReturnsJSON = teamVisitorJSON.optJSONObject("kick-returns");
                        if (vKickReturnsJSON != null) {
                            int returnYards = vKickReturnsJSON.optInt("yards", 0);
                            cvFeed.put("stat_returnkicks_team1", vKickReturnsJSON.optInt("attempts", 0)
                                            + "-" + returnYards
                            );
                        }

                        // Interception returns use the same attempts-yards text as kick returns;
                        // with no block the "0-0" default stays.
                        JSONObject vInterceptReturnsJSON = teamVisitorJSON.optJSONObject("interception-returns");
                        if (vInterceptReturnsJSON != null) {
                            int returnYards = vInterceptReturnsJSON.optInt("yards", 0);
                            cvFeed.put("stat_returninterc_team1", vInterceptReturnsJSON.optInt("attempts", 0)
                                            + "-" + returnYards
                            );
                        }

                        JSONObject vPuntReturnsJSON = teamVisitorJSON.optJSONObject("punt-returns");
                        if (vPuntReturnsJSON != null) {
                            int returnYards = vPuntReturnsJSON.optInt("yards", 0);
                            cvFeed.put("stat_returnpunts_team1", vPuntReturnsJSON.optInt("attempts", 0)
                                            + "-" + returnYards
                            );
                        }

                        JSONObject vFumblesJSON = teamVisitorJSON.optJSONObject("fumbles");
                        if (vFumblesJSON != null) {
                            int numLost = vFumblesJSON.optInt("lost", 0);
                            // Only fumbles lost count as turnovers; with 2 interceptions thrown
                            // and 1 fumble lost, the visitor's turnover total becomes 3.
                            totalTurnovers += numLost;
                            cvFeed.put("stat_tofumbles_team1", Integer.valueOf(numLost));
                        }

                        // Written whenever the visitor stats object exists, as 0 when neither
                        // passing nor fumbles is present; skipped only when the whole visitor
                        // stats object is missing.
                        cvFeed.put("stat_to_team1", Integer.valueOf(
                                        totalTurnovers)
                        );

                        JSONObject vPenaltiesJSON = teamVisitorJSON.optJSONObject("penalties");
                        if (vPenaltiesJSON != null) {

                            int totalPenYards = vPenaltiesJSON.optInt("yards", 0);

                            // Penalties are stored as count, then yards: 6 penalties for 55 yards
                            // give "6-55".
                            cvFeed.put("stat_penalties_team1",
                                    vPenaltiesJSON.optInt("number", 0)
                                            + "-" + totalPenYards);

                        }

                    }

                    // Home Team Stats
                    JSONObject teamHomeStatsJSON = teamStatsJSON.optJSONObject("home-team-stats");

                    // Home stats mirror the visitor block into the team2 columns, with their own
                    // turnover total starting again from 0.
                    if (teamHomeStatsJSON != null) {

                        // Total Turnovers
                        int totalTurnovers = 0;

                        JSONObject hTopJSON = teamHomeStatsJSON.optJSONObject("time-of-possession");
                        if (hTopJSON != null) {
                            cvFeed.put("stat_top_minutes_team2", Integer.valueOf(hTopJSON.optInt("minutes", 0)));
                            cvFeed.put("stat_top_seconds_team2", Integer.valueOf(hTopJSON.optInt("seconds", 0)));
                            // Same display format as the visitor: minutes 12 and seconds 40 give
                            // "12:40".
                            cvFeed.put("stat_top_formatted_team2", String.format(Locale.US, "%d"
                                            + ":%02d", hTopJSON.optInt("minutes", 0), hTopJSON.optInt("seconds", 0))
                            );
                        }

                        JSONObject hStats1stDownJSON = teamHomeStatsJSON.optJSONObject("first-downs");
                        if (hStats1stDownJSON != null)
                            cvFeed.put("stat_1std_team2", Integer.valueOf(hStats1stDownJSON.optInt("number", 0)));

                        JSONObject hStats3rdDownJSON = teamHomeStatsJSON.optJSONObject("third-down-efficiency");
                        if (hStats3rdDownJSON != null)
                            cvFeed.put("stat_3rdd_team2",
                                    hStats3rdDownJSON.optInt("made", 0) + "-"
                                            + hStats3rdDownJSON.optInt("attempts", 0));

                        JSONObject hStats4thDownJSON = teamHomeStatsJSON.optJSONObject("fourth-down-efficiency");
                        if (hStats4thDownJSON != null)
                            cvFeed.put("stat_4thd_team2",
                                    hStats4thDownJSON.optInt("made", 0) + "-"
                                            + hStats4thDownJSON.optInt("attempts", 0));

                        JSONObject hGameTotalsJSON = teamHomeStatsJSON.optJSONObject("game-totals");
                        if (hGameTotalsJSON != null) {
                            cvFeed.put("stat_yards_team2", Integer.valueOf(
                                            hGameTotalsJSON.optInt("net-yards", 0))
                            );
                            cvFeed.put("stat_yardsplays_team2", Integer.valueOf(
                                            hGameTotalsJSON.optInt("plays", 0))
                            );
                            cvFeed.put("stat_yardspplay_team2", Double.valueOf(
                                            hGameTotalsJSON.optDouble("average", 0))
                            );
                        }

                        JSONObject hPuntingJSON = teamHomeStatsJSON.optJSONObject("punting");
                        if (hPuntingJSON != null) {
                            cvFeed.put("stat_punts_team2", Integer.valueOf(
                                            hPuntingJSON.optInt("punts", 0))
                            );
                            cvFeed.put("stat_puntyards_team2", Integer.valueOf(
                                            hPuntingJSON.optInt("yards", 0))
                            );
                            cvFeed.put("stat_yardsppunt_team2", Double.valueOf(
                                            hPuntingJSON.optDouble("average", 0))
                            );
                        }

                        JSONObject hPassingJSON = teamHomeStatsJSON.optJSONObject("passing");
                        if (hPassingJSON != null) {
                            cvFeed.put("stat_passing_team2", Integer.valueOf(
                                            hPassingJSON.optInt("net-yards", 0))
                            );
                            // Completions first, then attempts, as for the visitor.
                            cvFeed.put("stat_passingattcompl_team2",
                                    hPassingJSON.optInt("completions", 0) + "-"
                                            + hPassingJSON.optInt("attempts", 0)
                            );
                            cvFeed.put("stat_yardsppass_team2", Double.valueOf(
                                            hPassingJSON.optDouble("average", 0))
                            );
                            // Turnovers on Interceptions
                            int numInterceptions = hPassingJSON.optInt("interceptions", 0);
                            // Home interceptions thrown add to the home turnover total only; the
                            // visitor total above is separate.
                            totalTurnovers += numInterceptions;
                            cvFeed.put("stat_tointerc_team2", Integer.valueOf(numInterceptions));
                        }

                        JSONObject hRushingJSON = teamHomeStatsJSON.optJSONObject("rushing");
                        if (hRushingJSON != null) {
                            cvFeed.put("stat_rushing_team2", Integer.valueOf(
                                            hRushingJSON.optInt("yards", 0))
                            );
                            cvFeed.put("stat_rushingatt_team2", Integer.valueOf(
                                            hRushingJSON.optInt("attempts", 0))
                            );
                            cvFeed.put("stat_yardsprush_team2", Double.valueOf(
                                            hRushingJSON.optDouble("average", 0))
                            );
                        }

                        JSONObject hReturnTotalsJSON = teamHomeStatsJSON.optJSONObject("return-totals");
                        if (hReturnTotalsJSON != null) {
                            cvFeed.put("stat_returnyards_team2", Integer.valueOf(
                                            hReturnTotalsJSON.optInt("yards", 0))
                            );
                        }

                        JSONObject hKickReturnsJSON = teamHomeStatsJSON.optJSONObject("kick-returns");
                        if (hKickReturnsJSON != null) {
                            int returnYards = hKickReturnsJSON.optInt("yards", 0);
                            cvFeed.put("stat_returnkicks_team2", hKickReturnsJSON.optInt("attempts", 0)
                                            + "-" + returnYards
                            );
                        }

                        JSONObject hInterceptReturnsJSON = teamHomeStatsJSON.optJSONObject("interception-returns");
                        if (hInterceptReturnsJSON != null) {
                            int returnYards = hInterceptReturnsJSON.optInt("yards", 0);
                            cvFeed.put("stat_returninterc_team2", hInterceptReturnsJSON.optInt("attempts", 0)
                                            + "-" + returnYards
                            );
                        }

                        JSONObject hPuntReturnsJSON = teamHomeStatsJSON.optJSONObject("punt-returns");
                        if (hPuntReturnsJSON != null) {
                            int returnYards = hPuntReturnsJSON.optInt("yards", 0);
                            cvFeed.put("stat_returnpunts_team2", hPuntReturnsJSON.optInt("attempts", 0)
                                            + "-" + returnYards
                            );
                        }

                        JSONObject hFumblesJSON = teamHomeStatsJSON.optJSONObject("fumbles");
                        if (hFumblesJSON != null) {
                            // Fumbles lost complete the home turnover total before it is written
                            // just below.
                            int numLost = hFumblesJSON.optInt("lost", 0);
                            totalTurnovers += numLost;
                            cvFeed.put("stat_tofumbles_team2", Integer.valueOf(numLost));
                        }

                        // Interceptions plus fumbles lost, 0 when neither block exists; written
                        // only when the home stats object exists.
                        cvFeed.put("stat_to_team2", Integer.valueOf(
                                        totalTurnovers)
                        );

                        JSONObject hPenaltiesJSON = teamHomeStatsJSON.optJSONObject("penalties");
                        if (hPenaltiesJSON != null) {

                            int totalPenYards = hPenaltiesJSON.optInt("yards", 0);

                            // Count, then yards, like the visitor penalty text.
                            cvFeed.put("stat_penalties_team2",
                                    hPenaltiesJSON.optInt("number", 0)
                                            + "-" + totalPenYards);

                        }

                    }
                }

            }

            // The row is written only when the feed gave a global id of 0 or more; the URI, the
            // delete and the insert all key on that id, so a later fetch of the same game replaces
            // the stored row. Without it the list stays empty and handleResponse applies nothing.
            if (cvFeed.containsKey("game_global_id")) {

                Uri itemEntityURI = BoxscoreFeed.getBoxscoreURI(cvFeed
                        .getAsString("game_global_id"));

                // Deleting first means columns from an earlier fetch do not survive into the new
                // row; only values present in this response are stored.
                batch.add(ContentProviderOperation.newDelete(itemEntityURI)
                        .build());

                batch.add(ContentProviderOperation.newInsert(itemEntityURI)
                        .withValues(cvFeed)
                        .build());

            }

        } catch (Exception exc) {
            // Every failure inside the try is logged to Crashlytics instead of thrown, so
            // handleResponse receives a list, possibly empty, rather than an exception.
            Crashlytics.logException(exc);
        }

        return batch;

    }


    /**
     * Builds the play-by-play feed row for one game plus one row per play. The game code comes
     * from the request URI, every play row carries it as game_global_id, and plays lacking an id
     * are dropped. The list holds the feed row's delete and insert, then one insert per kept play
     * in feed order.
     */
    private ArrayList<ContentProviderOperation> parsePBPEntity(Uri feedUri,
            JSONObject jsonData) {

        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // The third path segment, index 2, is the game code; a URI with fewer than three segments
        // throws IndexOutOfBoundsException here, outside the try, so it propagates out of
        // handleResponse.
        String gameCode = feedUri.getPathSegments().get(2);

        final ContentValues cvFeed = new ContentValues();
        // The feed row is keyed by this URI segment, unlike the box score row, which switches to
        // the id found inside the JSON.
        cvFeed.put("_id", gameCode);

        final ArrayList<ContentValues> cvSubcollectionItems = new ArrayList<ContentValues>();

        try {

            JSONObject feedJSON = jsonData.getJSONObject("cfb-playbyplay");

            cvFeed.put("pbp_season",
                    Utils.jsonOptString(feedJSON, "season"));

            // play may be an array or a lone object for a single play; the lone object is wrapped
            // so the loop reads both shapes.
            JSONArray gamePlaysJSONArray = feedJSON.optJSONArray("play");

            if (gamePlaysJSONArray == null) {
                JSONObject gamePlaysJSON = feedJSON.optJSONObject("play");
                if (gamePlaysJSON != null) {
                    gamePlaysJSONArray = new JSONArray();
                    gamePlaysJSONArray.put(gamePlaysJSON);
                }
            }

            if (gamePlaysJSONArray != null) {

                for (int j = 0; j < gamePlaysJSONArray.length(); j++) {

                    try {
                        // A non-object entry throws JSONException, which the per-play catch logs
                        // before the loop moves on, so one bad entry drops only itself.
                        JSONObject entry = gamePlaysJSONArray.getJSONObject(j);

                        ContentValues cvItem = new ContentValues();

                        cvItem.put("game_global_id", cvFeed.getAsString("_id"));

                        // Id-like fields use -1 as the missing marker and keep only 0 or more.
                        int entryValue = entry.optInt("id", -1);
                        if (entryValue > -1) cvItem.put("_id", Integer.valueOf(entryValue));

                        entryValue = entry.optInt("play-type-id", -1);
                        if (entryValue > -1) cvItem.put("pbp_type_id", Integer.valueOf(entryValue));

                        // String fields are stored only when the helper returns a non-empty value,
                        // so both a missing key and an empty string leave the column absent rather
                        // than blank.
                        String stringValue = Utils.jsonOptString(entry, "play-type", null);
                        if (!TextUtils.isEmpty(stringValue))
                            cvItem.put("pbp_type", stringValue);

                        entryValue = entry.optInt("quarter", -1);
                        if (entryValue > -1) cvItem.put("quarter", Integer.valueOf(entryValue));

                        stringValue = Utils.jsonOptString(entry, "time", null);
                        if (!TextUtils.isEmpty(stringValue))
                            cvItem.put("time", stringValue);

                        stringValue = Utils.jsonOptString(entry, "details", null);
                        if (!TextUtils.isEmpty(stringValue))
                            cvItem.put("details", stringValue);

                        entryValue = entry.optInt("drive-id", -1);
                        if (entryValue > -1) cvItem.put("drive_id", Integer.valueOf(entryValue));

                        stringValue = Utils.jsonOptString(entry, "down", null);
                        if (!TextUtils.isEmpty(stringValue))
                            cvItem.put("down", stringValue);

                        stringValue = Utils.jsonOptString(entry, "continuation", null);
                        if (!TextUtils.isEmpty(stringValue))
                            cvItem.put("continuation", stringValue);

                        stringValue = Utils.jsonOptString(entry, "direction", null);
                        if (!TextUtils.isEmpty(stringValue))
                            cvItem.put("direction", stringValue);

                        stringValue = Utils.jsonOptString(entry, "distance", null);
                        if (!TextUtils.isEmpty(stringValue))
                            cvItem.put("distance", stringValue);

                        // Yards can be negative, as on a loss, so Integer.MIN_VALUE rather than -1
                        // marks a missing value; a play for -3 yards is stored as -3.
                        entryValue = entry.optInt("yards", Integer.MIN_VALUE);
                        if (entryValue != Integer.MIN_VALUE) cvItem.put("yards", Integer.valueOf(entryValue));

                        stringValue = Utils.jsonOptString(entry, "possession", null);
                        if (!TextUtils.isEmpty(stringValue))
                            cvItem.put("possession", stringValue);

                        stringValue = Utils.jsonOptString(entry, "end-possession", null);
                        if (!TextUtils.isEmpty(stringValue))
                            cvItem.put("end_possession", stringValue);

                        stringValue = Utils.jsonOptString(entry, "yardline", null);
                        if (!TextUtils.isEmpty(stringValue))
                            cvItem.put("yardline", stringValue);

                        stringValue = Utils.jsonOptString(entry, "end-yardline", null);
                        if (!TextUtils.isEmpty(stringValue))
                            cvItem.put("end_yardline", stringValue);

                        // Score fields use the same MIN_VALUE marker, so any real value, including
                        // 0, is kept.
                        entryValue = entry.optInt("away-score-before", Integer.MIN_VALUE);
                        if (entryValue != Integer.MIN_VALUE)
                            cvItem.put("away_score_before", Integer.valueOf(entryValue));

                        entryValue = entry.optInt("away-score-after", Integer.MIN_VALUE);
                        if (entryValue != Integer.MIN_VALUE)
                            cvItem.put("away_score_after", Integer.valueOf(entryValue));

                        entryValue = entry.optInt("home-score-before", Integer.MIN_VALUE);
                        if (entryValue != Integer.MIN_VALUE)
                            cvItem.put("home_score_before", Integer.valueOf(entryValue));

                        entryValue = entry.optInt("home-score-after", Integer.MIN_VALUE);
                        if (entryValue != Integer.MIN_VALUE)
                            cvItem.put("home_score_after", Integer.valueOf(entryValue));

                        // Player ids are read as longs with Long.MIN_VALUE as the missing marker,
                        // so 0 or a negative id is still stored.
                        long longValue = entry.optLong("player1-id", Long.MIN_VALUE);
                        if (longValue != Long.MIN_VALUE)
                            cvItem.put("player1_id", Long.valueOf(longValue));

                        longValue = entry.optLong("player1-global-id", Long.MIN_VALUE);
                        if (longValue != Long.MIN_VALUE)
                            cvItem.put("player1_global_id", Long.valueOf(longValue));

                        longValue = entry.optLong("player2-id", Long.MIN_VALUE);
                        if (longValue != Long.MIN_VALUE)
                            cvItem.put("player2_id", Long.valueOf(longValue));

                        longValue = entry.optLong("player2-global-id", Long.MIN_VALUE);
                        if (longValue != Long.MIN_VALUE)
                            cvItem.put("player2_global_id", Long.valueOf(longValue));


                        // game_global_id is copied from the URI game code, so in effect a play is
                        // kept when it has an id of 0 or more; kept plays later form part of their
                        // own URI.
                        if (!TextUtils.isEmpty(cvItem.getAsString("_id"))
                                && !TextUtils.isEmpty(cvItem.getAsString("game_global_id"))) {

                            cvSubcollectionItems.add(cvItem);
                        }

                    } catch (JSONException exc) {
                        Crashlytics.logException(exc);
                    }

                }

            }

            // primary entity
            Uri entityUri = PlayByPlayFeed.getInstance().getUri().buildUpon()
                    .appendPath("id")
                    .appendPath(gameCode).build();

            // The feed row URI is the play-by-play base URI plus /id/ and the game code; the
            // delete removes any earlier feed row for this game before the insert writes it again.
            batch.add(ContentProviderOperation
                    .newDelete(entityUri).build());
            batch.add(ContentProviderOperation.newInsert(entityUri)
                    .withValues(cvFeed).build());

            // sub collection items
            for (ContentValues cvItem : cvSubcollectionItems) {

                // Play URIs are built by hand as //authority/pbp_feed/id/game/pbp_play/id/play;
                // with no scheme, Uri.parse reads the text after // as the authority and the rest
                // as the path. For game 4401 and play 17 the path is
                // /pbp_feed/id/4401/pbp_play/id/17.
                StringBuilder uriString = new StringBuilder(
                        "//com.jacobsmedia.huskers.SportData");
                uriString.append("/").append("pbp_feed");
                uriString.append("/").append("id");
                uriString.append("/").append(cvItem.getAsString("game_global_id"));
                uriString.append("/").append("pbp_play");
                uriString.append("/").append("id");
                uriString.append("/").append(cvItem.getAsString("_id"));
                Uri subItemEntityURI = Uri.parse(uriString.toString());

                // Plays are only inserted; this batch holds no delete for individual play URIs.
                batch.add(ContentProviderOperation
                        .newInsert(subItemEntityURI).withValues(cvItem).build());
            }

        } catch (Exception exc) {
            // Exceptions other than per-play JSON errors end parsing here; the operations already
            // added are still returned and applied.
            Crashlytics.logException(exc);
        }

        return batch;

    }

    /**
     * Builds the roster feed row for one team, with season, college and team codes and head coach,
     * plus one row per player. Each player row carries the URI's feed id as feed_id and uses the
     * player's global code id as its key; players without that id are dropped.
     */
    private ArrayList<ContentProviderOperation> parseRosterEntity(Uri feedUri,
                                                                  JSONObject jsonData) {

        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // Index 2 of the path is the roster feed id, used both as the feed row key and as every
        // player's feed_id.
        String entityId = feedUri.getPathSegments().get(2);

        final ContentValues cvFeed = new ContentValues();
        cvFeed.put("_id", entityId);

        final ArrayList<ContentValues> cvSubcollectionItems = new ArrayList<ContentValues>();

        try {

            // A missing root key throws to the outer catch, so the batch stays empty and not even
            // the feed row is written.
            JSONObject feedJSON = jsonData.getJSONObject("cfb-roster");

            cvFeed.put("season", Utils.jsonOptString(feedJSON, "season"));

            JSONObject collegeCodeJSON = feedJSON.optJSONObject("college-code");

            if (collegeCodeJSON != null) {

                // Codes use the -1 marker: ids of 0 and up are stored, anything else is left out.
                int collegeCodeValue = collegeCodeJSON.optInt("id", -1);
                if (collegeCodeValue > -1) cvFeed.put("college_code_id", Integer.valueOf(collegeCodeValue));

            }

            JSONObject divisionNumberJSON = feedJSON.optJSONObject("division-number");

            if (divisionNumberJSON != null) {

                int divisionNumberValue = divisionNumberJSON.optInt("number", -1);
                if (divisionNumberValue > -1) cvFeed.put("division_number", Integer.valueOf(divisionNumberValue));

            }

            JSONObject teamNameJSON = feedJSON.optJSONObject("team-name");

            if (teamNameJSON != null)
                cvFeed.put("team_name", Utils.jsonOptString(teamNameJSON,
                                "name"));

            JSONObject headCoachJSON = feedJSON.optJSONObject("head-coach");

            if (headCoachJSON != null) {

                // The coach id is stored only when 0 or more, while first and last names are
                // stored whenever the head-coach object exists.
                int coachIdValue = headCoachJSON.optInt("id", -1);
                if (coachIdValue > -1) cvFeed.put("headcoach_id", Integer.valueOf(coachIdValue));

                cvFeed.put("headcoach_firstname", Utils.jsonOptString(headCoachJSON,
                                "first"));
                cvFeed.put("headcoach_lastname", Utils.jsonOptString(headCoachJSON,
                                "last"));

            }

            JSONObject collegeNameJSON = feedJSON.optJSONObject("college-name");

            if (collegeNameJSON != null)
                cvFeed.put("college_name", Utils.jsonOptString(collegeNameJSON,
                                "name"));

            JSONObject teamCodeJSON = feedJSON.optJSONObject("team-code");

            if (teamCodeJSON != null) {

                int teamIdValue = teamCodeJSON.optInt("id", -1);
                if (teamIdValue > -1) cvFeed.put("teamcode_id", Integer.valueOf(teamIdValue));

                int teamGlobalIdValue = teamCodeJSON.optInt("global-id", -1);
                if (teamGlobalIdValue > -1) cvFeed.put("teamcode_global_id", Integer.valueOf(teamGlobalIdValue));

            }

            // Players are read only when cfb-player is an array; any other shape, including a lone
            // object, gives null here and an empty player list, while the feed row is still
            // written.
            JSONArray playersJSONArray = feedJSON.optJSONArray("cfb-player");

            if (playersJSONArray != null) {

                for (int j = 0; j < playersJSONArray.length(); j++) {

                    try {

                        // A non-object entry throws JSONException; the per-player catch logs it
                        // and the loop continues with the next player.
                        JSONObject playerJSON = playersJSONArray.getJSONObject(j);
                        ContentValues cvItem = new ContentValues();
                        // feed_id ties each player to the feed row and is also a segment of the
                        // player's URI built below.
                        cvItem.put("feed_id", cvFeed.getAsString("_id"));

                        JSONObject entryJSON = playerJSON.optJSONObject("player-number");
                        if (entryJSON != null) {

                            int entryValue = entryJSON.optInt("number", -1);
                            if (entryValue > -1) cvItem.put("number", Integer.valueOf(entryValue));

                        }

                        entryJSON = playerJSON.optJSONObject("height");
                        if (entryJSON != null) {

                            // Height is stored as the feed's inches value without conversion.
                            int entryValue = entryJSON.optInt("inches", -1);
                            if (entryValue > -1) cvItem.put("height", Integer.valueOf(entryValue));

                        }

                        entryJSON = playerJSON.optJSONObject("hometown-country");
                        if (entryJSON != null) {

                            int entryValue = entryJSON.optInt("id", -1);
                            if (entryValue > -1) cvItem.put("hometown_country_id", Integer.valueOf(entryValue));

                            cvItem.put("hometown_country_name", Utils.jsonOptString(entryJSON,
                                            "name"));

                        }

                        entryJSON = playerJSON.optJSONObject("player-position");
                        if (entryJSON != null) {

                            int entryValue = entryJSON.optInt("id", -1);
                            if (entryValue > -1) cvItem.put("position_id", Integer.valueOf(entryValue));

                            cvItem.put("position", Utils.jsonOptString(entryJSON,
                                            "position"));

                        }

                        entryJSON = playerJSON.optJSONObject("hometown");
                        if (entryJSON != null) {

                            int entryValue = entryJSON.optInt("state-id", -1);
                            if (entryValue > -1) cvItem.put("hometown_state_id", Integer.valueOf(entryValue));

                            cvItem.put("hometown_state", Utils.jsonOptString(entryJSON,
                                            "state"));
                            cvItem.put("hometown_city", Utils.jsonOptString(entryJSON,
                                            "city"));

                        }

                        entryJSON = playerJSON.optJSONObject("birth-state-country");
                        if (entryJSON != null) {

                            int entryValue = entryJSON.optInt("id", -1);
                            if (entryValue > -1) cvItem.put("birth_state_id", Integer.valueOf(entryValue));

                            cvItem.put("birth_state", Utils.jsonOptString(entryJSON,
                                            "state"));
                        }

                        entryJSON = playerJSON.optJSONObject("school-year");
                        if (entryJSON != null) {

                            cvItem.put("school_year", Utils.jsonOptString(entryJSON,
                                            "year"));
                            cvItem.put("school_year_elig", Utils.jsonOptString(entryJSON,
                                            "eligibility"));
                        }

                        entryJSON = playerJSON.optJSONObject("birth-city");
                        if (entryJSON != null) {

                            cvItem.put("birth_city", Utils.jsonOptString(entryJSON,
                                            "city"));
                        }

                        entryJSON = playerJSON.optJSONObject("player-code");
                        if (entryJSON != null) {

                            int entryValue = entryJSON.optInt("id", -1);
                            if (entryValue > -1) cvItem.put("code_id", Integer.valueOf(entryValue));

                            entryValue = entryJSON.optInt("global-id", -1);
                            if (entryValue > -1) {
                                cvItem.put("global_code_id", Integer.valueOf(entryValue));
                                // The global id doubles as the row key; a player with only the
                                // plain id is not kept by the check below.
                                cvItem.put("_id", Integer.valueOf(entryValue));
                            }

                        }

                        entryJSON = playerJSON.optJSONObject("birth-date");
                        if (entryJSON != null) {

                            // Birth year, month and day are stored as separate columns, each only
                            // when 0 or more, so a partial birth date stores just the parts
                            // present.
                            int entryValue = entryJSON.optInt("year", -1);
                            if (entryValue > -1) cvItem.put("birth_year", Integer.valueOf(entryValue));

                            entryValue = entryJSON.optInt("month", -1);
                            if (entryValue > -1) cvItem.put("birth_month", Integer.valueOf(entryValue));

                            entryValue = entryJSON.optInt("date", -1);
                            if (entryValue > -1) cvItem.put("birth_day", Integer.valueOf(entryValue));

                        }

                        entryJSON = playerJSON.optJSONObject("name");
                        if (entryJSON != null) {

                            cvItem.put("firstname", Utils.jsonOptString(entryJSON,
                                            "first-name"));
                            cvItem.put("lastname", Utils.jsonOptString(entryJSON,
                                            "last-name"));

                        }

                        entryJSON = playerJSON.optJSONObject("weight");
                        if (entryJSON != null) {

                            int entryValue = entryJSON.optInt("pounds", -1);
                            if (entryValue > -1) cvItem.put("weight", Integer.valueOf(entryValue));

                        }

                        // Only players with a key are kept; every field read above is discarded
                        // for a player without one.
                        if (!TextUtils
                                .isEmpty(cvItem.getAsString("_id"))) {

                            cvSubcollectionItems.add(cvItem);
                        }
                    } catch (JSONException exc) {
                        Crashlytics.logException(exc);
                    }
                }
            }

            // primary entity
            Uri itemEntityURI = RosterFeed.getInstance().getUri().buildUpon()
                    .appendPath("id")
                    .appendPath(entityId).build();

            // The feed row is deleted and re-inserted so values from an earlier fetch are not
            // merged into the new row.
            batch.add(ContentProviderOperation
                    .newDelete(itemEntityURI).build());

            batch.add(ContentProviderOperation.newInsert(itemEntityURI)
                    .withValues(cvFeed).build());

            // sub collection items
            for (ContentValues cvItem : cvSubcollectionItems) {

                // Player URIs have the path /roster_feed/id/feed/roster_player/id/player; for feed
                // 305 and player 88123 the path is /roster_feed/id/305/roster_player/id/88123.
                StringBuilder uriString = new StringBuilder("//com.jacobsmedia.huskers.SportData");
                uriString.append("/").append("roster_feed");
                uriString.append("/").append("id");
                uriString.append("/").append(cvItem.getAsString("feed_id"));
                uriString.append("/").append("roster_player");
                uriString.append("/").append("id");
                uriString.append("/").append(cvItem.getAsString("_id"));

                Uri subItemEntityURI = Uri.parse(uriString.toString());

                batch.add(ContentProviderOperation
                        .newInsert(subItemEntityURI).withValues(cvItem).build());

            }

        } catch (Exception exc) {
            // A failure here is logged and whatever operations were already added are still
            // returned and applied.
            Crashlytics.logException(exc);
        }

        return batch;

    }

    /**
     * Builds the schedule feed row plus one row per game, then raises one picked game to priority
     * 10 while the rest keep 0. Each game row gets local and UTC time parts, venue, teams,
     * outcomes and scores, plus a computed datetime_utc when the needed date and UTC parts are
     * present. Games without a global id are dropped before the pick.
     */
    private ArrayList<ContentProviderOperation> parseScheduleEntity(Uri feedUri,
                                                                    JSONObject jsonData) {

        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // Index 2 of the path is the schedule feed id, used for the feed row key and each game's
        // feed_id.
        String entityId = feedUri.getPathSegments().get(2);

        final ContentValues cvFeed = new ContentValues();
        cvFeed.put("_id", entityId);

        final ArrayList<ContentValues> cvSubcollectionItems = new ArrayList<ContentValues>();

        try {

            JSONObject feedJSON = jsonData.getJSONObject("cfb-schedule");

            // Both are scratch holders reused for many fields; each value is put into the row
            // right after it is read.
            String altValue = null;
            String objValue = null;

            objValue = Utils.jsonOptString(feedJSON, "season");
            cvFeed.put("schedule_season", objValue);

            JSONArray cfbGamesJSON = feedJSON
                    .optJSONArray("game-schedule");

            if (cfbGamesJSON != null) {

                for (int j = 0; j < cfbGamesJSON.length(); j++) {
                    try {

                        JSONObject gameJSON = cfbGamesJSON
                                .getJSONObject(j);

                        ContentValues cvItem = new ContentValues();
                        cvItem.put("feed_id",
                                cvFeed.getAsString("_id"));
                        // Every game starts at priority 0; the pick after the loop raises at most
                        // the matching id to 10.
                        cvItem.put("priority", Integer.valueOf(0));

                        JSONObject entryJSON = gameJSON
                                .optJSONObject("gamecode");

                        if (entryJSON != null) {

                            long longValue = entryJSON.optLong("code", -1);
                            if (longValue > -1) cvItem.put("gamecode_id", Long.valueOf(longValue));

                            int intValue = entryJSON.optInt("global-id", -1);
                            if (intValue > -1) {
                                cvItem.put("gamecode_global_id", Integer.valueOf(intValue));
                                // The global id is the game's row key and the id the priority pick
                                // compares against.
                                cvItem.put("_id", Integer.valueOf(intValue));
                            }

                        }

                        // The local game date is stored as four columns; none of them feed the
                        // datetime_utc build or the pick below.
                        entryJSON = gameJSON.optJSONObject("local-game-date");

                        if (entryJSON != null) {

                            int intValue = entryJSON.optInt("month", -1);
                            if (intValue > -1) {
                                cvItem.put("local_game_date_month", Integer.valueOf(intValue));
                            }

                            intValue = entryJSON.optInt("day", -1);
                            if (intValue > -1) {
                                cvItem.put("local_game_date_day", Integer.valueOf(intValue));
                            }

                            intValue = entryJSON.optInt("year", -1);
                            if (intValue > -1) {
                                cvItem.put("local_game_date_year", Integer.valueOf(intValue));
                            }

                            intValue = entryJSON.optInt("date", -1);
                            if (intValue > -1) {
                                cvItem.put("local_game_date_date", Integer.valueOf(intValue));
                            }

                        }

                        entryJSON = gameJSON.optJSONObject("local-time");

                        if (entryJSON != null) {

                            int intValue = entryJSON.optInt("hour", -1);
                            if (intValue > -1) {
                                cvItem.put("local_time_hour", Integer.valueOf(intValue));
                            }

                            intValue = entryJSON.optInt("minute", -1);
                            if (intValue > -1) {
                                cvItem.put("local_time_minute", Integer.valueOf(intValue));
                            }

                        }

                        entryJSON = gameJSON.optJSONObject("bowl");

                        if (entryJSON != null) {

                            int intValue = entryJSON.optInt("id", -1);
                            if (intValue > -1) cvItem.put("bowl_id", Integer.valueOf(intValue));

                            altValue = Utils.jsonOptString(entryJSON, "name");
                            cvItem.put("bowl_name", altValue);

                        }

                        // time gives a clock hour and minute plus utc-hour and utc-minute text;
                        // timeHour and timeMinute keep zero-padded copies, so 7 and 5 become "07"
                        // and "05", for the datetime_utc string built after the team blocks.
                        entryJSON = gameJSON.optJSONObject("time");

                        String timeHour = null;
                        String timeMinute = null;

                        if (entryJSON != null) {

                            int intValue = entryJSON.optInt("hour", -1);
                            if (intValue > -1) {
                                cvItem.put("time_hour", Integer.valueOf(intValue));
                                timeHour = String.format(Locale.US, "%02d", Integer.valueOf(intValue));
                            }

                            // The UTC parts are stored as text exactly as the helper returns them;
                            // they are read back later for both the datetime_utc build and the
                            // pick.
                            altValue = Utils.jsonOptString(entryJSON, "utc-hour");
                            cvItem.put("time_utc_hour", altValue);

                            altValue = Utils.jsonOptString(entryJSON, "utc-minute");
                            cvItem.put("time_utc_minute", altValue);

                            intValue = entryJSON.optInt("minute", -1);
                            if (intValue > -1) {
                                cvItem.put("time_minute", Integer.valueOf(intValue));
                                timeMinute = String.format(Locale.US, "%02d", Integer.valueOf(intValue));
                            }

                            altValue = Utils.jsonOptString(entryJSON, "timezone");
                            cvItem.put("time_zone", altValue);

                        }

                        entryJSON = gameJSON.optJSONObject("stadium");

                        if (entryJSON != null) {

                            int intValue = entryJSON.optInt("id", -1);
                            if (intValue > -1) cvItem.put("stadium_id", Integer.valueOf(intValue));

                            intValue = entryJSON.optInt("global-id", -1);
                            if (intValue > -1) cvItem.put("stadium_global_id", Integer.valueOf(intValue));

                            altValue = Utils.jsonOptString(entryJSON, "name");
                            cvItem.put("stadium_name", altValue);

                            altValue = Utils.jsonOptString(entryJSON, "city");
                            cvItem.put("stadium_city", altValue);

                            altValue = Utils.jsonOptString(entryJSON, "state");
                            cvItem.put("stadium_state", altValue);

                            // Coordinates are kept as text, with no numeric parsing.
                            altValue = Utils.jsonOptString(entryJSON, "latitude");
                            cvItem.put("stadium_latitude", altValue);

                            altValue = Utils.jsonOptString(entryJSON, "longitude");
                            cvItem.put("stadium_longitude", altValue);

                        }

                        entryJSON = gameJSON.optJSONObject("gametype");

                        if (entryJSON != null) {

                            altValue = Utils.jsonOptString(entryJSON, "type");
                            cvItem.put("gametype", altValue);

                            altValue = Utils.jsonOptString(entryJSON, "detail");
                            cvItem.put("gametype_detail", altValue);

                        }

                        entryJSON = gameJSON.optJSONObject("status");

                        if (entryJSON != null) {

                            altValue = Utils.jsonOptString(entryJSON, "status");
                            cvItem.put("status", altValue);

                        }

                        // This block fills date_month, date_day, date_year and date_date.
                        // datetime_utc and the priority pick use date_date.
                        entryJSON = gameJSON.optJSONObject("date");

                        // These padded strings exist only for the datetime_utc build; the stored
                        // columns keep plain integers, and the day field is stored but not used
                        // there.
                        String gameDateYear = null;
                        String gameDateMonth = null;
                        String gameDateDate = null;

                        if (entryJSON != null) {

                            int intValue = entryJSON.optInt("month", -1);
                            if (intValue > -1) {
                                cvItem.put("date_month", Integer.valueOf(intValue));
                                gameDateMonth = String.format(Locale.US, "%02d", Integer.valueOf(intValue));
                            }

                            intValue = entryJSON.optInt("day", -1);
                            if (intValue > -1) {
                                cvItem.put("date_day", Integer.valueOf(intValue));
                            }

                            intValue = entryJSON.optInt("year", -1);
                            if (intValue > -1) {
                                cvItem.put("date_year", Integer.valueOf(intValue));
                                gameDateYear = String.valueOf(intValue);
                            }

                            intValue = entryJSON.optInt("date", -1);
                            if (intValue > -1) {
                                cvItem.put("date_date", Integer.valueOf(intValue));
                                // The date is padded like the month, so 5 becomes "05".
                                gameDateDate = String.format(Locale.US, "%02d", Integer.valueOf(intValue));
                            }

                        }

                        entryJSON = gameJSON.optJSONObject("gamedate-day");

                        if (entryJSON != null) {

                            int intValue = entryJSON.optInt("day", -1);
                            if (intValue > -1) cvItem.put("gamedate_day", Integer.valueOf(intValue));

                        }

                        entryJSON = gameJSON.optJSONObject("tba");

                        if (entryJSON != null) {

                            altValue = Utils.jsonOptString(entryJSON, "tba");
                            cvItem.put("tba", altValue);

                        }

                        entryJSON = gameJSON.optJSONObject("week");

                        if (entryJSON != null) {

                            int intValue = entryJSON.optInt("week", -1);
                            if (intValue > -1) cvItem.put("week", Integer.valueOf(intValue));

                        }

                        entryJSON = gameJSON.optJSONObject("neutral-site");

                        if (entryJSON != null) {

                            altValue = Utils.jsonOptString(entryJSON, "indicator");
                            cvItem.put("neutral_site", altValue);

                        }

                        entryJSON = gameJSON.optJSONObject("total-quarters");

                        if (entryJSON != null) {

                            int intValue = entryJSON.optInt("total", -1);
                            if (intValue > -1) cvItem.put("total_quarters", Integer.valueOf(intValue));

                        }

                        entryJSON = gameJSON.optJSONObject("outcome-home");

                        if (entryJSON != null) {

                            altValue = Utils.jsonOptString(entryJSON, "conference-outcome");
                            cvItem.put("hometeam_conference_outcome", altValue);
                            altValue = Utils.jsonOptString(entryJSON, "outcome");
                            cvItem.put("hometeam_game_outcome", altValue);

                        }

                        entryJSON = gameJSON.optJSONObject("outcome-visit");

                        if (entryJSON != null) {

                            altValue = Utils.jsonOptString(entryJSON, "conference-outcome");
                            cvItem.put("visitingteam_conference_outcome", altValue);
                            altValue = Utils.jsonOptString(entryJSON, "outcome");
                            cvItem.put("visitingteam_game_outcome", altValue);

                        }

                        // Scores use the -1 marker, so a 0-0 game stores both scores as 0 while a
                        // missing score leaves the column absent.
                        entryJSON = gameJSON.optJSONObject("home-team-score");

                        if (entryJSON != null) {

                            int intValue = entryJSON.optInt("score", -1);
                            if (intValue > -1) cvItem.put("hometeam_score", Integer.valueOf(intValue));

                        }

                        entryJSON = gameJSON.optJSONObject("visiting-team-score");

                        if (entryJSON != null) {

                            int intValue = entryJSON.optInt("score", -1);
                            if (intValue > -1) cvItem.put("visitingteam_score", Integer.valueOf(intValue));

                        }

                        entryJSON = gameJSON.optJSONObject("home-team");

                        if (entryJSON != null) {

                            // Home team codes, conference, city, name and ranking each come from
                            // their own optional nested object, and each id is stored only when 0
                            // or more.
                            JSONObject teamCodeJSON = entryJSON.optJSONObject("team-code");

                            if (teamCodeJSON != null) {

                                int intValue = teamCodeJSON.optInt("global-id",
                                        -1);
                                if (intValue > -1) cvItem.put("hometeam_global_id", Integer.valueOf(intValue));

                                intValue = teamCodeJSON.optInt("id", -1);
                                if (intValue > -1) cvItem.put("hometeam_id", Integer.valueOf(intValue));

                                intValue = teamCodeJSON.optInt("division", -1);
                                if (intValue > -1) cvItem.put("hometeam_division_id", Integer.valueOf(intValue));

                            }

                            JSONObject teamConferenceJSON = entryJSON.optJSONObject("team-conference");

                            if (teamConferenceJSON != null) {

                                int intValue = teamConferenceJSON.optInt("id", -1);
                                if (intValue > -1) cvItem.put("hometeam_conference_id", Integer.valueOf(intValue));

                                altValue = Utils.jsonOptString(teamConferenceJSON, "conference");
                                cvItem.put("hometeam_conference", altValue);

                            }

                            JSONObject teamCityJSON = entryJSON.optJSONObject("team-city");

                            if (teamCityJSON != null) {

                                altValue = Utils.jsonOptString(teamCityJSON, "city");
                                cvItem.put("hometeam_city", altValue);

                            }

                            JSONObject teamNameJSON = entryJSON.optJSONObject("team-name");

                            if (teamNameJSON != null) {

                                altValue = Utils.jsonOptString(teamNameJSON, "name");
                                cvItem.put("hometeam_name", altValue);

                                altValue = Utils.jsonOptString(teamNameJSON, "alias");
                                cvItem.put("hometeam_alias", altValue);

                            }

                            JSONObject teamRankingJSON = entryJSON.optJSONObject("ranking");

                            if (teamRankingJSON != null) {

                                int intValue = teamRankingJSON.optInt("ranking", -1);
                                if (intValue > -1) cvItem.put("hometeam_ranking", Integer.valueOf(intValue));

                            }

                        }

                        entryJSON = gameJSON.optJSONObject("visiting-team");

                        if (entryJSON != null) {

                            // The visiting team blocks mirror the home team ones into the
                            // visitingteam columns.
                            JSONObject teamCodeJSON = entryJSON.optJSONObject("team-code");

                            if (teamCodeJSON != null) {

                                int intValue = teamCodeJSON.optInt("global-id", -1);
                                if (intValue > -1) cvItem.put("visitingteam_global_id", Integer.valueOf(intValue));

                                intValue = teamCodeJSON.optInt("id", -1);
                                if (intValue > -1) cvItem.put("visitingteam_id", Integer.valueOf(intValue));

                                intValue = teamCodeJSON.optInt("division", -1);
                                if (intValue > -1) cvItem.put("visitingteam_division_id", Integer.valueOf(intValue));

                            }

                            JSONObject teamConferenceJSON = entryJSON.optJSONObject("team-conference");

                            if (teamConferenceJSON != null) {

                                int intValue = teamConferenceJSON.optInt("id", -1);
                                if (intValue > -1) cvItem.put("visitingteam_conference_id", Integer.valueOf(intValue));

                                altValue = Utils.jsonOptString(teamConferenceJSON, "conference");
                                cvItem.put("visitingteam_conference", altValue);

                            }

                            JSONObject teamCityJSON = entryJSON.optJSONObject("team-city");

                            if (teamCityJSON != null) {

                                altValue = Utils.jsonOptString(teamCityJSON, "city");
                                cvItem.put("visitingteam_city", altValue);

                            }

                            JSONObject teamNameJSON = entryJSON.optJSONObject("team-name");

                            if (teamNameJSON != null) {

                                altValue = Utils.jsonOptString(teamNameJSON, "name");
                                cvItem.put("visitingteam_name", altValue);

                                altValue = Utils.jsonOptString(teamNameJSON, "alias");
                                cvItem.put("visitingteam_alias", altValue);

                            }

                            JSONObject teamRankingJSON = entryJSON.optJSONObject("ranking");

                            if (teamRankingJSON != null) {

                                int intValue = teamRankingJSON.optInt("ranking", -1);
                                if (intValue > -1) cvItem.put("visitingteam_ranking", Integer.valueOf(intValue));

                            }

                        }

                        // A game with no usable time block defaults to 12:00, so the hour and
                        // minute checks below always pass; datetime_utc then depends on the three
                        // date parts and the two UTC text fields.
                        if (TextUtils.isEmpty(timeHour)) timeHour = "12";
                        if (TextUtils.isEmpty(timeMinute)) timeMinute = "00";

                        // Read back from the row; with no time block they were never stored,
                        // getAsString returns null, and the build below is skipped.
                        String utcHour = cvItem.getAsString("time_utc_hour");
                        String utcMinute = cvItem.getAsString("time_utc_minute");

                        if (!TextUtils.isEmpty(gameDateYear)
                                && !TextUtils.isEmpty(gameDateMonth)
                                && !TextUtils.isEmpty(gameDateDate)
                                && !TextUtils.isEmpty(timeHour)
                                && !TextUtils.isEmpty(timeMinute)
                                && !TextUtils.isEmpty(utcHour)
                                && !TextUtils.isEmpty(utcMinute)) {

                            // Any parse or format failure is swallowed without logging, leaving
                            // datetime_utc absent for that game while the rest of the row is kept.
                            try {

                                // The text has the form year-month-date, T, hour:minute, a space,
                                // then the UTC hour and minute joined; for 2015, "09", "05", "07",
                                // "30" it begins "2015-09-05T07:30 ". Which suffixes parse is set
                                // by the pattern in Utils.
                                Date gameTimeDate = Utils.DATEFORMAT_COMPLEX
                                        .parse(gameDateYear + "-"
                                                + gameDateMonth + "-"
                                                + gameDateDate + "T"
                                                + timeHour + ":" + timeMinute + " "
                                                + utcHour + utcMinute);

                                // The parsed instant is re-formatted with the UTC formatter from
                                // Utils and stored as text in datetime_utc.
                                String gameDateTimeString = Utils.DATEFORMAT_UTC_MS
                                        .format(gameTimeDate);

                                if (gameDateTimeString != null)
                                    cvItem.put("datetime_utc",
                                            gameDateTimeString);

                            } catch (Exception exc) {

                            }

                        }

                        // Only games with a key are kept; a game without one takes no part in the
                        // priority pick.
                        if (!TextUtils.isEmpty(cvItem
                                .getAsString("_id"))) {

                            cvSubcollectionItems.add(cvItem);

                        }

                    } catch (JSONException exc) {
                        Crashlytics.logException(exc);
                    }

                }

            }

            // primary entity
            Uri itemEntityURI = ScheduleFeed.getInstance().getUri().buildUpon()
                    .appendPath("id")
                    .appendPath(entityId).build();

            // The feed row is written before any game insert, and the games follow in feed order.
            batch.add(ContentProviderOperation
                    .newDelete(itemEntityURI).build());
            batch.add(ContentProviderOperation.newInsert(itemEntityURI)
                    .withValues(cvFeed).build());

            // sub collection items

            String currentGame = null;
            String fallbackGame = null;

            // Another game replaces the fallback when it is at least as close to now as the
            // previous pick. So the first game keeps the pick only when it is the closest or every
            // other game fails to parse.
            long diffTime = Long.MAX_VALUE;
            // Taken once before the loop, so every game is measured against the same instant.
            Calendar currentDate = Calendar.getInstance(Locale.US);

            // pick the game that gets the raised priority
            Iterator<ContentValues> cvSubCollItemsIterator = cvSubcollectionItems.iterator();

            // Games are visited in feed order and the loop stops at the first outright winner, by
            // status or by being within a day, so among several qualifying games the earliest
            // listed wins.
            while (cvSubCollItemsIterator.hasNext() && currentGame == null) {

                ContentValues cvItem = cvSubCollItemsIterator.next();

                String scheduleGameId = cvItem.getAsString("_id");
                String scheduleGameDate_Year = cvItem.getAsString("date_year");
                String scheduleGameDate_Month = cvItem.getAsString("date_month");
                String scheduleGameDate_Day = cvItem.getAsString("date_date");
                String scheduleGameTime_UtcHour = cvItem
                        .getAsString("time_utc_hour");
                String scheduleGameTime_UtcMinute = cvItem
                        .getAsString("time_utc_minute");
                String scheduleGameStatus = cvItem.getAsString("status");

                // a game that is about to start or running wins at once
                if ("Pre-Game".equals(scheduleGameStatus)
                        || "In-Progress".equals(scheduleGameStatus)) {
                    currentGame = scheduleGameId;
                    break;
                }

                // the first other game is the default
                if (fallbackGame == null) {
                    // The first non-live game becomes the fallback at once, even if its date later
                    // fails to parse.
                    fallbackGame = scheduleGameId;
                }

                try {
                    long gameTimeDif;
                    // These values are read back from ContentValues, so they are unpadded integer
                    // text. For example, year 2015, month 9, day 5 gives "2015-9-5 ", followed by
                    // utc-hour and utc-minute joined with no separator. A missing field shows up
                    // as the text "null". Like datetime_utc, it uses date_date, the day of month.
                    String dateString = scheduleGameDate_Year + "-"
                            + scheduleGameDate_Month + "-"
                            + scheduleGameDate_Day + " "
                            + scheduleGameTime_UtcHour
                            + scheduleGameTime_UtcMinute;

                    // The unpadded text is parsed with the simple pattern from Utils; a
                    // ParseException leaves this game out of the distance test.
                    Date gameDate = Utils.DATEFORMAT_SIMPLE
                            .parse(dateString);

                    // The distance is absolute, so a game 3 days past and one 3 days ahead count
                    // the same; on equal distances the later-listed game takes the fallback
                    // because the comparison uses <=.
                    gameTimeDif = Math.abs(currentDate
                            .getTimeInMillis()
                            - gameDate.getTime());

                    // a game within one day of now wins
                    if (gameTimeDif <= DateUtils.DAY_IN_MILLIS) {
                        // DAY_IN_MILLIS is 86,400,000 ms. With now at noon on the 10th, a game at
                        // 08:00 on the 11th is 20 hours away and wins at once, while one at 18:00
                        // on the 11th is 30 hours away and can only become the fallback.
                        currentGame = scheduleGameId;
                    } else if (gameTimeDif <= diffTime) {
                        diffTime = gameTimeDif;
                        fallbackGame = scheduleGameId;
                    }
                } catch (ParseException exc) {
                    // A parse failure skips only the distance test; the game may still be the
                    // fallback if it was the first one reached.
                    continue;
                }
            }

            // Without a status winner or a one-day winner, the closest parsed game, or else the
            // first game, is used; with no games both stay null and no row is raised.
            if (currentGame == null) currentGame = fallbackGame;

            for (ContentValues cvItem : cvSubcollectionItems) {

                // The match is on the _id text, so every kept row sharing the picked id gets
                // priority 10.
                if (currentGame != null
                        && currentGame.equals(cvItem
                        .getAsString("_id"))) cvItem.put("priority",
                            Integer.valueOf(10));

                // Game URIs have the path /schedule_feed/id/feed/schedule_game/id/game; for feed
                // 12 and game 700 the path is /schedule_feed/id/12/schedule_game/id/700.
                StringBuilder uriString = new StringBuilder(
                        "//com.jacobsmedia.huskers.SportData");
                uriString.append("/").append("schedule_feed");
                uriString.append("/").append("id");
                uriString.append("/").append(cvItem.getAsString("feed_id"));
                uriString.append("/").append("schedule_game");
                uriString.append("/").append("id");
                uriString.append("/").append(cvItem.getAsString("_id"));

                Uri subItemEntityURI = Uri.parse(uriString.toString());

                batch.add(ContentProviderOperation.newInsert(subItemEntityURI)
                        .withValues(cvItem).build());
            }

        } catch (Exception exc) {
            // A failure here is logged and the operations already added are still returned and
            // applied.
            Crashlytics.logException(exc);
        }

        return batch;

    }

    /**
     * Builds a single live score row for one game from a cfb-score object nested inside the root
     * cfb-score object: game codes, status, and the home and visiting totals. The row goes to the
     * live URI for the request's feed id plus /id/ and the global game id, and only when that
     * global id is present.
     */
    private ArrayList<ContentProviderOperation> parseLiveScoreEntity(Uri feedUri,
            JSONObject jsonData) {

        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // Index 2 of the path is the feed id, used for the live URI and stored in live_feed_id.
        String entityId = feedUri.getPathSegments().get(2);

        final ContentValues cvFeed = new ContentValues();
        // The feed id goes under live_feed_id, not _id; _id is set only from the global id below.
        cvFeed.put("live_feed_id", entityId);

        try {

            // The root must hold a cfb-score object, and the data is read from a second cfb-score
            // object inside it; if the inner one is missing, no global id is found and the list
            // stays empty.
            JSONObject feedJSON = jsonData.getJSONObject("cfb-score");

            String altValue = null;

            JSONObject cfbScoreJSON = feedJSON
                    .optJSONObject("cfb-score");

            if (cfbScoreJSON != null) {

                JSONObject gameCodeJSON = cfbScoreJSON.optJSONObject("gamecode");

                if (gameCodeJSON != null) {

                    long code = gameCodeJSON.optLong("code", -1);
                    if (code > -1) cvFeed.put("live_gamecode_id", Long.valueOf(code));

                    int globalId = gameCodeJSON.optInt("global-id", -1);
                    if (globalId > -1) {
                        cvFeed.put("live_gamecode_global_id", Integer.valueOf(globalId));
                        cvFeed.put("_id", Integer.valueOf(globalId));
                    }

                }

                JSONObject gameStateJSON = cfbScoreJSON.optJSONObject("gamestate");
                if (gameStateJSON != null) {

                    altValue = Utils.jsonOptString(gameStateJSON, "status");
                    cvFeed.put("live_status", altValue);

                }

                JSONObject teamHomeJSON = cfbScoreJSON.optJSONObject("home-team");

                if (teamHomeJSON != null) {

                    JSONObject lineScoreHomeJSON = teamHomeJSON.optJSONObject("linescore");
                    if (lineScoreHomeJSON != null) {

                        int teamScore = lineScoreHomeJSON.optInt("score", -1);
                        // Only the totals are kept, each when 0 or more; per-quarter entries in
                        // the linescore are not read here.
                        if (teamScore > -1) cvFeed.put("live_hometeam_score", Integer.valueOf(teamScore));

                    }
                }

                JSONObject teamVisitJSON = cfbScoreJSON.optJSONObject("visiting-team");

                if (teamVisitJSON != null) {

                    JSONObject lineScoreVisitJSON = teamVisitJSON.optJSONObject("linescore");
                    if (lineScoreVisitJSON != null) {

                        int teamScore = lineScoreVisitJSON.optInt("score", -1);
                        if (teamScore > -1) cvFeed.put("live_visitingteam_score", Integer.valueOf(teamScore));

                    }
                }

            }

            // Without a global id there is no row URI, so nothing is deleted or inserted for this
            // response.
            if (cvFeed.containsKey("live_gamecode_global_id")) {

                String globalGameId = cvFeed.getAsString("live_gamecode_global_id");

                // The row URI combines the feed id from the request URI with the game's global id,
                // so each game gets its own row under the live feed.
                Uri itemEntityURI = ScheduleGameLive.getLiveURI(entityId)
                        .buildUpon()
                        .appendPath("id")
                        .appendPath(globalGameId).build();

                batch.add(ContentProviderOperation
                        .newDelete(itemEntityURI).build());
                batch.add(ContentProviderOperation.newInsert(itemEntityURI)
                        .withValues(cvFeed).build());

            }

        } catch (Exception exc) {
            Crashlytics.logException(exc);
        }

        return batch;

    }

    /**
     * Builds the rankings feed row for one season and week plus one row per ranked team per poll.
     * Each team row copies its poll's organization name and id, and the team's global id is its
     * key; teams without one are dropped.
     */
    private ArrayList<ContentProviderOperation> parseRankingsEntity(Uri feedUri,
            JSONObject jsonData) {

        final ArrayList<ContentProviderOperation> batch =
                new ArrayList<ContentProviderOperation>();

        // Index 2 of the path is the rankings feed id, used for the feed row and each team's
        // feed_id.
        String entityId = feedUri.getPathSegments().get(2);

        final ContentValues cvFeed = new ContentValues();
        cvFeed.put("_id", entityId);

        final ArrayList<ContentValues> cvSubcollectionItems =
                new ArrayList<ContentValues>();

        try {

            // parsing feed data
            JSONObject feedJSON = jsonData.getJSONObject("cfb-polls");

            cvFeed.put("rankings_season", Utils.jsonOptString(feedJSON, "season"));
            cvFeed.put("rankings_week", Utils.jsonOptString(feedJSON, "week"));

            JSONArray orgRankingsJSONArray = feedJSON.optJSONArray("cfb-poll");

            // A single poll may arrive as a lone object; it is wrapped in a one-element array so
            // the poll loop handles both shapes.
            if (orgRankingsJSONArray == null) {
                JSONObject orgRankingsJSON = feedJSON.optJSONObject("cfb-poll");
                if (orgRankingsJSON != null) {
                    orgRankingsJSONArray = new JSONArray();
                    orgRankingsJSONArray.put(orgRankingsJSON);
                }
            }

            if (orgRankingsJSONArray != null) {

                for (int i = 0; i < orgRankingsJSONArray.length(); i++) {

                    // This read is outside the per-team try, so a non-object poll entry throws to
                    // the outer catch and ends parsing, leaving only the operations added so far,
                    // which at this point is none.
                    JSONObject orgRankingsJSON = orgRankingsJSONArray.getJSONObject(i);

                    String organizationValue = Utils.jsonOptString(orgRankingsJSON, "organization");

                    // org-id is kept only when 0 or more, and later becomes a URI segment for
                    // every team in this poll.
                    int organizationIdValue = orgRankingsJSON.optInt("org-id", -1);

                    // Team rankings are read only when they form an array; a poll with any other
                    // shape contributes no team rows.
                    JSONArray teamRankingsJSONArray = orgRankingsJSON.optJSONArray("cfb-team-rankings");

                    if (teamRankingsJSONArray != null) {

                        for (int j = 0; j < teamRankingsJSONArray.length(); j++) {
                            try {

                                JSONObject teamRankingsJSON = teamRankingsJSONArray.getJSONObject(j);

                                ContentValues cvItem = new ContentValues();
                                cvItem.put("feed_id", cvFeed.getAsString("_id"));
                                cvItem.put("ORGANIZATION", organizationValue);
                                if (organizationIdValue > -1)
                                    cvItem.put("organization_id", Integer.valueOf(organizationIdValue));

                                JSONObject teamCodeJSON = teamRankingsJSON.optJSONObject("team-code");

                                if (teamCodeJSON != null) {

                                    int teamId = teamCodeJSON.optInt("id", -1);
                                    if (teamId > -1) cvItem.put("team_id", Integer.valueOf(teamId));

                                    int teamGlobalId = teamCodeJSON.optInt("global-id", -1);
                                    if (teamGlobalId > -1) {
                                        cvItem.put("team_global_id", Integer.valueOf(teamGlobalId));
                                        // The team's global id is its row key; a team appearing in
                                        // two polls gets the same key under two different poll
                                        // segments in its URI.
                                        cvItem.put("_id", Integer.valueOf(teamGlobalId));
                                    }

                                }

                                JSONObject teamNameJSON = teamRankingsJSON.optJSONObject("team-name");

                                if (teamNameJSON != null) {

                                    cvItem.put("team_name", Utils.jsonOptString(teamNameJSON, "name"));

                                    cvItem.put("team_alias", Utils.jsonOptString(teamNameJSON, "alias"));

                                }

                                JSONObject teamCityJSON = teamRankingsJSON.optJSONObject("team-city");

                                if (teamCityJSON != null) {

                                    cvItem.put("team_city", Utils.jsonOptString(teamCityJSON, "city"));

                                }

                                JSONObject collegeCodeJSON = teamRankingsJSON.optJSONObject("college-code");

                                if (collegeCodeJSON != null) {

                                    int collegeId = collegeCodeJSON.optInt("id", -1);
                                    if (collegeId > -1) cvItem.put("college_code_id", Integer.valueOf(collegeId));

                                }

                                JSONObject collegeNameJSON = teamRankingsJSON.optJSONObject("college-name");

                                if (collegeNameJSON != null) {

                                    cvItem.put("college_name", Utils.jsonOptString(collegeNameJSON, "name"));

                                }

                                JSONObject rankJSON = teamRankingsJSON.optJSONObject("rank");

                                if (rankJSON != null) {

                                    int rankValue = rankJSON.optInt("rank", -1);
                                    if (rankValue > -1) cvItem.put("rank", Integer.valueOf(rankValue));

                                }

                                JSONObject winsJSON = teamRankingsJSON.optJSONObject("wins");

                                if (winsJSON != null) {

                                    int numWins = winsJSON.optInt("number", -1);
                                    if (numWins > -1) cvItem.put("wins", Integer.valueOf(numWins));

                                }

                                JSONObject lossesJSON = teamRankingsJSON.optJSONObject("losses");

                                if (lossesJSON != null) {

                                    int numLosses = lossesJSON.optInt("number", -1);
                                    if (numLosses > -1) cvItem.put("losses", Integer.valueOf(numLosses));

                                }

                                // Only teams with a key are kept; the others are discarded.
                                if (!TextUtils.isEmpty(cvItem.getAsString("_id"))) {

                                    cvSubcollectionItems.add(cvItem);
                                }

                            } catch (JSONException exc) {
                                Crashlytics.logException(exc);
                            }

                        }

                    }

                }

            }

            // primary entity
            Uri itemEntityURI = RankingsFeed.getInstance().getUri().buildUpon()
                    .appendPath("id")
                    .appendPath(entityId).build();

            // The feed row is deleted and re-inserted before any team insert.
            batch.add(ContentProviderOperation
                    .newDelete(itemEntityURI).build());
            batch.add(ContentProviderOperation.newInsert(itemEntityURI)
                    .withValues(cvFeed).build());

            // sub collection items
            for (ContentValues cvItem : cvSubcollectionItems) {

                // The team URI carries the poll id in the div segment: feed 12, org 3 and team
                // 4455 give /rankings_feed/id/12/div/3/rankings_team/id/4455. For a poll without
                // org-id, organization_id is absent and StringBuilder appends the text "null" in
                // that segment.
                StringBuilder uriString = new StringBuilder(
                        "//com.jacobsmedia.huskers.SportData");
                uriString.append("/").append("rankings_feed");
                uriString.append("/").append("id");
                uriString.append("/").append(cvItem.getAsString("feed_id"));
                uriString.append("/").append("div");
                uriString.append("/").append(cvItem.getAsString("organization_id"));
                uriString.append("/").append("rankings_team");
                uriString.append("/").append("id");
                uriString.append("/").append(cvItem.getAsString("_id"));

                Uri subItemEntityURI = Uri.parse(uriString.toString());

                batch.add(ContentProviderOperation
                        .newInsert(subItemEntityURI).withValues(cvItem).build());

            }

        } catch (Exception exc) {
            Crashlytics.logException(exc);
        }

        return batch;

    }

    /**
     * Builds the standings feed row for one conference, with division, season and week, plus one
     * row per team in each division. Each team row copies its division name, which also becomes a
     * URI segment, and uses the team's global id as its key; teams without one are dropped.
     */
    private ArrayList<ContentProviderOperation> parseStandingsEntity(Uri feedUri,
            JSONObject jsonData) {

        final ArrayList<ContentProviderOperation> batch =
                new ArrayList<ContentProviderOperation>();

        // Index 2 of the path is the standings feed id, used for the feed row and each team's
        // feed_id.
        String entityId = feedUri.getPathSegments().get(2);

        final ContentValues cvFeed = new ContentValues();
        cvFeed.put("_id", entityId);

        final ArrayList<ContentValues> cvSubcollectionItems =
                new ArrayList<ContentValues>();

        try {
            // parsing feed data

            JSONObject feedJSON = jsonData.getJSONObject("cfb-bowl-standings");

            String objValue = null;

            objValue = Utils.jsonOptString(feedJSON, "division");
            cvFeed.put("bowl_division", objValue);

            objValue = Utils.jsonOptString(feedJSON, "season");
            cvFeed.put("bowl_season", objValue);

            objValue = Utils.jsonOptString(feedJSON, "week");
            cvFeed.put("bowl_week", objValue);

            // Unlike the optional blocks elsewhere, the conference object is read with
            // getJSONObject, so a feed without it throws to the outer catch and no operations are
            // returned, not even the feed row.
            JSONObject conferenceJSON = feedJSON.getJSONObject("cfb-conference-standings");
            if (conferenceJSON != null) {

                objValue = Utils.jsonOptString(conferenceJSON, "conference");
                cvFeed.put("conference_name", objValue);

                JSONArray divisionsJSONArray = null;
                // The division list may be an array or a single object; opt returns either, and
                // anything that is not an array is cast to JSONObject and placed at index 0, so
                // one division is read through the same loop.
                Object divisionsJSONObj = conferenceJSON.opt("cfb-conference-division");
                if (divisionsJSONObj instanceof JSONArray) {
                    divisionsJSONArray = (JSONArray) divisionsJSONObj;
                } else {
                    divisionsJSONArray = new JSONArray();
                    divisionsJSONArray.put(0, (JSONObject) divisionsJSONObj);
                }

                if (divisionsJSONArray != null) {

                    for (int i = 0; i < divisionsJSONArray.length(); i++) {

                        // This read is outside the per-team try, so a division entry that is not
                        // an object ends parsing through the outer catch.
                        JSONObject divisionJSON = divisionsJSONArray.getJSONObject(i);

                        // The division name is read once per division and copied onto each of its
                        // teams.
                        String divisionValue = Utils.jsonOptString(divisionJSON, "division");

                        JSONArray teamStandingsJSONArray = divisionJSON.optJSONArray("cfb-team-standings");

                        if (teamStandingsJSONArray != null) {

                            for (int j = 0; j < teamStandingsJSONArray.length(); j++) {

                                try {

                                    JSONObject teamStandingsJSON = teamStandingsJSONArray.getJSONObject(j);

                                    ContentValues cvItem = new ContentValues();
                                    cvItem.put("feed_id", cvFeed.getAsString("_id"));

                                    cvItem.put("division", divisionValue);

                                    JSONObject teamCodeJSON = teamStandingsJSON.optJSONObject("team-code");

                                    if (teamCodeJSON != null) {

                                        int teamId = teamCodeJSON.optInt("id", -1);
                                        if (teamId > -1) cvItem.put("team_id", Integer.valueOf(teamId));

                                        int teamGlobalId = teamCodeJSON.optInt("global-id", -1);
                                        if (teamGlobalId > -1) {
                                            cvItem.put("team_global_id", Integer.valueOf(teamGlobalId));
                                            // The team's global id is its row key and the last URI
                                            // segment; teams without it are not kept.
                                            cvItem.put("_id", Integer.valueOf(teamGlobalId));
                                        }

                                    }

                                    JSONObject teamNameJSON = teamStandingsJSON.optJSONObject("team-name");

                                    if (teamNameJSON != null) {

                                        objValue = Utils.jsonOptString(teamNameJSON, "name");
                                        cvItem.put("team_name", objValue);

                                        objValue = Utils.jsonOptString(teamNameJSON, "alias");
                                        cvItem.put("team_alias", objValue);

                                    }

                                    JSONObject collegeCodeJSON = teamStandingsJSON.optJSONObject("college-code");

                                    if (collegeCodeJSON != null) {

                                        int collegeId = collegeCodeJSON.optInt("id", -1);
                                        if (collegeId > -1) cvItem.put("college_code_id", Integer.valueOf(collegeId));

                                    }

                                    JSONObject collegeNameJSON = teamStandingsJSON.optJSONObject("college-name");

                                    if (collegeNameJSON != null) {

                                        objValue = Utils.jsonOptString(collegeNameJSON, "name");
                                        cvItem.put("college_name", objValue);

                                    }
                                    JSONObject placeJSON = teamStandingsJSON.optJSONObject("place");

                                    if (placeJSON != null) {

                                        int placeValue = placeJSON.optInt("place", -1);
                                        // Place and sequence are stored as given, each only when 0
                                        // or more; no ordering is computed here.
                                        if (placeValue > -1) cvItem.put("place", Integer.valueOf(placeValue));

                                    }

                                    JSONObject sequenceJSON = teamStandingsJSON.optJSONObject("sequence");

                                    if (sequenceJSON != null) {

                                        int sequenceValue = sequenceJSON.optInt("sequence", -1);
                                        if (sequenceValue > -1) cvItem.put("sequence", Integer.valueOf(sequenceValue));

                                    }

                                    JSONObject winsJSON = teamStandingsJSON.optJSONObject("wins");

                                    if (winsJSON != null) {

                                        int numWins = winsJSON.optInt("number", -1);
                                        if (numWins > -1) cvItem.put("wins", Integer.valueOf(numWins));

                                    }

                                    JSONObject lossesJSON = teamStandingsJSON.optJSONObject("losses");

                                    if (lossesJSON != null) {

                                        int numLosses = lossesJSON.optInt("number", -1);
                                        if (numLosses > -1) cvItem.put("losses", Integer.valueOf(numLosses));

                                    }

                                    // Only teams with a key are kept; a team without a global id
                                    // is dropped with all its other fields.
                                    if (!TextUtils.isEmpty(cvItem.getAsString("_id"))) {

                                        cvSubcollectionItems.add(cvItem);
                                    }
                                } catch (JSONException exc) {
                                    Crashlytics.logException(exc);
                                }
                            }
                        }
                    }
                }
            }

            Uri itemEntityURI = StandingsFeed.getInstance().getUri().buildUpon()
                    .appendPath("id")
                    .appendPath(entityId).build();

            // The feed row is deleted and re-inserted before any team insert.
            batch.add(ContentProviderOperation
                    .newDelete(itemEntityURI).build());
            batch.add(ContentProviderOperation.newInsert(itemEntityURI)
                    .withValues(cvFeed).build());

            // sub collection items

            for (ContentValues cvItem : cvSubcollectionItems) {

                // The division name becomes a path segment in the team URI, so its value decides
                // where the row lands.
                String tag = cvItem.getAsString("division");

                // default value if null or empty
                if (TextUtils.isEmpty(tag)) tag = " ";

                // Team URIs have the path
                // /standings_feed/id/feed/div/division/standings_team/id/team; for feed 77,
                // division East and team 5501 the path is
                // /standings_feed/id/77/div/East/standings_team/id/5501. An empty division is
                // replaced by a single space above, so the div segment never comes out empty.
                StringBuilder uriString = new StringBuilder(
                        "//com.jacobsmedia.huskers.SportData");
                uriString.append("/").append("standings_feed");
                uriString.append("/").append("id");
                uriString.append("/").append(cvItem.getAsString("feed_id"));
                uriString.append("/").append("div");
                uriString.append("/").append(tag);
                uriString.append("/").append("standings_team");
                uriString.append("/").append("id");
                uriString.append("/").append(cvItem.getAsString("_id"));

                Uri subItemEntityURI = Uri
                        .parse(uriString.toString());

                batch.add(ContentProviderOperation
                        .newInsert(subItemEntityURI).withValues(cvItem).build());
            }

        } catch (Exception exc) {
            // A failure here is logged and the operations already added are still returned and
            // applied.
            Crashlytics.logException(exc);
        }

        return batch;
    }
}
