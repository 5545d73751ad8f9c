package com.fenvivia.android.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.support.v7.widget.CardView;

/**
 * CardView that can show a red badge dot in its top right corner (setIsShow), drawn over its
 * children, e.g. for an interview record with unread news.
 */
public class DotCardView extends CardView {

    private boolean mIsShow;
    private final RedDot mDot = new RedDot(getResources());

    public DotCardView(Context context) {
        this(context, null);
    }

    public DotCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows or hides the red dot.
     */
    public void setIsShow(boolean isShow) {
        if (mIsShow != isShow) {
            mIsShow = isShow;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The dot is drawn after the children, so it lies over them.
        super.dispatchDraw(canvas);
        if (mIsShow) {
            // The right edge handed to the dot is the card's own width.
            mDot.draw(canvas, getWidth());
        }
    }
}
