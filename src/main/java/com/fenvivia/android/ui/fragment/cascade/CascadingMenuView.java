/*
 * Builds mLevel ListViews in a row, each with its own MenuAdapter kept in mAdapters by column
 * index. showColumn fills a column, then recursively the ones after it, always following the first
 * item's children. onPick runs from a column's click listener: it highlights the tapped row, then
 * either cascades its children into the next column or reports the item. Every fill first clears
 * the target column and each deeper one, so no stale lists remain further right.
 */
package com.fenvivia.android.ui.fragment.cascade;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivia.android.entity.CascadeData;

import java.util.ArrayList;
import java.util.List;

/**
 * A cascading menu of up to {@code level} lists side by side: the first shows the given items,
 * each next one the children of the item picked in the list before it. Picking an item in the
 * last list, or one without children, reports it to the listener. The first item of each list
 * starts out highlighted, its children shown next to it.
 */
public class CascadingMenuView extends LinearLayout {

    private static final int COLOR_SELECTED_BG = Color.WHITE;
    /**
     * Background by column index; columns past the third reuse the last color.
     */
    private static final int[] COLOR_LEVEL_BG = {
            Color.parseColor("#F4F4F4"), Color.parseColor("#FAFAFA"), Color.WHITE
    };

    private final int mLevel;
    private final List<MenuAdapter> mAdapters = new ArrayList<>();
    private CascadingMenuViewOnSelectListener mListener;

    public CascadingMenuView(Context context, List<CascadeData> menuItems, int level) {
        super(context);
        setOrientation(HORIZONTAL);
        // Levels below 1 are raised to 1, so there is at least one column and the width division
        // never divides by zero.
        mLevel = Math.max(1, level);
        // Integer division: for example, 1080 px and 3 levels give 360 px per column, and any
        // remainder is left unused.
        int columnWidth = getResources().getDisplayMetrics().widthPixels / mLevel;
        for (int i = 0; i < mLevel; i++) {
            // Copied into a final local so each click listener keeps its own column index.
            final int column = i;
            ListView listView = new ListView(context);
            listView.setBackgroundColor(COLOR_LEVEL_BG[Math.min(i, COLOR_LEVEL_BG.length - 1)]);
            listView.setDividerHeight(0);
            final MenuAdapter adapter = new MenuAdapter(context);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onPick(column, position);
                }
            });
            mAdapters.add(adapter);
            addView(listView, new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
        }
        // The first fill cascades through first items; a null or empty list leaves every column
        // empty.
        showColumn(0, menuItems);
    }

    public void setCascadingMenuViewOnSelectListener(CascadingMenuViewOnSelectListener listener) {
        this.mListener = listener;
    }

    /** Fills a column with the items, highlights the first and shows its children further on. */
    private void showColumn(int column, List<CascadeData> items) {
        // Clears this column and all deeper ones, so a shorter branch does not leave old children
        // showing.
        for (int i = column; i < mLevel; i++) {
            mAdapters.get(i).setItems(null, -1);
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        mAdapters.get(column).setItems(items, 0);
        // Recursion stops at the last column, or when the first item's children are null or empty
        // (the next call only clears and returns).
        if (column + 1 < mLevel) {
            showColumn(column + 1, items.get(0).getChildren());
        }
    }

    private void onPick(int column, int position) {
        MenuAdapter adapter = mAdapters.get(column);
        CascadeData item = adapter.getItem(position);
        // The highlight moves even when the tap ends in a report.
        adapter.setSelected(position);
        List<CascadeData> children = item.getChildren();
        // An item with children, in a column that still has a next one, only cascades. For
        // example, with level 2, tapping an item with children in column 0 fills column 1 and
        // reports nothing; tapping a row in column 1 reports it.
        if (column + 1 < mLevel && children != null && !children.isEmpty()) {
            showColumn(column + 1, children);
        } else if (mListener != null) {
            mListener.getValue(item);
        }
    }

    private static class MenuAdapter extends BaseAdapter {
        private final Context mContext;
        private List<CascadeData> mItems = new ArrayList<>();
        /**
         * -1 means no row is highlighted.
         */
        private int mSelected = -1;

        MenuAdapter(Context context) {
            mContext = context;
        }

        void setItems(List<CascadeData> items, int selected) {
            // A null list becomes an empty one; a given list is kept by reference.
            mItems = items == null ? new ArrayList<CascadeData>() : items;
            mSelected = selected;
            notifyDataSetChanged();
        }

        void setSelected(int selected) {
            mSelected = selected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public CascadeData getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows recycled from this adapter are the TextViews made below, so the cast holds.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                float density = mContext.getResources().getDisplayMetrics().density;
                textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setPadding((int) (16 * density), 0, (int) (8 * density), 0);
                textView.setMinHeight((int) (44 * density));
                textView.setSingleLine(true);
            }
            textView.setText(getItem(position).getName());
            boolean selected = position == mSelected;
            // The selected row gets the accent text and a white background. Every other row is set
            // back explicitly, so recycled views don't keep an old highlight.
            textView.setTextColor(Color.parseColor(selected ? "#FFCA00" : "#333333"));
            textView.setBackgroundColor(selected ? COLOR_SELECTED_BG : Color.TRANSPARENT);
            return textView;
        }
    }
}
