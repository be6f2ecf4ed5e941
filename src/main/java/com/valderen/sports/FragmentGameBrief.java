/*
 * Shows one featured game for the configured team: a cursor loader picks the highest-priority
 * scheduled game, onLoadFinished copies its row into a GameInfo and fills the team, score, date,
 * time and stadium views, and a tap opens the full game screen. While the fragment is resumed, a
 * handler reruns refresh once per interval, asking DataUpdateService for schedule and live-score
 * updates. Each load that yields a valid game id also requests a box score update for that game.
 * mLoadedCount, set at the end of each load, decides through updateProgressBarVisibility whether
 * the game, a loading view or an empty view shows. onAttach must run before onResume and
 * onCreateLoader, since it sets the config, game id and handler they use.
 */
package com.valderen.sports;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valderen.sports.content.contracts.ScheduleFeed;
import com.valderen.sports.model.GameInfo;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.jacobsmedia.huskers.R;

import java.util.Date;
import java.util.Locale;

public class FragmentGameBrief extends FragmentGame implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int UPDATE_INTERVAL = 1000 * 60 * 5; // 5 minutes

    public static final String TAG = LogUtils.makeLogTag(FragmentGameBrief.class);

    /**
     * Created in onAttach and carries the self-reposting mUpdateRunnable, so removing its
     * callbacks in onPause stops the whole update cycle.
     */
    Handler mUpdateHandler;
    private Runnable mUpdateRunnable;

    private View mRootView;

    private TextView mTeam1Name;
    private TextView mTeam2Name;
    private TextView mTeam1Score;
    private TextView mTeam2Score;
    private TextView mGameDate;
    private TextView mGameTime;
    private TextView mTeam1City;
    private TextView mTeam2City;
    private TextView mStadiumInfo;
    private View mAnimView;
    private View mEmptyView;
    private View mLoadingView;

    private AppConfig mAppConfig;

    /**
     * Handed to the parent through setUpdateIds in onAttach; these are the same three update kinds
     * that refresh starts.
     */
    private int[] mUpdateIds = {
            R.id.update_schedule, R.id.update_schedule_priority, R.id.update_livescore
    };

    /**
     * Row count of the latest load; the LIMIT 1 in the sort order keeps it at 0 or 1, and any
     * value above zero shows the game view.
     */
    private int mLoadedCount = 0;

    /**
     * Starts from the argument and is then replaced by the id of each loaded game; null, empty or
     * "-1" counts as no valid game.
     */
    String mGameId;
    GameInfo mGameInfo;

    /**
     * A null or empty id is left out of the bundle, so onAttach reads null from getString and no
     * box score request is sent until a load supplies an id.
     */
    public static FragmentGameBrief newInstance(String gameId) {
        FragmentGameBrief fragment = new FragmentGameBrief();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(gameId)) {
            args.putString("_game_id", gameId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_gamebrief, container, false);

        // Get references to team views
        mTeam1Name = (TextView) mRootView.findViewById(R.id.teamname1);
        mTeam2Name = (TextView) mRootView.findViewById(R.id.teamname2);
        mTeam1Score = (TextView) mRootView.findViewById(R.id.teamscore1);
        mTeam2Score = (TextView) mRootView.findViewById(R.id.teamscore2);

        // Reference to the game date and time
        mGameDate = (TextView) mRootView.findViewById(R.id.gamedate);
        mGameTime = (TextView) mRootView.findViewById(R.id.gametime);

        // Get references to team locations
        mTeam1City = (TextView) mRootView.findViewById(R.id.teamcity1);
        mTeam2City = (TextView) mRootView.findViewById(R.id.teamcity2);

        // Get reference to stadium info
        mStadiumInfo = (TextView) mRootView.findViewById(R.id.stadiuminfo);

        mAnimView = mRootView.findViewById(R.id.fragment_gamebrief_wrapper);
        mEmptyView = mRootView.findViewById(android.R.id.empty);
        mLoadingView = mRootView.findViewById(R.id.loading);

        // Applies the visibility rule as soon as the views exist; a recreated view keeps the
        // earlier mLoadedCount, so a game loaded before shows again at once.
        updateProgressBarVisibility();

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mAppConfig = AppConfig.getInstance(activity);

        // Get the game id argument
        Bundle args = getArguments();
        // newInstance always sets a bundle, so the "-1" marker only appears when the fragment is
        // built without arguments.
        if (args != null) {
            mGameId = args.getString("_game_id");
        }
        else {
            mGameId = "-1";
        }

        // Set the update IDs
        setUpdateIds(mUpdateIds);

        // Create the update handler and runnable
        mUpdateHandler = new Handler();
        // Each run refreshes and then reposts itself, giving one refresh per UPDATE_INTERVAL;
        // onResume runs it directly, so the first refresh happens immediately.
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {

                refresh();

                // Set the next update
                mUpdateHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending repost so nothing refreshes while paused; onResume starts the cycle
        // again.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start updating
        mUpdateRunnable.run();
    }

    @Override
    public void refresh() {
        // Reload the schedule
        Activity activity = getActivity();
        // No requests are sent while the fragment has no activity.
        if (activity != null) {
            // Perform background updates
            Intent intent = new Intent(activity, DataUpdateService.class);

            // One Intent is reused: each putExtra overwrites _arg_id before startService, so the
            // service gets three separate requests, schedule, priority schedule and live score, in
            // that order.
            intent.putExtra("_arg_id", R.id.update_schedule);
            activity.startService(intent);

            intent.putExtra("_arg_id", R.id.update_schedule_priority);
            activity.startService(intent);

            intent.putExtra("_arg_id", R.id.update_livescore);
            activity.startService(intent);
        }
    }

    @Override
    protected void updateProgressBarVisibility() {
        super.updateProgressBarVisibility();

        // Hide the animation layout when we're updating and load it when it's done
        if (mAnimView != null) {
            // Three exclusive states in priority order: a loaded game beats an update in progress,
            // which beats the empty view. Example: mLoadedCount 1 while updating still shows the
            // game.
            if (mLoadedCount > 0) {
                mEmptyView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.INVISIBLE);
                mAnimView.setVisibility(View.VISIBLE);
            }
            else if (isUpdating()) {
                mEmptyView.setVisibility(View.GONE);
                mAnimView.setVisibility(View.INVISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
            }
            else {
                mLoadingView.setVisibility(View.INVISIBLE);
                mAnimView.setVisibility(View.INVISIBLE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Start the loader
        getLoaderManager().initLoader(R.id.loader_boxscore, null, this);
    }

    /**
     * Asks the service for the box score of mGameId; called from onLoadFinished only once the id
     * is valid.
     */
    private void updateBoxscore(Activity activity) {
        // Perform background updates
        Intent intent = new Intent(activity, DataUpdateService.class);
        intent.putExtra("_arg_id", R.id.update_boxscore);
        intent.putExtra("_arg_itemid", mGameId);
        activity.startService(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String tableFeeds = "cfeeds" + ".";
        String tableGames = "cgames" + ".";
        String tableGamelive = "cgamelive" + ".";
        String tableGameweather = "cgameweather" + ".";
        // Column order matters: onLoadFinished reads by index 0 to 26, so adding or moving a
        // column here needs the same change there.
        String[] projection = {
                tableGames + "_id as _id",
                tableFeeds + "schedule_season",
                tableGames + "date_year",
                tableGames + "date_month",
                tableGames + "date_date",
                tableGames + "visitingteam_city",
                tableGames + "hometeam_city",
                tableGames + "status",
                tableGames + "tba",
                tableGames + "time_hour",
                tableGames + "time_minute",
                tableGames + "time_utc_hour",
                tableGames + "time_utc_minute",
                tableGames + "visitingteam_score",
                tableGames + "hometeam_score",
                tableGames + "visitingteam_game_outcome",
                tableGames + "hometeam_game_outcome",
                tableGames + "is_live",
                tableGames + "feed_id",
                tableGamelive + "live_status",
                tableGamelive + "live_visitingteam_score",
                tableGamelive + "live_hometeam_score",
                tableGames + "visitingteam_name",
                tableGames + "hometeam_name",
                tableGames + "stadium_city",
                tableGames + "stadium_state",
                tableGames + "stadium_name",
                tableGames + "rowid as rowid"
        };
        Uri scheduleUri = ScheduleFeed.getScheduleURI(mAppConfig.getIdTeam());
        // The selection keeps games with positive priority, and LIMIT 1 rides on the sort order,
        // so at most one row returns. Example: priorities 3 and 1 pick the 3; two games at
        // priority 2 pick the earlier one by year, then month, then day.
        return new CursorLoader(
                getActivity().getApplicationContext(),
                scheduleUri,
                projection,
                tableGames + "priority > 0",
                new String[0],
                tableGames + "priority DESC, "
                        + tableGames + "date_year ASC, "
                        + tableGames + "date_month ASC, "
                        + tableGames + "date_date ASC LIMIT 1"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Get game details
        if (cursor != null) {

            // Reads only the first row and then breaks; on an empty cursor moveToFirst fails and
            // mGameInfo keeps the game from any earlier load.
            while (cursor.moveToFirst()) {
                // Game info
                mGameInfo = new GameInfo();
                mGameInfo.id = cursor.getString(0);
                mGameInfo.season = cursor.getString(1);
                mGameInfo.date_year = cursor.getString(2);
                mGameInfo.date_month = cursor.getString(3);
                mGameInfo.date_day = cursor.getString(4);
                mGameInfo.visiting_city = cursor.getString(5);
                mGameInfo.home_city = cursor.getString(6);
                mGameInfo.status = cursor.getString(7);
                mGameInfo.tba = cursor.getString(8);
                mGameInfo.time_hour = cursor.getString(9);
                mGameInfo.time_minute = cursor.getString(10);
                mGameInfo.time_utc_hour = cursor.getString(11);
                mGameInfo.time_utc_minute = cursor.getString(12);
                mGameInfo.visiting_score = cursor.getString(13);
                mGameInfo.home_score = cursor.getString(14);
                mGameInfo.visiting_outcome = cursor.getString(15);
                mGameInfo.home_outcome = cursor.getString(16);
                mGameInfo.is_live = cursor.getString(17);
                mGameInfo.feed_id = cursor.getString(18);
                mGameInfo.live_status = cursor.getString(19);
                mGameInfo.live_visiting_score = cursor.getString(20);
                mGameInfo.live_home_score = cursor.getString(21);
                mGameInfo.visiting_name = cursor.getString(22);
                mGameInfo.home_name = cursor.getString(23);
                mGameInfo.stadium_city = cursor.getString(24);
                mGameInfo.stadium_state = cursor.getString(25);
                mGameInfo.stadium_name = cursor.getString(26);
                break;
            }
        }

        //  Update the game ID
        if (mGameInfo != null) {
            // The loaded game's id replaces the argument id, so the box score request and the
            // click target follow the featured game.
            mGameId = mGameInfo.id;
        }

        // Only continue if game is valid
        boolean validGame = !TextUtils.isEmpty(mGameId) && !"-1".equals(mGameId);
        if (validGame) {
            // Schedule updates for the current game
            updateBoxscore(getActivity());
        }

        // Now populate the visual components of the game
        if (validGame && mGameInfo != null) {
            String gameStatus = mGameInfo.status;
            CharSequence gameScoreVisitor = mGameInfo.visiting_score;
            CharSequence gameScoreHome = mGameInfo.home_score;
            String gameTime = "";

            // For a stored status of Pre-Game or In-Progress, a non-empty live status and the live
            // scores take over; any other stored status keeps the schedule values.
            if (("Pre-Game".equals(mGameInfo.status) || "In-Progress".equals(mGameInfo.status)) && !TextUtils.isEmpty(mGameInfo.live_status)) {
                gameStatus = mGameInfo.live_status;
                gameScoreVisitor = mGameInfo.live_visiting_score;
                gameScoreHome = mGameInfo.live_home_score;
            }

            // Get the game date and time
            Date gameDay = null;
            // All seven parts are required. If any is missing, the date and time views keep their
            // earlier text and gameDay stays null.
            if (!TextUtils.isEmpty(mGameInfo.date_year) &&
                    !TextUtils.isEmpty(mGameInfo.date_month) &&
                    !TextUtils.isEmpty(mGameInfo.date_day) &&
                    !TextUtils.isEmpty(mGameInfo.time_hour) &&
                    !TextUtils.isEmpty(mGameInfo.time_minute) &&
                    !TextUtils.isEmpty(mGameInfo.time_utc_hour) &&
                    !TextUtils.isEmpty(mGameInfo.time_utc_minute)) {
                try {
                    // Joins the parts as year-month-dayThour:minute, then a space, then the UTC
                    // hour and minute with no separator, for DATEFORMAT_COMPLEX to parse.
                    String dateString = mGameInfo.date_year + "-" + mGameInfo.date_month + "-" + mGameInfo.date_day + "T" +
                            mGameInfo.time_hour + ":" + mGameInfo.time_minute + " " + mGameInfo.time_utc_hour + mGameInfo.time_utc_minute;

                    // Any parse or format failure is swallowed. gameDay may stay null, timestamp
                    // is not set, and gameTime stays empty.
                    gameDay = Utils.DATEFORMAT_COMPLEX.parse(dateString);
                    // Passed to ActivityGame when the view is tapped.
                    mGameInfo.timestamp = gameDay.getTime();

                    mGameDate.setText(Utils.DATEFORMAT_DATE.format(gameDay));
                    // Lower-cased with Locale.US so the result does not depend on the device
                    // locale's case rules.
                    gameTime = Utils.DATEFORMAT_TIME.format(gameDay).toLowerCase(Locale.US);
                } catch (Exception exc) {
                }
            }

            // Picks one of three displays. A pre-game outside the ten-minute live window, or with
            // no parsed date, hides scores and may show TBA. Any other status except In-Progress,
            // outside that window, shows Final. The rest show Pre-Game without scores, or Live
            // with scores.
            if ("Pre-Game".equals(gameStatus) && !isLivePreGame(mGameInfo.live_status, gameDay)) {
                gameScoreVisitor = "";
                gameScoreHome = "";

                // Check for TBA and set game time to that
                if ("1".equals(mGameInfo.tba) || "true".equals(mGameInfo.tba)) {
                    gameTime = "TBA";
                }

                // Display both teams in normal weight
                mTeam1City.setTypeface(null, Typeface.NORMAL);
                mTeam1Name.setTypeface(null, Typeface.NORMAL);
                mTeam1Score.setTypeface(null, Typeface.NORMAL);
                mTeam2City.setTypeface(null, Typeface.NORMAL);
                mTeam2Name.setTypeface(null, Typeface.NORMAL);
                mTeam2Score.setTypeface(null, Typeface.NORMAL);
            } else if (!"In-Progress".equals(gameStatus) && !isLivePreGame(mGameInfo.live_status, gameDay)) {
                // Only the side whose outcome is "Win" turns bold; if neither side has it, the
                // weights left by the previous load stay.
                gameTime = "Final";
                // Determined by outcomes who is displayed in bold score
                if ("Win".equals(mGameInfo.visiting_outcome)) {
                    // Set the first team to bold
                    mTeam1City.setTypeface(null, Typeface.BOLD);
                    mTeam1Name.setTypeface(null, Typeface.BOLD);
                    mTeam1Score.setTypeface(null, Typeface.BOLD);
                    mTeam2City.setTypeface(null, Typeface.NORMAL);
                    mTeam2Name.setTypeface(null, Typeface.NORMAL);
                    mTeam2Score.setTypeface(null, Typeface.NORMAL);
                } else if ("Win".equals(mGameInfo.home_outcome)) {
                    // Set the second team to bold
                    mTeam1City.setTypeface(null, Typeface.NORMAL);
                    mTeam1Name.setTypeface(null, Typeface.NORMAL);
                    mTeam1Score.setTypeface(null, Typeface.NORMAL);
                    mTeam2City.setTypeface(null, Typeface.BOLD);
                    mTeam2Name.setTypeface(null, Typeface.BOLD);
                    mTeam2Score.setTypeface(null, Typeface.BOLD);
                }
            } else {
                // Structure the time depending upon the status
                if (!"In-Progress".equals(gameStatus)) {
                    // isLivePreGame
                    gameTime = "Pre-Game";
                    gameScoreVisitor = "";
                    gameScoreHome = "";
                } else {
                    // Ensure scores show up for in-progress
                    gameTime = "Live";
                }

                // Display both teams in normal weight
                mTeam1City.setTypeface(null, Typeface.NORMAL);
                mTeam1Name.setTypeface(null, Typeface.NORMAL);
                mTeam1Score.setTypeface(null, Typeface.NORMAL);
                mTeam2City.setTypeface(null, Typeface.NORMAL);
                mTeam2Name.setTypeface(null, Typeface.NORMAL);
                mTeam2Score.setTypeface(null, Typeface.NORMAL);
            }

            // The visitors fill the first row and the home team the second, matching the bold rule
            // above.
            mTeam1City.setText(mGameInfo.visiting_city);
            mTeam1Name.setText(mGameInfo.visiting_name);

            mTeam2City.setText(mGameInfo.home_city);
            mTeam2Name.setText(mGameInfo.home_name);

            mTeam1Score.setText(gameScoreVisitor);
            mTeam2Score.setText(gameScoreHome);

            if (!TextUtils.isEmpty(mGameInfo.stadium_name)) {
                StringBuffer stadiumInfoBuilder = new StringBuffer();
                stadiumInfoBuilder.append(mGameInfo.stadium_name);
                // City and state are added only together. Example: a name with both gives "name,
                // city, state"; with either one missing, only the name shows.
                if (!TextUtils.isEmpty(mGameInfo.stadium_city) && !TextUtils.isEmpty(mGameInfo.stadium_state)) {
                    stadiumInfoBuilder.append(", ").append(mGameInfo.stadium_city).append(", ").append(mGameInfo.stadium_state);
                }

                mStadiumInfo.setText(stadiumInfoBuilder.toString());
            } else {
                mStadiumInfo.setText("");
            }

            mGameTime.setText(gameTime);

            // Setup layout click listener
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String status = mGameInfo.status;
                    // Repeats the status rule from the display code so the game screen gets the
                    // live status whenever one applies.
                    if (("Pre-Game".equals(mGameInfo.status) || "In-Progress".equals(mGameInfo.status)) && !TextUtils.isEmpty(mGameInfo.live_status)) {
                        status = mGameInfo.live_status;
                    }

                    ActivityGame.start(getActivity(), mGameId, null, mGameInfo.visiting_name.toString(), mGameInfo.visiting_city.toString(),
                            mGameInfo.home_name.toString(), mGameInfo.home_city.toString(), mGameInfo.timestamp, status);
                }
            });
        }

        // Counted after the views are filled so updateProgressBarVisibility below sees the new
        // count; a null or empty cursor sets 0, which shows loading or empty.
        if (cursor != null && cursor.getCount() >= 1) {
            mLoadedCount = cursor.getCount();
        } else {
            mLoadedCount = 0;
        }

        updateProgressBarVisibility();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Example with a 19:00 start: at 18:52 the difference is -480000 ms, at or above -600000, so
     * true; at 18:45 it is -900000, so false. Any time after the start also returns true. A null
     * date or any other live status gives false.
     */
    private boolean isLivePreGame(String liveStatus, Date gameDay) {
        // Pre-game counts as live from 10 minutes before the start
        if ("Pre-Game".equals(liveStatus) && gameDay != null) {
            long diffMillis = System.currentTimeMillis() - gameDay.getTime();
            if (diffMillis >= -1000 * 60 * 10) {
                return true;
            }
        }

        return false;
    }

    public String getGameId() {
        return mGameId;
    }

}
