/*
 * Runs the app against a local feed server serving the sample data and checks what each screen
 * shows by joining chosen view texts into strings, separated by "|" as the expected values show.
 * setUp starts the server before launching, so the first loads find their feeds, and tearDown
 * stops it. The helpers build list rows straight from the adapters, so rows off screen can be
 * checked too. Several tests call AppHost.runUntilQuiet after a tap, selection, update or recreate
 * so the resulting loads finish before anything is asserted.
 */
package com.valderen.sports;

import static com.valderen.sports.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jacobsmedia.huskers.R;
import com.valderen.sports.content.contracts.ScheduleFeed;
import com.valderen.sports.widget.SectionedCursorAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Schedule, featured game, game centre, roster, rankings and standings, over the sample feeds in
 * stubs/data (team 100; game 5001 final, 5003 in progress with a live score).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SportsScreensTest {

    /**
     * Gives a test its own folder for rebuilt sample data; JUnit creates it before each test and
     * deletes it after.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppHost.startFeedServer(new File("stubs/data"));
        AppHost.launch();
    }

    @After
    public void tearDown() {
        AppHost.stopFeedServer();
    }

    /**
     * Passing null as the reused view makes the adapter inflate a fresh row on each call, so a
     * position need not be on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String scheduleRow(ListView list, int position) {
        // The id order fixes the field order in the expected strings: time, first team's city,
        // name and score, then the second team's, then the stadium.
        return texts(row(list, position), R.id.gametime, R.id.teamcity1, R.id.teamname1, R.id.teamscore1,
                R.id.teamcity2, R.id.teamname2, R.id.teamscore2, R.id.stadiuminfo);
    }

    private static String scoreboard(Activity game) {
        View v = game.findViewById(R.id.scoreboardcontainer);
        // Three lines: the clock or status, then each team's name, quarters 1 to 4, overtime and
        // total.
        return texts(v, R.id.timeleft) + "\n"
                + texts(v, R.id.team1name, R.id.team1score_q1, R.id.team1score_q2, R.id.team1score_q3,
                R.id.team1score_q4, R.id.team1score_qOT, R.id.team1score_qT) + "\n"
                + texts(v, R.id.team2name, R.id.team2score_q1, R.id.team2score_q2, R.id.team2score_q3,
                R.id.team2score_q4, R.id.team2score_qOT, R.id.team2score_qT);
    }

    /** The stats aliases, the time of possession row and the number of stat rows. */
    private static String stats(View root) {
        ListView list = (ListView) root.findViewById(R.id.statslist);
        // Row 0 of the stats list is time of possession, and the count at the end is the number of
        // stat rows.
        return texts(root, R.id.team1alias, R.id.team2alias) + "|"
                + texts(row(list, 0), R.id.statname, R.id.team1stat, R.id.team2stat) + "|" + list.getCount();
    }

    /** The play-by-play rows: headers as they show, plays as "time details". */
    private static String plays(View root) {
        ListView list = (ListView) root.findViewById(R.id.playbyplaylist);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            // Only header rows contain a playbyplayheader view, which tells them apart from plays.
            sb.append(row.findViewById(R.id.playbyplayheader) != null
                    ? texts(row, R.id.playbyplayheader) : texts(row, R.id.time, R.id.details)).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void scheduleListsFinalLivePreGameAndTbaGames() {
        AppHost.tap("Schedule");
        ListView list = (ListView) AppHost.top().findViewById(R.id.schedulelist);
        assertEquals(5, list.getCount());
        assertEquals("Final|Harlow|Hawks|17|Valderen|Stags|31|Stag Field, Valderen, IA", scheduleRow(list, 0));
        // In the final game the second team's name (Stags) is drawn bold.
        assertEquals(Typeface.BOLD, ((TextView) row(list, 0).findViewById(R.id.teamname2)).getTypeface().getStyle());
        // The schedule says 0-0; the live score wins.
        assertEquals("Live|Corvin|Badgers|17|Valderen|Stags|24|Stag Field, Valderen, IA", scheduleRow(list, 2));
        // The pre-game row shows a clock time such as "7:30 pm" and empty scores, with any
        // opponent city.
        assertTrue(scheduleRow(list, 3), scheduleRow(list, 3).matches("\\d{1,2}:\\d\\d [ap]m\\|Valderen\\|Stags\\|\\|.*\\|Owls\\|\\|Owl Bowl.*"));
        // The last game has no time yet, so it shows "TBA" and no scores.
        assertTrue(scheduleRow(list, 4), scheduleRow(list, 4).startsWith("TBA|Ridgefield|Rams||Valderen|Stags||"));
    }

    @Test
    public void featuredGameOpensGameCentreInProgress() {
        AppHost.tap("Schedule");
        // The featured game brief above the list shows the live game 5003.
        View brief = AppHost.top().findViewById(R.id.fragmentwrapper);
        assertEquals("Live|Corvin|Badgers|17|Valderen|Stags|24", texts(brief, R.id.gametime,
                R.id.teamcity1, R.id.teamname1, R.id.teamscore1, R.id.teamcity2, R.id.teamname2, R.id.teamscore2));

        // Tapping a view in the brief opens ActivityGame, and the game id and status arrive as
        // intent extras.
        AppHost.tap(brief.findViewById(R.id.teamname1));
        Activity game = AppHost.top();
        assertTrue(game instanceof ActivityGame);
        assertEquals("5003", game.getIntent().getStringExtra("_game_id"));
        assertEquals("In-Progress", game.getIntent().getStringExtra("_status"));
        assertEquals("Badgers vs. Stags", ((AppCompatActivity) game).getSupportActionBar().getTitle());
        // Overtime was not played, so it shows "-".
        assertEquals("Time   6:12\nBadgers|7|3|7|0|-|17\nStags|7|10|0|7|-|24", scoreboard(game));
        // Possession is the home team's.
        assertEquals(Typeface.BOLD, ((TextView) game.findViewById(R.id.team2name)).getTypeface().getStyle());
        View root = game.findViewById(R.id.fragment_container);
        // The aliases are COR and VAL, and the stats list has 24 rows.
        assertEquals("COR|VAL|Time of Possession|24:41|26:07|24", stats(root));

        AppHost.tap("Play by Play");
        // The tab tap moves the pager to its second page (index 1).
        assertEquals(1, ((ViewPager) game.findViewById(R.id.gamedetailspager)).getCurrentItem());
        String plays = plays(root);
        // A live game lists its newest quarter first, and the newest play first within it.
        assertTrue(plays, plays.startsWith("QUARTER 4\n06:12|Reyes pass incomplete\n13:33|Brandt rush for 3 yards"));
        assertTrue(plays, plays.indexOf("QUARTER 4") < plays.indexOf("QUARTER 3") && plays.indexOf("QUARTER 2") < plays.indexOf("QUARTER 1"));
        SectionedCursorAdapter adapter = (SectionedCursorAdapter) ((ListView) root.findViewById(R.id.playbyplaylist)).getAdapter();
        // Section 0 is the QUARTER 4 header at position 0 with plays at 1 and 2, so section 1's
        // header sits at position 3, and position 4 falls in section 1.
        assertEquals(3, adapter.getPositionForSection(1));
        assertEquals(1, adapter.getSectionForPosition(4));
    }

    @Test
    public void finalGameFromListRefreshesAndGoesUpToSchedule() {
        AppHost.tap("Schedule");
        // "Hawks" appears only in the final game 5001's row, so this opens that game.
        AppHost.tap("Hawks");
        Activity game = AppHost.top();
        assertEquals("5001", game.getIntent().getStringExtra("_game_id"));
        assertEquals("Final\nHawks|0|10|7|0|-|17\nStags|7|10|7|7|-|31", scoreboard(game));
        String plays = plays(game.findViewById(R.id.fragment_container));
        // Unlike the live game, the final game reads in order, from quarter 1 to the end of the
        // game.
        assertTrue(plays, plays.startsWith("QUARTER 1\n08:44|Brandt rush") && plays.endsWith("00:00|End of game\n"));

        // Refresh starts one update service per feed. ShadowStartServiceCopy keeps each start's
        // "_arg_id" from being overwritten when the same Intent is started again.
        shadowOf(game).clickMenuItem(R.id.menu_refresh);
        Set<Integer> updates = new HashSet<>();
        // getNextStartedService removes and returns the oldest start, or null once none are left.
        // A set ignores order and repeats.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            updates.add(started.getIntExtra("_arg_id", 0));
        }
        assertTrue(updates.contains(R.id.update_boxscore) && updates.contains(R.id.update_playbyplay));

        // With ShadowNavigateUp, Up starts the parent with CLEAR_TOP and finishes the game.
        // runUntilQuiet lets the parent come back and reload.
        shadowOf(game).clickMenuItem(android.R.id.home);
        AppHost.runUntilQuiet();
        assertTrue(AppHost.top() instanceof ActivityMain);
        assertEquals(5, ((ListView) AppHost.top().findViewById(R.id.schedulelist)).getCount());
    }

    /**
     * At 1024dp wide the two-pane layout is used, so a tapped game shows beside the list in
     * ActivityMain rather than opening a new activity.
     */
    @Test
    @Config(qualifiers = "w1024dp-h2000dp")
    public void twoPaneShowsTappedGameInEveryTab() {
        AppHost.tap("Schedule");
        View pane = AppHost.top().findViewById(R.id.two_pane_container);
        AppHost.tap("Hawks");
        assertTrue(AppHost.top() instanceof ActivityMain);
        assertEquals("Final\nHawks|0|10|7|0|-|17\nStags|7|10|7|7|-|31", scoreboard(AppHost.top()));
        assertEquals("HAR|VAL|Time of Possession|27:15|32:45|24", stats(pane));
        assertTrue(plays(pane), plays(pane).startsWith("QUARTER 1\n08:44|Brandt rush"));

        AppHost.tap("Badgers");
        assertEquals("Time   6:12\nBadgers|7|3|7|0|-|17\nStags|7|10|0|7|-|24", scoreboard(AppHost.top()));
        assertEquals("COR|VAL|Time of Possession|24:41|26:07|24", stats(pane));
        assertTrue(plays(pane), plays(pane).startsWith("QUARTER 4\n06:12|Reyes pass incomplete"));

        // Turning the device keeps the chosen game in the pane.
        AppHost.sActivities.get(0).recreate();
        AppHost.runUntilQuiet();
        assertEquals("Time   6:12\nBadgers|7|3|7|0|-|17\nStags|7|10|0|7|-|24", scoreboard(AppHost.top()));
    }

    @Test
    public void liveGameWithoutAFullStartTimeShowsNoTimeOrDate() throws Exception {
        // Restarts the server on sample data rebuilt in the temporary folder and launches the app
        // again against it.
        AppHost.startFeedServer(AppHost.sampleData(tmp.getRoot(), "sportdata/sport/livescore/type/cfb/id/100", "In-Progress", "Pre-Game"));
        AppHost.launch();
        AppHost.tap("Schedule");
        ContentValues cv = new ContentValues();
        // An empty minute leaves the start time incomplete.
        cv.put("time_minute", "");
        // Changing the row through the resolver notifies the schedule's observers, and
        // runUntilQuiet lets the loaders reload.
        RuntimeEnvironment.getApplication().getContentResolver().update(ScheduleFeed.getScheduleURI("100"), cv, "_id = ?", new String[] {"5003"});
        AppHost.runUntilQuiet();
        // With no full start time, the brief shows neither time nor scores.
        assertEquals("Corvin|Badgers||Valderen|Stags|", texts(AppHost.top().findViewById(R.id.fragmentwrapper), R.id.gametime,
                R.id.teamcity1, R.id.teamname1, R.id.teamscore1, R.id.teamcity2, R.id.teamname2, R.id.teamscore2));
        // A row reused for that game drops the date of the game it showed before.
        ListView list = (ListView) AppHost.top().findViewById(R.id.schedulelist);
        // Reusing row 0 (the final game, which shows a date) for position 2 must clear the date,
        // not keep it.
        assertEquals("", texts(list.getAdapter().getView(2, row(list, 0), list), R.id.gamedate));
    }

    @Test
    public void rosterListsPlayersByLastName() {
        AppHost.tap("Roster");
        ListView list = (ListView) AppHost.top().findViewById(R.id.rosterlist);
        // Six players sorted by last name, from Abernathy to Reyes.
        assertEquals(6, list.getCount());
        int[] ids = { R.id.playernumber, R.id.lastname, R.id.firstname, R.id.position, R.id.grade, R.id.height, R.id.weight };
        assertEquals("39|Abernathy|, Noah|K|JR|Ht: 5' 11\"|Wt: 180 lbs", texts(row(list, 0), ids));
        assertEquals("07|Reyes|, Marcus|QB|JR|Ht: 6' 3\"|Wt: 215 lbs", texts(row(list, 5), ids));

        // The recycler version of the roster is checked in a bare AppCompatActivity, where nothing
        // else adds it.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FragmentRosterRecycler.newInstance()).commitNow();
        AppHost.runUntilQuiet();
        RecyclerView recycler = (RecyclerView) host.findViewById(R.id.rosterlist);
        // Creating and binding a holder directly checks position 5 without laying out the
        // recycler; view type 0 is passed.
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(holder, 5);
        assertEquals(6, recycler.getAdapter().getItemCount());
        // The recycler row writes the number as "#7" where the list row writes "07".
        assertEquals("#7|Reyes|, Marcus|QB|JR|Ht: 6' 3\"|Wt: 215 lbs", texts(holder.itemView, ids));
    }

    @Test
    public void rankingsShowChosenPollWithOwnTeamHighlighted() {
        AppHost.tap("Rankings & Standings");
        Activity main = AppHost.top();
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner);
        // The spinner offers two polls, AP first.
        assertEquals("AP|Coaches", texts(spinner.getAdapter().getView(0, null, spinner), R.id.spinneritem)
                + "|" + texts(spinner.getAdapter().getView(1, null, spinner), R.id.spinneritem));
        ListView list = (ListView) main.findViewById(R.id.rankingslist);
        assertEquals("#1|Marston University |Foxes", texts(row(list, 0), R.id.rank, R.id.collegename, R.id.teamname));

        // Selecting Coaches reloads the list; runUntilQuiet waits for it.
        spinner.setSelection(1);
        AppHost.runUntilQuiet();
        assertEquals(5, list.getCount());
        assertEquals("#1|Tolland Institute |Pilots", texts(row(list, 0), R.id.rank, R.id.collegename, R.id.teamname));
        View own = row(list, 3);
        assertEquals("#10|Valderen University |Stags", texts(own, R.id.rank, R.id.collegename, R.id.teamname));
        // The own team's row gets the primary colour as background and the secondary colour for
        // its rank.
        int primary = main.getResources().getColor(R.color.colorSportPrimary);
        assertEquals(primary, ((ColorDrawable) own.getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.colorSportSecondary), ((TextView) own.findViewById(R.id.rank)).getCurrentTextColor());
        // Row 0 may have no ColorDrawable at all; either way it must not have the primary
        // background.
        assertTrue(!(row(list, 0).getBackground() instanceof ColorDrawable)
                || ((ColorDrawable) row(list, 0).getBackground()).getColor() != primary);
    }

    @Test
    public void standingsGroupTeamsByDivision() {
        AppHost.tap("Rankings & Standings");
        AppHost.tap("Standings");
        Activity main = AppHost.top();
        ListView list = (ListView) main.findViewById(R.id.standingslist);
        // Eight rows: two division headers and six teams.
        assertEquals(8, list.getCount());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            sb.append(row.findViewById(R.id.headerstandings) != null ? texts(row, R.id.headerstandings)
                    : texts(row, R.id.place, R.id.teamname, R.id.wins, R.id.losses)).append('\n');
        }
        // Places run on across divisions, so the West starts at #4.
        assertEquals("East\n#1|Stags|W: 2|L: 0\n#2|Mariners|W: 1|L: 1\n#3|Hawks|W: 0|L: 2\n"
                + "West\n#4|Badgers|W: 2|L: 0\n#5|Owls|W: 1|L: 1\n#6|Rams|W: 1|L: 1\n", sb.toString());
        // Row 1, the Stags, draws its place in the secondary colour.
        assertEquals(main.getResources().getColor(R.color.colorSportSecondary),
                ((TextView) row(list, 1).findViewById(R.id.place)).getCurrentTextColor());
    }
}
