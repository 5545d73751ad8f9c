package com.fenvivia.android.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeLayout that can show a red badge dot (setIsShow) in the top right corner of its content
 * (second child); the dot moves with the content as the row slides.
 */
public class DotSwipeLayout extends SwipeLayout {

    private boolean mIsShow;
    private final RedDot mDot = new RedDot(getResources());

    public DotSwipeLayout(Context context) {
        this(context, null);
    }

    public DotSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The dot is drawn after the children, so it lies over the content.
        super.dispatchDraw(canvas);
        if (mIsShow) {
            // Child 1 is the content. Its right edge moves as the row is swiped, so the dot moves
            // with it. With fewer than two children, the layout's own width is used.
            View content = getChildCount() >= 2 ? getChildAt(1) : null;
            float right = content != null ? content.getRight() : getWidth();
            mDot.draw(canvas, right);
        }
    }
}
