package com.valderen.sports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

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
 * "up" or "widget". After the launch and each step it prints the screen's texts and writes
 * target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final long START = System.currentTimeMillis();
    @Test
    public void start() throws Exception {
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHost.startFeedServer(new File("stubs/data"));
        AppHost.launch();
        View shown = null;
        show(0, "launch", null);
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\|")) {
            shown = null;
            if (step.equals("back")) {
                AppHost.top().onBackPressed();
                AppHost.runUntilQuiet();
            } else if (step.equals("up")) {
                shadowOf(AppHost.top()).clickMenuItem(android.R.id.home);
                AppHost.runUntilQuiet();
            } else if (step.equals("widget")) {
                int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                        .createWidget(WidgetGameBrief.class, R.layout.widget_gamebrief);
                AppHost.runUntilQuiet();
                shown = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
            } else {
                AppHost.tap(step);
            }
            show(++n, step, shown);
        }
        AppHost.stopFeedServer();
    }

    private static void show(int n, String step, View only) throws Exception {
        Activity top = AppHost.top();
        List<View> windows = AppHost.windows();
        StringBuilder out = new StringBuilder("== screen " + n + " after \"" + step + "\": "
                + " (" + (System.currentTimeMillis() - START) / 1000 + " s) " + (only != null ? "home-screen widget" : top == null ? "(no activity)" : top.getClass().getSimpleName()) + "\n");
        if (only != null) {
            only.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            only.layout(0, 0, only.getMeasuredWidth(), only.getMeasuredHeight());
            windows = java.util.Collections.singletonList(only);
        }
        for (View window : windows) AppHost.texts(window, out);
        System.out.print(out);
        int width = 1, height = 1;
        for (View window : windows) {
            width = Math.max(width, window.getWidth());
            height = Math.max(height, window.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        new File("target").mkdirs();
        try (FileOutputStream png = new FileOutputStream("target/screen-" + n + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
