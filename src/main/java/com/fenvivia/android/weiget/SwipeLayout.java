package com.fenvivia.android.weiget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row that slides open to the left to show its buttons. It holds two children: the first
 * is the buttons (behind, laid out just right of the content), the second is the content (on
 * top). Dragging either one moves both; on release the row settles open or closed, whichever is
 * nearer or the fling points to. The listener hears every state change, so an adapter can keep
 * only one row open.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Listener for the row's state: onStartOpen / onStartClose when a drag leaves the closed /
     * open state, onOpen / onClose when it settles, onDraging on every move.
     */
    public interface OnSwipeChangeListener {
        void onDraging(SwipeLayout mSwipeLayout);

        void onOpen(SwipeLayout mSwipeLayout);

        void onClose(SwipeLayout mSwipeLayout);

        void onStartOpen(SwipeLayout mSwipeLayout);

        void onStartClose(SwipeLayout mSwipeLayout);
    }

    private enum Status {
        Close, Open, Draging
    }

    private ViewDragHelper mDragHelper;
    private View mBackView;
    private View mFrontView;
    /**
     * The open distance is the buttons' width, set in onLayout. It is 0 before the first layout,
     * so open() does not move the row then.
     */
    private int mRange;
    private Status mStatus = Status.Close;
    private OnSwipeChangeListener mSwipeChangeListener;
    private float mDownX, mDownY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, mCallback);
    }

    public void setSwipeChangeListener(OnSwipeChangeListener swipeChangeListener) {
        this.mSwipeChangeListener = swipeChangeListener;
    }

    private ViewDragHelper.Callback mCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Either child can be grabbed; the other one follows in onViewPositionChanged.
            return child == mFrontView || child == mBackView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // ViewDragHelper treats a child with range 0 as not draggable when deciding to
            // intercept. It also scales the settle time by this range.
            return mRange;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == mFrontView) {
                // The content's left stays within -mRange (open) .. 0 (closed).
                return Math.max(-mRange, Math.min(0, left));
            }
            int width = getWidth();
            // The buttons' left stays within width - mRange .. width. For width 1080 and range 240
            // that is 840 .. 1080, always one width right of the content.
            return Math.max(width - mRange, Math.min(width, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Whichever child was dragged, the other one follows by the same amount.
            if (changedView == mFrontView) {
                // offsetLeftAndRight moves a child without a layout pass. onLayout therefore
                // rebuilds the positions from mStatus.
                mBackView.offsetLeftAndRight(dx);
            } else if (changedView == mBackView) {
                mFrontView.offsetLeftAndRight(dx);
            }
            // This runs on every position change, including close() and open() animations, so the
            // listener hears those too.
            dispatchSwipeEvent();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A leftward fling opens the row and any rightward fling closes it. With no fling, the
            // row opens only past half the range: with range 240, left -130 opens and -100 closes.
            if (xvel < 0 || (xvel == 0 && mFrontView.getLeft() < -mRange / 2)) {
                open();
            } else {
                close();
            }
        }
    };

    private void dispatchSwipeEvent() {
        Status preStatus = mStatus;
        mStatus = updateStatus();
        if (mSwipeChangeListener == null) {
            return;
        }
        mSwipeChangeListener.onDraging(this);
        if (preStatus != mStatus) {
            // Reaching Close or Open is reported as such. Otherwise the row has just left a rest
            // state, and that state tells whether it starts opening or closing.
            if (mStatus == Status.Close) {
                mSwipeChangeListener.onClose(this);
            } else if (mStatus == Status.Open) {
                mSwipeChangeListener.onOpen(this);
            } else if (preStatus == Status.Close) {
                mSwipeChangeListener.onStartOpen(this);
            } else {
                mSwipeChangeListener.onStartClose(this);
            }
        }
    }

    /**
     * Only the exact end positions count as Close or Open; everything in between is Draging.
     */
    private Status updateStatus() {
        int left = mFrontView.getLeft();
        if (left == 0) {
            return Status.Close;
        } else if (left == -mRange) {
            return Status.Open;
        }
        return Status.Draging;
    }

    /**
     * Slides the row closed.
     */
    public void close() {
        if (mFrontView == null) {
            return;
        }
        // smoothSlideViewTo returns true when there is a way to go. computeScroll then drives the
        // slide.
        if (mDragHelper.smoothSlideViewTo(mFrontView, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Slides the row open, showing the buttons.
     */
    public void open() {
        if (mFrontView == null) {
            return;
        }
        if (mDragHelper.smoothSlideViewTo(mFrontView, -mRange, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame steps the slide and asks for the next frame until it has settled.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        // ViewDragHelper takes the gesture only once a drag passes its slop. Until then, taps
        // still reach the buttons and the content.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A mostly sideways move belongs to this row, so the list must not take it for a
                // scroll.
                if (Math.abs(event.getX() - mDownX) > Math.abs(event.getY() - mDownY)
                        && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        try {
            mDragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // a pointer index that ViewDragHelper no longer tracks; the gesture is dropped
        }
        // Returning true keeps the whole gesture coming to this row.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        findChildren();
    }

    private void findChildren() {
        // With fewer than two children the row does not swipe: open() and close() return early and
        // onLayout falls back to FrameLayout. Child 0 is drawn first, so it lies behind.
        if (getChildCount() >= 2) {
            mBackView = getChildAt(0);
            mFrontView = getChildAt(1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mFrontView == null || mBackView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        mRange = mBackView.getMeasuredWidth();
        int frontLeft;
        // A layout pass during or after a drag keeps the row where it is instead of snapping it
        // shut.
        if (mStatus == Status.Open) {
            frontLeft = -mRange;
        } else if (mStatus == Status.Close) {
            frontLeft = 0;
        } else {
            frontLeft = Math.max(-mRange, Math.min(0, mFrontView.getLeft()));
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mFrontView.layout(frontLeft, 0, frontLeft + width, height);
        // The buttons sit just right of the content. Closed, they lie past the right edge; open,
        // they fill the last mRange px.
        mBackView.layout(frontLeft + width, 0, frontLeft + width + mRange, height);
    }
}
