/*
 * Binds job listing rows: position, company, city with experience and education, industry details,
 * posting time and salary text. The company logo loads through Glide, rounded and cached on disk,
 * when a logo path is present, and otherwise falls back to a grey placeholder.
 */
package com.fenvivia.android.adpater;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.entity.HomeJobBean;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.StringUtils;

public class JobPositionAdapter extends ListBaseAdapter<HomeJobBean.DataEntity.ElementsEntity> {

    public JobPositionAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_job_position_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {

        HomeJobBean.DataEntity.ElementsEntity item = mDataList.get(position);


        TextView postText = (TextView) holder.getView(R.id.tv_positoinName);
        postText.setText(item.getPositionName());

        TextView companyNameText = (TextView) holder.getView(R.id.tv_companyName);
        companyNameText.setText(item.getCompanyName());

        TextView cityText = (TextView) holder.getView(R.id.tv_city_workExp_edu);
        // Fields are joined with two spaces, and the line below joins its fields with one space; a
        // null field shows as "null".
        cityText.setText(item.getCityName() + "  " + item.getWorkExp() + "  " + item.getEdu());

        TextView positionInfoText = (TextView) holder.getView(R.id.tv_positionInfo);
        positionInfoText.setText(item.getJobIndustry() + " " + item.getCompanyRanges() + " " + item.getCompanyProperty());

        TextView putDateText = (TextView) holder.getView(R.id.tv_putDate);
        putDateText.setText(item.getCreateTime());


        TextView salaryText = (TextView) holder.getView(R.id.tv_salary);
        salaryText.setText(item.getSalaryDesc());

        // The logo loads only when the path is not blank. With a blank path, the row shows
        // the placeholder. The path is appended to the constant base URL.
        ImageView logonView = (ImageView) holder.getView(R.id.iv_logoUrl);
        if (StringUtils.isNotBlank(item.getLogoUrl())) {
            String logoUrl = Constant.LOGO_LICENSE_URL+item.getLogoUrl();
            // Loads through the application context, so requests are not bound to the activity's
            // lifecycle, and disk caching keeps both the source and the transformed image.
            Glide.with(SeekingApp.getApplication()).load(logoUrl)
                    .placeholder(R.drawable.logo_grey)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .bitmapTransform(new GlideRoundTransform(SeekingApp.getApplication(),10))
                    .into(logonView);
        } else {
            // Clearing the view cancels any load started for the recycled holder, so a late result
            // cannot replace the placeholder.
            Glide.clear(logonView);
            logonView.setImageResource(R.drawable.logo_grey);
        }

    }
}
