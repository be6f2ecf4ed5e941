/*
 * Hosts a FragmentSlideshowPager in full screen. start() packs the slideshow id, name, photo
 * count, modification date, start position and loader ids into the intent, and onCreate passes
 * them to a new fragment on first creation only. The insets layout's callback stores the newest
 * insets, sets the toolbar's margins from them and passes them on to every registered callback.
 * toggleUIVisibility switches the decor view's system UI flags and the action bar, then calls each
 * registered listener with the new state. toggleProgressIndicator shows or hides the progress
 * view.
 */
package com.valderen.sports;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valderen.sports.util.LogUtils;
import com.valderen.sports.widget.InsetsCallbackHost;
import com.valderen.sports.widget.InsetsFrameLayout;
import com.valderen.sports.widget.ProgressIndicatorListener;
import com.valderen.sports.widget.ToggleUIVisibilityListener;
import com.jacobsmedia.huskers.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Full-screen pager over the photos of a slideshow or of an article. The content lies under the
 * system bars; a tap on a photo hides or shows the bars and the toolbar, and the resumed pages
 * follow through their ToggleUIVisibilityListener and their insets callbacks.
 */
public class ActivitySlideshowPager extends ActivityBase implements ToggleUIVisibilityListener,
        InsetsCallbackHost, ProgressIndicatorListener {

    public static final String TAG = LogUtils.makeLogTag(ActivitySlideshowPager.class);

    /** Content under the bars; the bars themselves shown. */
    private static final int UI_SHOWN = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    /**
     * UI_HIDDEN keeps all of UI_SHOWN's layout flags, so the content does not move when the bars
     * hide; IMMERSIVE keeps the navigation bar hidden while the user touches the pages.
     */
    private static final int UI_HIDDEN = UI_SHOWN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;

    private View mProgress;
    /**
     * Starts as an empty Rect, so getInsets has a value before the layout reports any insets.
     */
    private Rect mInsets = new Rect(0, 0, 0, 0);
    /**
     * Filled by the pages; a callback added late gets insets only on the next change, and can read
     * getInsets for the current ones.
     */
    private final ArrayList<InsetsFrameLayout.OnInsetsCallback> mInsetCallbacks = new ArrayList<>();
    private final ArrayList<ToggleUIVisibilityListener> mToggleUIListeners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slideshow_pager);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mProgress = findViewById(R.id.progress);
        // Lays the content out under the bars from the start; the bars stay visible until the
        // first tap.
        getWindow().getDecorView().setSystemUiVisibility(UI_SHOWN);

        InsetsFrameLayout insetsLayout = (InsetsFrameLayout) findViewById(R.id.pager_insets);
        insetsLayout.setOnInsetsCallback(new InsetsFrameLayout.OnInsetsCallback() {
            @Override
            public void onInsetsChanged(Rect insets) {
                // The toolbar stays below the status bar and clear of a side navigation bar; the
                // pages place their captions themselves.
                mInsets = insets;
                // The cast needs the toolbar's parent to give it MarginLayoutParams.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getToolbar().getLayoutParams();
                // Example: insets (0, 24, 48, 0), with the navigation bar on the right, give the
                // toolbar margins of left 0, top 24 and right 48.
                lp.setMargins(insets.left, insets.top, insets.right, 0);
                getToolbar().setLayoutParams(lp);
                // Loops over a copy, so a callback may unregister itself while being called.
                for (InsetsFrameLayout.OnInsetsCallback callback : new ArrayList<>(mInsetCallbacks)) {
                    callback.onInsetsChanged(mInsets);
                }
            }
        });

        // On recreation the fragment manager restores the pager, which keeps its own page.
        if (savedInstanceState == null) {
            // Missing count and position extras default to 0.
            Intent intent = getIntent();
            FragmentSlideshowPager frag = FragmentSlideshowPager.newInstance(
                    intent.getStringExtra(FragmentSlideshowPager.ARG_SLIDESHOW_ID),
                    intent.getStringExtra(FragmentSlideshowPager.ARG_NAME),
                    intent.getIntExtra(FragmentSlideshowPager.ARG_COUNT, 0),
                    (Date) intent.getSerializableExtra(FragmentSlideshowPager.ARG_MODDATE),
                    intent.getIntExtra(FragmentSlideshowPager.ARG_POSITION, 0),
                    intent.getIntArrayExtra(FragmentSlideshowPager.ARG_LOADER_IDS));
            // replace drops any fragment the container already holds.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, frag).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opened from a slideshow or from an article: Up goes back to whichever it was.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void toggleUIVisibility() {
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // The HIDE_NAVIGATION flag marks the bars as hidden, so each tap flips the state. If the
        // system has cleared the flag, the bars count as shown and the next tap hides them.
        toggleUIVisibility((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    /** Shows or hides the system bars and the action bar, then tells the listeners. */
    @Override
    public void toggleUIVisibility(boolean visible) {
        // The action bar and the listeners follow the same visible value, so they stay in step
        // with the system bars.
        getWindow().getDecorView().setSystemUiVisibility(visible ? UI_SHOWN : UI_HIDDEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        // A copy again, so a listener may remove itself during the call.
        for (ToggleUIVisibilityListener listener : new ArrayList<>(mToggleUIListeners)) {
            listener.toggleUIVisibility(visible);
        }
    }

    public void addToggleUIListener(ToggleUIVisibilityListener listener) {
        // There is no duplicate check; a listener added twice is called twice.
        mToggleUIListeners.add(listener);
    }

    public void removeToggleUIListener(ToggleUIVisibilityListener listener) {
        mToggleUIListeners.remove(listener);
    }

    @Override
    public void addInsetsCallback(InsetsFrameLayout.OnInsetsCallback callback) {
        mInsetCallbacks.add(callback);
    }

    @Override
    public void removeInsetsCallback(InsetsFrameLayout.OnInsetsCallback callback) {
        mInsetCallbacks.remove(callback);
    }

    /** The last insets received; empty before any. */
    public Rect getInsets() {
        // Returns the stored Rect itself, not a copy.
        return mInsets;
    }

    @Override
    public void toggleProgressIndicator(boolean visible) {
        // GONE also frees the view's space, unlike INVISIBLE.
        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void start(final Context context, String showId, String name, int count,
            Date modDate, int position, int[] loaderIds) {
        final Intent intent = new Intent(context, ActivitySlideshowPager.class);
        intent.putExtra(FragmentSlideshowPager.ARG_SLIDESHOW_ID, showId);
        intent.putExtra(FragmentSlideshowPager.ARG_NAME, name);
        intent.putExtra(FragmentSlideshowPager.ARG_COUNT, count);
        // The Date goes into the intent as a Serializable extra; onCreate casts it back.
        intent.putExtra(FragmentSlideshowPager.ARG_MODDATE, modDate);
        intent.putExtra(FragmentSlideshowPager.ARG_POSITION, position);
        intent.putExtra(FragmentSlideshowPager.ARG_LOADER_IDS, loaderIds);
        // The fade-in and fade-out replace the default window transition.
        Bundle options = ActivityOptions.makeCustomAnimation(context,
                android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
        context.startActivity(intent, options);
    }
}
