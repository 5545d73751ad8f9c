/*
 * Shows a day's interview schedule in a RecyclerView. Position 0 is a header with the interview
 * count, and positions 1..n are ViewRecordEntity rows. setNewDatas replaces the data and flags
 * which rows show the morning/afternoon label, and onBindViewHolder hides that label on unflagged
 * rows. Row taps pass the schedule entry to the listener set by setOnItemClickLis.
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

public class InterviewDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    /**
     * Created in the constructor through initData and never reassigned, so it is non-null in every
     * other method.
     */
    private List<WorkDataBean.DataEntity.ViewRecordEntity> mSchedules;

    public void setOnItemClickLis(OnItemClickListener onItemClickLis) {
        mOnItemClick = onItemClickLis;
    }

    private OnItemClickListener mOnItemClick;
    public InterviewDateAdapter(Context context){
        mContext=context;
        initData();
    }

    private void initData(){
        mSchedules=new ArrayList<>();
    }

    /**
     * The first entry is flagged, then the first entry whose time string sorts after "12:00" is
     * flagged too. The label therefore appears at the start of the morning block and of the
     * afternoon block. Example: times 09:00, 10:30, 14:00 flag rows 0 and 2. Flags are set on the
     * caller's objects and are not reset here.
     */
    public void setNewDatas(List<WorkDataBean.DataEntity.ViewRecordEntity> datas){
        mSchedules.clear();
        mSchedules.addAll(datas);
        if (!mSchedules.isEmpty()) {
            mSchedules.get(0).setFrist(true);
        }
        for (int i = 0; i <mSchedules.size() ; i++) {
            if (mSchedules.get(i).getViewTime()!=null) {
                // Times are compared as strings, so this depends on zero-padded HH:mm text. For
                // example, "14:00" compares greater than "12:00".
                if (mSchedules.get(i).getViewTime().compareTo("12:00") > 0) {
                    mSchedules.get(i).setFrist(true);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is returned only for position 0, so it selects the header layout; any other
        // type gets a schedule row.
        return viewType!=0?
                new ScheduleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_interviewdate, parent, false)):
                new ScheduleViewHolderHeard(LayoutInflater.from(mContext).inflate(R.layout.view_workdate_heard,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ScheduleViewHolder) {
            // Subtract one because the header occupies adapter position 0.
            final WorkDataBean.DataEntity.ViewRecordEntity schedule=mSchedules.get(position-1);
            ScheduleViewHolder viewHolder= (ScheduleViewHolder) holder;
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClick.onItemClick(schedule);
                }
            });
            viewHolder.mTvTime.setText(schedule.getViewTime());
            viewHolder.mTvViewPop.setText(""+schedule.getViewerPositionName());
            viewHolder.mTvInterview.setText(""+schedule.getViewerName());
            viewHolder.mTvPop.setText(schedule.getPositionName());
            viewHolder.mTvLunCi.setText(schedule.getRoundName());
            if (schedule.getViewTime()!=null) {
                // A time before "12:00" gets the morning label, and anything else gets the
                // afternoon label.
                if (schedule.getViewTime().compareTo("12:00") < 0) {
                    viewHolder.mTvSorX.setText("上午");
                } else {
                    viewHolder.mTvSorX.setText("下午");
                }
            }else {
                viewHolder.mTvSorX.setVisibility(View.GONE);
            }
            // The flag from setNewDatas decides the final visibility, whatever the branch above
            // chose.
            if (schedule.isFrist()){
                viewHolder.mTvSorX.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mTvSorX.setVisibility(View.GONE);
            }
        }else {
            ScheduleViewHolderHeard headHolder= (ScheduleViewHolderHeard) holder;
            // The count excludes the header and is wrapped in an HTML font tag to color the
            // number.
            headHolder.mTvCount.setText(Html.fromHtml("共有 <font color='#FFCA00'>"+mSchedules.size()+"</font> 场面试"));
        }
    }


    @Override
    public int getItemViewType(int position) {
        return position==0?0:1;
    }



    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty schedule still shows a header reading zero.
        return mSchedules.size()+1;
    }

    protected class ScheduleViewHolder extends RecyclerView.ViewHolder{
        private View rootView;
        protected TextView mTvTime;
        protected TextView mTvPop;
        protected TextView mTvSorX;
        protected TextView mTvLunCi;
        protected TextView mTvViewPop;
        protected TextView mTvInterview;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            mTvTime = (TextView) itemView.findViewById(R.id.tv_workdateitme_time);
            mTvPop = (TextView) itemView.findViewById(R.id.tv_workdateitme_pop);
            mTvSorX = (TextView) itemView.findViewById(R.id.tv_workdateitme_sorx);
            mTvLunCi = (TextView) itemView.findViewById(R.id.tv_workdateitme_lunci);
            mTvViewPop = (TextView) itemView.findViewById(R.id.tv_workdateitme_viewpop);
            mTvInterview = (TextView) itemView.findViewById(R.id.tv_workdateitme_interview);
        }
    }


    protected class ScheduleViewHolderHeard extends RecyclerView.ViewHolder{

        private TextView mTvCount;

        public ScheduleViewHolderHeard(View itemView) {
            super(itemView);
            mTvCount = (TextView) itemView.findViewById(R.id.tv_workdate_head_count);
        }
    }


    public interface OnItemClickListener{
        void onItemClick(WorkDataBean.DataEntity.ViewRecordEntity schedule);
    }
}
