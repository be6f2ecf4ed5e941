package com.valderen.sports.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that takes the system window insets it receives (status and navigation bars)
 * and reports them to its callback, which places the content clear of the bars.
 */
public class InsetsFrameLayout extends FrameLayout {
    private Rect mInsets;
    private OnInsetsCallback mOnInsetsCallback;

    public interface OnInsetsCallback {
        void onInsetsChanged(Rect insets);
    }

    public InsetsFrameLayout(Context context) {
        super(context);
    }

    public InsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        mInsets = new Rect(insets);
        if (mOnInsetsCallback != null) {
            mOnInsetsCallback.onInsetsChanged(mInsets);
        }
        onInsetsChanged(mInsets);
        return true; // the insets are used up here
    }

    /** Subclasses react to new insets here. */
    protected void onInsetsChanged(Rect insets) {
    }

    /** The last insets received, or null before any. */
    protected Rect getInsets() {
        return mInsets;
    }

    public void setOnInsetsCallback(OnInsetsCallback onInsetsCallback) {
        mOnInsetsCallback = onInsetsCallback;
    }
}
