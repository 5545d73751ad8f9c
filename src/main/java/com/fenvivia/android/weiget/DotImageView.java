package com.fenvivia.android.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can show a red badge dot in its top right corner (setIsShow), e.g. for unread news.
 */
public class DotImageView extends ImageView {

    private boolean mIsShow;
    private final RedDot mDot = new RedDot(getResources());

    public DotImageView(Context context) {
        this(context, null);
    }

    public DotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
    protected void onDraw(Canvas canvas) {
        // The dot is drawn after super, so it lies over the image.
        super.onDraw(canvas);
        if (mIsShow) {
            // The right edge handed to the dot is the view's own width.
            mDot.draw(canvas, getWidth());
        }
    }
}
