package com.fenvivia.android.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Scroll listener of a list that loads page by page: calls onLoadMore when, scrolling down, the
 * last visible row comes within visibleThreshold rows of the end of the list.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private final int mVisibleThreshold;

    public EndlessRecyclerOnScrollListener(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Handles only downward scrolls, and only with a LinearLayoutManager or a subclass of it,
        // such as a grid.
        if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = manager.findLastVisibleItemPosition();
        // For example, with 20 items and a threshold of 2, this fires once the last visible
        // position reaches 17. It fires again on every further scroll, so the caller must ignore
        // calls while a load runs.
        if (last >= manager.getItemCount() - 1 - mVisibleThreshold) {
            onLoadMore(recyclerView);
        }
    }

    /** The list reached its end; v is the RecyclerView. */
    public void onLoadMore(View v) {
    }
}
