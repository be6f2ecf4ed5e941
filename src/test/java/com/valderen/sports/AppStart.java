/*
 * Runs the app under Robolectric with native graphics and replays a scripted session that is read
 * from a system property. AppHost holds the shared state: the feed server, the started activities,
 * the top activity and the current windows. Each step acts on whatever AppHost reports as on top
 * at that moment, so the order of steps matters. After each step, show() takes a numbered snapshot
 * that is printed and saved as a PNG. Screen 0 is taken right after launch.
 */
package com.valderen.sports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jacobsmedia.huskers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start (README): the feed-server stand-in over stubs/data, then ActivityMain as a user
 * launches it, then the steps of -Dsteps="A|B|…" in order: tap the view that shows a text, "back",
 * "up", "swipe" (to the next page of the pager shown) or "widget". After the launch and each step
 * it prints the screen's texts and writes target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Captured once, when the class loads. show() prints the whole seconds elapsed since then; for
     * example, 2500 ms is printed as "2 s" because of integer division.
     */
    private static final long START = System.currentTimeMillis();
    @Test
    public void start() throws Exception {
        AppHost.startFeedServer(new File("stubs/data"));
        AppHost.launch();
        show(0, "launch", null);
        String steps = System.getProperty("steps", "");
        int n = 0;
        // An empty property gives no steps, because "".split would return one empty string, which
        // would then be tapped as a text. The pipe is escaped because split takes a regular
        // expression.
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\|")) {
            // Stays null except for the widget step, so show() renders the activity's windows in
            // every other case.
            View shown = null;
            if (step.equals("back")) {
                AppHost.top().onBackPressed();
                AppHost.runUntilQuiet();
            } else if (step.equals("up")) {
                // Clicks the home menu item, which is how the action bar's up arrow reaches the
                // activity.
                shadowOf(AppHost.top()).clickMenuItem(android.R.id.home);
                AppHost.runUntilQuiet();
            } else if (step.equals("swipe")) {
                swipe();
            } else if (step.equals("widget")) {
                // createWidget returns the widget id, and the widget's view is looked up by that
                // id only after runUntilQuiet has run.
                int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                        .createWidget(WidgetGameBrief.class, R.layout.widget_gamebrief);
                AppHost.runUntilQuiet();
                shown = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
            } else {
                AppHost.tap(step);
            }
            // Pre-increment numbers the steps from 1, because the launch already used screen 0.
            show(++n, step, shown);
        }
        AppHost.stopFeedServer();
    }

    /** A finger drawn right to left across the topmost pager shown. */
    private static void swipe() {
        // All windows are scanned, and the last window that holds a visible pager wins.
        View pager = null;
        for (View window : AppHost.windows()) {
            View found = pager(window);
            if (found != null) pager = found;
        }
        if (pager == null) throw new AssertionError("no pager shown");
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // The vertical middle of the pager, in window coordinates, to match the coordinates from
        // getLocationInWindow.
        float y = at[1] + pager.getHeight() / 2f;
        View root = pager.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        // Sends 11 events: DOWN at i=0, MOVE for i=1..9 and UP at i=10. x moves from 90% to 10% of
        // the width in 8% steps, 10 ms apart, which is a 100 ms leftward drag.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = at[0] + pager.getWidth() * (0.9f - 0.08f * i);
            // The event is sent to the root view so that it reaches the pager through normal touch
            // dispatch. All events share the same down time, which makes them one gesture.
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, x, y, 0));
        }
        AppHost.runUntilQuiet();
    }

    private static View pager(View view) {
        // Both INVISIBLE and GONE subtrees are skipped, so a hidden pager is never chosen.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The search is depth-first in child order and returns the first visible pager it finds.
        if (view instanceof ViewPager) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void show(int n, String step, View only) throws Exception {
        Activity top = AppHost.top();
        List<View> windows = AppHost.windows();
        StringBuilder out = new StringBuilder("== screen " + n + " after \"" + step + "\": "
                + " (" + (System.currentTimeMillis() - START) / 1000 + " s) " + (only != null ? "home-screen widget" : top == null ? "(no activity)" : top.getClass().getSimpleName()) + "\n");
        // A widget view has no window, so it is measured and laid out at exactly 1080x400 here.
        // Without this its size would be 0 and nothing would be drawn.
        if (only != null) {
            only.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            only.layout(0, 0, only.getMeasuredWidth(), only.getMeasuredHeight());
            windows = java.util.Collections.singletonList(only);
        }
        for (View window : windows) AppHost.texts(window, out);
        System.out.print(out);
        // Starts at 1 because Bitmap.createBitmap rejects a width or height of 0.
        int width = 1, height = 1;
        for (View window : windows) {
            width = Math.max(width, window.getWidth());
            height = Math.max(height, window.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int[] at = new int[2];
            // Each window is drawn at its on-screen offset, in list order, so later windows such
            // as dialogs are painted over earlier ones.
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        new File("target").mkdirs();
        try (FileOutputStream png = new FileOutputStream("target/screen-" + n + ".png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
