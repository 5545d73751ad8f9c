/*
 * Binds WhoSeeMeBean browse records into item_whoseeme rows: the viewer's name, browse time,
 * company name and a round company logo.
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
import com.fenvivia.android.entity.WhoSeeMeBean;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class WhoSeeMeAdapter extends ListBaseAdapter<WhoSeeMeBean> {

    public WhoSeeMeAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_whoseeme;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder helper, int position) {
        // mDataList is inherited from ListBaseAdapter, and position must lie within it.
        WhoSeeMeBean item = mDataList.get(position);
        
        TextView mTvName = helper.getView(R.id.tv_wsm_username) ;
        mTvName.setText(item.getHrUserName());
        
        TextView mTvTime = helper.getView(R.id.tv_wsm_time) ;
        mTvTime.setText(item.getBroweTime());
        
        TextView mTvCompany = helper.getView(R.id.tv_wsm_companyname) ;
        mTvCompany.setText(item.getCompanyName());
        
        ImageView mIvIcon = helper.getView(R.id.div_wsm_logo);
        // A null or empty logo path falls back to the launcher icon. Otherwise the path is
        // appended to Constant.LOGO_LICENSE_URL. Both loads use the application context, a circle
        // crop, full disk caching and a cross-fade.
        if (item.getCompanyLogo() == null || item.getCompanyLogo().length() == 0) {
            Glide.with(SeekingApp.getApplication())
            .load(R.drawable.ic_launcher)
            .bitmapTransform(new CropCircleTransformation(SeekingApp.getApplication()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .crossFade()
            .into(mIvIcon);
        } else {
            Glide.with(SeekingApp.getApplication())
            .load(Constant.LOGO_LICENSE_URL + item.getCompanyLogo())
            .bitmapTransform(new CropCircleTransformation(SeekingApp.getApplication()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
              .crossFade()
            .into(mIvIcon);
        }
    }
}
