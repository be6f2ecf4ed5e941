/*
 * Tests the main screen and the app config. The only served data is the app config file in a
 * temporary folder. Tests rewrite that file with serve(), pull it with fetchConfig(), and relaunch
 * so the next start reads the new settings. Shared AppHost state (sActivities, sExternal,
 * findText, tap) lets each test drive the screens and inspect what was shown or started. Analytics
 * hits are read back from the log tag GATracker.
 */
package com.valderen.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.jacobsmedia.huskers.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Launch, update notice, sections, social banners, About, settings, analytics. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private File mData;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mData = mTmp.newFolder("data");
        // The config file is written before the server starts, so the server has a file to serve
        // from the first fetch.
        serve(config().toString());
        AppHost.startFeedServer(mData);
    }

    @After
    public void tearDown() {
        AppHost.stopFeedServer();
    }

    private static JSONObject config() throws Exception {
        // A new object on each call, so a test can change its copy safely. The notice meets all
        // four conditions: show is true, the text is non-empty, min_os is 16, and latest_build 2
        // is newer than build 1.
        return new JSONObject().put("id_team", "100").put("copyright", "(c) Test Team, http://example.com")
                .put("eula", "Be <b>kind</b>.").put("photos_disabled", false)
                .put("notice", new JSONObject().put("show", true).put("title", "Update available")
                        .put("text", "A <b>new</b> version").put("min_os", 16).put("latest_build", 2));
    }

    /** The app config the feed server hands to this build (versionCode 1). */
    private void serve(String body) throws Exception {
        // The last path segment is the build's versionCode, 1.
        File file = new File(mData, "appconfig/app/brt/android/1");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    private void fetchConfig() {
        ApplicationMain.updateAppConfig(mApp);
        AppHost.runUntilQuiet();
    }

    /** Leaves every started activity, then launches the app anew. */
    private ActivityMain relaunch() {
        // Every controller ever started is taken through pause, stop and destroy, so none stays on
        // top when the new launch starts.
        for (ActivityController<?> controller : AppHost.sActivities) controller.pause().stop().destroy();
        return AppHost.launch();
    }

    private static ListView drawerList(ActivityMain main) {
        return ((FragmentNavigationDrawer) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).mDrawerListView;
    }

    private static long[] drawerIds(ActivityMain main) {
        ListView list = drawerList(main);
        long[] ids = new long[list.getAdapter().getCount()];
        // Item ids are the navigation resource ids, which lets tests compare them with R.id.nav_*
        // values.
        for (int i = 0; i < ids.length; i++) ids[i] = list.getAdapter().getItemId(i);
        return ids;
    }

    private static String analytics() {
        StringBuilder hits = new StringBuilder();
        // One line per logged hit, so contains() can match "screen=..." or "action=...".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GATracker")) hits.append(item.msg).append('\n');
        return hits.toString();
    }

    private static void tapLink(String text) {
        TextView link = (TextView) AppHost.findText(text);
        ((Spanned) link.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        AppHost.runUntilQuiet();
    }

    @Test
    public void launchShowsDrawerAndNews() {
        ActivityMain main = AppHost.launch();
        assertEquals("(c) Test Team, http://example.com", AppConfig.getInstance(mApp).getCopyright());
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // Ten entries with a spacer at index 6; the social banners sit at 7 and 8, which the
        // banner test relies on.
        long[] expected = { R.id.nav_news, R.id.nav_schedule, R.id.nav_photos, R.id.nav_videos, R.id.nav_roster,
                R.id.nav_rankings_standings, R.id.nav_spacer, R.id.nav_twitter, R.id.nav_facebook, R.id.nav_about };
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(drawerIds(main)));
        assertNotNull(AppHost.findText("Rankings & Standings"));
        assertEquals("News", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentcontainer) instanceof FragmentNewsList);
        assertTrue(analytics().contains("screen=News"));
    }

    @Test
    public void configDisablingPhotosHidesItsEntry() throws Exception {
        serve(config().put("photos_disabled", true).toString());
        fetchConfig();
        ActivityMain main = AppHost.launch();
        long[] ids = drawerIds(main);
        // Hiding photos leaves nine entries and moves videos up from index 3 to 2; the photos
        // entry is no longer found, so its position is -1.
        assertEquals(9, ids.length);
        assertEquals(R.id.nav_videos, ids[2]);
        assertEquals(-1, com.valderen.sports.navigation.Navigation.getDefaultNavigationInstance(main)
                .getPositionById(R.id.nav_photos));
    }

    @Test
    public void noticeShowsOnlyWhenAllFourHoldAndDismissesForGood() throws Exception {
        // Each config fails one condition: not enabled, no text, OS too old, no newer build.
        String[][] failing = { { "show", "false" }, { "text", "" }, { "min_os", "99" }, { "latest_build", "1" } };
        for (String[] fail : failing) {
            JSONObject cfg = config();
            cfg.getJSONObject("notice").put(fail[0], fail[1]);
            serve(cfg.toString());
            fetchConfig();
            relaunch();
            // The failing field's name is the assert message, so a failure shows which condition
            // let the notice through.
            assertNull(fail[0], AppHost.findText("Update available"));
        }
        serve(config().toString());
        fetchConfig();
        relaunch();
        assertNotNull(AppHost.findText("A new version"));
        // Dismissing hides the notice at once.
        AppHost.tap("I understand");
        assertNull(AppHost.findText("A new version"));
        fetchConfig();
        relaunch();
        // After a fresh fetch of the same config and a relaunch, the notice stays dismissed.
        assertNull(AppHost.findText("Update available"));
    }

    @Test
    public void aboutShowsVersionAndOpensCopyrightAndEula() {
        AppHost.launch();
        AppHost.tap("About");
        assertNotNull(AppHost.findText("Valderen Sports 1.0 (1)"));
        tapLink("Copyright");
        assertNotNull(AppHost.findText("(c) Test Team, http://example.com"));
        tapLink("End User License Agreement");
        assertNotNull(AppHost.findText("Be kind."));
    }

    @Test
    public void sectionsAndBannersAfterUpToSchedule() {
        // Up from a game opens the main screen on Schedule (position 1).
        Intent up = new Intent(mApp, ActivityMain.class).putExtra("selected_navigation_drawer_position", 1);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, up).setup();
        // Recorded in AppHost.sActivities like the other started activities.
        AppHost.sActivities.add(controller);
        AppHost.runUntilQuiet();
        ActivityMain main = controller.get();
        ListView list = drawerList(main);
        assertEquals("Schedule", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentcontainer) instanceof FragmentSchedule);

        // The Twitter banner opens the app link and keeps Schedule checked.
        int twitter = 7;
        // performItemClick gets the banner's navigation id, the same value getItemId returns for
        // that row.
        list.performItemClick(list.getAdapter().getView(twitter, null, list), twitter, R.id.nav_twitter);
        AppHost.runUntilQuiet();
        assertEquals(Uri.parse("twitter://user?screen_name=ExampleTeamNews"),
                AppHost.sExternal.get(AppHost.sExternal.size() - 1).getData());
        // The banner is not a section, so the checked row stays at Schedule, position 1.
        assertEquals(1, list.getCheckedItemPosition());
        assertTrue(analytics(), analytics().contains("screen=Nav") && analytics().contains("action=Twitter Banner Clicked"));

        // Without the Facebook app, the banner opens the web page.
        shadowOf(mApp).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        Uri web = Uri.parse("https://m.facebook.com/exampleteamnews");
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        int facebook = 8;
        list.performItemClick(list.getAdapter().getView(facebook, null, list), facebook, R.id.nav_facebook);
        AppHost.runUntilQuiet();
        assertEquals(web, AppHost.sExternal.get(AppHost.sExternal.size() - 1).getData());

        // The drawer, open on this first start, stays open for the choice.
        AppHost.tap("Roster");
        // Tapping a section text in the still-open drawer switches the content to that section.
        assertEquals("Roster", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentcontainer) instanceof FragmentRoster);
        assertTrue(analytics().contains("screen=Roster"));
    }

    @Test
    public void settingsShowVersionRow() {
        // Added to AppHost.sActivities, like the launches, so it is tracked with the other
        // activities.
        AppHost.sActivities.add(Robolectric.buildActivity(ActivitySettings.class, new Intent(Intent.ACTION_APPLICATION_PREFERENCES)).setup());
        AppHost.runUntilQuiet();
        assertNotNull(AppHost.findText("Version 1.0 (1)"));
    }

    @Test
    public void appConfigFeedRules() throws Exception {
        fetchConfig();
        AppConfig config = AppConfig.getInstance(mApp);
        assertTrue(config.showNotice());
        // Bad JSON is refused and the stored config stays.
        serve("{\"copyright\": oops");
        fetchConfig();
        assertEquals("(c) Test Team, http://example.com", config.getCopyright());
        // A setting that the feed leaves out falls back to its default.
        serve(new JSONObject().put("id_team", "7").toString());
        fetchConfig();
        assertEquals("7", config.getIdTeam());
        assertEquals("", config.getCopyright());
        assertFalse(config.showNotice());
    }
}
