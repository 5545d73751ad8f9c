/*
 * Backs a RecyclerView that lists interview schedule entries below one header row showing the
 * total count. Position 0 is always the header (view type 0), and every later position p maps to
 * mSchedules at p-1, so getItemCount, getItemViewType and onBindViewHolder must keep that one-row
 * offset in step. setNewDatas replaces the list and flags which entries show a morning/afternoon
 * label, and onBindViewHolder reads that flag to show or hide it. Row clicks go to the listener
 * registered with setOnItemClickLis.
 */
package com.fenvivia.android.adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.entity.WorkDataBean;

import java.util.ArrayList;
import java.util.List;

public class WorkDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Created once in initData and refilled in place by setNewDatas; never reassigned afterwards.
     */
    private List<WorkDataBean.DataEntity.ViewRecordEntity> mSchedules;
    private OnItemClickListener mOnItemClick;
    /**
     * Must be called before any row is clicked, because the click handler calls the listener
     * without a null check.
     */
    public void setOnItemClickLis(OnItemClickListener onItemClickLis){
        this.mOnItemClick=onItemClickLis;
    }
    public WorkDateAdapter(Context context){
        this.mContext= context;
        initData();
    }
    private void initData() {
        mSchedules = new ArrayList<>();
    }
    public void setNewDatas(List<WorkDataBean.DataEntity.ViewRecordEntity> mdatas) {
        // Copies into the existing list rather than keeping the caller's list, so later changes to
        // mdatas do not show until setNewDatas runs again; mdatas must not be null.
        mSchedules.clear();
        mSchedules.addAll(mdatas);
        if(!mSchedules.isEmpty()){
            // The first entry always gets the label, whichever half of the day it falls in.
            mSchedules.get(0).setFrist(true);
        }
        // mark the first afternoon entry so its section label is shown
        for(int i=0;i<mSchedules.size();i++){
            // String comparison against "12:00": "13:30" is greater and gets flagged, while
            // "12:00" compares equal and is not flagged; entries with no time are skipped. If the
            // first entry is already afternoon it is flagged again and the loop stops, so only one
            // label shows.
            if(mSchedules.get(i).getViewTime()!=null&&mSchedules.get(i).getViewTime().compareTo("12:00")>0){
                mSchedules.get(i).setFrist(true);
                break;
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // viewType 0 comes from getItemViewType for position 0 only and inflates the header layout;
       // any other type inflates a schedule row.
       return viewType == 0 ? new ScheduleViewHolderHeard(LayoutInflater.from(mContext).inflate(R.layout.view_workdate_heard, parent, false)) : new ScheduleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_workdate, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ScheduleViewHolder){
            // position-1 skips the header row, so position 1 binds mSchedules[0].
            final WorkDataBean.DataEntity.ViewRecordEntity schedule = mSchedules.get(position-1);
            ScheduleViewHolder viewHolder = (ScheduleViewHolder) holder;
            // A new listener is set on every bind so that a recycled row reports the entry
            // currently bound to it.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                mOnItemClick.onItemClick(schedule);
                }
            });
            viewHolder.mTvTime.setText(schedule.getViewTime());
            viewHolder.mTvName.setText(schedule.getUserName());
            viewHolder.mTvInterview.setText(schedule.getViewerName()+"");
            viewHolder.mTvPop.setText(schedule.getPositionName());
            viewHolder.mTvLunCi.setText(schedule.getRoundName());
            //上下午时间
            if(schedule.getViewTime()!=null){
                // Lexical comparison: "09:30" sorts before "12:00" and gets 上午 (morning), while
                // "12:00" and later get 下午 (afternoon).
                if(schedule.getViewTime().compareTo("12:00")<0){
                    viewHolder.mTvSorX.setText("上午");
                }else{
                    viewHolder.mTvSorX.setText("下午");
                }
            }else{
                viewHolder.mTvSorX.setVisibility(View.GONE);
            }
            // Overrides the visibility set above, so the label shows only on entries flagged in
            // setNewDatas; resetting to GONE matters because a recycled row may have shown the
            // label before.
            if(schedule.isFrist()){
                viewHolder.mTvSorX.setVisibility(View.VISIBLE);
            }else{
                viewHolder.mTvSorX.setVisibility(View.GONE);
            }
        }else {
            ScheduleViewHolderHeard viewHolderHead = (ScheduleViewHolderHeard)holder;
            // Counts only schedule entries, not the header: 3 entries show a highlighted 3.
            viewHolderHead.mTvCount.setText(Html.fromHtml("共有 <font color='#FFCA00'>"+mSchedules.size()+"</font> 场面试"));
        }

    }


    @Override
    public int getItemViewType(int position) {
        return position==0?0:1;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows the header with a count of
        // 0.
        return mSchedules.size()+1;
    }

    protected  class ScheduleViewHolderHeard extends RecyclerView.ViewHolder{
        private TextView mTvCount;

        public ScheduleViewHolderHeard (View itemView){
            super(itemView);
            mTvCount=(TextView) itemView.findViewById(R.id.tv_workdate_head_count);
        }
    }
    protected class ScheduleViewHolder extends RecyclerView.ViewHolder {
        protected TextView mTvTime;
        protected TextView mTvPop;
        protected TextView mTvSorX;
        protected TextView mTvLunCi;
        protected TextView mTvName;
        protected TextView mTvInterview;
        private View rootView;
        public ScheduleViewHolder(View itemView){
            super(itemView);
             rootView = itemView;
             mTvTime=(TextView) itemView.findViewById(R.id.tv_workdateitme_time);
             mTvPop=(TextView) itemView.findViewById(R.id.tv_workdateitme_pop);
             mTvSorX=(TextView) itemView.findViewById(R.id.tv_workdateitme_sorx);
             mTvLunCi=(TextView)itemView.findViewById(R.id.tv_workdateitme_lunci);
             mTvName=(TextView)itemView.findViewById(R.id.tv_workdateitme_name);
             mTvInterview=(TextView)itemView.findViewById(R.id.tv_workdateitme_interview);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(WorkDataBean.DataEntity.ViewRecordEntity mWorkDateBean);
    }
}
