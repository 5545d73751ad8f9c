/*
 * Binds LookingForRencai resume cards with text fields, a rounded background image, a circular
 * avatar and a gender icon. Once the background image has a size, a delayed task grabs the image
 * view's drawing cache and passes it to BitmapUtils.blur together with the introduction text view.
 * Avatar taps are forwarded, with the full avatar URL, to the listener set through
 * setOnImageClickLis.
 */
package com.fenvivia.android.adpater;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.entity.LookingForRencai;
import com.fenvivia.android.helper.BitmapUtils;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.StringUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class HomeResumeAdapter extends ListBaseAdapter<LookingForRencai> {
    /**
     * Must be set before any avatar is tapped, because the click handler calls it without a null
     * check.
     */
    private OnItemImageClickLis mLis;
    public HomeResumeAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_home_resume_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final LookingForRencai item = mDataList.get(position);
        TextView userNameTxt = holder.getView(R.id.tv_userName);
        userNameTxt.setText(item.getUserName());
        TextView watchNumTxt = holder.getView(R.id.tv_watch_num);
        // The watched count gets a fixed text suffix, and the upload time below gets a fixed
        // prefix.
        watchNumTxt.setText(item.getWatched() + "人看过");
        final TextView postText = holder.getView(R.id.tv_positoinName);
        postText.setText(item.getPositionName());
        final TextView introduceTxt = holder.getView(R.id.tv_introduction);
        introduceTxt.setText(item.getIntroduction());
        TextView uploadTimeTxt = holder.getView(R.id.tv_uploadTime);
        uploadTimeTxt.setText("上传时间：" + item.getVideoUploadTime());
        TextView workExpText = holder.getView(R.id.tv_workExp);
        workExpText.setText(item.getWorkExp());
        final ImageView backUrlView = holder.getView(R.id.iv_backUrl);
        String backUrl = Constant.VIDEO_URL + item.getBackUrl();


        if (StringUtils.isNotBlank(backUrl)) {
            // Center-crops the image, then rounds its corners with radius 10, caching both
            // original and transformed images. The placeholder also stands in on error, so a
            // failed load leaves no blank area.
            Glide.with(SeekingApp.getApplication()).load(backUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.img_takeplace)
                    .error(R.drawable.img_takeplace)
                    .bitmapTransform(new CenterCrop(SeekingApp.getApplication()), new GlideRoundTransform(SeekingApp.getApplication(), 10))
                    .into(backUrlView)
                    .getSize(new SizeReadyCallback() {
                @Override
                public void onSizeReady(int width, int height) {
                    // Captures the view's drawing cache 1400 ms after Glide reports the target
                    // size rather than at once, so the bitmap holds whatever has been drawn by
                    // then. That bitmap is handed to BitmapUtils.blur with introduceTxt.
                    backUrlView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backUrlView.buildDrawingCache();
                            Bitmap bitmap = backUrlView.getDrawingCache();
                            BitmapUtils.blur(bitmap, introduceTxt);
                        }
                    },1400);
                }
            });
        }
        ImageView avatarUrlView = holder.getView(R.id.iv_avatarUrl);
        final String avatarUrl = Constant.PORTRAIT_URL + item.getAvatarUrl();
        if (StringUtils.isNotBlank(item.getAvatarUrl())) {
            Glide.with(mContext).load(avatarUrl)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .crossFade(1000)
                    .placeholder(R.drawable.icon_head)
                    .error(R.drawable.icon_head)
                    .into(avatarUrlView);
        } else {
            // With no avatar path, the pending load is cleared and the head icon is set directly,
            // so a recycled row does not show a previous row's avatar.
            Glide.clear(avatarUrlView);
            avatarUrlView.setImageResource(R.drawable.icon_head);
        }
        avatarUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the prefixed avatar URL, even when the bean's avatar path was blank.
                mLis.onClick(view, avatarUrl);
            }
        });
        ImageView genderView = holder.getView(R.id.iv_gender);
        // Only the string "1" selects the male icon; any other value, null included, shows the
        // female icon.
        if ("1".equals(item.getGender())) {
            genderView.setImageResource(R.drawable.male);
        } else {
            genderView.setImageResource(R.drawable.female);
        }
    }

    public void setOnImageClickLis(OnItemImageClickLis lis){
        mLis = lis;
    }

    public interface OnItemImageClickLis {
        void onClick(View view, String url);
    }
}
