/*
 * Builds a scrolling row of tabs from a ViewPager's adapter and keeps it in step with the pager.
 * setViewPager clears the strip, registers a PageListener and adds one tab per page. A tab tap
 * selects the page at the tab's child index. The listener passes each scroll position and offset
 * to TabStrip, which redraws the indicator, and scrolls this view to keep the tab visible. The
 * custom tab layout and even distribution are read only while tabs are built, so set them before
 * setViewPager.
 */
package com.valderen.sports.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab strip for a ViewPager: one tab per page, titled with the adapter's page titles. Tapping a
 * tab selects its page, and the indicator under the tabs follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Converted to pixels with the screen density: at density 2.0 the indicator is 6 px tall.
     */
    private static final int INDICATOR_THICKNESS_DIPS = 3;
    /**
     * Applied on all four sides of built-in tabs: at density 1.5 this is 24 px.
     */
    private static final int TAB_PADDING_DIPS = 16;

    /**
     * Zero means no custom layout, so tabs are plain TextViews built in code.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;

    private ViewPager mViewPager;
    private final TabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width, so evenly distributed tabs share all of it.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Tabs are inflated from layoutResId and titled through its TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * The indicator under tab n has colour n modulo the number of colours.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mColors = colors;
        mTabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again rebuilds the strip instead of
        // appending to it.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child index equals the page position because tabs are added in adapter order
                // and the strip holds nothing else.
                mViewPager.setCurrentItem(mTabStrip.indexOfChild(v));
            }
        };
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;
            if (mTabViewLayoutId != 0) {
                // Inflated against the strip without attaching it, so the root gets
                // LinearLayout.LayoutParams, which the cast below relies on.
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                // textViewId must name a TextView inside that layout, or the setText call below
                // throws.
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
                tabTitleView = new TextView(getContext());
                tabTitleView.setGravity(Gravity.CENTER);
                tabTitleView.setPadding(padding, padding, padding, padding);
                tabTitleView.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                tabView = tabTitleView;
            }
            // Zero width with weight 1 gives every tab an equal share of the strip: three tabs in
            // 900 px get 300 px each.
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            // Only the current page's tab starts selected, so state-based tab styling matches the
            // pager.
            tabView.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tabView);
        }
        // Places the indicator under the current tab before any scroll callback arrives.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
    }

    /**
     * Scrolls the strip so that the tab at position, moved on by offset of the next tab's width,
     * is in view.
     */
    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // The scroll follows the offset: a tab with left 200, width 100 and offset 0.5 scrolls
            // to x = 250.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips positions that have no tab, such as pages added to the adapter after the tabs
            // were built.
            if (position < mTabStrip.getChildCount()) {
                mTabStrip.onPageScrolled(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell a drag, which already moved the indicator, from a
            // direct selection.
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A page selected without a drag (a tab tap) gets no scroll callbacks to move the
            // indicator.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0f);
            }
            // Selection state is updated on every selection, whatever the scroll state.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }

    /**
     * The row of tabs; draws the indicator under the selected tab, sliding towards the next one.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mThickness;
        /**
         * Written directly by setSelectedIndicatorColors.
         */
        int[] mColors = { Color.WHITE };
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and the indicator would never be drawn.
            setWillNotDraw(false);
            mThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws nothing when no tab exists at the position, for example before any tabs are
            // added.
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            if (mOffset > 0f && next != null) {
                // Both edges move towards the next tab by the offset: left 0, next left 120 and
                // offset 0.25 give left 30.
                left = (int) (left + mOffset * (next.getLeft() - left));
                right = (int) (right + mOffset * (next.getRight() - right));
            }
            // Colours cycle by tab index: with two colours, tab 3 uses the second.
            mPaint.setColor(mColors[mPosition % mColors.length]);
            // The indicator fills the bottom mThickness pixels of the strip, between the computed
            // edges.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
