package com.fenvivia.android.weiget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The red badge dot of the Dot* views (DotCardView, DotImageView, DotTextView, DotSwipeLayout):
 * 4dp radius, drawn in the top right corner.
 */
final class RedDot {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    RedDot(Resources res) {
        mPaint.setColor(0xFFFF3B30);
        mRadius = 4 * res.getDisplayMetrics().density;
    }

    /** Draws the dot at the top, just inside x = right. */
    void draw(Canvas canvas, float right) {
        // The centre is radius + 1 px from the top and from the right, so the whole circle stays 1
        // px inside. At density 2 that is radius 8 and centre (right - 9, 9).
        canvas.drawCircle(right - mRadius - 1, mRadius + 1, mRadius, mPaint);
    }
}
