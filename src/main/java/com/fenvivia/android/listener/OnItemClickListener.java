/*
 * Callback that passes a clicked item's int id, its view and its RecyclerView holder.
 */
package com.fenvivia.android.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int id, View view, RecyclerView.ViewHolder holder);
}
