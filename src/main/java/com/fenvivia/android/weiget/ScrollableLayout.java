package com.fenvivia.android.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout of a header (first child), bars that stick at the top (the middle children,
 * e.g. a tab bar) and a list page (last child, e.g. a ViewPager of lists). Sliding up first
 * scrolls the header away until the sticky bars reach the top, then the rest of the move or fling
 * goes to the current list (set through getHelper()); sliding down, the header comes back only
 * once that list is at its top. The last child is as high as the layout minus the sticky bars.
 */
public class ScrollableLayout extends LinearLayout {

    /**
     * The page owner must set the shown page's container whenever the page changes. Otherwise
     * isTop and the handed-on scrolls refer to the old list.
     */
    private ScrollableHelper mHelper = new ScrollableHelper();
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;

    /**
     * How far the header can scroll: its height.
     */
    private int maxY = 0;
    /**
     * mDownX and mDownY are where the gesture began, for the slop test. mLastY is the y of the
     * previous move.
     */
    private float mDownX, mDownY, mLastY;
    private boolean mDragging;
    /**
     * Fling direction: true towards the end (finger moved up).
     */
    private boolean mFlingUp;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    /**
     * True when the header is fully shown and the current list is at its top, so a pull down may
     * start a refresh.
     */
    public boolean isCanPullToRefresh() {
        return getScrollY() <= 0 && mHelper.isTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // Header and sticky bars are measured with no height limit, so they always get their full
        // wanted height.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        boolean openHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int stickyHeight = 0;
        int maxWidth = 0;
        // maxY is reset on every measure. It stays 0 when the first child is GONE, and the header
        // then cannot scroll at all.
        maxY = 0;
        // The last child is left out here; it is sized from what remains.
        for (int i = 0; i < count - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, unspecified, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            // If the first child is GONE, the next visible children all count as sticky.
            if (i == 0) {
                maxY = h;
            } else {
                stickyHeight += h;
            }
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (count > 0) {
            View last = getChildAt(count - 1);
            if (last.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) last.getLayoutParams();
                if (openHeight) {
                    // With an unlimited height the last child takes its own height, and the layout
                    // is as tall as all its children together.
                    measureChildWithMargins(last, widthMeasureSpec, 0, unspecified, 0);
                    height = maxY + stickyHeight + last.getMeasuredHeight() + lp.topMargin
                            + lp.bottomMargin + getPaddingTop() + getPaddingBottom();
                } else {
                    // With a 1000 px layout, a 100 px tab bar and no padding or margins, the list
                    // gets 900 px. Once the header has scrolled away, bar and list fill the screen
                    // exactly.
                    int lastHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom()
                            - stickyHeight - lp.topMargin - lp.bottomMargin);
                    measureChildWithMargins(last, widthMeasureSpec, 0,
                            MeasureSpec.makeMeasureSpec(lastHeight, MeasureSpec.EXACTLY), 0);
                }
                maxWidth = Math.max(maxWidth, last.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
        }
        // In EXACTLY and AT_MOST modes the layout takes the whole spec height.
        setMeasuredDimension(resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec), height);
        // If the header has shrunk, the scroll is pulled back into the new range.
        if (getScrollY() > maxY) {
            scrollTo(0, maxY);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are stacked top to bottom with no gravity or weight. The stack is maxY taller
        // than the layout, and scrolling hides that part.
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            top += lp.topMargin;
            int left = getPaddingLeft() + lp.leftMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + lp.bottomMargin;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, from drags, the Scroller or outside callers, is kept within 0..maxY.
        super.scrollTo(x, Math.max(0, Math.min(maxY, y)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                // A touch during a fling stops it where it is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only a vertical move past the slop and steeper than it is wide is taken.
                // Sideways moves stay with the pager.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // up: only while the header is not yet gone; down: only with the list at its
                    // top and some header hidden
                    boolean up = dy < 0;
                    // In every other case the child list keeps the gesture.
                    if ((up && getScrollY() < maxY) || (!up && getScrollY() > 0 && mHelper.isTop())) {
                        mDragging = true;
                        // mLastY is reset so the first moveBy does not include the slop distance.
                        mLastY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is created on first use and recycled in endDrag.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                // This is reached only if no child took the DOWN. Returning true keeps the gesture
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop
                        && Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
                    mDragging = true;
                    mLastY = ev.getY();
                    if (getParent() != null) {
                        // Once this layout drags, an outer parent such as a refresh layout must
                        // not take the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    int deltaY = (int) (mLastY - ev.getY());
                    mLastY = ev.getY();
                    moveBy(deltaY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // The velocity is in px/s, capped at the system maximum. It is negated so that
                    // a finger moving up gives a positive value, the same sign as scrollY.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityY = (int) -mVelocityTracker.getYVelocity();
                    // A slower release just stops without a fling.
                    if (Math.abs(velocityY) > mMinimumVelocity) {
                        fling(velocityY);
                    }
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Moves the content by deltaY px (positive: up). Up, the header goes first and the list takes
     * the rest; down, the list goes first (to its top) and the header takes the rest.
     */
    private void moveBy(int deltaY) {
        int scrollY = getScrollY();
        if (deltaY > 0) {
            // With maxY 300, scrollY 250 and deltaY 80, the header takes 50 px to reach 300 and
            // the list scrolls the other 30.
            int own = Math.min(deltaY, maxY - scrollY);
            scrollTo(0, scrollY + own);
            if (deltaY > own) {
                mHelper.scrollBy(deltaY - own);
            }
        } else if (deltaY < 0) {
            // Moving down, the list scrolls back first. The header comes back only once the list
            // is at its top.
            if (!mHelper.isTop()) {
                mHelper.scrollBy(deltaY);
            } else {
                scrollTo(0, scrollY + deltaY);
            }
        }
    }

    private void fling(int velocityY) {
        mFlingUp = velocityY > 0;
        // The Scroller gets no bounds. computeScroll itself stops the fling at 0 and at maxY.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int currY = mScroller.getCurrY();
            if (mFlingUp) {
                if (currY >= maxY) {
                    // the header is gone: the list flings on with the speed that is left
                    scrollTo(0, maxY);
                    // getCurrVelocity is the speed without a sign. Positive is what
                    // ScrollableHelper.fling reads as towards the end, matching the upward fling.
                    int velocity = (int) mScroller.getCurrVelocity();
                    mScroller.abortAnimation();
                    mHelper.fling(velocity);
                    return;
                }
                scrollTo(0, currY);
            } else {
                // A downward fling ends once the header is fully back.
                if (currY <= 0) {
                    scrollTo(0, 0);
                    mScroller.abortAnimation();
                    return;
                }
                scrollTo(0, currY);
            }
            // Redraws are requested frame by frame until the Scroller finishes.
            postInvalidate();
        }
    }
}
