package com.fenvivia.android.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the management screens (positions, interviewers), whose rows are SwipeLayouts and
 * which a letter side bar moves with setSelection. Inside a ScrollView (its height left open) it
 * grows to show all its rows like MyListView; given a height of its own it stays a normal
 * scrolling list, so setSelection still brings a row into view.
 */
public class MyListView2 extends ListView {

    public MyListView2(Context context) {
        super(context);
    }

    public MyListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an open height, as a ScrollView gives, is widened. EXACTLY and AT_MOST pass
        // through, keeping the list scrollable so setSelection can move it.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Same spec as MyListView: AT_MOST with a size too large to bind, so ListView sums all
            // its rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
