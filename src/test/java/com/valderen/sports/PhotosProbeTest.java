package com.valderen.sports;

import static java.nio.charset.StandardCharsets.UTF_8;
import android.support.v4.widget.DrawerLayout;
import com.jacobsmedia.huskers.R;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.io.File;
import java.nio.file.*;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PhotosProbeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Test public void probe() throws Exception {
        Path from = Paths.get("stubs/data"), to = tmp.getRoot().toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) if (!p.equals(from)) Files.copy(p, to.resolve(from.relativize(p).toString()));
        }
        Path config = to.resolve("appconfig/app/brt/android/1");
        Files.write(config, new String(Files.readAllBytes(config), UTF_8).replace("\"ads_enabled\": true", "\"ads_enabled\": false").getBytes(UTF_8));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHost.startFeedServer(to.toFile());
        ActivityMain main = AppHost.launch();
        for (String step : System.getProperty("steps", "").split("\\|")) {
            if (step.isEmpty()) continue;
            if (step.equals("close")) { ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(android.support.v4.view.GravityCompat.START, false); AppHost.runUntilQuiet(); }
            else if (step.startsWith("grid:")) AppHost.tap(((android.widget.GridView) AppHost.top().findViewById(R.id.photolist)).getChildAt(Integer.parseInt(step.substring(5))));
            else if (step.equals("swipe")) swipe(AppHost.top().findViewById(R.id.gallery));
            else if (step.equals("up")) { org.robolectric.Shadows.shadowOf(AppHost.top()).clickMenuItem(android.R.id.home); AppHost.runUntilQuiet(); }
            else if (step.equals("photo")) AppHost.tap(AppHost.top().findViewById(R.id.photo));
            else AppHost.tap(step);
            if (AppHost.top() instanceof ActivityBase && ((ActivityBase) AppHost.top()).getSupportActionBar() != null) System.out.println("PROBE bar title=" + ((ActivityBase) AppHost.top()).getSupportActionBar().getTitle() + " sub=" + ((ActivityBase) AppHost.top()).getSupportActionBar().getSubtitle() + " showing=" + ((ActivityBase) AppHost.top()).getSupportActionBar().isShowing());
            if (AppHost.top() instanceof ActivitySlideshowPager) {
                android.support.v4.view.ViewPager vp = AppHost.top().findViewById(R.id.gallery);
                System.out.println("PROBE pager cur=" + vp.getCurrentItem() + " count=" + vp.getAdapter().getCount() + " purchase=" + ((ActivityBase) AppHost.top()).getToolbar().getMenu().findItem(R.id.menu_purchase_photo).isEnabled());
            }
            StringBuilder sb = new StringBuilder("== after " + step + " top=" + AppHost.top().getClass().getSimpleName() + "\n");
            for (android.view.View w : AppHost.windows()) AppHost.texts(w, sb);
            System.out.println(sb);
            for (int k = 0; k < 3; k++) { Thread.sleep(300); AppHost.runUntilQuiet(); }
            android.support.v4.app.Fragment f = ((ActivityBase) AppHost.top()).getSupportFragmentManager().findFragmentById(R.id.contentcontainer);
            System.out.println("PROBE frag=" + f);
            if (AppHost.top() instanceof ActivityMain) { DrawerLayout dl = main.findViewById(R.id.drawer_layout); System.out.println("PROBE drawer visible=" + dl.isDrawerVisible(android.support.v4.view.GravityCompat.START) + " open=" + dl.isDrawerOpen(android.support.v4.view.GravityCompat.START)); }
            if (f instanceof FragmentSlideshows) {
                android.support.v7.widget.RecyclerView rv = f.getView().findViewById(R.id.slideshowlist);
                System.out.println("PROBE items=" + ((FragmentSlideshows) f).mItems.size() + " adapter=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount() + " vis=" + rv.getVisibility() + " h=" + rv.getHeight() + " shown=" + rv.isShown());
            }
            StringBuilder sb2 = new StringBuilder();
            for (android.view.View w : AppHost.windows()) AppHost.texts(w, sb2);
            System.out.println(sb2);
        }
        AppHost.stopFeedServer();
    }

    static void swipe(android.view.View v) {
        int[] at = new int[2]; v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f, x0 = at[0] + v.getWidth() * 0.9f, x1 = at[0] + v.getWidth() * 0.1f;
        android.view.View root = v.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x1, y, 0));
        AppHost.runUntilQuiet();
    }
}
