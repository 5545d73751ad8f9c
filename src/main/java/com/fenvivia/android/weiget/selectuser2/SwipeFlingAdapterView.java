/*
 * Shows at most three cards, rebuilt from adapter items 0 to 2 by refreshCards whenever the
 * adapter is set or reports a change. Touch handling follows one gesture on the top card: the
 * intercept step lets taps reach the card's own children and takes over only once a drag passes
 * touch slop, then onTouchEvent moves and tilts the card, and on release either flings it out or
 * snaps it back. mExiting marks a fling in progress; it blocks further flings and new drags until
 * the next rebuild clears it.
 */
package com.fenvivia.android.weiget.selectuser2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards taken from an adapter, item 0 on top. The top card follows the finger and is
 * flung out to the left or right when let go far enough (or through {@link #swipeLeft()} /
 * {@link #swipeRight()}); the listener is then asked to remove item 0 from the adapter and told
 * which side the card left by. A tap on the top card is reported to the item click listener.
 */
public class SwipeFlingAdapterView extends FrameLayout {

    /** Cards drawn at once. */
    private static final int MAX_VISIBLE = 3;
    /** Below this many items the listener hears that the adapter is about to be empty. */
    private static final int MIN_ADAPTER_STACK = 3;
    /**
     * Degrees of tilt at full drag progress and at the end of a fling.
     */
    private static final float MAX_ROTATION = 15f;

    private Adapter mAdapter;
    private onFlingListener mFlingListener;
    private OnItemClickListener mOnItemClickListener;
    private boolean mIsNeedSwipe = true;

    /**
     * The card showing adapter item 0, or null when the adapter is empty or missing.
     */
    private View mTopCard;
    private boolean mExiting;
    /**
     * Detached cards held only during one refreshCards pass and offered to the adapter as convert
     * views.
     */
    private final List<View> mRecycled = new ArrayList<>();

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging;
    /**
     * mTracking means the gesture began on the top card while no fling was running; mDragging
     * means it has moved past touch slop with swiping enabled.
     */
    private boolean mTracking;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshCards();
        }

        @Override
        public void onInvalidated() {
            refreshCards();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        refreshCards();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setFlingListener(onFlingListener flingListener) {
        this.mFlingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /** Whether the top card can be dragged away by touch. */
    public void setIsNeedSwipe(boolean isNeedSwipe) {
        this.mIsNeedSwipe = isNeedSwipe;
    }

    public View getSelectedView() {
        return mTopCard;
    }

    /** Flings the top card out to the left. */
    public void swipeLeft() {
        flingOut(true);
    }

    /** Flings the top card out to the right. */
    public void swipeRight() {
        flingOut(false);
    }

    /** Rebuilds the stack from the adapter's first items. */
    private void refreshCards() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Clearing the listener before cancel keeps a running fling's end handler from firing
            // for a card that is being rebuilt; resetCard then undoes the drag and stack
            // transforms so a reused view starts straight.
            child.animate().setListener(null);
            child.animate().cancel();
            resetCard(child);
            mRecycled.add(child);
        }
        removeAllViews();
        mTopCard = null;
        mExiting = false;
        if (mAdapter == null) {
            return;
        }
        int count = Math.min(mAdapter.getCount(), MAX_VISIBLE);
        float density = getResources().getDisplayMetrics().density;
        // Adding from the last item down puts item 0 in last, so the frame draws it on top.
        for (int i = count - 1; i >= 0; i--) {
            View convert = mRecycled.isEmpty() ? null : mRecycled.remove(0);
            View card = mAdapter.getView(i, convert, this);
            ViewGroup.LayoutParams lp = card.getLayoutParams();
            LayoutParams flp;
            if (lp instanceof LayoutParams) {
                flp = (LayoutParams) lp;
            } else if (lp != null) {
                flp = new LayoutParams(lp);
            } else {
                flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // -1 is FrameLayout's unspecified gravity; such cards are centred.
            if (flp.gravity == -1) {
                flp.gravity = Gravity.CENTER;
            }
            addView(card, flp);
            // lower cards sit a little smaller and lower
            float scale = 1f - 0.05f * i;
            // Each lower card shrinks by 5% and drops 12dp: item 1 sits at 0.95 and 12dp, item 2
            // at 0.90 and 24dp.
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(12 * density * i);
            if (i == 0) {
                mTopCard = card;
            }
        }
        // Convert views the adapter did not take are dropped.
        mRecycled.clear();
    }

    private void resetCard(View card) {
        card.setTranslationX(0);
        card.setTranslationY(0);
        card.setRotation(0);
        card.setScaleX(1);
        card.setScaleY(1);
        card.setAlpha(1);
    }

    /** Animates the top card off one side, then lets the listener remove it. */
    private void flingOut(final boolean toLeft) {
        if (mTopCard == null || mExiting || mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // Set before the animation starts, so taps, drags and swipe calls during the 250ms are
        // ignored.
        mExiting = true;
        // Item 0 is read now, before the listener removes it from the adapter.
        final Object dataObject = mAdapter.getItem(0);
        // Parent width plus card width moves the card wholly out of view from any place inside the
        // frame; an unmeasured view falls back to the screen width.
        float distance = getWidth() + mTopCard.getWidth();
        if (distance <= 0) {
            distance = getResources().getDisplayMetrics().widthPixels;
        }
        mTopCard.animate()
                .translationX(toLeft ? -distance : distance)
                .rotation(toLeft ? -MAX_ROTATION : MAX_ROTATION)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean done;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The done flag makes this handler run its body at most once.
                        if (done) {
                            return;
                        }
                        done = true;
                        if (mFlingListener != null) {
                            // The listener removes the item first; if the adapter notifies its
                            // observer during this call, refreshCards runs then and clears
                            // mExiting.
                            mFlingListener.removeFirstObjectInAdapter();
                            if (toLeft) {
                                mFlingListener.onLeftCardExit(dataObject);
                            } else {
                                mFlingListener.onRightCardExit(dataObject);
                            }
                            // Read after the removal, so starting from 3 items the listener hears
                            // 2.
                            if (mAdapter.getCount() < MIN_ADAPTER_STACK) {
                                mFlingListener.onAdapterAboutToEmpty(mAdapter.getCount());
                            }
                        }
                        // when the adapter did not change, the card is put back
                        if (mExiting) {
                            refreshCards();
                        }
                    }
                });
    }

    private void snapBack() {
        if (mTopCard == null) {
            return;
        }
        // Returns the card to rest over 200ms; the null listener drops any earlier handler on this
        // animator.
        mTopCard.animate().translationX(0).translationY(0).rotation(0).setDuration(200).setListener(null);
        if (mFlingListener != null) {
            // Tells the listener the drag is back to zero.
            mFlingListener.onScroll(0, 0);
        }
    }

    private boolean isOnTopCard(float x, float y) {
        // Uses layout bounds, so the card's translation, rotation and scale are not counted.
        return mTopCard != null && x >= mTopCard.getLeft() && x < mTopCard.getRight()
                && y >= mTopCard.getTop() && y < mTopCard.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Never intercepts the down, so buttons inside the card still get taps.
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mTracking = !mExiting && isOnTopCard(ev.getX(), ev.getY());
                return false;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture once it moves farther than touch slop from the down point on
                // the top card; later events then go to onTouchEvent with mDragging already set.
                if (mTracking && mIsNeedSwipe && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Reached when no child took the down; returning mTracking keeps the gesture only for
            // the top card.
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                mTracking = !mExiting && isOnTopCard(event.getX(), event.getY());
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    return false;
                }
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mDragging && mIsNeedSwipe && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                }
                // Follows the finger on both axes. With card width 400, dx 100 gives progress 0.5
                // and a 7.5° tilt; dx -300 clamps to -1 and -15°.
                if (mDragging) {
                    mTopCard.setTranslationX(dx);
                    mTopCard.setTranslationY(dy);
                    float progress = progress(dx);
                    mTopCard.setRotation(MAX_ROTATION * progress);
                    if (mFlingListener != null) {
                        mFlingListener.onScroll(progress, dx);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mTracking) {
                    return false;
                }
                mTracking = false;
                if (mDragging) {
                    mDragging = false;
                    float moved = event.getX() - mDownX;
                    // A release past a quarter of the card width flings out: with width 400, a
                    // move of more than 100px; a negative move goes left.
                    if (Math.abs(moved) > mTopCard.getWidth() / 4f) {
                        flingOut(moved < 0);
                    } else {
                        snapBack();
                    }
                } else if (mOnItemClickListener != null && mAdapter != null && mAdapter.getCount() > 0) {
                    // A release without a drag counts as a click on the top card, reported with
                    // adapter item 0.
                    mOnItemClickListener.onItemClicked(event, mTopCard, mAdapter.getItem(0));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel returns a dragged card to rest and ends tracking.
                if (mDragging) {
                    snapBack();
                }
                mTracking = false;
                mDragging = false;
                return true;
            default:
                // Pointer and other actions are kept only while tracking.
                return mTracking;
        }
    }

    /** -1 (fully left) to 1 (fully right) for a horizontal drag of dx. */
    private float progress(float dx) {
        float half = mTopCard.getWidth() / 2f;
        if (half <= 0) {
            return 0;
        }
        // Clamps dx over half the card width to -1..1; gives 0 while the card has no width.
        return Math.max(-1f, Math.min(1f, dx / half));
    }

    /**
     * Told when the top card leaves: first to remove item 0, then which side it left by (with
     * the item it showed).
     */
    public interface onFlingListener {
        /**
         * Called before the exit callbacks; the item it should remove is the one passed to them.
         */
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent, float scrollXProgress);
    }

    /**
     * Hears a tap on the top card, with the release event, the card view and adapter item 0.
     */
    public interface OnItemClickListener {
        void onItemClicked(MotionEvent event, View v, Object dataObject);
    }
}
