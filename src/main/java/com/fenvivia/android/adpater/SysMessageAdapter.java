/*
 * Binds MessageBean items into item_message rows for a ListBaseAdapter list, setting the title,
 * content, send time and a round avatar.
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
import com.fenvivia.android.entity.MessageBean;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SysMessageAdapter extends ListBaseAdapter<MessageBean> {
    
    
    public SysMessageAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_message;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder helper, int position) {
        // mDataList is inherited from ListBaseAdapter, and position must lie within it.
        MessageBean item = mDataList.get(position);
        
        TextView mTvTitle = helper.getView(R.id.tv_messageitem_title) ;
        mTvTitle.setText(item.getTitle());
        
        TextView mTvContent = helper.getView(R.id.tv_messageitem_content);
        mTvContent.setText(item.getContent());
        
        TextView mTvTime = helper.getView(R.id.tv_messageitem_time) ;
        mTvTime.setText(item.getSendTime());
        
        ImageView mIvIcon = helper.getView(R.id.iv_messageitem_icon);
        // A null or empty avatar path falls back to the launcher icon. Otherwise the path is
        // appended to Constant.PORTRAIT_URL. Both branches crop to a circle, cache all variants on
        // disk and cross-fade. Both load through the application context, so the request is not
        // tied to an activity's lifecycle.
        if (item.getAvatarUrl() == null || item.getAvatarUrl().length() == 0) {
            Glide.with(SeekingApp.getApplication())
            .load(R.drawable.ic_launcher)
            .bitmapTransform(new CropCircleTransformation(SeekingApp.getApplication()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .crossFade()
            .into(mIvIcon);
        } else {
            Glide.with(SeekingApp.getApplication())
            .load(Constant.PORTRAIT_URL + item.getAvatarUrl())
            .bitmapTransform(new CropCircleTransformation(SeekingApp.getApplication()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
              .crossFade()
            .into(mIvIcon);
        }
    }

}
