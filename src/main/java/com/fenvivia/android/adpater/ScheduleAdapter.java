/*
 * Shows a list of selectable names with a fixed header at position 0, so adapter positions are
 * data indices plus one. setNewDatas replaces the data. Tapping a row clears every selection flag,
 * selects that row, redraws the list and passes the row's name to the listener.
 */
package com.fenvivia.android.adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.entity.CascadeData;

import java.util.ArrayList;
import java.util.List;

/**时间列表的adapter*/
public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter; setNewDatas copies entries into it rather than keeping the caller's
     * list.
     */
    private List<CascadeData> mSchedules;
    private Context mContext;
    private OnItemClickListener mOnItemClick;

    /**
     * Must be set before any row is tapped, because the click handler calls it directly.
     */
    public void setOnItemClickLis(OnItemClickListener onItemClickLis) {
        mOnItemClick = onItemClickLis;
    }

    public ScheduleAdapter(Context context) {
        this.mContext = context;
        initData();
    }

    private void initData() {
        mSchedules = new ArrayList<>();
    }

    /**
     * The caller's list is copied, so later changes to it do not reach the adapter. Selection
     * flags live on the shared CascadeData objects, though.
     */
    public void setNewDatas(List<CascadeData> datas) {
        this.mSchedules.clear();
        this.mSchedules.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the header and any other type is a data row, matching getItemViewType.
        return viewType != 0
                ? new ScheduleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recy_time, parent, false))
                : new ScheduleViewHolderHeard(LayoutInflater.from(mContext).inflate(R.layout.view_selecttime_heard, parent, false))
        ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ScheduleViewHolder) {
            // The header takes position 0, so position 3 reads index 2.
            final CascadeData schedule = mSchedules.get(position - 1);
            ScheduleViewHolder viewHolder = (ScheduleViewHolder) holder;
            viewHolder.tvScheduleTime.setText(schedule.getName());
            // Selected entries use the background colour and the rest use white, so after a tap
            // exactly one row stands out.
            if (schedule.isSelect()) {
                viewHolder.tvScheduleTime.setBackgroundColor(mContext.getResources().getColor(R.color.background));
            } else {
                viewHolder.tvScheduleTime.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
            viewHolder.tvScheduleTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing every flag before setting this one keeps a single selection. The
                    // full redraw then repaints the row that was selected before.
                    resetData();
                    schedule.setSelect(true);
                    notifyDataSetChanged();
                    mOnItemClick.onItemClick(schedule.getName());
                }
            });
        }

    }

    private void resetData() {
        for (CascadeData data : mSchedules) {
            data.setSelect(false);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header.
        return position == 0 ? 0 : 1;
    }


    protected class ScheduleViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvScheduleTime;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            tvScheduleTime = (TextView) itemView.findViewById(R.id.tv_timeitme_time);
        }
    }

    protected class ScheduleViewHolderHeard extends RecyclerView.ViewHolder {

        public ScheduleViewHolderHeard(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty list still shows just the header.
        return mSchedules.size() + 1;
    }

    public interface OnItemClickListener {
        void onItemClick(String name);
    }
}
