/*
 * Robolectric tests that drive the news screens through AppHost against a local feed server,
 * tapping rows by title and checking the activities, views and outgoing intents that AppHost
 * records. Each test starts the server from the stub data directory or from a patched copy in the
 * temporary folder, and the @After hook stops it, so every test begins with a fresh server. The
 * tests cover list order with an inline ad, article details, share and web links, interstitial
 * frequency, metered reading with a refused sign-in, and FragmentArticle inside a plain activity.
 * Helpers turn list rows into strings and poll for ads that arrive on background threads.
 */
package com.valderen.sports;

import static com.valderen.sports.AppHost.texts;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jacobsmedia.huskers.R;
import com.squareup.okhttp.Request;
import com.valderen.sports.ads.Ad;
import com.valderen.sports.ads.AdLoader;
import com.valderen.sports.content.contracts.CompoundNugget;
import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.service.TNService;
import com.valderen.sports.util.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** News, article, metered reading and ads on the stand-in's sample feeds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NewsTest {
    /**
     * Article titles from the sample news feed, used both to tap rows and to check row order.
     */
    private static final String A1 = "Stags lead Badgers late in the fourth", A2 = "Inside the depth chart: who starts at linebacker",
            A3 = "Stags edge Mariners on the road", A4 = "Season opener: Stags roll past Hawks";

    /**
     * JUnit gives each test an empty directory here, for copies of the sample data with text
     * replaced, and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopServer() {
        // Runs after failing tests too, so the next startFeedServer never meets a server left
        // running.
        AppHost.stopFeedServer();
    }

    @Test
    public void newsGridAdAndArticle() throws Exception {
        // The returned base URL prefixes the relative paths built later, such as the article link
        // and the ad click data.
        String server = AppHost.startFeedServer(new File("stubs/data"));
        ActivityMain main = news();
        RecyclerView list = main.findViewById(R.id.newslist);
        // The ad row arrives asynchronously, so the order is checked only after polling until an
        // "ad" row is present.
        waitFor(() -> rows(list).contains("ad"));
        // The banner sits at index 3, after three articles and before the fourth.
        assertEquals(Arrays.asList(A1, A2, A3, "ad", A4), rows(list));
        TextView date = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pub_date);
        // The expected text is formatted from the database string through the view format, so the
        // check holds in any time zone or locale.
        assertEquals(Utils.DATEFORMAT_VIEW.format(Utils.DATEFORMAT_DB.parse("2026-09-19 21:10:00")), date.getText().toString());
        // A synchronous progress broadcast that lists the news list's update id must start the
        // pull-to-refresh spinner before the next line checks it.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent(DataUpdateService.INTENT_PROGRESS)
                .putExtra(DataUpdateService.ARG_UPDATED, new int[]{R.id.update_newslist}));
        assertTrue(((SwipeRefreshLayout) main.findViewById(R.id.swiperefresh)).isRefreshing());

        // Index 3 is the banner; tapping it must start an external intent whose URL appears quoted
        // in the ad's click data.
        AppHost.tap(list.findViewHolderForAdapterPosition(3).itemView);
        // The stub file holds a {{server}} placeholder, replaced with this run's base URL before
        // searching it for the opened URL.
        String click = new String(Files.readAllBytes(Paths.get("stubs/data/sdk/sports/@nb1")), UTF_8).replace("{{server}}", server);
        assertTrue(click.contains("\"" + lastExternal().getDataString() + "\""));

        AppHost.tap(A1);
        Activity article = AppHost.top();
        assertTrue(article instanceof ActivityArticle);
        assertEquals(A1, texts(article.getWindow().getDecorView(), R.id.local_title));
        // The long date format is used here, with a "Posted " prefix, unlike the short format in
        // the list row.
        assertEquals("Posted " + Utils.DATEFORMAT_VIEW_LONG.format(Utils.DATEFORMAT_DB.parse("2026-09-19 21:10:00")), texts(article.getWindow().getDecorView(), R.id.published));
        assertEquals("Riley Hart", texts(article.getWindow().getDecorView(), R.id.author));
        assertArticleHtml(article, "<p>Valderen holds a 24-17 lead over Corvin");

        // Both the share text and the browser intent must carry this article link on the feed
        // server.
        String link = server + "sports/football/2026/09/19/stags-lead-badgers.html";
        AppHost.tap(article.findViewById(R.id.sharebutton));
        // The recorded intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent send = lastExternal().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        // runUntilQuiet lets the menu action finish before the last recorded external intent is
        // read.
        shadowOf(article).clickMenuItem(R.id.menu_web);
        AppHost.runUntilQuiet();
        assertEquals(link, lastExternal().getDataString());
        // The article's data delivered again after its header image came: image and tap stay.
        waitFor(() -> ((ActivityArticle) article).mLoadedImage);
        // Notifies the content URI for article n1004 so that its loaders deliver the same data
        // again.
        article.getContentResolver().notifyChange(CompoundNugget.getInstance().getUri().buildUpon().appendPath("id").appendPath("n1004").build(), null);
        AppHost.runUntilQuiet();
        // A ColorDrawable here would mean the header had fallen back from the loaded image.
        assertFalse(((ImageView) article.findViewById(R.id.thumb)).getDrawable() instanceof ColorDrawable);
        AppHost.tap(article.findViewById(R.id.thumb_wrapper));
        assertTrue(AppHost.top() instanceof ActivitySlideshowPager);
        AppHost.top().onBackPressed();
        AppHost.runUntilQuiet();

        // Back on the list the loaded ad is placed again, beside all four articles.
        article.onBackPressed();
        // The article's back press must hand control back to the same ActivityMain instance, not a
        // new one.
        AppHost.runUntilQuiet();
        assertSame(main, AppHost.top());
        // The list is rebuilt with the already loaded ad, and all four articles keep their places.
        assertEquals(Arrays.asList(A1, A2, A3, "ad", A4), rows(list));

        AppHost.tap(A2);
        // Up navigation from a second article must also return to ActivityMain with its list still
        // showing.
        shadowOf(AppHost.top()).clickMenuItem(android.R.id.home);
        AppHost.runUntilQuiet();
        assertTrue(AppHost.top() instanceof ActivityMain);
        assertNotNull(AppHost.findText(A4));
    }

    @Test
    public void interstitialEveryThirdArticleFromTheFirst() throws Exception {
        String server = AppHost.startFeedServer(new File("stubs/data"));
        ActivityMain main = news();
        List<Boolean> shown = new ArrayList<>();
        AdLoader loader = null;
        // Opens the same article four times; the interstitial is expected on opens 0 and 3, every
        // third from the first.
        for (int i = 0; i < 4; i++) {
            AppHost.tap(A1);
            ActivityArticle article = (ActivityArticle) AppHost.top();
            // Only opens that should show an ad wait for its fragment, so the other opens are
            // checked without delay.
            if (i % 3 == 0) waitFor(() -> article.getSupportFragmentManager().findFragmentByTag("ad") != null);
            // Keeps the AdLoader fragment of the last open so a late answer can be sent to it
            // after that article has closed.
            if (i == 3) loader = (AdLoader) article.getSupportFragmentManager().findFragmentByTag(ActivityArticle.TAG);
            FragmentAd ad = (FragmentAd) article.getSupportFragmentManager().findFragmentByTag("ad");
            // An open counts as shown only if the "ad" fragment exists and its interstitial image
            // holds a drawable.
            shown.add(ad != null && ((ImageView) ad.getView().findViewById(R.id.ad_interstitial)).getDrawable() != null);
            article.onBackPressed();
            AppHost.runUntilQuiet();
        }
        assertEquals(Arrays.asList(true, false, false, true), shown);
        assertSame(main, AppHost.top());
        // An ad answer that comes after its article closed is dropped.
        loader.onFailure(new Request.Builder().url(server).tag(new Ad("ai", ActivityArticle.TAG)).build(), new IOException("closed"));
        AppHost.runUntilQuiet();
    }

    @Test
    public void meteredReadsThenRefusedSignIn() throws Exception {
        // The copied app config lists "sports" beside "premium" as metered sections, so the news
        // articles count against the free reads.
        AppHost.startFeedServer(AppHost.sampleData(tmp.getRoot(), "appconfig/app/brt/android/1", "\"premium\"", "\"premium\", \"sports\""));
        ActivityMain main = news();
        RecyclerView list = main.findViewById(R.id.newslist);
        // Three opens but only two distinct articles; reopening A1 must not use up another free
        // read.
        for (String title : new String[]{A1, A2, A1}) {
            AppHost.tap(title);
            assertTrue(AppHost.top() instanceof ActivityArticle);
            AppHost.top().onBackPressed();
            AppHost.runUntilQuiet();
        }
        // Index 2 of getCompoundDrawables is the right-hand drawable: read rows show none, the
        // unread A3 row shows the lock.
        assertNull(lock(list, 0));
        assertNotNull(lock(list, 2));

        // With the free reads used up, tapping an unread article stays on the list and shows the
        // sign-in dialog.
        AppHost.tap(A3);
        assertSame(main, AppHost.top());
        View dialog = AppHost.findText("Subscriber sign-in").getRootView();
        ((EditText) dialog.findViewById(R.id.username)).setText("fan");
        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        AppHost.tap("Sign in");
        // The stub server refuses sign-in, so a toast reports the failure, the dialog stays open
        // and the lock remains.
        assertEquals("Login failed: Sign-in is not available", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppHost.findText("Subscriber sign-in"));
        assertSame(main, AppHost.top());
        assertNotNull(lock(list, 2));

        // A tap after a resume, before TNService is connected again, opens nothing yet.
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("_logindialog")).dismiss();
        // Declaring TNService unbindable keeps the resumed activity from connecting to it again.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(main, TNService.class));
        AppHost.sActivities.get(0).pause().resume();
        AppHost.runUntilQuiet();
        // Without a connected service the tap must not open an article, even though A1 was read
        // before.
        AppHost.tap(A1);
        assertSame(main, AppHost.top());
    }

    @Test
    public void meteringRules() throws Exception {
        // The copied config allows one free read instead of two and clears the sign-in title.
        AppHost.startFeedServer(AppHost.sampleData(tmp.getRoot(), "appconfig/app/brt/android/1", "\"free_reads\": 2", "\"free_reads\": 1", "\"login_title\": \"Subscriber sign-in\"", "\"login_title\": \"\""));
        AppHost.launch();
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        String a = "http://h/premium/a.html", b = "http://h/premium/b.html";
        // The section is matched at the start of the path: a premium segment further down, as in
        // the next URL, does not count, and an empty URL is not metered.
        assertTrue(TNService.isMeteredSection(config, a));
        assertFalse(TNService.isMeteredSection(config, "http://h/sports/premium/c.html"));
        assertFalse(TNService.isMeteredSection(config, ""));

        TNService service = Robolectric.buildService(TNService.class).create().get();
        assertEquals(TNService.CanRead.YES, service.canRead(a));
        // Marking the same URL twice uses one free read; that URL stays readable, while a second
        // URL is refused.
        service.markAsRead(a);
        service.markAsRead(a);
        assertEquals(TNService.CanRead.YES, service.canRead(a));
        assertEquals(TNService.CanRead.NO, service.canRead(b));

        // With the server stopped, login fails, no username is stored and the metering result is
        // unchanged.
        AppHost.stopFeedServer();
        TNService.LoginResponse response = service.login("fan", "secret");
        assertFalse(response.successful);
        assertNull(service.getUsername());
        assertEquals(TNService.CanRead.NO, service.canRead(b));
    }

    @Test
    public void fragmentArticleInAHost() throws Exception {
        AppHost.startFeedServer(new File("stubs/data"));
        AppHost.launch();
        // A plain FragmentActivity, so the fragment is checked without ActivityArticle around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString(FragmentArticle.ARG_ARTICLE_ID, "n1004");
        // The fragment loads article n1004 with these two loader ids, for the article feed and its
        // images.
        args.putIntArray(FragmentArticle.ARG_LOADER_IDS, new int[]{R.id.loader_article_compoundfeed, R.id.loader_article_compoundfeed_images});
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentArticle.newInstance(args)).commitNow();
        AppHost.runUntilQuiet();
        assertEquals(A1, texts(host.getWindow().getDecorView(), R.id.local_title));
        assertEquals("Riley Hart", texts(host.getWindow().getDecorView(), R.id.author));
        assertArticleHtml(host, "<p>Valderen holds a 24-17 lead over Corvin");

        // Back from the back stack, the new view shows the HTML of the arguments again.
        Bundle html = new Bundle();
        html.putString(FragmentArticle.ARG_HTML, "<p>Recap</p>");
        // Replaced by a fragment that shows only the HTML in its arguments, with no article id.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, FragmentArticle.newInstance(html)).commitNow();
        // Putting an empty fragment on the back stack destroys the article fragment's view;
        // popping it makes the fragment build a new view.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().popBackStackImmediate();
        AppHost.runUntilQuiet();
        assertArticleHtml(host, "<p>Recap</p>");
    }

    /** The second launch (the first fetched the config, ads on, and the news), its drawer closed. */
    private static ActivityMain news() {
        // The first launch fetches the config, which turns ads on, and the news.
        AppHost.launch();
        // Runs every recorded controller through pause, stop and destroy, in lifecycle order,
        // before the second launch.
        for (ActivityController<?> controller : AppHost.sActivities) controller.pause().stop().destroy();
        ActivityMain main = AppHost.launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        AppHost.runUntilQuiet();
        return main;
    }

    private static void assertArticleHtml(Activity activity, String content) throws Exception {
        // The article WebView is the first child of its placeholder.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.webviewplaceholder)).getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The loaded page must be the html_start asset, then the given body start; its end must be
        // a closing paragraph tag followed by the html_end asset.
        assertTrue(html.startsWith(Utils.loadStringFromAssetFile(activity.getResources(), "html_start.html") + content));
        assertTrue(html.endsWith("</p>" + Utils.loadStringFromAssetFile(activity.getResources(), "html_end.html")));
    }

    /** The news rows: titles, "ad" for a banner. */
    private static List<String> rows(RecyclerView list) {
        // Each row needs a bound view holder or this throws, so the whole list has to fit on the
        // tall screen set in @Config.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Banner rows are bare ImageViews; article rows carry a title view.
            rows.add(row instanceof ImageView ? "ad" : ((TextView) row.findViewById(R.id.local_title)).getText().toString());
        }
        return rows;
    }

    private static Object lock(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.local_title)).getCompoundDrawables()[2];
    }

    private static Intent lastExternal() {
        // The newest intent AppHost recorded as leaving the app; this throws if none was recorded.
        return AppHost.sExternal.get(AppHost.sExternal.size() - 1);
    }

    /** Ads come over OkHttp's own threads: give them a few rounds. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, for about five seconds in all, then returns without
        // failing, leaving the caller's assertions to report it.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.runUntilQuiet();
        }
    }
}
