package com.valderen.sports.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

/**
 * An InsetsFrameLayout that draws a dark scrim over the top and bottom inset areas (under the
 * status and navigation bars), so the drawer's content can extend beneath the system bars.
 */
public class ScrimInsetsFrameLayout extends InsetsFrameLayout {
    private final Paint mScrimPaint = new Paint();

    public ScrimInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScrimPaint.setColor(0x44000000);
        setWillNotDraw(true);
    }

    @Override
    protected void onInsetsChanged(Rect insets) {
        setWillNotDraw(false);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect insets = getInsets();
        if (insets != null) {
            canvas.drawRect(0, 0, getWidth(), insets.top, mScrimPaint);
            canvas.drawRect(0, getHeight() - insets.bottom, getWidth(), getHeight(), mScrimPaint);
        }
    }
}
