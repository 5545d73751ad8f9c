/*
 * Binds one row of a saved-positions list: it fills the texts and the logo from a JobPositionBean
 * and reports taps to a listener. Each row is a SwipeLayout with a delete action. The row body and
 * the delete action both pass the bound item to the listener and then close the row. A list of
 * currently open rows, shared by all rows, lets a row that starts opening close every other open
 * row first.
 */
package com.fenvivia.android.adpater;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.weiget.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

/**职位收藏adapter*/
public class JobPositionCollAdapter extends ListBaseAdapter<JobPositionBean> {

    /**
     * Keeps nothing itself; the context goes to the base list adapter.
     */
    public JobPositionCollAdapter(FragmentActivity context) {
        super(context);
    }

    /**
     * Receives both the delete tap and the row tap. Both click handlers call it directly, so it
     * must be set before the user can tap a row.
     */
    private OnItemCancalClickLis mLis;

    public void setOnItemCancalLis(OnItemCancalClickLis lis) {
        this.mLis = lis;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_position_coll;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {

        // Final so that the click listeners below capture the item of this exact binding.
        final JobPositionBean item = mDataList.get(position);
        TextView postText = holder.getView(R.id.tv_positoinName);
        postText.setText(item.getPositionName());

        TextView companyNameText = holder.getView(R.id.tv_companyName);
        companyNameText.setText(item.getCompanyName());

        // Captured so that each click handler can collapse the row after notifying the listener.
        final SwipeLayout swipeLayout = holder.getView(R.id.swipeLayout);

        TextView tv_del = holder.getView(R.id.tv_del);
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first and the row is closed afterwards, so the callback
                // still sees the row as it was when tapped.
                mLis.onCancalClick(item);
                swipeLayout.close();
            }
        });

        RelativeLayout rlP = holder.getView(R.id.rl_position_coll);

        rlP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLis.onClick(item);
                swipeLayout.close();
            }
        });


        TextView cityText = holder.getView(R.id.tv_city_workExp_edu);
        // The three values are joined with two spaces, so "X", "Y" and "Z" show as "X  Y  Z". A
        // null value appears as the text "null" because of string concatenation.
        cityText.setText(item.getCityName() + "  " + item.getWorkExp() + "  " + item.getEdu());

        TextView positionInfoText = holder.getView(R.id.tv_positionInfo);
        positionInfoText.setText(item.getJobIndustry() + " " + item.getCompanyRanges() + " " + item.getCompanyProperty());

        TextView putDateText = holder.getView(R.id.tv_putDate);
        putDateText.setText(item.getCreateTime());

        TextView salaryText = holder.getView(R.id.tv_salary);
        salaryText.setText(item.getSalaryDesc());

        System.out.println("item.getLogoUrl():" + item.getLogoUrl());
        // The logo is loaded only when a URL is present; with a blank URL the recycled image view
        // shows the placeholder instead.
        if (StringUtils.isNotBlank(item.getLogoUrl())) {
            ImageView logonView = holder.getView(R.id.iv_logoUrl);
            // The bean holds only a relative path, which is appended to the fixed logo base URL.
            String logoUrl = Constant.LOGO_LICENSE_URL + item.getLogoUrl();

            Glide.with(SeekingApp.getApplication()).load(logoUrl)
                    .placeholder(R.drawable.logo_grey)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .bitmapTransform(new GlideRoundTransform(SeekingApp.getApplication(), 10))
                    .into(logonView);

        } else {
            ImageView logonView = holder.getView(R.id.iv_logoUrl);
            // Clearing cancels any Glide request left on this recycled view by an earlier binding,
            // so a late image cannot replace the grey logo.
            Glide.clear(logonView);
            logonView.setImageResource(R.drawable.logo_grey);
        }

        // 设置删除txt
        swipeLayout.setSwipeChangeListener(new SwipeLayout.OnSwipeChangeListener() {
            @Override
            public void onStartOpen(SwipeLayout mSwipeLayout) {
                // A row that starts opening first closes every row recorded as open, and then
                // empties the record.
                for (SwipeLayout layout : openList) {
                    layout.close();
                }
                openList.clear();
            }

            @Override
            public void onStartClose(SwipeLayout mSwipeLayout) {

            }

            @Override
            public void onOpen(SwipeLayout mSwipeLayout) {
                // Only fully opened rows are recorded, so the next row to open can close them.
                openList.add(mSwipeLayout);
            }

            @Override
            public void onDraging(SwipeLayout mSwipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout mSwipeLayout) {
                // Removing the layout on close keeps the record in step when the user swipes a row
                // shut by hand.
                openList.remove(mSwipeLayout);
            }
        });


    }

    public interface OnItemCancalClickLis {
        void onCancalClick(JobPositionBean item);

        void onClick(JobPositionBean item);
    }

    /**
     * Shared by all rows of this adapter, and filled and emptied only by the swipe callbacks
     * above.
     */
    private List<SwipeLayout> openList = new ArrayList<>();


}
