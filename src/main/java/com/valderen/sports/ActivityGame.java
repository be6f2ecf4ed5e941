/*
 * Shows one game's details inside a FragmentGameDetails and refreshes it on a one-minute timer
 * while the screen is in the foreground. The launch extras built by start go unchanged to the
 * fragment as its arguments. A self-reposting Runnable calls refresh on each tick; onResume starts
 * the loop and onPause stops it. The action-bar refresh button and its animated twin swap places
 * according to the progress state, and Up returns to the main screen on its schedule section.
 */
package com.valderen.sports;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;

import com.valderen.sports.navigation.Navigation;
import com.valderen.sports.stats.StatsCollector;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.jacobsmedia.huskers.R;

public class ActivityGame extends ActivityBase {
    public static final String TAG = LogUtils.makeLogTag(ActivityGame.class);

    /**
     * Created in onCreate and used only to post and cancel mUpdateRunnable on the main thread.
     */
    Handler mUpdateHandler;

    private String mGameId;
    private MenuItem mMenuRefreshItem;
    private MenuItem mMenuRefreshAnim;

    /**
     * Delay in milliseconds between automatic refreshes: 60000 ms, so a screen left open for five
     * minutes refreshes about five times.
     */
    private static final int UPDATE_INTERVAL = 60000;// 1 minute
    /**
     * Refreshes, then posts itself again after UPDATE_INTERVAL, so one run keeps the loop going
     * until its pending post is removed.
     */
    private Runnable mUpdateRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Stays null when the activity is started without extras, and then no screen view or event
        // is recorded.
        mGameId = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            mGameId = getIntent().getExtras().getString("_game_id");
            StatsCollector.screen(this, "Game Details");
            StatsCollector.event(this, "Game Details", "View Game Details", mGameId);
        }

        // The tag is the fragment id turned into a string, so after a rotation the fragment
        // manager finds the same fragment and no second one is added.
        String fragTag = String.valueOf(R.id.fragment_game_details);
        FragmentManager fm = getSupportFragmentManager();
        FragmentGameDetails frag = (FragmentGameDetails)fm.findFragmentByTag(fragTag);

        if (frag == null) {
            frag = new FragmentGameDetails();
            // Passes on every extra that start packed (_game_id, _feed_id, team names and cities,
            // _gametime, _status) as the fragment's arguments.
            frag.setArguments(getIntent().getExtras());
            fm.beginTransaction().replace(R.id.fragment_container, frag, fragTag).commit();
        }

        mUpdateHandler = new Handler();
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                refresh();
                mUpdateHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops the pending repost so no refresh happens while the activity is paused; onResume
        // starts the loop again.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        // start out updating right away
        mUpdateRunnable.run();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game_details, menu);
        mMenuRefreshItem = menu.findItem(R.id.menu_refresh);
        mMenuRefreshAnim = menu.findItem(R.id.menu_refresh_anim);
        Utils.tintMenuItem(mMenuRefreshItem, getResources().getColor(R.color.colorTextOnPrimary));
        // The animated item shows the action_refresh layout in place of an icon;
        // setProgressVisibility toggles between it and the plain refresh item.
        mMenuRefreshAnim.setActionView(R.layout.action_refresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Copies this screen's extras and adds the drawer position of the schedule entry,
                // which ActivityMain reads under the same key to pick its section.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                Bundle b = getIntent().getExtras();
                if (b == null) {
                    b = new Bundle();
                }
                b.putInt("selected_navigation_drawer_position",
                        Navigation.getDefaultNavigationInstance(this).getPositionById(R.id.nav_schedule));
                upIntent.putExtras(b);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // When Up must start a new task, a synthetic back stack is built from the
                    // parent chain instead of returning to an existing main screen.
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                }
                else {
                    // CLEAR_TOP brings back the existing main activity and removes everything
                    // above it; finish then closes this screen.
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(upIntent);
                    finish();
                }
                return true;
            case R.id.menu_refresh:
                refresh();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setProgressVisibility(final boolean visible) {
        super.setProgressVisibility(visible);

        // Null until onCreateOptionsMenu has run, so calls made before the menu exists only update
        // the base progress state.
        if (mMenuRefreshAnim != null) {
            // Acts only on a real change, so repeated calls with the same value leave the items
            // alone. Showing progress hides the plain refresh item and shows the animated one;
            // hiding does the reverse.
            if (mMenuRefreshAnim.isVisible() != visible) {
                if (visible) {
                    mMenuRefreshItem.setVisible(false);
                    mMenuRefreshAnim.setVisible(true);
                }
                else {
                    mMenuRefreshAnim.setVisible(false);
                    mMenuRefreshItem.setVisible(true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    /**
     * Short form for callers without team data: names and cities go as null and the game time as
     * 0.
     */
    public static void start(Context context, String gameId, String feedId, String status) {
        start(context, gameId, feedId, null, null, null, null, 0, status);
    }

    public static void start(final Context context, String gameId, String feedId,
            String team1Name, String team1City, String team2Name, String team2City, long gameTime, String status) {
        final Intent gameIntent = new Intent(context, ActivityGame.class);
        gameIntent.putExtra("_game_id", gameId);
        gameIntent.putExtra("_feed_id", feedId);
        gameIntent.putExtra("_team1_name", team1Name);
        gameIntent.putExtra("_team1_city", team1City);
        gameIntent.putExtra("_team2_name", team2Name);
        gameIntent.putExtra("_team2_city", team2City);
        gameIntent.putExtra("_gametime", gameTime);
        gameIntent.putExtra("_status", status);
        // Slides the game screen in from the right while the caller fades out; onBackPressed plays
        // the matching exit.
        Bundle options = ActivityOptions.makeCustomAnimation(context,
                R.anim.slide_in_right, android.R.anim.fade_out).toBundle();
        context.startActivity(gameIntent, options);
    }
}
