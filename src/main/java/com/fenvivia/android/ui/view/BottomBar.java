/*
 * A horizontal row of BottomBarTab views with one selected at a time, tracked by mCurrentPosition.
 * addItem gives each tab its index, equal width and a click handler that calls select. select
 * flips the selected state on the new and the old tab, then reports to the listener.
 * setCurrentItem ignores out-of-range or current positions, so calling it in code never causes a
 * reselect callback.
 */
package com.fenvivia.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tab bar: tabs side by side, the first one added selected. Tapping a tab
 * selects it and tells the listener the new and the previous position (then the unselected
 * one); tapping the selected tab again reports a reselect.
 */
public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    /**
     * Index into mTabs of the selected tab. It is reset to 0 when the first tab is added and when
     * all tabs are removed.
     */
    private int mCurrentPosition = 0;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    public BottomBar addItem(final BottomBarTab tab) {
        // A tab's position is the list size at the time it is added, so tabs are numbered 0, 1, 2…
        // in the order they are added.
        tab.setTabPosition(mTabs.size());
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tab.getTabPosition());
            }
        });
        // Only the first tab added starts selected. Later ones are explicitly set to unselected.
        if (mTabs.isEmpty()) {
            mCurrentPosition = 0;
            tab.setSelected(true);
        } else {
            tab.setSelected(false);
        }
        mTabs.add(tab);
        // Width 0 with weight 1 gives every tab an equal share. Four tabs each get a quarter of
        // the bar.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    /**
     * The listener is kept. After this call the next addItem again starts from position 0,
     * selected.
     */
    public void removeAllTab() {
        mTabs.clear();
        removeAllViews();
        mCurrentPosition = 0;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        mListener = onTabSelectedListener;
    }

    /** Selects the tab as a tap on it would; selecting the current tab changes nothing. */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= mTabs.size() || position == mCurrentPosition) {
            return;
        }
        select(position);
    }

    public BottomBarTab getItem(int index) {
        // Returns null for an out-of-range index instead of throwing.
        if (index < 0 || index >= mTabs.size()) {
            return null;
        }
        return mTabs.get(index);
    }

    private void select(int position) {
        if (position == mCurrentPosition) {
            if (mListener != null) {
                mListener.onTabReselected(position);
            }
            return;
        }
        // The new tab is selected before the old one is cleared. The listener then gets
        // onTabSelected(new, old) followed by onTabUnselected(old). For example, moving from 0 to
        // 2 gives onTabSelected(2, 0), then onTabUnselected(0).
        int prePosition = mCurrentPosition;
        mCurrentPosition = position;
        mTabs.get(position).setSelected(true);
        mTabs.get(prePosition).setSelected(false);
        if (mListener != null) {
            mListener.onTabSelected(position, prePosition);
            mListener.onTabUnselected(prePosition);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
