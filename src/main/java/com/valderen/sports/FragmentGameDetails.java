/*
 * Shows one game as a boxscore header above a two-page swipeable pager of stats and play-by-play.
 * All of it is built from the game id and team details carried in the fragment's arguments. The
 * factory packs those values into a Bundle, and onCreate reads the id and status back.
 * onCreateView then builds the pager's child pages from them and adds the boxscore child fragment.
 * The root view's elevation is captured while the view is inflated and reported to the host
 * activity later in onActivityCreated, so that lifecycle order is relied on.
 */
package com.valderen.sports;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valderen.sports.util.LogUtils;
import com.valderen.sports.widget.FragmentElevationListener;
import com.valderen.sports.widget.SlidingTabLayout;
import com.jacobsmedia.huskers.R;

public class FragmentGameDetails extends FragmentGame {

    public static final String TAG = LogUtils.makeLogTag(FragmentGameDetails.class);

    /**
     * Game id passed to every child page; it is "-1" when the fragment has no arguments, and null
     * when arguments exist but carry no "_game_id".
     */
    private String mGameId;
    /**
     * Read from "_status" in the arguments and forwarded only to the play-by-play page, whose list
     * order depends on it.
     */
    private String mStatus;
    /**
     * Elevation captured from the inflated root view and later reported to the activity; it stays
     * 0 until onCreateView runs.
     */
    private float mElevation = 0f;

    private SlidingTabLayout mIndicator;
    private ViewPager mPager;
    private FragmentPagerAdapter mAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FragmentGameDetails.
     */
    public static FragmentGameDetails newInstance(String gameId) {
        // Delegates with null team names and cities and a game time of 0, so the boxscore receives
        // only the id alongside these empty values.
        return newInstance(gameId, null, null, null, null, 0L);
    }
    public static FragmentGameDetails newInstance(String gameId, String team1Name, String team1City,
                                                  String team2Name, String team2City, long gametime) {
        FragmentGameDetails fragment = new FragmentGameDetails();
        Bundle args = new Bundle();
        // A null or empty id is left out of the Bundle, so onCreate then reads the id as null
        // rather than as an empty string.
        if (!TextUtils.isEmpty(gameId)) {
            args.putString("_game_id", gameId);
        }
        args.putString("_team1_name", team1Name);
        args.putString("_team1_city", team1City);
        args.putString("_team2_name", team2Name);
        args.putString("_team2_city", team2City);

        // Stored even when 0; onCreateView reads it back with 0 as its default, so a missing time
        // and a zero time look the same.
        args.putLong("_gametime", gametime);

        fragment.setArguments(args);
        return fragment;
    }

    public FragmentGameDetails() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mGameId = args.getString("_game_id");
            mStatus = args.getString("_status");
        } else {
            // Without arguments the id falls back to "-1" and the status stays null.
            mGameId = "-1";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_game_details, container, false);

        // Runs before onActivityCreated, so mElevation already holds the root view's value when
        // the activity is told about it.
        getElevation(v);

        mPager = (ViewPager) v.findViewById(R.id.gamedetailspager);
        mIndicator = (SlidingTabLayout) v.findViewById(R.id.indicator);
        // This colour is replaced below whenever the pager exists, so it only remains when the
        // layout has an indicator but no pager.
        if (mIndicator != null)
            mIndicator.setSelectedIndicatorColors(getResources().getColor(R.color.colorTextOnPrimary));

        // Pages are created through the child fragment manager, so they belong to this fragment
        // rather than to the activity.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Fixed at two pages, so the pager only asks getItem for positions 0 and 1.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                FragmentGame fg = null;
                switch (position) {
                    case 0:
                        fg = FragmentGameStats.newInstance(mGameId);
                        break;
                    case 1:
                        // Only this page receives the status, which decides whether plays are
                        // listed oldest or newest first.
                        fg = FragmentGamePBP.newInstance(mGameId, mStatus);
                        break;
                }
                return fg;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = null;
                switch (position) {
                    case 0:
                        title = "Stats";
                        break;
                    case 1:
                        title = "Play by Play";
                        break;
                }
                return title;
            }
        };
        if (mPager != null) {
            mIndicator.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
            mIndicator.setSelectedIndicatorColors(getResources().getColor(R.color.white));
            mIndicator.setDistributeEvenly(true);
            mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin_width));
            mPager.setPageMarginDrawable(R.drawable.pager_divider);
            // The adapter is set before the indicator is bound, so the indicator is attached to a
            // pager that already has its pages.
            mPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mPager);
        }

        // The tag is the container resource id as text. Looking it up first means that when the
        // child fragment manager has already restored a boxscore, a second one is not added.
        String tag = String.valueOf(R.id.fragment_game_boxscore);
        FragmentManager fm = getChildFragmentManager();
        FragmentGameBoxscore fragment = (FragmentGameBoxscore) fm.findFragmentByTag(tag);
        if (fragment == null) {
            FragmentGameBoxscore scoreboardFragment = null;
            // Arguments exist whenever a factory method was used, so the team names, cities and
            // game time are passed on; otherwise only the id is.
            Bundle args = getArguments();
            if (args != null) {
                scoreboardFragment = FragmentGameBoxscore.newInstance(mGameId,
                        args.getString("_team1_name"),
                        args.getString("_team1_city"),
                        args.getString("_team2_name"),
                        args.getString("_team2_city"),
                        args.getLong("_gametime", 0L));
            } else {
                scoreboardFragment = FragmentGameBoxscore.newInstance(mGameId);
            }
            FragmentTransaction ft = fm.beginTransaction();
            // replace clears whatever the container held before adding the boxscore under the tag
            // checked above.
            ft.replace(R.id.scoreboardcontainer, scoreboardFragment, tag).commit();
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setElevation(getActivity());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void getElevation(View v) {
        // On Lollipop and later the root view's own elevation is used; older platforms have no
        // view elevation, so a fixed 1f is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (v != null) mElevation = v.getElevation();
        } else {
            mElevation = 1f;
        }
    }

    private void setElevation(Activity activity) {
        // Any other host activity is ignored, so the fragment also works without the listener.
        if (activity instanceof FragmentElevationListener) {
            ((FragmentElevationListener) activity).setFragmentElevation(mElevation);
        }
    }

    /**
     * Does nothing; reloading data is left to the pages, such as the play-by-play page's own
     * refresh.
     */
    @Override
    public void refresh() {
    }
}
