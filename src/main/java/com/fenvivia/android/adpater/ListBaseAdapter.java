package com.fenvivia.android.adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of T: every row is inflated from getLayoutId() and bound in
 * onBindItemHolder, which reads the row's item from mDataList.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {
    protected Context mContext;
    private final LayoutInflater mInflater;
    protected List<T> mDataList = new ArrayList<>();

    public ListBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /** Layout of one row. */
    public abstract int getLayoutId();

    /** Binds the item at position into the row holder. */
    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent so it keeps its layout params, but it is not
        // attached; RecyclerView attaches it.
        return new SuperViewHolder(mInflater.inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * This is the live list: a change made through it shows only after a notify call.
     */
    public List<T> getDataList() {
        return mDataList;
    }

    /** Replaces the rows with list. */
    public void setDataList(Collection<T> list) {
        // A null list throws in addAll after the rows have already been cleared.
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /** Appends list to the rows. */
    public void addAll(Collection<T> list) {
        mDataList.addAll(list);
        // Every row is rebound, not only the appended range.
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException.
        mDataList.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }
}
