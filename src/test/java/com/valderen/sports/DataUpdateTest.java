/*
 * Tests the data update service end to end. Each test serves a temporary copy of the sample data
 * through the feed server and starts DataUpdateService with an id. It then reads the stored rows
 * back through the providers' URIs as "|"-joined lines and compares them with expected text. Tests
 * that check the reaction to changed input first rewrite a served file with write(), or edit
 * stored schedule rows with setGame(), and then run the next update. Other tests cover the
 * progress broadcast, the home-screen widget and WordIndexer.
 */
package com.valderen.sports;

import static com.valderen.sports.AppHost.texts;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.jacobsmedia.huskers.R;
import com.valderen.sports.content.contracts.BoxscoreFeed;
import com.valderen.sports.content.contracts.CompoundNuggetImage;
import com.valderen.sports.content.contracts.PlayByPlayFeed;
import com.valderen.sports.content.contracts.RankingsFeed;
import com.valderen.sports.content.contracts.RosterFeed;
import com.valderen.sports.content.contracts.ScheduleFeed;
import com.valderen.sports.content.contracts.StandingsFeed;
import com.valderen.sports.database.WordIndexer;
import com.valderen.sports.service.DataUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Feed updates, storage and the home-screen widget: each update id started as the screens
 * start it, fetched from the feed-server stand-in over a copy of stubs/data, stored and read back
 * through the screens' URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {
    /**
     * The schedule feed's path relative to the data folder. It is shared by the featured-game test
     * and the refusal test, which rewrite it.
     */
    private static final String SCHEDULE = "sportdata/sport/schedule/type/cfb/id/100";

    /**
     * A fresh folder for each test, so edits made by write() never carry into another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Path mData;
    private Application mApp;
    private String mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mData = AppHost.sampleData(tmp.newFolder("data"), null).toPath();
        // The server's base URL. Expected image, video and shop URLs are built from it, for
        // example mServer + "images/news1.png".
        mServer = AppHost.startFeedServer(mData.toFile());
    }

    @After
    public void tearDown() {
        AppHost.stopFeedServer();
    }

    /** Starts the service as a screen's refresh does, and waits until the app is quiet. */
    private void update(int id, String itemId, int... updated) {
        Intent i = new Intent(mApp, DataUpdateService.class);
        i.putExtra("_ignore_cache", true);
        i.putExtra("_arg_id", id);
        if (itemId != null) i.putExtra("_arg_itemid", itemId);
        // The extra is only added when ids are passed. With no varargs the intent has no
        // _arg_updated at all, rather than an empty array.
        if (updated.length > 0) i.putExtra("_arg_updated", updated);
        mApp.startService(i);
        AppHost.runUntilQuiet();
    }

    /** The rows of a query, columns joined by "|", one row a line. */
    private String rows(Uri uri, String sort, String... columns) {
        StringBuilder sb = new StringBuilder();
        // The projection is exactly the listed columns, so column i of the cursor is columns[i].
        // The sort string can carry a LIMIT clause, as the rankings query does.
        try (Cursor c = mApp.getContentResolver().query(uri, columns, null, new String[0], sort)) {
            while (c.moveToNext()) {
                // A null column is appended as the text "null". For example, a game with no live
                // data reads "...|null|null|null".
                for (int i = 0; i < columns.length; i++) sb.append(i > 0 ? "|" : "").append(c.getString(i));
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    private void write(String path, String body) throws Exception {
        // Files.write replaces the whole file, so the next update fetches the new body.
        Files.write(mData.resolve(path), body.getBytes(UTF_8));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(mData.resolve(path)), UTF_8);
    }

    @Test
    public void sportUpdatesFillTheSportDataProvider() {
        // Runs schedule and then livescore. Only 5003 gets live columns (In-Progress, 17, 24), and
        // it alone has priority 10, which marks the featured game.
        update(R.id.update_schedule, null, R.id.update_schedule, R.id.update_livescore);
        update(R.id.update_livescore, null, R.id.update_schedule, R.id.update_livescore);
        assertEquals("5001|Final|0|2026-09-05T23:00:00.000Z|null|null|null\n"
                + "5002|Final|0|2026-09-12T19:30:00.000Z|null|null|null\n"
                + "5003|In-Progress|10|2026-09-19T19:30:00.000Z|In-Progress|17|24\n"
                + "5004|Pre-Game|0|2026-09-27T00:00:00.000Z|null|null|null\n"
                + "5005|Pre-Game|0|2026-10-03T17:00:00.000Z|null|null|null\n",
                rows(ScheduleFeed.getScheduleURI("100"), "cgames._id", "cgames._id", "cgames.status",
                        "cgames.priority", "cgames.datetime_utc", "cgamelive.live_status",
                        "cgamelive.live_visitingteam_score", "cgamelive.live_hometeam_score"));

        update(R.id.update_standings, null);
        // Sorted by division and then by sequence. Within each division, place runs 1 to 3.
        assertEquals("East|100|Stags|1|2|0\nEast|102|Mariners|2|1|1\nEast|101|Hawks|3|0|2\n"
                        + "West|103|Badgers|1|2|0\nWest|104|Owls|2|1|1\nWest|105|Rams|3|1|1\n",
                rows(StandingsFeed.getStandingsURI("10"), "steams.division ASC, steams.sequence ASC",
                        "steams.division", "steams.team_global_id", "steams.team_name", "steams.place",
                        "steams.wins", "steams.losses"));

        update(R.id.update_rankings, null);
        // The ORGANIZATION path lists each ranking organization once.
        assertEquals("1|AP\n2|Coaches\n", rows(RankingsFeed.getInstance().getUri().buildUpon()
                        .appendPath("id").appendPath("20").appendPath("ORGANIZATION").build(),
                "pteams.organization_id", "pteams.organization_id", "pteams.ORGANIZATION"));
        // The sort string carries "LIMIT 5". Organization 2 comes first because of DESC, and its
        // ranks ascend 1, 2, 3, 10, 11, so only those five rows come back.
        assertEquals("2|202|1\n2|201|2\n2|103|3\n2|100|10\n2|203|11\n", rows(RankingsFeed.getRankingsURI("20"),
                "pteams.organization_id DESC, pteams.rank LIMIT 5",
                "pteams.organization_id", "pteams.team_global_id", "pteams.rank"));

        update(R.id.update_roster, null);
        assertEquals("Abernathy|39|K\nBrandt|22|RB\nCarver|90|DL\nLindqvist|44|LB\nOkafor|1|WR\nReyes|7|QB\n",
                rows(RosterFeed.getRosterPlayersURI("100"), "rplayers.lastname", "rplayers.lastname",
                        "rplayers.number", "rplayers.position"));

        // The game centre's refresh: the time of possession keeps its minutes and seconds.
        update(R.id.update_boxscore, "5003");
        // The formatted time of possession is built from minutes and seconds with the seconds
        // zero-padded: 24 and 41 give "24:41", and 26 and 7 give "26:07".
        assertEquals("In-Progress|4|6|12|7|3|7|0|17|7|10|0|7|24|24|41|24:41|26|7|26:07\n",
                rows(BoxscoreFeed.getBoxscoreURI("5003"), null, "status", "quarter", "minutes_left",
                        "seconds_left", "score_q1_team1", "score_q2_team1", "score_q3_team1", "score_q4_team1",
                        "score_qt_team1", "score_q1_team2", "score_q2_team2", "score_q3_team2", "score_q4_team2",
                        "score_qt_team2", "stat_top_minutes_team1", "stat_top_seconds_team1",
                        "stat_top_formatted_team1", "stat_top_minutes_team2", "stat_top_seconds_team2",
                        "stat_top_formatted_team2"));

        update(R.id.update_playbyplay, "5003");
        // One row per play in _id order, which gives each play's quarter: three in the first
        // quarter, three in the second, then two each in the third and fourth.
        assertEquals("1\n1\n1\n2\n2\n2\n3\n3\n4\n4\n",
                rows(PlayByPlayFeed.getPBPURI("5003"), "pbitem._id", "pbitem.quarter"));
    }

    @Test
    public void newsPhotosVideosAndConfigFillTheirProviders() {
        update(R.id.update_appconfig, null);
        AppConfig config = AppConfig.getInstance(mApp);
        assertEquals(mServer, "http://" + config.getAdDomain() + "/");
        assertEquals("nb1|3|[premium]", config.getAdPosition("news_banner1") + "|" + config.getAdArticleFreq()
                + "|" + config.getMeteringSections());

        // Newest first; a plain date is read in the config's news time zone; a summary falls back
        // to the content as text; the metered section comes from the link.
        update(R.id.update_newslist, null);
        // Rows come newest first by published time. The summary is cut to 30 characters by substr.
        // n1003 is the only metered row.
        assertEquals("n1004|2026-09-19 21:10:00|0|" + mServer + "images/news1.png|Valderen holds a 24-17 lead ov\n"
                        + "n1003|2026-09-18 15:00:00|1|" + mServer + "images/news2.png|Sam Lindqvist anchors a lineba\n"
                        + "n1002|2026-09-13 01:45:00|0|" + mServer + "images/news3.png|A late field goal drive sealed\n"
                        + "n1001|2026-09-06 03:30:00|0|" + mServer + "images/news4.png|Valderen opened the season wit\n",
                rows(Uri.parse("content://com.jacobsmedia.huskers.CompoundFeed/feed/id/30/nugget"),
                        "compoundnuggets.published DESC", "compoundnuggets.nugget_id", "compoundnuggets.published",
                        "compoundnuggets.metered", "compoundnuggetimages.url", "substr(compoundnuggets.summary, 1, 30)"));
        // Deleting one nugget's images keeps the other nuggets' images.
        Uri images = CompoundNuggetImage.getInstance().getUri();
        mApp.getContentResolver().delete(images, "nugget_id=?", new String[]{"n1004"});
        // Only n1004's image rows are gone, and the other three nuggets keep theirs.
        assertEquals("n1001\nn1002\nn1003\n", rows(images, "nugget_id", "nugget_id"));

        update(R.id.update_recentslideshows, null);
        assertEquals("701|Stags vs. Badgers|3\n702|Stags at Mariners|2\n",
                rows(Uri.parse("content://com.jacobsmedia.huskers.PhotoFeed/photo_feed/id/50/slideshow"),
                        "slideshow.slideshow_id", "slideshow.slideshow_id", "slideshow.name", "slideshow.photo_count"));
        String img = mServer + "images/photo";
        // A photo without a shop link stores an empty string, not null; 7012 alone has one.
        assertEquals("7011||" + img + "7011_sm.png|" + img + "7011_lg.png\n"
                        + "7012|" + mServer + "shop/photo/7012|" + img + "7012_sm.png|" + img + "7012_lg.png\n"
                        + "7013||" + img + "7013_sm.png|" + img + "7013_lg.png\n",
                rows(Uri.parse("content://com.jacobsmedia.huskers.PhotoFeed/slideshow/id/701/photo"),
                        "photoitem.display_order", "photoitem.photo_id", "photoitem.shop_url",
                        "photofilesm.url", "photofilelg.url"));

        // A missing size takes the nearest one; a missing quality takes the other one.
        update(R.id.update_videos, null);
        // v902 has no video files, so both file URLs read null, while its image still resolves to
        // the medium size.
        assertEquals("v901|2026-09-19 20:20:00|" + mServer + "images/video1_md.png|" + mServer + "video/v901-high.mp4|"
                        + mServer + "video/v901-low.mp4\n"
                        + "v902|2026-09-14 17:00:00|" + mServer + "images/video2_md.png|null|null\n",
                rows(Uri.parse("content://com.jacobsmedia.huskers.VideoFeed/video_feed/id/40/video_item"),
                        "videoitem.video_item_id", "videoitem.video_item_id", "videoitem.pubdate",
                        "videoimagelg.url", "videofilehq.url", "videofilelq.url"));
    }

    /** Rows a provider call finds with a literal selection, no args and no projection. */
    private int count(Uri uri, String selection) {
        // Both the projection and the selection arguments are null, so the selection must be a
        // literal with no "?".
        try (Cursor c = mApp.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void photoAndVideoProvidersTakePlainFeedsAndCalls() throws Exception {
        // A gallery of one photo without "size", whose photo's width is no number.
        String photos = "photofeed/slideshow/gid/50/photo", base = "content://com.jacobsmedia.huskers.";
        // Prepends a third slideshow, 703, to the served array. Its only photo has just an sm size
        // whose width is not a number.
        write(photos, read(photos).replace("\"slideshows\": [", "\"slideshows\": [{\"id\": \"703\", \"name\": \"Solo\","
                + " \"photos\": [{\"id\": \"7031\", \"url_size_desc\": {\"sm\": {\"url\": \"u\", \"width\": \"wide\"}}}]},"));
        update(R.id.update_recentslideshows, null);
        Uri galleries = Uri.parse(base + "PhotoFeed/photo_feed/id/50/slideshow"), solo = Uri.parse(base + "PhotoFeed/slideshow/id/703");
        // Slideshow 703 is stored with one photo despite the bad width, next to the two from the
        // sample data.
        assertEquals("701|3\n702|2\n703|1\n", rows(galleries, "slideshow.slideshow_id", "slideshow.slideshow_id", "slideshow.photo_count"));
        assertEquals(3, count(galleries, null));
        assertEquals(1, count(solo, "photo_count = 1"));
        ContentValues name = new ContentValues();
        name.put("name", "Alone");
        // Update and delete through the single-slideshow URI each hit exactly the one row that
        // matches.
        assertEquals(1, mApp.getContentResolver().update(solo, name, "photo_count = 1", null));
        assertEquals(1, mApp.getContentResolver().delete(solo, "name = 'Alone'", null));

        update(R.id.update_videos, null);
        assertEquals(1, count(Uri.parse(base + "VideoFeed/video_feed/id/40"), "video_feed_id = '40'"));
        ContentValues image = new ContentValues();
        image.put("videoitem_id", "v902");
        image.put("url", "u");
        // insert returns the new row's URI, and querying that URI reads back the url that was
        // inserted.
        assertEquals("u\n", rows(mApp.getContentResolver().insert(Uri.parse(base + "VideoFeed/image"), image), null, "url"));
    }

    @Test
    public void unchangedETagSkipsParsingAndChangedBodyIsParsed() throws Exception {
        Uri players = RosterFeed.getRosterPlayersURI("100");
        update(R.id.update_roster, null);
        // Deletes one player locally, the row with id 40006.
        mApp.getContentResolver().delete(Uri.withAppendedPath(players, "id/40006"), null, null);
        // The served body is unchanged, and the deleted player stays deleted, which shows the feed
        // was not parsed and stored again.
        update(R.id.update_roster, null);
        assertEquals("Brandt\nCarver\nLindqvist\nOkafor\nReyes\n", rows(players, "rplayers.lastname", "rplayers.lastname"));

        String roster = "sportdata/sport/roster/type/cfb/id/100";
        write(roster, read(roster).replace("Abernathy", "Abbott"));
        // Once the body changes, the update parses it again and stores all six players, including
        // the renamed Abbott.
        update(R.id.update_roster, null);
        assertEquals("Abbott\nBrandt\nCarver\nLindqvist\nOkafor\nReyes\n", rows(players, "rplayers.lastname", "rplayers.lastname"));
    }

    @Test
    public void progressBroadcastListsBusyIdsAndClearsThem() {
        final List<int[]> seen = new ArrayList<>();
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each progress broadcast's busy ids are recorded in the order they arrive.
                seen.add(intent.getIntArrayExtra("_arg_updated"));
            }
        }, new IntentFilter(DataUpdateService.INTENT_PROGRESS));

        update(R.id.update_standings, null, R.id.update_standings, R.id.update_rankings);
        // The first broadcast lists only the id being run, not the other id passed in
        // _arg_updated, and the last broadcast is empty.
        assertArrayEquals(new int[] {R.id.update_standings}, seen.get(0));
        assertArrayEquals(new int[0], seen.get(seen.size() - 1));

        seen.clear();
        // An id with no matching update is still reported as busy and then cleared.
        update(12345, null);
        assertArrayEquals(new int[] {12345}, seen.get(0));
        assertArrayEquals(new int[0], seen.get(seen.size() - 1));
    }

    /** The ids of the games with priority 10. */
    private String featured() {
        // Rows read "id|priority". The regex drops every line whose priority is 0, and removing
        // "|10" leaves the ids; for example, "5003|10\n" becomes "5003\n".
        return rows(ScheduleFeed.getScheduleURI("100"), "cgames._id", "cgames._id", "cgames.priority")
                .replaceAll("\\d+\\|0\n", "").replace("|10", "");
    }

    private void setGame(String id, String status, Calendar date) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("date_year", date.get(Calendar.YEAR));
        // Calendar months are 0-based, so September (8) is stored as 9.
        cv.put("date_month", date.get(Calendar.MONTH) + 1);
        cv.put("date_date", date.get(Calendar.DAY_OF_MONTH));
        cv.put("time_utc_hour", "+00");
        cv.put("time_utc_minute", "00");
        mApp.getContentResolver().update(ScheduleFeed.getScheduleURI("100"), cv, "_id = ?", new String[] {id});
    }

    private static Calendar daysFromNow(int days) {
        // The current time in UTC, shifted by whole days; a negative value moves into the past.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    @Test
    public void featuredGameIsPreGameOrInProgressElseTheClosestInTime() throws Exception {
        update(R.id.update_schedule, null);
        // With the sample feed, the In-Progress game 5003 is featured.
        assertEquals("5003\n", featured());

        // Local only: the next Pre-Game game once the live one is over.
        setGame("5003", "Final", daysFromNow(-5));
        update(R.id.update_schedule_priority, null);
        assertEquals("5004\n", featured());

        // Only finished and unplayed games: the one within a day, else the closest, the first
        // game too.
        setGame("5002", "Final", daysFromNow(-60));
        // After these updates, 5003 (today) is within a day, so it is featured over 5005, which is
        // 10 days ahead.
        setGame("5003", "Final", daysFromNow(0));
        setGame("5004", "Final", daysFromNow(-60));
        setGame("5005", "", daysFromNow(10));
        update(R.id.update_schedule_priority, null);
        assertEquals("5003\n", featured());
        setGame("5003", "Final", daysFromNow(-40));
        update(R.id.update_schedule_priority, null);
        // With 5003 moved back 40 days, 5005 at +10 days is the closest game.
        assertEquals("5005\n", featured());
        setGame("5005", "", daysFromNow(40));
        update(R.id.update_schedule_priority, null);
        assertEquals("5005\n", featured());
        setGame("5001", "Final", daysFromNow(-20));
        update(R.id.update_schedule_priority, null);
        // 5001 at -20 days is now closer than 5003 at -40 and 5005 at +40, which shows the first
        // game can be picked too.
        assertEquals("5001\n", featured());

        // The feed's pick times each game by its day of month ("date"), not its "day".
        Matcher m = Pattern.compile("(?s)\"date\": \\{.*?\\}").matcher(read(SCHEDULE).replaceAll("In-Progress|Pre-Game", ""));
        StringBuffer feed = new StringBuffer();
        for (int days : new int[] {-60, 0, 2, -60, -60}) {
            Calendar c = daysFromNow(days);
            // Only the game set to today gets a "day" 10 away from its date: date 20 gives day 10,
            // and date 5 gives day 15. A pick that used "day" would therefore not see it as today.
            int date = c.get(Calendar.DAY_OF_MONTH), day = days == 0 ? (date > 15 ? date - 10 : date + 10) : date;
            // Five date blocks are expected, one per game, in feed order. appendReplacement copies
            // the text between the matches unchanged.
            m.find();
            m.appendReplacement(feed, String.format("\"date\": {\"year\": %d, \"month\": %d, \"date\": %d, \"day\": %d}",
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, date, day));
        }
        write(SCHEDULE, m.appendTail(feed).toString());
        update(R.id.update_schedule, null);
        // 5002, the second game, got 0 days, so it is featured.
        assertEquals("5002\n", featured());
    }

    @Test
    public void feedWithoutItsBlockIsRefusedAndTheServiceGoesOn() throws Exception {
        update(R.id.update_schedule, null);
        // A schedule body without its block: the games stored earlier remain, as the check below
        // shows.
        write(SCHEDULE, "{\"cfb-scores\": {}}");
        update(R.id.update_schedule, null);
        // Standings were never stored, so after this invalid body they stay empty.
        write("sportdata/sport/bowl-standings/type/cfb/id/10", "not json");
        update(R.id.update_standings, null);
        assertEquals("5001\n5002\n5003\n5004\n5005\n", rows(ScheduleFeed.getScheduleURI("100"), "cgames._id", "cgames._id"));
        assertEquals("", rows(StandingsFeed.getStandingsURI("10"), null, "steams.team_name"));
        // A later update still runs and stores the roster, so the failed requests did not stop the
        // service.
        update(R.id.update_roster, null);
        assertEquals("Abernathy\nBrandt\nCarver\nLindqvist\nOkafor\nReyes\n",
                rows(RosterFeed.getRosterPlayersURI("100"), "rplayers.lastname", "rplayers.lastname"));
    }

    @Test
    public void widgetShowsTheFeaturedGameAndOpensIt() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(mApp);
        int id = shadowOf(manager).createWidget(WidgetGameBrief.class, R.layout.widget_gamebrief);
        AppHost.runUntilQuiet();
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Live|Corvin Badgers 17|Valderen Stags 24|Stag Field, Valderen, IA",
                texts(widget, R.id.gametime) + "|" + texts(widget, R.id.teamcity1) + " " + texts(widget, R.id.teamname1)
                        + " " + texts(widget, R.id.teamscore1) + "|" + texts(widget, R.id.teamcity2) + " "
                        + texts(widget, R.id.teamname2) + " " + texts(widget, R.id.teamscore2) + "|"
                        + texts(widget, R.id.stadiuminfo));
        // With a featured game present, the empty view is hidden.
        assertEquals(View.GONE, widget.findViewById(android.R.id.empty).getVisibility());

        // A live Pre-Game without its start minute shows neither time nor scores.
        String live = "sportdata/sport/livescore/type/cfb/id/100";
        // The live feed now reports Pre-Game, and onUpdate fetches it again.
        write(live, read(live).replace("In-Progress", "Pre-Game"));
        new WidgetGameBrief().onUpdate(mApp, manager, new int[] {id});
        AppHost.runUntilQuiet();
        ContentValues cv = new ContentValues();
        cv.put("time_minute", "");
        mApp.getContentResolver().update(ScheduleFeed.getScheduleURI("100"), cv, "_id = ?", new String[] {"5003"});
        // Called after the provider edit, so the views are rebuilt from a row whose start minute
        // is blank: gametime and both scores come out empty.
        WidgetGameBrief.setupRemoteViews(mApp);
        assertEquals("|Badgers |Stags ", texts(widget, R.id.gametime) + "|" + texts(widget, R.id.teamname1) + " "
                + texts(widget, R.id.teamscore1) + "|" + texts(widget, R.id.teamname2) + " " + texts(widget, R.id.teamscore2));

        // Once every game is over, the one closest to now is featured, and a tap opens that game
        // with the teams' names.
        write(SCHEDULE, read(SCHEDULE).replace("In-Progress", "Final").replace("Pre-Game", "Final"));
        new WidgetGameBrief().onUpdate(mApp, manager, new int[] {id});
        AppHost.runUntilQuiet();
        assertEquals("Final|Rams |Stags ", texts(widget, R.id.gametime) + "|" + texts(widget, R.id.teamname1)
                + " " + texts(widget, R.id.teamscore1) + "|" + texts(widget, R.id.teamname2) + " " + texts(widget, R.id.teamscore2));
        widget.findViewById(R.id.widget_gamebrief).performClick();
        // The tap started the game screen, and its extras carry the game id, both teams and the
        // status.
        Intent game = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ActivityGame.class.getName(), game.getComponent().getClassName());
        assertEquals("5005|Ridgefield Rams|Valderen Stags|Final", game.getStringExtra("_game_id") + "|"
                + game.getStringExtra("_team1_city") + " " + game.getStringExtra("_team1_name") + "|"
                + game.getStringExtra("_team2_city") + " " + game.getStringExtra("_team2_name") + "|"
                + game.getStringExtra("_status"));
    }

    @Test
    public void sectionOfARowIsTheSectionOfItsWord() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"quarter"});
        for (String q : new String[] {"1", "1", "2", "3", "3", "4"}) cursor.addRow(new Object[] {q});
        WordIndexer indexer = new WordIndexer(cursor, 0, new String[] {"1", "2", "3", "4"});
        int[] sections = new int[6];
        for (int i = 0; i < 6; i++) sections[i] = indexer.getSectionForPosition(i);
        // Rows 1,1,2,3,3,4 map to sections 0,0,1,2,2,3, each row to the section of its own word.
        assertArrayEquals(new int[] {0, 0, 1, 2, 2, 3}, sections);
        // Section 2 is the word "3", and row 3 is the first row with that value.
        assertEquals(3, indexer.getPositionForSection(2));
        cursor.close();
        // A null value matches no section word: section 0.
        MatrixCursor blank = new MatrixCursor(new String[] {"quarter"});
        blank.addRow(new Object[] {null});
        assertEquals(0, new WordIndexer(blank, 0, new String[] {"1"}).getSectionForPosition(0));
    }
}
