package com.fenvivia.android.weiget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Tells ScrollableLayout about the list that currently scrolls below its header (the page the
 * tab bar shows): whether that list is at its top, and hands it the scroll or fling that is left
 * once the header has collapsed.
 */
public class ScrollableHelper {

    /**
     * A page that holds a vertically scrolling view (e.g. a fragment with a RecyclerView).
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.mCurrentScrollableContainer = scrollableContainer;
    }

    private View getScrollableView() {
        // With no container set, isTop reports true and scrollBy and fling do nothing.
        if (mCurrentScrollableContainer == null) {
            return null;
        }
        return mCurrentScrollableContainer.getScrollableView();
    }

    /**
     * True when the current list shows its first row from the top (or there is no list yet).
     */
    public boolean isTop() {
        View view = getScrollableView();
        // When canScrollVertically(-1) is false, nothing is left above, so the list is at its top.
        return view == null || !view.canScrollVertically(-1);
    }

    /**
     * Scrolls the current list by dy px (positive: towards its end).
     */
    public void scrollBy(int dy) {
        View view = getScrollableView();
        if (view == null) {
            return;
        }
        // A ListView or GridView must move its rows with scrollListBy; View.scrollBy would only
        // shift its drawing. RecyclerView and ScrollView take scrollBy as a real scroll.
        if (view instanceof AbsListView) {
            ((AbsListView) view).scrollListBy(dy);
        } else {
            view.scrollBy(0, dy);
        }
    }

    /**
     * Lets the current list fling on with velocityY px/s (positive: towards its end).
     */
    public void fling(int velocityY) {
        View view = getScrollableView();
        // Any other view, or none, gets no fling, and the motion simply ends.
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).fling(velocityY);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        }
    }
}
