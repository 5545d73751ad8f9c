/*
 * Lists interview invitation cards built from each InterviewInfo's CellElement, with a dot badge
 * and an optional countdown cell. addAll stamps every incoming record with the current tick
 * counter, and binding subtracts the ticks since then from the cell's seconds. The constructor
 * starts the one-second runnable; each tick bumps the counter and rebinds every row. The chain
 * stops after a tick when no countdown cell has been bound, and it is cancelled when the adapter
 * is detached or an observer is unregistered.
 */
package com.fenvivia.android.adpater;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.entity.InterviewInfo;
import com.fenvivia.android.entity.interview.CellElement;
import com.fenvivia.android.helper.DateUtils;
import com.fenvivia.android.weiget.DotCardView;

import java.util.Collection;
import java.util.HashMap;

/**
 * Adapter for interview invitation cards. The ticks of one adapter-wide counter since a row arrived
 * are subtracted from its countdown cell, and the counter ticks once per second by refreshing the
 * whole list.
 */
public class InterviewInvitedPagerAdapter extends ListBaseAdapter<InterviewInfo> {

    /**
     * Keyed by record id as a string; a non-empty value shows the card's dot.
     */
    private HashMap<String, String> mHashMap;
    /** The counter's value when each record's row arrived with fresh seconds. */
    private HashMap<Long, Integer> mAddedAt = new HashMap<>();

    public InterviewInvitedPagerAdapter(FragmentActivity context) {
        super(context);
        // The timer starts at once; if no countdown cell is bound by the first tick, that tick
        // cancels it.
        handlerTimer.postDelayed(runnable, 1000);
    }

    public void setHashMap(HashMap<String, String> hashMap) {
        mHashMap = hashMap;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_interview_invited_pager_item;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        cancelTimer();
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        cancelTimer();
    }

    @Override
    public void addAll(Collection<InterviewInfo> list) {
        for (InterviewInfo info : list) {
            // A record id seen again overwrites its stamp, so its elapsed time restarts from the
            // current counter.
            mAddedAt.put(info.getRecordId(), countDown);
        }
        super.addAll(list);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final InterviewInfo item = mDataList.get(position);
        CellElement coll = item.getCellElement();


        final DotCardView rootview = holder.getView(R.id.dcv_root);

        if (mHashMap != null) {
            // Both a missing key and an empty value hide the dot.
            if (mHashMap.get("" + item.getRecordId()) != null && mHashMap.get("" + item.getRecordId()).length()>0 ) {
                rootview.setIsShow(true);
            } else
                rootview.setIsShow(false);
        } else {
            rootview.setIsShow(false);
        }
        // 左侧文本行
        TextView leftLabelTitle1 = (TextView)holder.getView(R.id.tv_left_label_title1);
        // The left column needs at least two entries, and the right column needs at least one.
        leftLabelTitle1.setText(coll.getLeft().get(0).getTitle().getTxt());

        TextView leftLabelValue2 = (TextView)holder.getView(R.id.tv_left_label_value2);
        leftLabelValue2.setText(coll.getLeft().get(1).getValue().getTxt());

        // 右侧文本行
        TextView rightLabelVal1 = (TextView)holder.getView(R.id.tv_right_label_value1);

        rightLabelVal1.setText(coll.getRight().get(0).getValue().getTxt());
        // The int color becomes hex text after "#", e.g. 0xFF3366 gives "#ff3366". parseColor only
        // accepts six or eight hex digits, so the value must produce one of those lengths.
        rightLabelVal1.setTextColor(Color.parseColor("#"+
                Integer.toHexString(coll.getRight().get(0).getValue().getTxtColor())));

        TextView rightLabelTitle2 = (TextView) holder.getView(R.id.tv_right_label_title2);
        TextView rightLabelVal2 = (TextView) holder.getView(R.id.tv_right_label_value2);
        if (coll.getRight().size() > 1) {

            if (coll.getRight().get(1).getTitle() != null) {
                rightLabelTitle2.setText(coll.getRight().get(1).getTitle().getTxt());
            } else {
                rightLabelTitle2.setText("");
            }
            rightLabelVal2.setText(coll.getRight().get(1).getValue().getTxt());
            rightLabelVal2.setTextColor(Color.parseColor("#"+
                    Integer.toHexString(coll.getRight().get(1).getValue().getTxtColor())));

            boolean iscountDown = coll.getRight().get(1).getValue().isCountDown();
            if (iscountDown) {
                TextView countDownView = (TextView) holder.getView(R.id.tv_right_label_value2);
                // For a countdown cell, the text must parse as whole seconds. The seconds elapsed
                // since the row arrived are subtracted, and the result is not clamped at zero.
                long second = Long.parseLong(coll.getRight().get(1).getValue().getTxt());
                // The record must have come in through addAll, or the missing stamp fails on
                // unboxing. Example: stamped at counter 5 with text "120", at counter 8 the cell
                // shows formatSeconds(117).
                countDownView.setText(DateUtils.formatSeconds(second-(countDown-mAddedAt.get(item.getRecordId()))));
                // The timer is restarted only for the first countdown cell, since the stopped
                // chain would otherwise never resume.
                if (!hasCountDown) {
                    handlerTimer.removeCallbacks(runnable);
                    handlerTimer.postDelayed(runnable, 1000);
                }
                hasCountDown = true;
            }

        } else {
            rightLabelTitle2.setText("");
            rightLabelVal2.setText("");
        }

    }

    private int countDown = 0;
    /**
     * Once set, the flag is never cleared, so the timer keeps running after that.
     */
    private boolean hasCountDown = false;
    Handler handlerTimer = new Handler();
    TimerTaskRunnable runnable = new TimerTaskRunnable();
    private void cancelTimer(){
        handlerTimer.removeCallbacks(runnable);
        // Clears every callback and message on handlerTimer, including any other posted work.
        handlerTimer.removeCallbacksAndMessages(null);
    }
    class TimerTaskRunnable implements Runnable {

        public TimerTaskRunnable() {
        }

        @Override
        public void run() {
            try {
                handlerTimer.postDelayed(this, 1000);

                countDown++;

                // Rebinding every row recomputes each countdown cell from the new counter value.
                notifyDataSetChanged();
                if (!hasCountDown) {
                    cancelTimer();
                }

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    }

}
