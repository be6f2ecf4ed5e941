package com.valderen.sports;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.valderen.sports.service.DataUpdateService;
import com.valderen.sports.widget.Refreshable;
import com.valderen.sports.widget.SubtitleListener;
import com.valderen.sports.widget.TitleListener;
import com.jacobsmedia.huskers.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the app's activities: the layout's Toolbar (id "toolbar") becomes the action bar, and
 * while resumed it follows DataUpdateService's progress broadcasts, telling each registered
 * Refreshable whether one of its updates is busy. Fragments hand it titles and subtitles.
 */
public class ActivityBase extends AppCompatActivity implements TitleListener, SubtitleListener {
    private Toolbar mToolbar;
    private final ArrayList<Refreshable> mRefreshables = new ArrayList<Refreshable>();
    /** The busy update ids of the last broadcast, sorted. */
    private int[] mUpdating = new int[0];

    private final BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int[] updating = intent.getIntArrayExtra(DataUpdateService.ARG_UPDATED);
            mUpdating = updating != null ? updating : new int[0];
            updateRefreshables();
        }
    };

    /**
     * Colours for the toolbar: mSwatchRGB the bar's colour (the task's colour in recents),
     * mSwatchDark the status bar, mSwatchText the title and icons, mBackground the toolbar's
     * background (null leaves it as it is).
     */
    public static class ToolbarColors {
        public final int mSwatchRGB;
        public final int mSwatchDark;
        public final int mSwatchText;
        public final Drawable mBackground;

        public ToolbarColors(int swatchRGB, int swatchDark, int swatchText, Drawable background) {
            mSwatchRGB = swatchRGB;
            mSwatchDark = swatchDark;
            mSwatchText = swatchText;
            mBackground = background;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
    }

    /** The layout's toolbar, or null when it has none. */
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mProgressReceiver,
                new IntentFilter(DataUpdateService.INTENT_PROGRESS));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgressReceiver);
        super.onPause();
    }

    /** Starts the updates of every registered Refreshable. */
    public void refresh() {
        for (Refreshable refreshable : new ArrayList<Refreshable>(mRefreshables)) {
            refreshable.refresh();
        }
    }

    /** The Refreshable gets the last known status at once, then each change. */
    public void registerRefreshable(Refreshable refreshable) {
        if (!mRefreshables.contains(refreshable)) {
            mRefreshables.add(refreshable);
        }
        updateRefreshables();
    }

    public void unregisterRefreshable(Refreshable refreshable) {
        mRefreshables.remove(refreshable);
        updateRefreshables();
    }

    private void updateRefreshables() {
        boolean anyBusy = false;
        for (Refreshable refreshable : new ArrayList<Refreshable>(mRefreshables)) {
            boolean busy = false;
            int[] ids = refreshable.getUpdateIds();
            if (ids != null) {
                for (int id : ids) {
                    busy |= Arrays.binarySearch(mUpdating, id) >= 0;
                }
            }
            refreshable.onUpdatedStatus(busy);
            anyBusy |= busy;
        }
        setProgressVisibility(anyBusy);
    }

    /** Called with whether any update of a registered Refreshable is busy. */
    protected void setProgressVisibility(boolean visible) {
    }

    /** Colours the toolbar's title and icons, its background when given, and the status bar. */
    public void colorizeToolbar(ToolbarColors colors) {
        if (mToolbar != null) {
            if (colors.mBackground != null) {
                mToolbar.setBackgroundDrawable(colors.mBackground);
            }
            mToolbar.setTitleTextColor(colors.mSwatchText);
            mToolbar.setSubtitleTextColor(colors.mSwatchText);
            Drawable navigation = mToolbar.getNavigationIcon();
            if (navigation != null) {
                navigation.mutate().setColorFilter(colors.mSwatchText, PorterDuff.Mode.SRC_IN);
            }
            Drawable overflow = mToolbar.getOverflowIcon();
            if (overflow != null) {
                overflow.mutate().setColorFilter(colors.mSwatchText, PorterDuff.Mode.SRC_IN);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(colors.mSwatchDark);
            setTaskDescription(new ActivityManager.TaskDescription(null, null, colors.mSwatchRGB | 0xFF000000));
        }
    }

    /** The colour darkened to 70% of its value (HSV). */
    public int shadeColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.7f;
        return Color.HSVToColor(hsv);
    }
}
