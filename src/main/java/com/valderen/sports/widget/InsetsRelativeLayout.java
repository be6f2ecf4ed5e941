package com.valderen.sports.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that takes the system window insets it receives (status and navigation bars)
 * and reports them to its callback, as InsetsFrameLayout does for a FrameLayout.
 */
public class InsetsRelativeLayout extends RelativeLayout {
    private InsetsFrameLayout.OnInsetsCallback mOnInsetsCallback;

    public InsetsRelativeLayout(Context context) {
        super(context);
    }

    public InsetsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (mOnInsetsCallback != null) {
            mOnInsetsCallback.onInsetsChanged(new Rect(insets));
        }
        return true; // the insets are used up here
    }

    public void setOnInsetsCallback(InsetsFrameLayout.OnInsetsCallback onInsetsCallback) {
        mOnInsetsCallback = onInsetsCallback;
    }
}
