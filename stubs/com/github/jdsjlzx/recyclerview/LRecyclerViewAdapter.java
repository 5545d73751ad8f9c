/* Stand-in for the unserved com.github.jdsjlzx LRecyclerView library: LRecyclerViewAdapter wraps
 * the app's adapter and puts the LRecyclerView's refresh header first, then the header views added
 * here, then the wrapped rows, then the load-more footer. Row clicks reach the OnItemClickListener
 * with the position in the wrapped adapter; changes of the wrapped adapter are passed on. */
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.view.MyLoadingFooter;
import com.github.jdsjlzx.view.MyRefreshHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions map as 0 for the refresh header, then the added header views, then the wrapped rows
 * from offset 1 plus the header count, then the footer only while load more is enabled; with 2
 * headers and 5 rows, position 3 is wrapped row 0 and the count is 9. Header views get view types
 * counting up from Integer.MIN_VALUE + 2, fixed rows use FixedViewHolder, are removed from any old
 * parent before reuse, and are skipped by bind and recycle. Change notices from the wrapped
 * adapter are shifted by the offset, and moves become a full change.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 2;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<Integer> headerTypes = new ArrayList<>();
    private int nextHeaderType = TYPE_HEADER_BASE;
    private MyRefreshHeader refreshHeader;
    private MyLoadingFooter loadMoreFooter;
    private boolean loadMoreEnabled = true;
    private OnItemClickListener onItemClickListener;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getInnerOffset(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getInnerOffset(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getInnerOffset(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getInnerOffset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    /** Adds a view below the refresh header and the headers added before. */
    public void addHeaderView(View view) {
        headerViews.add(view);
        headerTypes.add(nextHeaderType++);
        notifyItemInserted(headerViews.size());
    }

    /** Removes the header added last. */
    public void removeHeaderView() {
        if (headerViews.isEmpty()) {
            return;
        }
        int index = headerViews.size() - 1;
        headerViews.remove(index);
        headerTypes.remove(index);
        notifyItemRemoved(index + 1);
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public View getHeaderView(int index) {
        return headerViews.get(index);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    void setRefreshHeader(MyRefreshHeader refreshHeader) {
        this.refreshHeader = refreshHeader;
        notifyItemChanged(0);
    }

    void setLoadMoreFooter(MyLoadingFooter loadMoreFooter) {
        this.loadMoreFooter = loadMoreFooter;
        if (loadMoreEnabled) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    void setLoadMoreEnabled(boolean enabled) {
        if (loadMoreEnabled == enabled) {
            return;
        }
        loadMoreEnabled = enabled;
        notifyDataSetChanged();
    }

    /** Position of the first wrapped row. */
    private int getInnerOffset() {
        return 1 + headerViews.size();
    }

    public boolean isRefreshHeader(int position) {
        return position == 0;
    }

    public boolean isHeader(int position) {
        return position >= 1 && position < getInnerOffset();
    }

    public boolean isFooter(int position) {
        return loadMoreEnabled && position == getItemCount() - 1;
    }

    /** The row's position in the wrapped adapter, or -1 for the header and footer rows. */
    public int getAdapterPosition(int position) {
        int inner = position - getInnerOffset();
        return inner >= 0 && inner < innerAdapter.getItemCount() ? inner : -1;
    }

    @Override
    public int getItemCount() {
        return getInnerOffset() + innerAdapter.getItemCount() + (loadMoreEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isRefreshHeader(position)) {
            return TYPE_REFRESH_HEADER;
        }
        if (isHeader(position)) {
            return headerTypes.get(position - 1);
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return innerAdapter.getItemViewType(position - getInnerOffset());
    }

    @Override
    public long getItemId(int position) {
        int inner = getAdapterPosition(position);
        return inner >= 0 ? innerAdapter.getItemId(inner) : RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER) {
            return new FixedViewHolder(detach(refreshHeader));
        }
        if (viewType == TYPE_FOOTER) {
            return new FixedViewHolder(detach(loadMoreFooter));
        }
        int headerIndex = headerTypes.indexOf(viewType);
        if (headerIndex >= 0) {
            return new FixedViewHolder(detach(headerViews.get(headerIndex)));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    private static View detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        int inner = position - getInnerOffset();
        innerAdapter.onBindViewHolder(holder, inner, payloads);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int innerPosition = getAdapterPosition(holder.getAdapterPosition());
                    if (innerPosition >= 0 && onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, innerPosition);
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            innerAdapter.onViewRecycled(holder);
        }
    }

    /** Holder of the refresh header, the header views and the footer. */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
