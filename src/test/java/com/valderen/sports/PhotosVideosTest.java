/*
 * Robolectric tests for photo galleries and videos that open a drawer section of ActivityMain,
 * read its RecyclerView rows back as "title|date|count" strings, and follow taps into
 * ActivitySlideshow, ActivitySlideshowPager or an external player intent recorded by AppHost.
 * Gesture helpers build MotionEvents and dispatch them to the root view to swipe the ViewPager and
 * to pinch-zoom a photo. Feeds come from the stub data directory or from a copy patched in the
 * temporary folder, and the @After hook stops the feed server. Expected dates are formatted from
 * the raw feed strings through the app's view format, so the checks hold in any time zone.
 */
package com.valderen.sports;

import static com.valderen.sports.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.jacobsmedia.huskers.R;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.util.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Photo galleries, slideshow, photo pager, videos, playing a video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PhotosVideosTest {
    /**
     * Gallery and video titles from the sample photo and video feeds.
     */
    private static final String G1 = "Stags vs. Badgers", G2 = "Stags at Mariners",
            V1 = "Highlights: Stags vs. Badgers", V2 = "Coach Whitcomb press conference";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopServer() {
        AppHost.stopFeedServer();
    }

    @Test
    public void galleryToSlideshowToPager() throws Exception {
        String server = AppHost.startFeedServer(new File("stubs/data"));
        RecyclerView list = section("Photos", R.id.slideshowlist);
        // Each gallery row joins title, date and photo count: three photos in the first gallery,
        // two in the second.
        assertEquals(Arrays.asList(G1 + "|" + photoDate("2026-09-19T21:00:00-0500") + "|3",
                G2 + "|" + photoDate("2026-09-12T22:00:00-0500") + "|2"), rows(list, R.id.numphotos));

        AppHost.tap(G1);
        AppCompatActivity slideshow = (AppCompatActivity) AppHost.top();
        assertTrue(slideshow instanceof ActivitySlideshow);
        assertEquals(G1, slideshow.getSupportActionBar().getSubtitle().toString());
        GridView grid = (GridView) slideshow.findViewById(R.id.photolist);
        // The grid shows one cell per photo, matching the count in the list row.
        assertEquals(3, grid.getCount());

        // Tapping the second cell opens the pager at index 1, not at the first photo.
        AppHost.tap(grid.getChildAt(1));
        ActivitySlideshowPager pager = (ActivitySlideshowPager) AppHost.top();
        ViewPager gallery = (ViewPager) pager.findViewById(R.id.gallery);
        assertEquals(G1, pager.getSupportActionBar().getTitle().toString());
        assertEquals(1, gallery.getCurrentItem());
        assertEquals("Tyler Brandt runs in from 18 yards out.\n\nPhoto by Casey Lund", caption(gallery));
        // The purchase item is enabled for this photo and disabled for the next one, so it follows
        // the current page.
        assertTrue(purchase(pager));

        swipe(gallery, true);
        assertEquals(2, gallery.getCurrentItem());
        assertEquals("Coach Dana Whitcomb on the sideline.\n\nPhoto by Casey Lund", caption(gallery));
        assertFalse(purchase(pager));

        // A tap on the photo hides the bars, the next one shows them again.
        View photo = page(gallery).getView().findViewById(R.id.photo);
        // The first tap hides the action bar and the navigation bar through the system UI flags; a
        // second tap shows the action bar again.
        AppHost.tap(photo);
        assertFalse(pager.getSupportActionBar().isShowing());
        assertTrue((pager.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        AppHost.tap(photo);
        assertTrue(pager.getSupportActionBar().isShowing());

        // Zoomed in, the photo takes the drag for itself: the page stays.
        pinch(photo);
        swipe(gallery, false);
        assertEquals(2, gallery.getCurrentItem());

        // Back on the photo whose purchase item is enabled, the action must open the shop page for
        // that photo on the feed server.
        gallery.setCurrentItem(1);
        AppHost.runUntilQuiet();
        pager.getToolbar().getMenu().performIdentifierAction(R.id.menu_purchase_photo, 0);
        AppHost.runUntilQuiet();
        assertEquals(server + "shop/photo/7012", AppHost.sExternal.get(AppHost.sExternal.size() - 1).getDataString());

        // Up from the pager returns to the gallery grid, not to the list.
        shadowOf(pager).clickMenuItem(android.R.id.home);
        AppHost.runUntilQuiet();
        assertTrue(AppHost.top() instanceof ActivitySlideshow);
    }

    @Test
    public void articleHeaderOpensPagerOnItsImage() throws Exception {
        AppHost.startFeedServer(new File("stubs/data"));
        // A null title keeps the first drawer section, the news list.
        section(null, R.id.newslist);
        AppHost.tap("Stags lead Badgers late in the fourth");
        AppHost.tap(AppHost.top().findViewById(R.id.thumb_wrapper));
        ActivitySlideshowPager pager = (ActivitySlideshowPager) AppHost.top();
        ViewPager gallery = (ViewPager) pager.findViewById(R.id.gallery);
        assertEquals("Stags lead Badgers late in the fourth", pager.getSupportActionBar().getTitle().toString());
        // The header image opens a pager with just that one image, with its caption hidden and
        // purchase disabled.
        assertEquals(1, gallery.getAdapter().getCount());
        assertEquals(View.GONE, page(gallery).getView().findViewById(R.id.caption).getVisibility());
        assertFalse(purchase(pager));
    }

    @Test
    public void videosPlayByConnection() throws Exception {
        // Prepends two videos to the feed: one without any media group, and one with only a
        // low-quality file of 605.9 seconds.
        String server = AppHost.startFeedServer(AppHost.sampleData(tmp.getRoot(), "videofeed/feed/id/40", "\"items\": [", "\"items\": ["
                + "{\"guid\": \"v903\", \"title\": \"Band at halftime\", \"media_title\": \"Band\", \"media_description\": \"Band\", \"pubdate\": \"Sat, 05 Sep 2026 20:00:00 GMT\"},"
                + "{\"guid\": \"v904\", \"title\": \"Season preview\", \"media_title\": \"Preview\", \"media_description\": \"Preview\", \"pubdate\": \"Sat, 29 Aug 2026 20:00:00 GMT\","
                + " \"media_group\": {\"mp4low\": {\"url\": \"{{server}}video/v904-low.mp4\", \"duration\": \"605.9\"}}},"));
        RecyclerView list = section("Videos", R.id.videoslist);
        String v1 = V1 + "|" + videoDate("Sat, 19 Sep 2026 20:20:00 GMT") + "|1:35";
        // 605.9 seconds shows as 10:05 (605 s is 10 min 5 s, the fraction dropped); videos without
        // a duration show 0:00, and the banner takes index 3.
        List<String> expected = Arrays.asList(v1, V2 + "|" + videoDate("Mon, 14 Sep 2026 17:00:00 GMT") + "|0:00",
                "Band at halftime|" + videoDate("Sat, 05 Sep 2026 20:00:00 GMT") + "|0:00", "ad",
                "Season preview|" + videoDate("Sat, 29 Aug 2026 20:00:00 GMT") + "|10:05");
        // Polls until the ad row has arrived and every row is bound, because unbound rows read as
        // "?".
        waitFor(() -> rows(list, R.id.runtime).equals(expected));
        // Back in the app the list is built again with the loaded ad: inserted, no video lost.
        AppHost.sActivities.get(0).pause().stop().restart().resume();
        AppHost.runUntilQuiet();
        assertEquals(expected, rows(list, R.id.runtime));
        assertSpinnerFollows(list, R.id.update_videos);

        // On Wi-Fi the high-quality file plays and the intent carries the mp4 type; on mobile EDGE
        // the low-quality file plays.
        network(ConnectivityManager.TYPE_WIFI, 0);
        Intent high = play(V1);
        assertEquals(server + "video/v901-high.mp4", high.getDataString());
        assertEquals("video/mp4", high.getType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(server + "video/v901-low.mp4", play(V1).getDataString());
        assertEquals(server + "video/v902", play(V2).getDataString());
        int started = AppHost.sExternal.size();
        // A video without any playable file starts no intent, so the count stays the same and a
        // toast appears.
        AppHost.tap("Band at halftime");
        assertEquals(started, AppHost.sExternal.size());
        assertEquals("No videos found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleriesKeepEveryGalleryBesideTheAd() throws Exception {
        StringBuilder more = new StringBuilder("\"slideshows\": [");
        // Adds Gallery 3 and Gallery 4, one photo each, with day digit 7 - i, so Gallery 3 is a
        // day newer and lists before Gallery 4.
        for (int i = 3; i <= 4; i++) {
            more.append("{\"id\": \"70").append(i).append("\", \"name\": \"Gallery ").append(i)
                    .append("\", \"pub_date\": \"2026-09-0").append(7 - i)
                    .append("T12:00:00-0500\", \"size\": \"1\", \"photos\": [{\"id\": \"70").append(i).append("1\"}]},");
        }
        // Inserts the two galleries at the start of the sample slideshow array.
        AppHost.startFeedServer(AppHost.sampleData(tmp.getRoot(), "photofeed/slideshow/gid/50/photo", "\"slideshows\": [", more.toString()));
        RecyclerView list = section("Photos", R.id.slideshowlist);
        // The banner sits at index 3, between the third and fourth galleries, and no gallery is
        // dropped for it.
        List<String> expected = Arrays.asList(G1, G2, "Gallery 3", "ad", "Gallery 4");
        waitFor(() -> titles(list).equals(expected));
        AppHost.sActivities.get(0).pause().stop().restart().resume();
        AppHost.runUntilQuiet();
        assertEquals(expected, titles(list));
        assertSpinnerFollows(list, R.id.update_recentslideshows);
    }

    /** The launched app showing a drawer section (null: the first one), its drawer closed. */
    private static RecyclerView section(String title, int listId) {
        // Launches the app and, for a non-null title, taps that drawer entry to switch section.
        ActivityMain main = AppHost.launch();
        if (title != null) AppHost.tap(title);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        AppHost.runUntilQuiet();
        return (RecyclerView) main.findViewById(listId);
    }

    /** The list's spinner turns with the section's update and stops with it. */
    private static void assertSpinnerFollows(RecyclerView list, int updateId) {
        // The list sits directly inside the SwipeRefreshLayout that shows the spinner.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // The first broadcast lists the section's update id and must start the spinner; the empty
        // one must stop it.
        for (int[] busy : new int[][]{{updateId}, {}}) {
            // sendBroadcast is asynchronous here, so runUntilQuiet runs before the spinner is
            // checked.
            LocalBroadcastManager.getInstance(list.getContext()).sendBroadcast(
                    new Intent(DataUpdateService.INTENT_PROGRESS).putExtra(DataUpdateService.ARG_UPDATED, busy));
            AppHost.runUntilQuiet();
            assertEquals(busy.length > 0, refresh.isRefreshing());
        }
    }

    /** Rows as "title|date|count", "ad" for a banner. */
    private static List<String> rows(RecyclerView list, int countId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row without a bound holder reads as "?" instead of throwing, so waitFor can check
            // the rows before layout has finished.
            View row = holder == null ? null : holder.itemView;
            rows.add(row == null ? "?" : row instanceof ImageView ? "ad" : texts(row, R.id.local_title) + "|"
                    + texts(row, R.id.pub_date) + "|" + texts(row, countId));
        }
        return rows;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // String.split takes a regular expression, so the pipe is escaped; the first field is the
        // title.
        for (String row : rows(list, R.id.numphotos)) titles.add(row.split("\\|")[0]);
        return titles;
    }

    private static Fragment page(ViewPager gallery) {
        // For a position it already holds, FragmentStatePagerAdapter.instantiateItem returns the
        // existing fragment, so this returns the page on screen.
        return (Fragment) ((FragmentStatePagerAdapter) gallery.getAdapter()).instantiateItem(gallery, gallery.getCurrentItem());
    }

    private static String caption(ViewPager gallery) {
        return texts(page(gallery).getView(), R.id.caption);
    }

    private static boolean purchase(ActivitySlideshowPager pager) {
        return pager.getToolbar().getMenu().findItem(R.id.menu_purchase_photo).isEnabled();
    }

    /** A finger drawn across most of the pager, to the next page or back. */
    private static void swipe(View view, boolean next) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Runs from 90% to 10% of the width for the next page, and the other way for the previous
        // one; for a 360-pixel pager that is x+324 to x+36.
        float from = at[0] + view.getWidth() * (next ? 0.9f : 0.1f), to = at[0] + view.getWidth() * (next ? 0.1f : 0.9f);
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves, 10 ms apart, then the up event at 110 ms, give the pager a drag to follow
        // rather than a single jump.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        AppHost.runUntilQuiet();
    }

    /** Two fingers spread apart over the view. */
    private static void pinch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] fingers = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            fingers[i] = new MotionEvent.PointerCoords();
            fingers[i].y = y;
        }
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        // The second pointer goes down and up with pointer index 1 shifted into the action;
        // single-pointer down and up open and close the gesture.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_UP};
        for (int step = 0; step < actions.length; step++) {
            // Half the finger spacing grows by 35 from step 2 and stops at step 4: 100, 100, 135,
            // 170, 205, 205, 205 pixels on each side of the centre.
            float half = 100 + 35 * Math.min(Math.max(step - 1, 0), 3);
            fingers[0].x = x - half;
            fingers[1].x = x + half;
            // The first and last events carry one pointer; the rest carry both.
            int count = step == 0 || step == actions.length - 1 ? 1 : 2;
            // The arguments after the pointer data are meta state, button state, x and y precision
            // of 1, device id, edge flags, source and flags.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, actions[step], count, ids, fingers, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        AppHost.runUntilQuiet();
    }

    private static Intent play(String title) {
        AppHost.tap(title);
        // The player intent is the newest one recorded, so any earlier intent does not affect the
        // result.
        return AppHost.sExternal.get(AppHost.sExternal.size() - 1);
    }

    private static void network(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of this type and subtype, which decides
        // the video quality chosen.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
    }

    private static String photoDate(String feed) throws Exception {
        // The photo feed's offset date format, parsed and then shown through the app's view
        // format.
        return Utils.DATEFORMAT_VIEW.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(feed));
    }

    private static String videoDate(String feed) throws Exception {
        // The RFC-style date of the video feed, parsed with US names for days and months.
        return Utils.DATEFORMAT_VIEW.format(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(feed));
    }

    /** Ads come over OkHttp's own threads: give them a few rounds. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, then returns without failing, leaving the caller's
        // assertions to report it.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.runUntilQuiet();
        }
    }
}
