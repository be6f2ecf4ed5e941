package com.valderen.sports.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout whose pull gesture can follow a view other than its direct child: with a
 * RefreshTarget set, that target decides whether the content can still scroll up.
 */
public class FlexibleSwipeRefreshLayout extends SwipeRefreshLayout {
    private RefreshTarget mRefreshTarget;

    public interface RefreshTarget {
        boolean canScrollUp();
    }

    public FlexibleSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FlexibleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Null returns to the default check on the direct child. */
    public void setRefreshTarget(RefreshTarget target) {
        mRefreshTarget = target;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mRefreshTarget != null) {
            return mRefreshTarget.canScrollUp();
        }
        return super.canChildScrollUp();
    }
}
