/*
 * Home-screen widget that shows one game for the configured team, either upcoming or recent.
 * onUpdate only asks DataUpdateService for fresh schedule and score data and draws nothing.
 * Drawing happens in the static setupRemoteViews, which reads the top-priority game through the
 * content resolver. From that row it works out the status text, the scores and the winner's
 * styling, then sends the same RemoteViews to every placed instance. isLivePreGame and
 * boldCharSequence support that work, and printDimensions only logs the widget's size options.
 */
package com.valderen.sports;

import static com.valderen.sports.util.LogUtils.LOGD;
import static com.valderen.sports.util.LogUtils.makeLogTag;
import static com.valderen.sports.util.Utils.DATEFORMAT_COMPLEX;
import static com.valderen.sports.util.Utils.DATEFORMAT_DATE;
import static com.valderen.sports.util.Utils.DATEFORMAT_TIME;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.valderen.sports.content.contracts.ScheduleFeed;
import com.valderen.sports.model.GameInfo;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.stats.StatsCollector;
import com.jacobsmedia.huskers.R;

import java.util.Date;
import java.util.Locale;

public class WidgetGameBrief extends AppWidgetProvider {
    public static final String TAG = makeLogTag(WidgetGameBrief.class);

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Logs and records an analytics event when the widget is enabled or disabled, then lets the
     * base class dispatch to onEnabled, onDisabled, onUpdate and the other callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            LOGD(TAG, "added featured game widget");
            StatsCollector.event(context, "Featured Game Widget", "Added Widget");
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            LOGD(TAG, "removed featured game widget");
            StatsCollector.event(context, "Featured Game Widget", "Removed Widget");
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // ask the service to refresh the schedule, the featured game and the live scores
        Intent i = new Intent(context, DataUpdateService.class);
        // One Intent is reused: each putExtra overwrites _arg_id before the next startService, so
        // three separate start requests go out, one for each update id.
        i.putExtra("_arg_id", R.id.update_schedule);
        context.startService(i);
        i.putExtra("_arg_id", R.id.update_schedule_priority);
        context.startService(i);
        i.putExtra("_arg_id", R.id.update_livescore);
        context.startService(i);
    }

    /**
     * Builds the widget content from at most one game row and applies it to every instance of this
     * widget; when there is no row, each instance shows its empty view instead.
     */
    public static void setupRemoteViews(Context context) {
        // Get all ids
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WidgetGameBrief.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        final int N = allWidgetIds.length;
        // For each widget that needs an update, get the text that we should
        // display:
        // - Create a RemoteViews object for it
        // - Set the text in the RemoteViews object
        // - Tell the AppWidgetManager to show that views object for the widget.
        GameInfo game = null;
        Cursor cursor = null;
        String gameStatus = null;
        String gameDateStr = null;
        CharSequence teamScore = null;
        CharSequence opponentScore = null;
        try {
            // The prefixes qualify column names by table, because the projection and the clauses
            // mix columns from the feeds, games and live tables.
            final String _PREFIX_FEEDS = "cfeeds" + ".";
            final String _PREFIX_GAMES = "cgames" + ".";
            final String _PREFIX_GAMELIVE = "cgamelive" + ".";
            final String _PREFIX_GAMEWEATHER = "cgameweather" + ".";

            final String[] PROJECTION_MAIN = new String[] {
                    _PREFIX_GAMES + "_id as _id",
                    _PREFIX_FEEDS + "schedule_season",
                    _PREFIX_GAMES + "date_year",
                    _PREFIX_GAMES + "date_month",
                    _PREFIX_GAMES + "date_date",
                    _PREFIX_GAMES + "visitingteam_city",
                    _PREFIX_GAMES + "hometeam_city",
                    _PREFIX_GAMES + "status", _PREFIX_GAMES + "tba",
                    _PREFIX_GAMES + "time_hour", _PREFIX_GAMES + "time_minute",
                    _PREFIX_GAMES + "time_utc_hour",
                    _PREFIX_GAMES + "time_utc_minute",
                    _PREFIX_GAMES + "visitingteam_score",
                    _PREFIX_GAMES + "hometeam_score",
                    _PREFIX_GAMES + "visitingteam_game_outcome",
                    _PREFIX_GAMES + "hometeam_game_outcome",
                    _PREFIX_GAMES + "is_live", _PREFIX_GAMES + "feed_id",
                    _PREFIX_GAMELIVE + "live_status",
                    _PREFIX_GAMELIVE + "live_visitingteam_score",
                    _PREFIX_GAMELIVE + "live_hometeam_score",
                    _PREFIX_GAMES + "visitingteam_name",
                    _PREFIX_GAMES + "hometeam_name",
                    _PREFIX_GAMES + "stadium_city",
                    _PREFIX_GAMES + "stadium_state",
                    _PREFIX_GAMES + "stadium_name", _PREFIX_GAMES + "rowid as rowid" };

            // Each TOKEN value is a position in PROJECTION_MAIN, so adding or reordering a column
            // means renumbering these. The trailing rowid at position 27 has no token and is never
            // read.
            final int TOKEN_GAME_ID = 0;
            final int TOKEN_GAME_SEASON = 1;
            final int TOKEN_GAME_DATE_YEAR = 2;
            final int TOKEN_GAME_DATE_MONTH = 3;
            final int TOKEN_GAME_DATE_DATE = 4;
            final int TOKEN_GAME_VISITINGTEAM_CITY = 5;
            final int TOKEN_GAME_HOMETEAM_CITY = 6;
            final int TOKEN_GAME_STATUS = 7;
            final int TOKEN_GAME_TBA = 8;
            final int TOKEN_GAME_TIME_HOUR = 9;
            final int TOKEN_GAME_TIME_MINUTE = 10;
            final int TOKEN_GAME_TIME_UTC_HOUR = 11;
            final int TOKEN_GAME_TIME_UTC_MINUTE = 12;
            final int TOKEN_GAME_VISITINGTEAM_SCORE = 13;
            final int TOKEN_GAME_HOMETEAM_SCORE = 14;
            final int TOKEN_GAME_VISITINGTEAM_GAME_OUTCOME = 15;
            final int TOKEN_GAME_HOMETEAM_GAME_OUTCOME = 16;
            final int TOKEN_GAME_IS_LIVE = 17;
            final int TOKEN_GAME_FEED_ID = 18;
            final int TOKEN_GAME_LIVE_STATUS = 19;
            final int TOKEN_GAME_LIVE_VISITING_SCORE = 20;
            final int TOKEN_GAME_LIVE_HOME_SCORE = 21;
            final int TOKEN_GAME_VISITINGTEAM_NAME = 22;
            final int TOKEN_GAME_HOMETEAM_NAME = 23;
            final int TOKEN_GAME_STADIUM_CITY = 24;
            final int TOKEN_GAME_STADIUM_STATE = 25;
            final int TOKEN_GAME_STADIUM_NAME = 26;

            // LIMIT 1 is appended to the sort order, so the query returns at most one row: the
            // highest priority first, and among equal priorities the earliest year, then month,
            // then day.
            final String QUERY_SORT_ORDER = _PREFIX_GAMES + "priority" + " DESC, "
                    + _PREFIX_GAMES + "date_year" + " ASC, " + _PREFIX_GAMES
                    + "date_month" + " ASC, " + _PREFIX_GAMES + "date_date"
                    + " ASC LIMIT 1";
            // Only games with a positive priority qualify. The selection-args array is empty
            // because the clause has no placeholders.
            final String QUERY_WHERE_CLAUSE = _PREFIX_GAMES + "priority" + " > 0";
            final AppConfig config = AppConfig.getInstance(context);
            final Uri queryUri = ScheduleFeed.getScheduleURI(config.getIdTeam());

            final ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(queryUri, PROJECTION_MAIN, QUERY_WHERE_CLAUSE, new String[] {},
                    QUERY_SORT_ORDER);

            Date gameDate = null;
            StringBuffer location = null;

            // A null cursor or an empty result leaves game null, which selects the empty view for
            // every widget below.
            if (cursor != null && cursor.moveToFirst()) {
                game = new GameInfo();
                game.id = cursor.getString(TOKEN_GAME_ID);
                game.season = cursor.getString(TOKEN_GAME_SEASON);
                game.date_year = cursor.getString(TOKEN_GAME_DATE_YEAR);
                game.date_month = cursor.getString(TOKEN_GAME_DATE_MONTH);
                game.date_day = cursor.getString(TOKEN_GAME_DATE_DATE);
                game.visiting_city = cursor.getString(TOKEN_GAME_VISITINGTEAM_CITY);
                game.home_city = cursor.getString(TOKEN_GAME_HOMETEAM_CITY);
                game.status = cursor.getString(TOKEN_GAME_STATUS);
                game.tba = cursor.getString(TOKEN_GAME_TBA);
                game.time_hour = cursor.getString(TOKEN_GAME_TIME_HOUR);
                game.time_minute = cursor.getString(TOKEN_GAME_TIME_MINUTE);
                game.time_utc_hour = cursor.getString(TOKEN_GAME_TIME_UTC_HOUR);
                game.time_utc_minute = cursor.getString(TOKEN_GAME_TIME_UTC_MINUTE);
                game.visiting_score = cursor.getString(TOKEN_GAME_VISITINGTEAM_SCORE);
                game.home_score = cursor.getString(TOKEN_GAME_HOMETEAM_SCORE);
                game.visiting_outcome = cursor.getString(TOKEN_GAME_VISITINGTEAM_GAME_OUTCOME);
                game.home_outcome = cursor.getString(TOKEN_GAME_HOMETEAM_GAME_OUTCOME);
                game.is_live = cursor.getString(TOKEN_GAME_IS_LIVE);
                game.feed_id = cursor.getString(TOKEN_GAME_FEED_ID);
                game.live_status = cursor.getString(TOKEN_GAME_LIVE_STATUS);
                game.live_visiting_score = cursor.getString(TOKEN_GAME_LIVE_VISITING_SCORE);
                game.live_home_score = cursor.getString(TOKEN_GAME_LIVE_HOME_SCORE);
                game.visiting_name = cursor.getString(TOKEN_GAME_VISITINGTEAM_NAME);
                game.home_name = cursor.getString(TOKEN_GAME_HOMETEAM_NAME);
                game.stadium_city = cursor.getString(TOKEN_GAME_STADIUM_CITY);
                game.stadium_state = cursor.getString(TOKEN_GAME_STADIUM_STATE);
                game.stadium_name = cursor.getString(TOKEN_GAME_STADIUM_NAME);
                // The visiting team's values fill teamScore and the home team's fill
                // opponentScore, matching the teamscore1 and teamscore2 views set later.
                gameStatus = game.status;
                teamScore = game.visiting_score;
                opponentScore = game.home_score;
                gameDateStr = "";
                // Live-feed status and scores replace the schedule's values only for Pre-Game or
                // In-Progress games whose live status is non-empty.
                if ("Pre-Game".equals(game.status) || "In-Progress".equals(game.status)) {
                    if (!TextUtils.isEmpty(game.live_status)) {
                        gameStatus = game.live_status;
                        teamScore = game.live_visiting_score;
                        opponentScore = game.live_home_score;
                    }
                }
                // All seven date and time parts must be non-empty; otherwise gameDate stays null
                // and gameDateStr stays empty.
                if (!TextUtils.isEmpty(game.date_year) && !TextUtils.isEmpty(game.date_month)
                        && !TextUtils.isEmpty(game.date_day) && !TextUtils.isEmpty(game.time_hour)
                        && !TextUtils.isEmpty(game.time_minute)
                        && !TextUtils.isEmpty(game.time_utc_hour)
                        && !TextUtils.isEmpty(game.time_utc_minute)) {
                    try {
                        // The parts are joined as year-month-day, a T, hour:minute, a space, then
                        // the UTC hour and UTC minute run together, for DATEFORMAT_COMPLEX to
                        // parse. Any exception is swallowed: a failed parse leaves gameDate null
                        // and the time text empty.
                        gameDate = DATEFORMAT_COMPLEX.parse(String.format("%s-%s-%sT%s:%s %s%s",
                                game.date_year, game.date_month, game.date_day, game.time_hour,
                                game.time_minute, game.time_utc_hour, game.time_utc_minute));
                        game.timestamp = gameDate.getTime();
                        gameDateStr = DATEFORMAT_TIME.format(gameDate).toLowerCase(Locale.US);
                    } catch (Exception e) {
                    }
                }
                // For an ordinary pre-game, outside the live window, the scores are blanked and
                // the formatted start time is shown, or TBA when the tba column is "1" or "true".
                if ("Pre-Game".equals(gameStatus) && !isLivePreGame(game.live_status, gameDate)) {
                    teamScore = opponentScore = "";
                    if ("1".equals(game.tba) || "true".equals(game.tba))
                        gameDateStr = "TBA";
                } else if (!"In-Progress".equals(gameStatus)
                        && !isLivePreGame(game.live_status, gameDate)) {
                    // Any status other than Pre-Game or In-Progress, null included, ends up here
                    // as Final unless the live status is inside the pre-game window. The side
                    // whose outcome is Win gets a bold city, name and score; if neither side won,
                    // nothing is bolded.
                    gameDateStr = "Final";
                    if ("Win".equals(game.visiting_outcome)) {
                        game.visiting_city = boldCharSequence(game.visiting_city);
                        game.visiting_name = boldCharSequence(game.visiting_name);
                        teamScore = boldCharSequence(teamScore);
                    } else if ("Win".equals(game.home_outcome)) {
                        game.home_city = boldCharSequence(game.home_city);
                        game.home_name = boldCharSequence(game.home_name);
                        opponentScore = boldCharSequence(opponentScore);
                    }
                } else {
                    // This branch is reached for In-Progress, which shows Live, or for a game
                    // whose live status is Pre-Game within ten minutes of the start, which shows
                    // Pre-Game with blank scores.
                    gameDateStr = "Live";
                    if (!"In-Progress".equals(gameStatus)) {
                        gameDateStr = "Pre-Game";
                        teamScore = "";
                        opponentScore = "";
                    }
                }
                // The location is the stadium name, extended to "name, city, state" only when both
                // city and state are present. With no stadium name it stays null, and an empty
                // string is shown.
                if (!TextUtils.isEmpty(game.stadium_name)) {
                    location = new StringBuffer();
                    location.append(game.stadium_name);
                    if (!TextUtils.isEmpty(game.stadium_city)
                            && !TextUtils.isEmpty(game.stadium_state)) {
                        location.append(", ").append(game.stadium_city).append(", ")
                                .append(game.stadium_state);
                    }
                }
            }
            for (int i = 0; i < N; i++) {
                int appWidgetId = allWidgetIds[i];
                Context packageContext = context.getApplicationContext();
                RemoteViews views = new RemoteViews(packageContext.getPackageName(),
                        R.layout.widget_gamebrief);
                if (game != null) {
                    // Without a parsed date, the gamedate view keeps whatever text the layout
                    // defines.
                    if (gameDate != null) {
                        views.setTextViewText(R.id.gamedate, DATEFORMAT_DATE.format(gameDate));
                    }
                    views.setTextViewText(R.id.teamcity1, game.visiting_city);
                    views.setTextViewText(R.id.teamname1, game.visiting_name);
                    views.setTextViewText(R.id.teamcity2, game.home_city);
                    views.setTextViewText(R.id.teamname2, game.home_name);
                    views.setTextViewText(R.id.teamscore1, teamScore);
                    views.setTextViewText(R.id.teamscore2, opponentScore);
                    views.setTextViewText(R.id.stadiuminfo, location != null ? location.toString()
                            : "");
                    views.setTextViewText(R.id.gametime, gameDateStr);
                    views.setViewVisibility(android.R.id.empty, View.GONE);
                    views.setViewVisibility(R.id.widget_gamebrief_wrapper, View.VISIBLE);

                    Intent launchIntent = new Intent(context, ActivityGame.class);
                    launchIntent.putExtra("_game_id", game.id);
                    // toString() turns a bolded SpannableString back into plain text for the
                    // extra, and a null field stays a null extra.
                    launchIntent.putExtra("_team1_name", game.visiting_name != null ? game.visiting_name.toString() : null);
                    launchIntent.putExtra("_team1_city", game.visiting_city != null ? game.visiting_city.toString() : null);
                    launchIntent.putExtra("_team2_name", game.home_name != null ? game.home_name.toString() : null);
                    launchIntent.putExtra("_team2_city", game.home_city != null ? game.home_city.toString() : null);
                    launchIntent.putExtra("_gametime", game.timestamp);
                    launchIntent.putExtra("_status", gameStatus);
                    // NEW_TASK is needed because the activity is started from a widget, which is
                    // outside any activity task.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one
                    // PendingIntent whose extras are replaced by the latest ones. That works here
                    // because all instances show the same game.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                            launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.widget_gamebrief, pendingIntent);
                } else {
                    views.setViewVisibility(R.id.widget_gamebrief_wrapper, View.GONE);
                    views.setViewVisibility(android.R.id.empty, View.VISIBLE);
                }
                // The options bundle is only logged; the layout is not adapted to the widget's
                // size.
                Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
                printDimensions(bundle);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        } finally {
            // The cursor is closed even if reading the row or updating the widgets throws.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * This method only logs; any size key missing from the bundle reads as 0 from getInt.
     */
    private static void printDimensions(Bundle bundle) {
        int minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        LOGD(TAG, "min: " + minWidth + "x" + minHeight);
        LOGD(TAG, "max: " + maxWidth + "x" + maxHeight);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        // Size changes are logged but trigger no redraw.
        printDimensions(newOptions);
    }

    /**
     * Returns true only when the live status is Pre-Game, the start time is known, and now is no
     * more than ten minutes before the start or any time after it. With a start at 19:00, a time
     * of 18:52 gives -8 minutes, which is not below the -600000 ms limit, so the result is true. A
     * time of 18:45 gives -15 minutes, so the result is false.
     */
    private static boolean isLivePreGame(String live_status, Date gameDate) {
        if ("Pre-Game".equals(live_status) && gameDate != null) {
            if ((System.currentTimeMillis() - gameDate.getTime()) >= -10 * 60 * 1000)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Wraps the text in a SpannableString with one bold span covering its full length, and this
     * styling is kept when it is set on a RemoteViews text view.
     */
    private static CharSequence boldCharSequence(CharSequence seq) {
        SpannableString bold = new SpannableString(seq);
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, seq.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return bold;
    }
}
