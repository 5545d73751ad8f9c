/* Stand-in for the unserved com.github.jdsjlzx LRecyclerView library: LRecyclerView is a
 * RecyclerView (vertical list by default) for an LRecyclerViewAdapter. Pulling the list down at its
 * top past the header's height and letting go calls OnRefreshListener.onRefresh; scrolling to its
 * end calls OnLoadMoreListener.onLoadMore unless a page is loading, the list is refreshing or "no
 * more" is set. refreshComplete(pageSize) ends either; an empty page (0) means no more. The footer
 * shows loading, no more or a network error (tap = OnNetWorkErrorListener.reload). */
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.view.MyLoadingFooter;
import com.github.jdsjlzx.view.MyRefreshHeader;

/**
 * Touch moves at the top feed half the finger distance into the refresh header, and letting go
 * past the header's full content height starts a refresh; downward scrolls and the idle scroll
 * state start a page load once the row just above the footer is visible. The flags refreshing,
 * loadingMore, noMore and netWorkError are shared by these paths, refreshComplete, setNoMore and
 * the footer tap, and updateFooter turns them into one footer state, with the error first and
 * NoMore only while the wrapped adapter has rows. The header, footer and data observer are
 * attached only when setAdapter gets an LRecyclerViewAdapter.
 */
public class LRecyclerView extends RecyclerView {

    /** The header grows by half the distance the finger moves. */
    private static final float DRAG_RATE = 2f;

    private MyRefreshHeader refreshHeader;
    private MyLoadingFooter loadMoreFooter;
    private LRecyclerViewAdapter wrapAdapter;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnNetWorkErrorListener netWorkErrorListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private boolean netWorkError;
    private float lastY = -1;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateFooter();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateFooter();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateFooter();
        }
    };

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new MyRefreshHeader(context);
        loadMoreFooter = new MyLoadingFooter(context);
        loadMoreFooter.setOnClickListener(new FooterClick());
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        if (adapter instanceof LRecyclerViewAdapter) {
            wrapAdapter = (LRecyclerViewAdapter) adapter;
            wrapAdapter.setRefreshHeader(refreshHeader);
            wrapAdapter.setLoadMoreFooter(loadMoreFooter);
            wrapAdapter.setLoadMoreEnabled(loadMoreEnabled);
            wrapAdapter.registerAdapterDataObserver(dataObserver);
        } else {
            wrapAdapter = null;
        }
        super.setAdapter(adapter);
        updateFooter();
    }

    public void setRefreshHeader(MyRefreshHeader header) {
        refreshHeader = header;
        if (wrapAdapter != null) {
            wrapAdapter.setRefreshHeader(header);
        }
    }

    public void setLoadMoreFooter(MyLoadingFooter footer) {
        loadMoreFooter = footer;
        footer.setOnClickListener(new FooterClick());
        if (wrapAdapter != null) {
            wrapAdapter.setLoadMoreFooter(footer);
        }
        updateFooter();
    }

    public MyRefreshHeader getRefreshHeader() {
        return refreshHeader;
    }

    public MyLoadingFooter getLoadMoreFooter() {
        return loadMoreFooter;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * The last load failed: the footer says so, and tapping it calls listener.reload().
     */
    public void setOnNetWorkErrorListener(OnNetWorkErrorListener listener) {
        netWorkErrorListener = listener;
        netWorkError = true;
        loadingMore = false;
        updateFooter();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            loadingMore = false;
        }
        if (wrapAdapter != null) {
            wrapAdapter.setLoadMoreEnabled(enabled);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public boolean isNoMore() {
        return noMore;
    }

    /**
     * Whether the last page was reached: while true, no onLoadMore is called and the footer says
     * so. A refresh clears it.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        if (noMore) {
            netWorkError = false;
        }
        updateFooter();
    }

    /**
     * Ends the refresh or the page load that is going on.
     *
     * @param pageSize number of items that arrived; 0 means that there is no more
     */
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            refreshing = false;
            refreshHeader.refreshComplete();
        }
        loadingMore = false;
        if (pageSize <= 0) {
            noMore = true;
        }
        updateFooter();
    }

    /**
     * Scrolls to the top, shows the refreshing header and calls onRefresh, as a pull-down does.
     */
    public void refresh() {
        if (refreshing) {
            return;
        }
        scrollToPosition(0);
        startRefresh();
    }

    private void startRefresh() {
        refreshing = true;
        loadingMore = false;
        noMore = false;
        netWorkError = false;
        refreshHeader.startRefreshing();
        updateFooter();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private int getInnerItemCount() {
        return wrapAdapter != null ? wrapAdapter.getInnerAdapter().getItemCount() : 0;
    }

    private void updateFooter() {
        if (loadMoreFooter == null) {
            return;
        }
        if (netWorkError) {
            loadMoreFooter.setState(MyLoadingFooter.State.NetWorkError);
        } else if (loadingMore) {
            loadMoreFooter.setState(MyLoadingFooter.State.Loading);
        } else if (noMore && getInnerItemCount() > 0) {
            loadMoreFooter.setState(MyLoadingFooter.State.NoMore);
        } else {
            loadMoreFooter.setState(MyLoadingFooter.State.Normal);
        }
    }

    /** The refresh header row is on screen, i.e. the list is at its top. */
    private boolean isOnTop() {
        return refreshHeader.getParent() == this && refreshHeader.getTop() >= getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = e.getRawY();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (canPullToRefresh() && isOnTop()) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (canPullToRefresh() && refreshHeader.getVisibleHeight() > 0) {
                    if (refreshHeader.releaseAction()) {
                        startRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private boolean canPullToRefresh() {
        return pullRefreshEnabled && refreshListener != null && !refreshing && !loadingMore;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (loadMoreListener == null || !loadMoreEnabled || refreshing || loadingMore || noMore
                || netWorkError || wrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return;
        }
        // the last row is the footer (empty while idle): the end is reached when the row above shows
        int total = layoutManager.getItemCount();
        if (total > 1 && findLastVisiblePosition(layoutManager) >= total - 2) {
            loadingMore = true;
            updateFooter();
            loadMoreListener.onLoadMore();
        }
    }

    private int findLastVisiblePosition(LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        View lastChild = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        return lastChild == null ? -1 : layoutManager.getPosition(lastChild);
    }

    private class FooterClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (netWorkError && netWorkErrorListener != null) {
                netWorkError = false;
                loadingMore = true;
                updateFooter();
                netWorkErrorListener.reload();
            }
        }
    }
}
