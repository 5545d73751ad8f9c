package com.fenvivia.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of a list that loads page by page: the rows of mDataList, made and bound
 * by the subclass (onCreateViewHolderSuper / onBindViewHolderSuper), followed by a footer view
 * such as a LoadingFooter.
 */
public abstract class RecyclerLoadMoreAdapater<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Integer.MIN_VALUE keeps the footer apart from rows, which always report type 0.
     * onCreateViewHolderSuper therefore only ever sees viewType 0.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    protected List<T> mDataList = new ArrayList<>();
    private View mFooterView;

    public abstract RecyclerView.ViewHolder onCreateViewHolderSuper(ViewGroup viewGroup, int viewType);

    public abstract void onBindViewHolderSuper(RecyclerView.ViewHolder viewHolder, int position);

    /** Shows footerView after the last row. */
    public void setFooterView(View footerView) {
        // Setting the same view again skips the full refresh.
        if (mFooterView == footerView) {
            return;
        }
        mFooterView = footerView;
        notifyDataSetChanged();
    }

    /** Replaces the rows with datas. */
    public void setNewData(List<T> datas) {
        mDataList.clear();
        // datas must not be null, because addAll throws on null.
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    /** Appends datas to the rows. */
    public void addAll(List<T> datas) {
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer is one extra position, at index mDataList.size(), after the last row.
        return mDataList.size() + (mFooterView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (mFooterView != null && position == mDataList.size()) {
            return TYPE_FOOTER;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // Each footer holder starts as an empty frame. The single footer view is moved into it
            // on bind.
            FrameLayout holderView = new FrameLayout(parent.getContext());
            holderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(holderView);
        }
        return onCreateViewHolderSuper(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            // The one footer view moves into whichever footer holder the list binds.
            FrameLayout holderView = (FrameLayout) holder.itemView;
            // A view can have only one parent, so it is detached from the previous holder first.
            // Otherwise addView throws.
            if (mFooterView.getParent() != holderView) {
                if (mFooterView.getParent() != null) {
                    ((ViewGroup) mFooterView.getParent()).removeView(mFooterView);
                }
                holderView.addView(mFooterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return;
        }
        // Rows come before the footer, so position is the row's index in mDataList.
        onBindViewHolderSuper(holder, position);
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
