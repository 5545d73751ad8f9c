/*
 * Binds BeInterestedBean records into the entry-record row layout, showing name, position name,
 * browse time and a circular avatar. ListBaseAdapter supplies mDataList and the holder, and
 * onBindItemHolder fills each row by view id.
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
import com.fenvivia.android.entity.BeInterestedBean;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class BeInterestedAdapter extends ListBaseAdapter<BeInterestedBean> {
    public BeInterestedAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_enter_record_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder helper, int position) {
        BeInterestedBean item = mDataList.get(position);
        TextView mTvName = helper.getView(R.id.tv_entery_name);
        mTvName.setText(item.getUserName());


        TextView mTvJob = helper.getView(R.id.tv_entery_job);
        mTvJob.setText(item.getPositionName());

        TextView mTvTime = helper.getView(R.id.tv_entery_date);
        mTvTime.setText(item.getBrowseDateTime());

        ImageView mIvIcon = helper.getView(R.id.iv_rencai_avatar);
        // The avatar URL is Constant.PORTRAIT_URL plus the bean's path. Loading through the
        // application context keeps the request apart from the hosting activity's lifecycle.
        // Caching covers both original and transformed images, and the head icon shows until the
        // image arrives.
        Glide.with(SeekingApp.getApplication()).load(Constant.PORTRAIT_URL + item.getAvatarUrl())
                .bitmapTransform(new CropCircleTransformation(SeekingApp.getApplication()))
                .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade()
                .placeholder(R.drawable.icon_head)
                .into(mIvIcon);
    }

}
