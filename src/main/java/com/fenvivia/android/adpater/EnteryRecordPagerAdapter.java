/*
 * Binds Offer records into the entry-record row layout. For each item in ListBaseAdapter's
 * mDataList it shows a circular avatar, the candidate's name, the position name and the entry
 * time.
 */
package com.fenvivia.android.adpater;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvivia.android.R;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.entity.Offer;
import com.fenvivia.android.helper.StringUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class EnteryRecordPagerAdapter extends ListBaseAdapter<Offer> {
    public EnteryRecordPagerAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_enter_record_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        Offer item = mDataList.get(position);
        ImageView rencaiAvatar = holder.getView(R.id.iv_rencai_avatar);
        // The full URL joins Constant.PORTRAIT_URL with the bean's avatar path. It is only used
        // when that path is non-blank.
        String avatarUrl = Constant.PORTRAIT_URL + item.getAvatarUrl();
        // The image loads only when the avatar path is non-blank; otherwise the recycled view
        // goes back to the default head icon.
        if (StringUtils.isNotBlank(item.getAvatarUrl())) {
            // Glide ties this request to mContext and fades the image in over 1000 milliseconds.
            Glide.with(mContext)
                    .load(avatarUrl)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .crossFade(1000)
                    .into(rencaiAvatar);
        } else {
            // Clearing first cancels any load still pending from this view's earlier row, so that
            // load cannot later overwrite the default icon.
            Glide.clear(rencaiAvatar);
            rencaiAvatar.setImageResource(R.drawable.icon_head);
        }

        TextView enteryUserName = holder.getView(R.id.tv_entery_name);
        enteryUserName.setText(item.getUserName());
        TextView enteryJob = holder.getView(R.id.tv_entery_job);
        enteryJob.setText(item.getPositionName());
        TextView enteryDate = holder.getView(R.id.tv_entery_date);
        enteryDate.setText(item.getEntryTime());
    }
}
