/*
 * Turns touch x positions into a rating from 0 to 5 in half steps and paints five stars to match.
 * onTouchEvent passes each down, move and up position to setRatingFromX, which stores the value,
 * redraws and notifies the listener only when the value differs from the stored one. onDraw
 * rebuilds the one shared star path for every slot, paints it grey, then paints it yellow again,
 * clipped to the filled fraction. The rating starts at 0 and changes only through touch.
 */
package com.fenvivia.android.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars for grading. Touching or dragging across it sets the rating in half-star
 * steps (the left half of the third star gives 2.5, its right half 3); the stars up to the
 * rating are drawn yellow, the rest grey, and the OnRatingChangeListener hears each new value.
 */
public class RatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STAR_COUNT = 5;

    private OnRatingChangeListener onRatingChangeListener;
    private float mRating;
    private float mStarSize;
    private float mStarPadding;
    private Paint mFillPaint;
    private Paint mEmptyPaint;
    private Path mStarPath = new Path();

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in px scaled by density: at density 2 a star is 56 px and a gap 16 px.
        mStarSize = 28 * density;
        mStarPadding = 8 * density;
        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setColor(0xFFFFB400);
        mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEmptyPaint.setColor(0xFFDDDDDD);
        setClickable(true);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five stars and four gaps: at density 2 that is 5*56 + 4*16 = 344 px plus horizontal
        // padding, and resolveSize lets an exact or smaller parent limit win.
        int width = (int) (STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mStarPadding)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) mStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // while the finger is on the stars, a scrolling parent must not take the move
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(
                            event.getActionMasked() != MotionEvent.ACTION_UP);
                }
                setRatingFromX(event.getX());
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }

    private void setRatingFromX(float x) {
        // Each star owns a slot of step px, the star then its gap. With step 72 (star 56) and no
        // padding: x=160 gives star 2 and inStar 16, within the first half, so 2.5; x=190 gives
        // inStar 46, so 3; x=140 gives star 1 and inStar 68, the gap, so 2.
        float step = mStarSize + mStarPadding;
        float pos = x - getPaddingLeft();
        float rating;
        // Includes negative x when the finger drags past the left edge.
        if (pos <= 0) {
            rating = 0;
        } else {
            int star = (int) (pos / step);
            float inStar = pos - star * step;
            // Past the fifth slot, also when dragging beyond the right edge, the rating stays at
            // 5.
            if (star >= STAR_COUNT) {
                rating = STAR_COUNT;
            } else if (inStar > mStarSize) {
                // in the gap after a star: that star counts whole
                rating = star + 1;
            } else {
                rating = star + (inStar <= mStarSize / 2 ? 0.5f : 1f);
            }
        }
        // Every value is a multiple of 0.5, so the exact float compare holds; moves within the
        // same half star cause no redraw or callback.
        if (rating != mRating) {
            mRating = rating;
            invalidate();
            if (onRatingChangeListener != null) {
                onRatingChangeListener.onRatingChange(mRating);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (mStarSize + mStarPadding);
            buildStar(left, top, mStarSize);
            canvas.drawPath(mStarPath, mEmptyPaint);
            // Rating 2.5 gives fractions 1, 1, 0.5, 0, 0 for stars 0 to 4.
            float filled = Math.max(0, Math.min(1, mRating - i));
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + mStarSize * filled, top + mStarSize);
                canvas.drawPath(mStarPath, mFillPaint);
                canvas.restore();
            }
        }
    }

    /**
     * A five-pointed star inside the square at (left, top) with the given side.
     */
    private void buildStar(float left, float top, float size) {
        // The path field is reused for every star, so the previous outline must be dropped.
        mStarPath.reset();
        float cx = left + size / 2;
        // The tips reach outer above the centre but only about 0.81 outer below it, so moving down
        // by 0.05 of the size roughly centres the star in its square.
        float cy = top + size / 2 + size * 0.05f;
        float outer = size / 2;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten points 36° apart from straight up (screen y grows downward), alternating tips
            // and inner corners at 0.4 of the tip radius.
            double angle = Math.toRadians(-90 + i * 36);
            float r = (i % 2 == 0) ? outer : inner;
            float px = (float) (cx + r * Math.cos(angle));
            float py = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(px, py);
            } else {
                mStarPath.lineTo(px, py);
            }
        }
        mStarPath.close();
    }
}
