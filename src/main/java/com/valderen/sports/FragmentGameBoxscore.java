/*
 * Shows the box score for one game: scores by quarter and in total for two teams, a clock line,
 * and highlights for the current period and the team in possession. In onAttach it passes its two
 * update ids to the parent class. onActivityCreated asks DataUpdateService to refetch both feeds
 * for the game id, then starts a CursorLoader on the boxscore URI. Each load stores the row count
 * in mLoadedCount, which updateProgressBarVisibility uses to choose between the scoreboard, a
 * loading view and two empty views, and then fills the score grid from the first row. When nothing
 * is loaded and no update is running, the team names, cities and start time passed as arguments
 * fill a pre-game card.
 */
package com.valderen.sports;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valderen.sports.content.contracts.BoxscoreFeed;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.valderen.sports.widget.TitleListener;
import com.jacobsmedia.huskers.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentGameBoxscore extends FragmentGame implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = LogUtils.makeLogTag(FragmentGameBoxscore.class);
    /**
     * Table prefix put on every projected column. Only _id and rowid get an explicit "as" alias.
     */
    private static final String PREFIX_BOXSCORE = "bfeed" + ".";
    /**
     * Update ids passed to the parent in onAttach. refresh sends one service request for each of
     * these same two ids.
     */
    private int[] mUpdateIds = {R.id.update_boxscore, R.id.update_livescore};
    /**
     * Read from the "_game_id" argument. It becomes "-1" when the fragment has no arguments, and
     * null when arguments exist without an id, because newInstance leaves out empty ids. The same
     * value goes to both service requests and to the loader URI.
     */
    private String mGameId;
    private View mScoreboardContainer;
    private View mEmptyView;
    private View mEmptyView2;
    private View mLoadingView;
    private TextView mEmptyTeam1NameView;
    private TextView mEmptyTeam1CityView;
    private TextView mEmptyTeam2NameView;
    private TextView mEmptyTeam2CityView;
    private TextView mGametime;

    /**
     * Pre-game card values. They are copied again from the arguments each time the empty branch of
     * updateProgressBarVisibility runs. mEmptyGametime is epoch milliseconds, and 0 means the
     * start time is unknown.
     */
    private String mEmptyTeam1Name;
    private String mEmptyTeam2Name;
    private String mEmptyTeam1City;
    private String mEmptyTeam2City;
    private long mEmptyGametime = 0;

    private TextView mTimeLeft;

    private TextView mTeam1Name;
    private TextView mTeam1ScoreQ1;
    private TextView mTeam1ScoreQ2;
    private TextView mTeam1ScoreQ3;
    private TextView mTeam1ScoreQ4;
    private TextView mTeam1ScoreQOT;
    private TextView mTeam1ScoreQT;

    private TextView mTeam2Name;
    private TextView mTeam2ScoreQ1;
    private TextView mTeam2ScoreQ2;
    private TextView mTeam2ScoreQ3;
    private TextView mTeam2ScoreQ4;
    private TextView mTeam2ScoreQOT;
    private TextView mTeam2ScoreQT;

    private TextView mSignQ1;
    private TextView mSignQ2;
    private TextView mSignQ3;
    private TextView mSignQ4;
    private TextView mSignQOT;
    private TextView mSignQT;
    /**
     * Row count of the latest cursor, or 0 for a null or empty one. Any positive value makes the
     * scoreboard visible and hides the loading and empty views.
     */
    private int mLoadedCount = 0;

    /**
     * No team data is passed. If nothing loads and no update is running, the generic empty view
     * shows, because empty names or cities never produce the pre-game card.
     */
    public static FragmentGameBoxscore newInstance(String gameId) {
        return newInstance(gameId, null, null, null, null, 0);
    }

    /**
     * Every value goes into the argument bundle. The game id is left out when null or empty, so
     * onCreate reads null for it, while team strings are stored even when null. gametime is epoch
     * milliseconds, and 0 is shown as "TBA" on the pre-game card.
     */
    public static FragmentGameBoxscore newInstance(String gameId, String team1Name, String team1City, String team2Name, String team2City, long gametime) {
        FragmentGameBoxscore fragment = new FragmentGameBoxscore();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(gameId)) {
            args.putString("_game_id", gameId);
        }
        args.putString("_team1_name", team1Name);
        args.putString("_team1_city", team1City);
        args.putString("_team2_name", team2Name);
        args.putString("_team2_city", team2City);
        args.putLong("_gametime", gametime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers the ids with the parent as soon as the fragment attaches, before any view or
        // loader exists. These are the same ids that refresh sends.
        setUpdateIds(mUpdateIds);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if (args != null) {
            mGameId = args.getString("_game_id");
        } else {
            // Without arguments this fallback id is still sent to the service and used to build
            // the loader URI.
            mGameId = "-1";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_boxscore, viewGroup, false);
        mTimeLeft = (TextView)v.findViewById(R.id.timeleft);
        mSignQ1 = (TextView)v.findViewById(R.id.sign_q1);
        mSignQ2 = (TextView)v.findViewById(R.id.sign_q2);
        mSignQ3 = (TextView)v.findViewById(R.id.sign_q3);
        mSignQ4 = (TextView)v.findViewById(R.id.sign_q4);
        mSignQOT = (TextView)v.findViewById(R.id.sign_qOT);
        mSignQT = (TextView)v.findViewById(R.id.sign_qT);
        mTeam1Name = (TextView)v.findViewById(R.id.team1name);
        mTeam2Name = (TextView)v.findViewById(R.id.team2name);
        mTeam1ScoreQ1 = (TextView)v.findViewById(R.id.team1score_q1);
        mTeam1ScoreQ2 = (TextView)v.findViewById(R.id.team1score_q2);
        mTeam1ScoreQ3 = (TextView)v.findViewById(R.id.team1score_q3);
        mTeam1ScoreQ4 = (TextView)v.findViewById(R.id.team1score_q4);
        mTeam1ScoreQOT = (TextView)v.findViewById(R.id.team1score_qOT);
        mTeam1ScoreQT = (TextView)v.findViewById(R.id.team1score_qT);
        mTeam2ScoreQ1 = (TextView)v.findViewById(R.id.team2score_q1);
        mTeam2ScoreQ2 = (TextView)v.findViewById(R.id.team2score_q2);
        mTeam2ScoreQ3 = (TextView)v.findViewById(R.id.team2score_q3);
        mTeam2ScoreQ4 = (TextView)v.findViewById(R.id.team2score_q4);
        mTeam2ScoreQOT = (TextView)v.findViewById(R.id.team2score_qOT);
        mTeam2ScoreQT = (TextView)v.findViewById(R.id.team2score_qT);

        mScoreboardContainer = v.findViewById(R.id.scoreboardcontainer);
        mEmptyView = v.findViewById(android.R.id.empty);
        mLoadingView = v.findViewById(R.id.loading);
        mEmptyView2 = v.findViewById(R.id.empty2);

        mEmptyTeam1CityView = (TextView)v.findViewById(R.id.emptyteam1city);
        mEmptyTeam1NameView = (TextView)v.findViewById(R.id.emptyteam1name);
        mEmptyTeam2CityView = (TextView)v.findViewById(R.id.emptyteam2city);
        mEmptyTeam2NameView = (TextView)v.findViewById(R.id.emptyteam2name);
        mGametime = (TextView)v.findViewById(R.id.emptygametime);
        // Runs once before any cursor arrives, while mLoadedCount is still 0. Depending on
        // isUpdating, the loading view or an empty view shows first.
        updateProgressBarVisibility();
        return v;
    }

    @Override
    protected void updateProgressBarVisibility() {
        super.updateProgressBarVisibility();
        if (mScoreboardContainer != null) {
            if (mLoadedCount > 0) {
                mEmptyView.setVisibility(View.GONE);
                mEmptyView2.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mScoreboardContainer.setVisibility(View.VISIBLE);
            } else if (isUpdating()) {
                mEmptyView.setVisibility(View.GONE);
                mEmptyView2.setVisibility(View.GONE);
                // INVISIBLE, not GONE, keeps the scoreboard's space in the layout while the
                // loading or empty view is on top.
                mScoreboardContainer.setVisibility(View.INVISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mScoreboardContainer.setVisibility(View.INVISIBLE);
                Bundle args = getArguments();
                if (args != null) {
                    mEmptyTeam1Name = args.getString("_team1_name");
                    mEmptyTeam2Name = args.getString("_team2_name");
                    mEmptyTeam1City = args.getString("_team1_city");
                    mEmptyTeam2City = args.getString("_team2_city");
                    mEmptyGametime = args.getLong("_gametime", 0);
                }
                // The generic empty view is chosen when a known start time is now or past, or when
                // any of the four team strings is null or empty. Otherwise the pre-game card
                // shows. Example: a start one hour from now gives a positive difference, so the
                // card shows; one hour after the start the difference is negative and the generic
                // view shows. A time of 0 skips the time test.
                if (((mEmptyGametime != 0) && ((mEmptyGametime - Calendar.getInstance().getTimeInMillis()) <= 0)) ||
                        TextUtils.isEmpty(mEmptyTeam1City) ||
                        TextUtils.isEmpty(mEmptyTeam2City) ||
                        TextUtils.isEmpty(mEmptyTeam1Name) ||
                        TextUtils.isEmpty(mEmptyTeam2Name)) {
                    mEmptyView2.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyTeam1CityView.setText(mEmptyTeam1City);
                    mEmptyTeam1NameView.setText(mEmptyTeam1Name);
                    mEmptyTeam2CityView.setText(mEmptyTeam2City);
                    mEmptyTeam2NameView.setText(mEmptyTeam2Name);
                    // A time of 0 can only reach this line when it means unknown, so it is shown
                    // as "TBA" instead of being formatted as a date.
                    mGametime.setText(mEmptyGametime == 0 ? "TBA" : Utils.DATEFORMAT_VIEW_GAMETIME.format(new Date(mEmptyGametime)));
                    mEmptyView2.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The fetch request goes out first, then the loader starts on whatever rows the provider
        // already holds for this game.
        refresh();
        getLoaderManager().initLoader(R.id.loader_boxscore, null, this);
    }

    @Override
    public void refresh() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent i = new Intent(activity, DataUpdateService.class);
            i.putExtra("_ignore_cache", true);
            i.putExtra("_arg_id", R.id.update_boxscore);
            i.putExtra("_arg_itemid", mGameId);
            activity.startService(i);
            i.putExtra("_arg_id", R.id.update_livescore);
            activity.startService(i);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Columns that onLoadFinished reads by bare name, such as "status" and "score_q1_team1".
        // If a column were dropped here, its getColumnIndex lookup there would return -1.
        String[] projection = new String[] {
                PREFIX_BOXSCORE + "_id as _id",
                PREFIX_BOXSCORE + "status",
                PREFIX_BOXSCORE + "quarter",
                PREFIX_BOXSCORE + "possession_id",
                PREFIX_BOXSCORE + "name_team1",
                PREFIX_BOXSCORE + "name_team2",
                PREFIX_BOXSCORE + "city_team1",
                PREFIX_BOXSCORE + "city_team2",
                PREFIX_BOXSCORE + "team_id_team1",
                PREFIX_BOXSCORE + "team_id_team2",
                PREFIX_BOXSCORE + "minutes_left",
                PREFIX_BOXSCORE + "seconds_left",
                PREFIX_BOXSCORE + "score_q1_team1",
                PREFIX_BOXSCORE + "score_q2_team1",
                PREFIX_BOXSCORE + "score_q3_team1",
                PREFIX_BOXSCORE + "score_q4_team1",
                PREFIX_BOXSCORE + "score_qot_team1",
                PREFIX_BOXSCORE + "score_qt_team1",
                PREFIX_BOXSCORE + "score_q1_team2",
                PREFIX_BOXSCORE + "score_q2_team2",
                PREFIX_BOXSCORE + "score_q3_team2",
                PREFIX_BOXSCORE + "score_q4_team2",
                PREFIX_BOXSCORE + "score_qot_team2",
                PREFIX_BOXSCORE + "score_qt_team2",
                PREFIX_BOXSCORE + "rowid as rowid"
        };
        Uri boxscoreUri = BoxscoreFeed.getBoxscoreURI(mGameId);
        // There is no selection, selection argument or sort order, so the game's URI alone picks
        // the rows, and onLoadFinished reads only the first one.
        return new CursorLoader(getActivity().getApplicationContext(), boxscoreUri, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor counts as 0 rows. The visibility update runs before the early
        // return, so an empty result still switches back to the loading or empty views.
        if ((cursor != null) && (cursor.getCount() >= 1)) {
            mLoadedCount = cursor.getCount();
        } else {
            mLoadedCount = 0;
        }
        updateProgressBarVisibility();
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }

        String team1Name = cursor.getString(cursor.getColumnIndex("name_team1"));
        String team2Name = cursor.getString(cursor.getColumnIndex("name_team2"));

        FragmentActivity activity = getActivity();
        // The title, for example "A vs. B", is set only when the host activity implements
        // TitleListener. A null name is joined as the text "null".
        if (activity instanceof TitleListener) {
            ((TitleListener)activity).setTitle(team1Name + " vs. " + team2Name);
        }

        int minutesLeft = cursor.getInt(cursor.getColumnIndex("minutes_left"));
        int secondsLeft = cursor.getInt(cursor.getColumnIndex("seconds_left"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        int quarter = cursor.getInt(cursor.getColumnIndex("quarter"));
        long possessionId = cursor.getLong(cursor.getColumnIndex("possession_id"));
        long team1Id = cursor.getLong(cursor.getColumnIndex("team_id_team1"));
        long team2Id = cursor.getLong(cursor.getColumnIndex("team_id_team2"));
        String team1ScoreQ1 = cursor.getString(cursor.getColumnIndex("score_q1_team1"));
        String team1ScoreQ2 = cursor.getString(cursor.getColumnIndex("score_q2_team1"));
        String team1ScoreQ3 = cursor.getString(cursor.getColumnIndex("score_q3_team1"));
        String team1ScoreQ4 = cursor.getString(cursor.getColumnIndex("score_q4_team1"));
        String team1ScoreQOT = cursor.getString(cursor.getColumnIndex("score_qot_team1"));
        String team1ScoreQT = cursor.getString(cursor.getColumnIndex("score_qt_team1"));
        String team2ScoreQ1 = cursor.getString(cursor.getColumnIndex("score_q1_team2"));
        String team2ScoreQ2 = cursor.getString(cursor.getColumnIndex("score_q2_team2"));
        String team2ScoreQ3 = cursor.getString(cursor.getColumnIndex("score_q3_team2"));
        String team2ScoreQ4 = cursor.getString(cursor.getColumnIndex("score_q4_team2"));
        String team2ScoreQOT = cursor.getString(cursor.getColumnIndex("score_qot_team2"));
        String team2ScoreQT = cursor.getString(cursor.getColumnIndex("score_qt_team2"));

        // Placeholder clock text. It stays when the status is neither "Final" nor "In-Progress".
        String timeleft = "Time   --:--";
        Resources r = getResources();
        int colorBoxscore = r.getColor(R.color.color_boxscore);
        int colorBoxscoreActive = r.getColor(R.color.color_boxscore_active);

        // Every load first resets the clock, quarter labels, team names and score cells to the
        // normal color and typeface, so a highlight left by an earlier quarter or possession does
        // not stay on.
        mTimeLeft.setTextColor(colorBoxscore);
        mTimeLeft.setTypeface(null, Typeface.NORMAL);
        mSignQ1.setTextColor(colorBoxscore);
        mSignQ2.setTextColor(colorBoxscore);
        mSignQ3.setTextColor(colorBoxscore);
        mSignQ4.setTextColor(colorBoxscore);
        mSignQOT.setTextColor(colorBoxscore);
        mSignQT.setTextColor(colorBoxscore);
        mTeam1Name.setTextColor(colorBoxscore);
        mTeam2Name.setTextColor(colorBoxscore);
        mTeam1ScoreQ1.setTextColor(colorBoxscore);
        mTeam1ScoreQ2.setTextColor(colorBoxscore);
        mTeam1ScoreQ3.setTextColor(colorBoxscore);
        mTeam1ScoreQ4.setTextColor(colorBoxscore);
        mTeam1ScoreQOT.setTextColor(colorBoxscore);
        mTeam1ScoreQT.setTextColor(colorBoxscore);
        mTeam2ScoreQ1.setTextColor(colorBoxscore);
        mTeam2ScoreQ2.setTextColor(colorBoxscore);
        mTeam2ScoreQ3.setTextColor(colorBoxscore);
        mTeam2ScoreQ4.setTextColor(colorBoxscore);
        mTeam2ScoreQOT.setTextColor(colorBoxscore);
        mTeam2ScoreQT.setTextColor(colorBoxscore);
        mTeam1Name.setTypeface(null, Typeface.NORMAL);
        mTeam2Name.setTypeface(null, Typeface.NORMAL);
        // This half-time test must come before the general In-Progress branch. Example: quarter 2
        // with 0 minutes and 0 seconds shows "Half-time" in bold, with no quarter or team
        // highlighted; quarter 2 with 0:01 falls through to the clock branch instead.
        if ("In-Progress".equals(status) && minutesLeft == 0 && secondsLeft == 0 && quarter == 2) {
            timeleft = "Half-time";
            mTimeLeft.setTextColor(colorBoxscoreActive);
            mTimeLeft.setTypeface(null, Typeface.BOLD);
        } else if ("Final".equals(status)) {
            timeleft = "Final";
            mSignQT.setTextColor(colorBoxscoreActive);
            mTimeLeft.setTextColor(colorBoxscoreActive);
            mTeam1ScoreQT.setTextColor(colorBoxscoreActive);
            mTeam2ScoreQT.setTextColor(colorBoxscoreActive);
        } else if ("In-Progress".equals(status)) {
            // Seconds are padded to two digits in the US locale, so 7 minutes and 5 seconds gives
            // "Time   7:05". Quarters 1 to 4 highlight their own column and 5 highlights overtime.
            // Any other quarter value highlights no column.
            timeleft = String.format(Locale.US, "Time   %d:%02d", minutesLeft, secondsLeft);
            switch (quarter) {
                case 1: mSignQ1.setTextColor(colorBoxscoreActive); mTeam1ScoreQ1.setTextColor(colorBoxscoreActive); mTeam2ScoreQ1.setTextColor(colorBoxscoreActive); break;
                case 2: mSignQ2.setTextColor(colorBoxscoreActive); mTeam1ScoreQ2.setTextColor(colorBoxscoreActive); mTeam2ScoreQ2.setTextColor(colorBoxscoreActive); break;
                case 3: mSignQ3.setTextColor(colorBoxscoreActive); mTeam1ScoreQ3.setTextColor(colorBoxscoreActive); mTeam2ScoreQ3.setTextColor(colorBoxscoreActive); break;
                case 4: mSignQ4.setTextColor(colorBoxscoreActive); mTeam1ScoreQ4.setTextColor(colorBoxscoreActive); mTeam2ScoreQ4.setTextColor(colorBoxscoreActive); break;
                case 5: mSignQOT.setTextColor(colorBoxscoreActive); mTeam1ScoreQOT.setTextColor(colorBoxscoreActive); mTeam2ScoreQOT.setTextColor(colorBoxscoreActive); break;
            }
            // The possession id is matched against each team id. If it matches neither, no name is
            // highlighted. Team 1 is tested first, so it wins if both ids are equal.
            if (possessionId == team1Id) {
                mTeam1Name.setTextColor(colorBoxscoreActive);
                mTeam1Name.setTypeface(null, Typeface.BOLD);
            } else if (possessionId == team2Id) {
                mTeam2Name.setTextColor(colorBoxscoreActive);
                mTeam2Name.setTypeface(null, Typeface.BOLD);
            }
        }
        mTimeLeft.setText(timeleft);
        mTeam1Name.setText(team1Name);
        mTeam2Name.setText(team2Name);
        // A null or empty score shows as "-", so a period not yet played shows a dash, not a blank
        // cell.
        mTeam1ScoreQ1.setText(TextUtils.isEmpty(team1ScoreQ1) ? "-" : team1ScoreQ1);
        mTeam1ScoreQ2.setText(TextUtils.isEmpty(team1ScoreQ2) ? "-" : team1ScoreQ2);
        mTeam1ScoreQ3.setText(TextUtils.isEmpty(team1ScoreQ3) ? "-" : team1ScoreQ3);
        mTeam1ScoreQ4.setText(TextUtils.isEmpty(team1ScoreQ4) ? "-" : team1ScoreQ4);
        mTeam1ScoreQOT.setText(TextUtils.isEmpty(team1ScoreQOT) ? "-" : team1ScoreQOT);
        mTeam1ScoreQT.setText(TextUtils.isEmpty(team1ScoreQT) ? "-" : team1ScoreQT);
        mTeam2ScoreQ1.setText(TextUtils.isEmpty(team2ScoreQ1) ? "-" : team2ScoreQ1);
        mTeam2ScoreQ2.setText(TextUtils.isEmpty(team2ScoreQ2) ? "-" : team2ScoreQ2);
        mTeam2ScoreQ3.setText(TextUtils.isEmpty(team2ScoreQ3) ? "-" : team2ScoreQ3);
        mTeam2ScoreQ4.setText(TextUtils.isEmpty(team2ScoreQ4) ? "-" : team2ScoreQ4);
        mTeam2ScoreQOT.setText(TextUtils.isEmpty(team2ScoreQOT) ? "-" : team2ScoreQOT);
        mTeam2ScoreQT.setText(TextUtils.isEmpty(team2ScoreQT) ? "-" : team2ScoreQT);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    private static class ViewHolder {
        public TextView height;
        public TextView weight;
        public TextView schoolYearElig;
        public TextView position;
        public TextView number;
        public TextView lastName;
        public TextView firstName;
    }
}
