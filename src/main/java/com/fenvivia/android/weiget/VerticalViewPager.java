package com.fenvivia.android.weiget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages up and down (one video resume per screen). The pages are laid out side
 * by side as in a ViewPager, a page transformer moves each one to its place below the other, and
 * touch events reach the pager with x and y swapped, so a vertical swipe drives the paging.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The first argument reverses the order the pages are drawn in.
        setPageTransformer(true, new VerticalPageTransformer());
        // ViewPager's edge glow runs along the left and right edges, which do not match vertical
        // paging.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away from the current one are hidden instead of being
            // moved.
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                // undo the sideways placement and put the page above (-1) or below (1) instead
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            }
        }
    }

    /**
     * Maps a vertical move onto the horizontal axis that ViewPager pages along.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scales across the axes so a swipe over the full height counts as one over the full
        // width: on 1080x1920, y 960 becomes x 540.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // swapXY changes ev in place, and swapping twice gives back the original coordinates.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // give the children the event as it was
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
