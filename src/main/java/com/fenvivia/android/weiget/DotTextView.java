package com.fenvivia.android.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can show a red badge dot in its top right corner (setIsShow), e.g. for unread news.
 */
public class DotTextView extends TextView {

    private boolean mIsShow;
    private Paint mDotPaint;
    private float mDotRadius;

    public DotTextView(Context context) {
        this(context, null);
    }

    public DotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setColor(0xFFFF3B30);
        mDotRadius = 4 * getResources().getDisplayMetrics().density;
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
        super.onDraw(canvas);
        if (mIsShow) {
            canvas.drawCircle(getWidth() - mDotRadius - 1, mDotRadius + 1, mDotRadius, mDotPaint);
        }
    }
}
