/*
 * Binds interview history rows and runs a one-second countdown for the status label of the row
 * bound last. onBindItemHolder fills the avatar, viewer or HR name, status, video time, star
 * grade, round number, comment, result icon and start time from each InterviewHisInfo. A countdown
 * row hands its seconds and label text to the shared TimerTaskRunnable on handlerTimer. Each tick
 * reposts itself and sends a message to postDatahandler, which rewrites countDownView or, once the
 * seconds are used up, cancels the chain. clear, detaching from the RecyclerView and unregistering
 * an observer all cancel the pending tick.
 */
package com.fenvivia.android.adpater;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.entity.interview.InterviewHisInfo;
import com.fenvivia.android.helper.DateUtils;
import com.fenvivia.android.helper.DensityTool;

import java.text.DecimalFormat;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class InterviewDetailAdapter extends ListBaseAdapter<InterviewHisInfo> {

    /**
     * The status TextView of the most recently bound countdown row; every tick writes here, so
     * earlier countdown rows stop changing once another is bound.
     */
    private TextView countDownView;
    private Long userId;

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * One avatar is shared by all rows; it stays empty until setAvatarUrl is called.
     */
    private String avatarUrl = "";

    public InterviewDetailAdapter(FragmentActivity context) {
        super(context);
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_interview_detail_item;
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Removing the pending tick here ends the self-reposting chain once the list stops
        // observing the adapter.
        cancelTimer();
        super.unregisterAdapterDataObserver(observer);
        System.out.println(getClass()+"=======unregisterAdapterDataObserver========");
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        cancelTimer();
        super.onDetachedFromRecyclerView(recyclerView);
        System.out.println(getClass()+"=======onDetachedFromRecyclerView========");
    }

    @Override
    public void clear() {
        // Cancelling before the data goes stops ticks from writing into a row that no longer holds
        // this item.
        cancelTimer();
        super.clear();
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        final InterviewHisInfo item = mDataList.get(position);

        ImageView ivViewerAvatar = holder.getView(R.id.iv_viewer_avatar);

        TextView tvViewerName = holder.getView(R.id.tv_viewer_name);

        TextView tvJobName = (TextView) holder.getView(R.id.tv_cur_job_name);

        // Every row loads the same avatarUrl, cropped to a circle, with a 1000 ms cross-fade.
        Glide.with(mContext)
                .load(avatarUrl)
                .bitmapTransform(new CropCircleTransformation(mContext))
                .crossFade(1000)
                .into(ivViewerAvatar);

        // With no viewer, the HR record supplies the name and position, so each process record
        // needs one of the two.
        if(item.getProcessRecord().getViewer()!=null){
            tvViewerName.setText(item.getProcessRecord().getViewer().getUserName());
            tvJobName.setText(item.getProcessRecord().getViewer().getPositionName());
        }else{
            tvViewerName.setText(item.getProcessRecord().getHr().getUserName());
            tvJobName.setText(item.getProcessRecord().getHr().getPositionName());
        }
        TextView tvStatusDesc = holder.getView(R.id.tv_status_desc);
        // The raw label text shows until the first tick, one second later, replaces it with the
        // formatted time.
        tvStatusDesc.setText(item.getLableTxt().getTxt());

        // Each bound row with a countdown resets the shared runnable's seconds and text and posts
        // it again. Only the most recently bound row ticks, and any pending post is removed first
        // so a single one-second chain runs.
        if(item.getLableTxt().getCountDown()!=null){
            long second = item.getLableTxt().getCountDown().getValue();
            countDownView = (TextView) holder.getView(R.id.tv_status_desc);
            runnable.setSecond(second);
            runnable.setText(item.getLableTxt().getTxt());
            cancelTimer();
            handlerTimer.postDelayed(runnable, 1000);
        }

        if(item.getRoom()!=null) {
            // The video time is divided by 60 and shown with at most two decimals: 100 gives
            // 1.666… and shows "1.67", and 120 shows "2".
            DecimalFormat df = new DecimalFormat("#.##");
            Double vt = Double.valueOf(item.getRoom().getVideoTime());
            vt = vt / 60;
            TextView tvViewTime = holder.getView(R.id.tv_view_time);
            tvViewTime.setText(df.format(vt) + "分钟");
        }

        LinearLayout llViewGrade = (LinearLayout) holder.getView(R.id.ll_view_grade);
        // The stars are added only while the container is empty. Stars a recycled holder built for
        // an earlier item are removed first.
        llViewGrade.removeAllViews();
        if(llViewGrade.getChildCount()==0&&item.getProcessRecord().getGrade()>0){
            // Five 12dp stars are built, and every star after the first gets a 6dp left margin.
            // Stars numbered up to the grade use the selected drawable: a grade of 3 gives three
            // selected and two normal.
            for (int i=1;i<6;i++){
                ImageView imageView = new ImageView(mContext);
                int with = DensityTool.dp2px(mContext, 12);
                LinearLayout.LayoutParams ivLayoutParams
                        = new LinearLayout.LayoutParams(with,with);
                if(i>1) {
                    ivLayoutParams.setMargins(DensityTool.dp2px(mContext, 6), 0, 0, 0);
                }
                imageView.setLayoutParams(ivLayoutParams);
                if(i<=item.getProcessRecord().getGrade()) {
                    imageView.setImageResource(R.drawable.ic_favorite_sel);
                }else{
                    imageView.setImageResource(R.drawable.ic_favorite_noraml);
                }
                llViewGrade.addView(imageView);
            }
        }
        // userId must be set before binding, or equals throws a NullPointerException. Views hidden
        // here are made visible again on rebind before the checks.
        holder.getView(R.id.tr_view_pingjia).setVisibility(View.VISIBLE);
        holder.getView(R.id.tr_view_pingyu).setVisibility(View.VISIBLE);
        holder.getView(R.id.tr_view_time).setVisibility(View.VISIBLE);
        // tr_view_pingyu is hidden when this adapter's userId matches the logged-in user's id.
        if(userId.equals(SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId())){
            holder.getView(R.id.tr_view_pingyu).setVisibility(View.GONE);
        }
        // A grade of 0 hides all three grade-related rows, whatever the user check above set.
        if(item.getProcessRecord().getGrade()==0){
            holder.getView(R.id.tr_view_pingjia).setVisibility(View.GONE);
            holder.getView(R.id.tr_view_pingyu).setVisibility(View.GONE);
            holder.getView(R.id.tr_view_time).setVisibility(View.GONE);
        }
        TextView tvViewRound = (TextView) holder.getView(R.id.tv_view_round);
        // The round label is 1-based: position 0 is formatted with "1".
        tvViewRound.setText(String.format(mContext.getResources().getString(R.string.format_view_round),""+(position+1)));

        TextView tvComment = (TextView) holder.getView(R.id.tv_comment);
        tvComment.setText(item.getProcessRecord().getComment());


        ImageView ivProcessResult = (ImageView)holder.getView(R.id.iv_process_result);

        // resultStatus 0 to 3 picks a result icon directly; any other value falls through to the
        // status check below.
        switch (item.getProcessRecord().getResultStatus()){
            case 0://不通过
                ivProcessResult.setImageResource(R.drawable.ic_no_pass);
                break;

            case 1://通过
                ivProcessResult.setImageResource(R.drawable.ic_pass);
                break;

            case 2://offer
                ivProcessResult.setImageResource(R.drawable.ic_offer);
                break;

            case 3://待定
                ivProcessResult.setImageResource(R.drawable.ic_undetermined);
                break;

            default:
                // Only statuses 6 and 9 to 13 set the invalidate icon; any other status leaves the
                // image view as it was.
                switch (item.getProcessRecord().getStatus()){
                    case 6:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        ivProcessResult.setImageResource(R.drawable.ic_invalidate);
                        break;
                }
        }

        TextView tvViewStartTime = (TextView) holder.getView(R.id.tv_view_start_time);
        tvViewStartTime.setText(item.getProcessRecord().getCreateTime());

    }

    /**
     * Both Handlers are built without a Looper, so they post to the thread that constructs the
     * adapter.
     */
    Handler handlerTimer = new Handler();
    TimerTaskRunnable runnable = new TimerTaskRunnable();
    /**
     * This handler applies each tick's message: 0 ends the chain, and -11 rewrites the countdown
     * label.
     */
    private Handler postDatahandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 0:
                    cancelTimer();
                    break;
                case -11:
                    String returnStr = msg.getData().getString("returnStr");
                    String text = msg.getData().getString("text");
                    // The label text acts as the format pattern, and the formatted remaining time
                    // is its argument.
                    countDownView.setText(String.format(text, returnStr));
                    break;

            }
        }
    };

    /**
     * Only pending posts of this runnable are removed; messages already queued on postDatahandler
     * are still delivered.
     */
    private void cancelTimer(){
        handlerTimer.removeCallbacks(runnable);
    }
    class TimerTaskRunnable implements Runnable {


        private long second;
        private String text;

        public long getSecond() {
            return second;
        }

        public void setSecond(long second) {
            this.second = second;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public TimerTaskRunnable() {
        }

        @Override
        public void run() {
            try {

                // The next tick is posted before anything else, so the chain runs on until
                // cancelTimer removes it.
                handlerTimer.postDelayed(this, 1000);
                String returnStr = DateUtils.formatSeconds(second);
                Message msg = new Message();
                msg.what = -11;
                // With 2 seconds, the first tick shows 2 and leaves 1, and the second shows 1 and
                // leaves 0. The third sends what 0, which cancels the repost without updating the
                // text.
                if(second > 0) {
                    second--;
                }else{
                    msg.what = 0;
                }
                Bundle bundle = new Bundle();
                bundle.putString("returnStr",returnStr);
                bundle.putString("text",text);
                msg.setData(bundle);
                postDatahandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    }

}
