package com.fenvivia.fragmentation_swipeback;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvivia.fragmentation.SupportActivity;

/**
 * The maker's swipe-back addition to its fragment-stack library (no registry serves it), written
 * from this project's callers. The activity's content follows a drag from the left edge; released
 * past a third of the width (or flung right) it slides out and the activity closes.
 */
public class SwipeBackActivity extends SupportActivity {

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // By onPostCreate the content view is set. The decor's first child is moved into the swipe
        // layout, which then takes its place.
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeBackLayout layout = new SwipeBackLayout(this, new Runnable() {
            @Override
            public void run() {
                finish();
                // No exit animation, because the content has already slid off the screen.
                overridePendingTransition(0, 0);
            }
        });
        layout.attach(content);
        decor.addView(layout);
    }

    /**
     * Holds one content view that can be dragged right from the left edge; onSwipedBack runs
     * once the content has left the screen.
     */
    public static class SwipeBackLayout extends FrameLayout {
        private final ViewDragHelper mDragHelper;
        private final Runnable mOnSwipedBack;
        private View mContent;
        private boolean mSwipedBack;

        public SwipeBackLayout(Context context, Runnable onSwipedBack) {
            super(context);
            mOnSwipedBack = onSwipedBack;
            mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Only a drag that starts at the left edge moves the content.
                    return false;
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    if (mContent != null) {
                        mDragHelper.captureChildView(mContent, pointerId);
                    }
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    // The content moves only between 0 and the full width, never left of its
                    // start.
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    // A non-zero range lets the drag helper treat horizontal movement as a drag
                    // over touchable children.
                    return getWidth();
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    // Any rightward fling, or a release past a third of the width (more than 360
                    // px on a 1080 px width), slides the content out, even against a leftward
                    // fling. Otherwise it slides back.
                    int left = (xvel > 0 || child.getLeft() > getWidth() / 3) ? getWidth() : 0;
                    mDragHelper.settleCapturedViewAt(left, 0);
                    // The redraw starts computeScroll, which drives the settle animation.
                    invalidate();
                }

                @Override
                public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                    // The width check keeps a not-yet-laid-out layout (width 0, left 0) from
                    // counting as swiped. The flag makes the callback run only once.
                    if (left >= getWidth() && getWidth() > 0 && !mSwipedBack) {
                        mSwipedBack = true;
                        mOnSwipedBack.run();
                    }
                }
            });
            mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        public void attach(View content) {
            mContent = content;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mDragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mDragHelper.processTouchEvent(event);
            // Returns true so the rest of the gesture keeps arriving here.
            return true;
        }

        @Override
        public void computeScroll() {
            // Keeps redrawing each frame until the settle animation has finished.
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }
}
