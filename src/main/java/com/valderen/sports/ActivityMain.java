/*
 * Hosts the drawer-driven main screen, swapping one content fragment per drawer section and
 * keeping the action-bar title in step with it. The starting section comes from the launch extras
 * on a fresh start, or from the saved position after recreation. Window insets reported by the
 * drawer wrapper are stored and passed on to any registered listener. On a fresh start it also
 * asks for an app config update and may show a one-time notice dialog driven by AppConfig. Content
 * elevation is set natively on Lollipop and later, and faked with a shadow drawable on older
 * releases.
 */
package com.valderen.sports;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.valderen.sports.navigation.Navigation;
import com.valderen.sports.navigation.NavigationNode;
import com.valderen.sports.stats.StatsCollector;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.widget.FragmentElevationListener;
import com.valderen.sports.widget.ScrimInsetsFrameLayout;
import com.jacobsmedia.huskers.R;

import java.util.ArrayList;

public class ActivityMain extends ActivityBase implements
        FragmentNavigationDrawer.NavigationDrawerCallbacks,
        FragmentElevationListener {

    public static final String TAG = LogUtils.makeLogTag(ActivityMain.class);

    private Navigation mNav = Navigation.getDefaultNavigationInstance(this);

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private FragmentNavigationDrawer mNavigationDrawerFragment;

    private ScrimInsetsFrameLayout mInsetLayout;
    private View mContainer;
    private int mLastPos;
    /**
     * Last insets from the drawer wrapper; an empty rect until the first callback arrives.
     */
    Rect mInsets;
    /**
     * Listeners that get every insets change after mInsets has been updated.
     */
    ArrayList<ScrimInsetsFrameLayout.OnInsetsCallback> mInsetCallbacks;
    /**
     * Bundle key under which onSaveInstanceState keeps the last selected drawer position.
     */
    public static final String STATE_LASTPOS = "_last_pos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        mContainer = findViewById(R.id.contentcontainer);
        mInsetLayout = (ScrimInsetsFrameLayout)findViewById(R.id.navigation_drawer_wrapper);
        mInsets = new Rect(0, 0, 0, 0);
        mInsetCallbacks = new ArrayList<>();
        mInsetLayout.setOnInsetsCallback(new ScrimInsetsFrameLayout.OnInsetsCallback() {
            @Override
            public void onInsetsChanged(Rect insets) {
                // Stores the insets before telling the listeners, so a listener that calls
                // getInsets sees the new value.
                mInsets = insets;
                for(ScrimInsetsFrameLayout.OnInsetsCallback callback : mInsetCallbacks) {
                    callback.onInsetsChanged(mInsets);
                }
            }
        });
        mNavigationDrawerFragment = (FragmentNavigationDrawer)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Stays -1 after recreation or when no position extra was sent; that -1 is also what the
        // drawer's setUp receives.
        int position = -1;
        if (savedInstanceState == null && getIntent() != null && getIntent().getExtras() != null) {
            position = getIntent().getExtras().getInt("selected_navigation_drawer_position", -1);
            mLastPos = position;
        }

        if (savedInstanceState != null) {
            mLastPos = savedInstanceState.getInt(STATE_LASTPOS, -1);
            // A missing or -1 saved position falls back to section 0 for the title.
            onSectionAttached(mLastPos == -1 ? 0 : mLastPos);
        }
        else {
            onSectionAttached(position == -1 ? 0 : position);
        }

        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        //set the status bar to the appropriate color
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        if (savedInstanceState == null) {
            // Asked for only on a fresh start, not on each rotation.
            ApplicationMain.updateAppConfig(getApplicationContext());
        }
        // show notice if needed
        final AppConfig cfg = AppConfig.getInstance(getApplication());
        // Stays 0 if the package lookup fails, so then any positive latest-build value makes the
        // notice eligible.
        int build = 0;
        try {
            build = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException nnfe) {
            LogUtils.LOGE(TAG, "Couldn't get the build number!");
        }
        // All four must hold: the notice is on, has text, the device is at or above the notice's
        // minimum OS, and the installed build is older than the latest one. For example, build 40
        // with latest 42 shows it, while build 42 does not.
        if (cfg.showNotice()
                && !TextUtils.isEmpty(cfg.getNoticeText())
                && Build.VERSION.SDK_INT >= cfg.getNoticeMinOS()
                && build < cfg.getLatestBuildAvailable())
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Html.fromHtml(cfg.getNoticeText()));
            if (!TextUtils.isEmpty(cfg.getNoticeTitle())) {
                builder.setTitle(cfg.getNoticeTitle());
            }
            builder.setPositiveButton(R.string.i_understand, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog only records the dismissal through AppConfig; whether the notice
                    // shows again then depends on showNotice.
                    cfg.dismissNotice(ActivityMain.this.getApplication());
                }
            });
            builder.create().show();
        }
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer_wrapper,
                R.id.navigation_drawer,
                drawerLayout, position);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt(STATE_LASTPOS, mLastPos);
    }

    /**
     * Listeners added here get every later insets change; getInsets supplies the current value for
     * one added late.
     */
    public void addInsetsCallback(ScrimInsetsFrameLayout.OnInsetsCallback callback) {
        mInsetCallbacks.add(callback);
    }

    public void removeInsetsCallback(ScrimInsetsFrameLayout.OnInsetsCallback callback) {
        mInsetCallbacks.remove(callback);
    }

    public Rect getInsets() {
        return mInsets;
    }

    /**
     * Records the position for state saving even when nothing is replaced. A fragment already
     * tagged for the position is left as it is, with no transaction and no title change.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        mLastPos = position;
        FragmentManager fm = getSupportFragmentManager();
        final String fragTag = getFragmentTag(position);
        Fragment frag = fm.findFragmentByTag(fragTag);
        if (frag == null) {
            NavigationNode node = mNav.getNode(position);
            // Stays 0 for a position with no node, which matches no case, so nothing is replaced.
            int id = 0;
            if (node != null ) {
                id = node.getId();
            }

            FragmentTransaction trans;
            switch (id) {
                case R.id.nav_schedule:
                    // Each section clears the content elevation, so on older releases the header
                    // shadow foreground is put on.
                    setFragmentElevation(0);
                    trans = fm.beginTransaction();
                    // Enter and pop-exit animations are set and the exit and pop-enter ones are
                    // left empty, so a new section slides in from the right.
                    trans.setCustomAnimations(R.anim.slide_in_right, 0, 0, android.R.anim.slide_out_right);
                    trans.replace(R.id.contentcontainer, FragmentSchedule.newInstance(), fragTag);
                    trans.commit();
                    onSectionAttached(position);
                    StatsCollector.screen(this, "Schedule");
                    break;
                case R.id.nav_roster:
                    setFragmentElevation( 0);
                    trans = fm.beginTransaction();
                    trans.setCustomAnimations(R.anim.slide_in_right, 0, 0, android.R.anim.slide_out_right);
                    trans.replace(R.id.contentcontainer, FragmentRoster.newInstance(), fragTag);
                    trans.commit();
                    onSectionAttached(position);
                    StatsCollector.screen(this, "Roster");
                    break;
                case R.id.nav_rankings_standings:
                    setFragmentElevation(0);
                    trans = fm.beginTransaction();
                    trans.setCustomAnimations(R.anim.slide_in_right, 0, 0, android.R.anim.slide_out_right);
                    trans.replace(R.id.contentcontainer, FragmentRankingsStandings.newInstance(), fragTag);
                    trans.commit();
                    onSectionAttached(position);
                    StatsCollector.screen(this, "Rankings & Standings");
                    break;
                case R.id.nav_news:
                    setFragmentElevation(0);
                    trans = fm.beginTransaction();
                    trans.setCustomAnimations(R.anim.slide_in_right, 0, 0, android.R.anim.slide_out_right);
                    trans.replace(R.id.contentcontainer, FragmentNewsList.newInstance(), fragTag);
                    trans.commit();
                    onSectionAttached(position);
                    StatsCollector.screen(this, "News");
                    break;
                case R.id.nav_photos:
                    setFragmentElevation(0);
                    trans = fm.beginTransaction();
                    trans.setCustomAnimations(R.anim.slide_in_right, 0, 0, android.R.anim.slide_out_right);
                    trans.replace(R.id.contentcontainer, FragmentSlideshows.newInstance(), fragTag);
                    trans.commit();
                    onSectionAttached(position);
                    StatsCollector.screen(this, "Photos");
                    break;
                case R.id.nav_videos:
                    setFragmentElevation(0);
                    trans = fm.beginTransaction();
                    trans.setCustomAnimations(R.anim.slide_in_right, 0, 0, android.R.anim.slide_out_right);
                    trans.replace(R.id.contentcontainer, FragmentVideos.newInstance(), fragTag);
                    trans.commit();
                    onSectionAttached(position);
                    StatsCollector.screen(this, "Videos");
                    break;
            }
        }
    }

    private String getFragmentTag(int position) {
        // One tag per drawer position, for example position 2 gives "FragmentNavigation2", which
        // is how a section already on screen is found again.
        return "FragmentNavigation" + position;
    }


    public void onSectionAttached(int position) {
        // Negative positions leave the title unchanged; others take the node's title, with an
        // empty string when it is null.
        if (position >= 0) {
            ActionBar actionBar = getSupportActionBar();
            CharSequence title = mNav.getNode(position).getTitle(this);
            if (actionBar != null) {
                actionBar.setTitle(title == null ? "" : title);
            }
        }
    }

    @Override
    public void setFragmentElevation(float fragmentElevation) {
        setElevation(fragmentElevation);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setElevation(float elevation) {
        // On Lollipop and later the container gets real elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mContainer != null) {
                mContainer.setElevation(elevation);
            }
        }
        else {
            // Before Lollipop a FrameLayout's foreground stands in for a shadow: 0 or less shows
            // the header_shadow drawable, anything above 0 removes it.
            if (mContainer != null && mContainer instanceof FrameLayout) {
                if (elevation > 0) {
                    ((FrameLayout)mContainer).setForeground(null);
                }
                else {
                    ((FrameLayout)mContainer).setForeground(getResources()
                            .getDrawable(R.drawable.header_shadow));
                }

            }
        }
    }
}
