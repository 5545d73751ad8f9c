/*
 * Binds LookingForRencai candidate records in one of two layouts fixed at construction: a
 * home-page resume card, or a collection card with a toggle to collect or uncollect the candidate.
 * Both show name, position, introduction, work experience, a gender icon, a rounded background
 * image and a round avatar. The background's drawing cache is later blurred against the
 * introduction text, and avatar taps go to the OnItemImageClickLis. In the collection layout a
 * toggle tap first updates the item and its label, then sends a request through collCancal or
 * rencaiCollection. Their callbacks post through mHandler to undo the change when the reply code
 * is not 200000.
 */
package com.fenvivia.android.adpater;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.LookingForRencai;
import com.fenvivia.android.helper.BitmapUtils;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.StringUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class UCollectAdapter extends ListBaseAdapter<LookingForRencai> {

    /**
     * Kept as a FragmentActivity so the snackbars can reach its window's decor view and its
     * resources.
     */
    private FragmentActivity mContext;
    /**
     * Set once in the constructor. It picks both the layout in getLayoutId and the branch in
     * onBindItemHolder, so the two must stay in step.
     */
    boolean mIsLookResume;
    
    public UCollectAdapter(FragmentActivity context,boolean isLookResume) {
        super(context);
        mContext = context;
        mIsLookResume = isLookResume;
    }

    @Override
    public int getLayoutId() {
        // The branch in onBindItemHolder must only look up ids that the layout chosen here
        // contains.
        if(mIsLookResume){
            Log.e("info", "我是首页布局");
            return R.layout.adapter_home_resume_item;
        }else{
            Log.e("info", "我是收藏布局");
            return R.layout.adapter_ucoll_item;
        }
        
    }
    /**
     * Created with the adapter, so it posts onto the looper of the constructing thread. View
     * changes made from HTTP callbacks therefore run there.
     */
    Handler mHandler = new Handler();
    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // Declared final so the click listeners and request callbacks below can change this same
        // item object.
        final LookingForRencai item = mDataList.get(position);
        if(mIsLookResume){
            TextView userNameTxt = (TextView) holder.getView(R.id.tv_userName);
            userNameTxt.setText(item.getUserName());

            TextView watchNumTxt = (TextView) holder.getView(R.id.tv_watch_num);
            // The watched count is joined directly to a fixed suffix.
            watchNumTxt.setText(item.getWatched() + "人看过");

            TextView postText = (TextView) holder.getView(R.id.tv_positoinName);
            postText.setText(item.getPositionName());

            final TextView introduceTxt = (TextView) holder.getView(R.id.tv_introduction);
            introduceTxt.setText(item.getIntroduction());
            
            TextView uploadTimeTxt = (TextView)holder.getView(R.id.tv_uploadTime);
            uploadTimeTxt.setText("查看时间："+item.getVideoUploadTime());
            
            TextView workExpText = (TextView) holder.getView(R.id.tv_workExp);
            workExpText.setText(item.getWorkExp());

            final ImageView backUrlView = (ImageView) holder.getView(R.id.iv_backUrl);
            String backUrl = Constant.VIDEO_URL + item.getBackUrl();
            if(StringUtils.isNotBlank(backUrl)){
                // Loads the background through the application context, center-cropped with
                // rounded corners, with the same placeholder and error image. getSize calls back
                // once the target knows its size. Only then is the blur scheduled, 1200 ms later,
                // so it reads whatever the view shows at that moment.
                Glide
                .with(SeekingApp.getApplication())
                .load(backUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate().placeholder(R.drawable.img_takeplace)
                .error(R.drawable.img_takeplace)
                .bitmapTransform(new CenterCrop(SeekingApp.getApplication()),
                        new GlideRoundTransform(SeekingApp.getApplication(), 10))
                .into(backUrlView).getSize(new SizeReadyCallback() {
                    @Override
                    public void onSizeReady(int width, int height) {
                        backUrlView.postDelayed(new Runnable() {
                            public void run() {
                                // buildDrawingCache and getDrawingCache snapshot the background
                                // view's current pixels. The snapshot is passed to
                                // BitmapUtils.blur along with the introduction text view.
                                backUrlView.buildDrawingCache();
                                Bitmap bitmap = backUrlView.getDrawingCache();
                                BitmapUtils.blur(bitmap, introduceTxt);
                            }
                        }, 1200);
                    }
                });
            }

            ImageView avatarUrlView = (ImageView) holder.getView(R.id.iv_avatarUrl);
            final String avatarUrl =  Constant.PORTRAIT_URL + item.getAvatarUrl();
            // Only a non-blank avatar path is loaded, circle-cropped, with the head icon as
            // placeholder and error image.
            if(StringUtils.isNotBlank(item.getAvatarUrl())){
                Glide
                .with(mContext)
                .load(avatarUrl)
                .bitmapTransform(new CropCircleTransformation(mContext))
                .crossFade(1000)
                .placeholder(R.drawable.icon_head)
                .error(R.drawable.icon_head)
                .into(avatarUrlView);
            }
            avatarUrlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mLis must be set through setOnImageClickLis before any avatar is tapped. It
                    // receives the URL built with the portrait prefix.
                    mLis.onClick(view, avatarUrl);
                }
            });
            
            ImageView genderView = (ImageView)holder.getView(R.id.iv_gender);
            // Only the string "1" selects the male icon. Any other value, null included, shows the
            // female one.
            if("1".equals(item.getGender())){
                genderView.setImageResource(R.drawable.male);
            }else{
                genderView.setImageResource(R.drawable.female);
            }

        }else{
            TextView userNameTxt = (TextView) holder.getView(R.id.tv_userName);
            userNameTxt.setText(item.getUserName());
            
            final  TextView collCancal = (TextView) holder.getView(R.id.tv_coll_cancal);
            // The label follows isHasCollection: an uncollected row offers to collect, a collected
            // row offers to cancel.
            if(!item.isHasCollection()){
                collCancal.setText("收藏");
                collCancal.setTextColor(mContext.getResources().getColor(R.color.black));
            }else{
                collCancal.setText("取消收藏");
                collCancal.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            } 
            collCancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item, label and snackbar change at once, before the request answers. The
                    // request callbacks undo the change on failure.
                    if(!item.isHasCollection()){
                        // rencaiCollection sends the collect request. Its failure path resets this
                        // item to uncollected.
                        rencaiCollection(collCancal,item);
                        item.setHasCollection(true);
                        collCancal.setText("取消收藏");
                        collCancal.setTextColor(mContext.getResources().getColor(R.color.black));
                        TSnackbar.make(mContext.getWindow().getDecorView(), "已收藏", TSnackbar.LENGTH_SHORT, 0)
                        .setPromptThemBackground(Prompt.SUCCESS) 
                        .show(); 
                    }else{
                        // Passing true selects the cancel endpoint in collCancal.
                        collCancal(true,item.getUserId(),collCancal,item);
                        item.setHasCollection(false);
                        collCancal.setText("收藏");
                        collCancal.setTextColor(mContext.getResources().getColor(R.color.light_gray));
                        TSnackbar.make(mContext.getWindow().getDecorView(), "取消收藏", TSnackbar.LENGTH_SHORT, 0)
                        .setPromptThemBackground(Prompt.SUCCESS) 
                        .show(); 
                    }
                }
            });
            
            TextView postText = (TextView) holder.getView(R.id.tv_positoinName);
            postText.setText(item.getPositionName());

            final TextView introduceTxt = (TextView) holder.getView(R.id.tv_introduction);
            introduceTxt.setText(item.getIntroduction());

            TextView workExpText = (TextView) holder.getView(R.id.tv_workExp);
            workExpText.setText(item.getWorkExp());

            final ImageView backUrlView = (ImageView) holder.getView(R.id.iv_backUrl);
            String backUrl = Constant.VIDEO_URL + item.getBackUrl();
            // Same background load as the resume branch, but without a size callback.
            if(StringUtils.isNotBlank(backUrl)){
                Glide
                .with(SeekingApp.getApplication())
                .load(backUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate().placeholder(R.drawable.img_takeplace)
                .error(R.drawable.img_takeplace)
                .bitmapTransform(new CenterCrop(SeekingApp.getApplication()),
                        new GlideRoundTransform(SeekingApp.getApplication(), 10))
                .into(backUrlView);
            }
            // Unlike the resume branch, the blur is scheduled on every bind without waiting for
            // the image size.
            backUrlView.postDelayed(new Runnable() {
                public void run() {
                    backUrlView.buildDrawingCache();
                    Bitmap bitmap = backUrlView.getDrawingCache();
                    BitmapUtils.blur(bitmap, introduceTxt);
                }
            }, 1200);

            
            ImageView avatarUrlView = (ImageView) holder.getView(R.id.iv_avatarUrl);
            final String avatarUrl =  Constant.PORTRAIT_URL + item.getAvatarUrl();
            avatarUrlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same avatar tap contract as the resume branch: mLis must already be set.
                    mLis.onClick(view, avatarUrl);
                }
            });
            if(StringUtils.isNotBlank(item.getAvatarUrl())){
                Glide
                .with(mContext)
                .load(avatarUrl)
                .bitmapTransform(new CropCircleTransformation(mContext))
                .crossFade(1000)
                .placeholder(R.drawable.icon_head)
                .error(R.drawable.icon_head)
                .into(avatarUrlView);
            }
            ImageView genderView = (ImageView)holder.getView(R.id.iv_gender);
            // Same gender rule as the resume branch: only "1" means male.
            if("1".equals(item.getGender())){
                genderView.setImageResource(R.drawable.male);
            }else{
                genderView.setImageResource(R.drawable.female);
            }

        }
    }
    
    /**
     * Sends companyId and userId to the cancel endpoint when isCancal is true, otherwise to the
     * collect endpoint. Code 200000 leaves the caller's optimistic change in place. Any other code
     * posts a revert matching isCancal, and a timeout restores the collected state. tv and datas
     * are the label and item the caller already changed.
     */
    private void collCancal(final boolean isCancal, long userId, final TextView tv, final LookingForRencai datas){
        HttpUtils http = new HttpUtils();
        JSONObject data = new JSONObject();
        try {
            // companyId comes from the user prefs held by AppCore.
            data.put("companyId", AppCore.getInstance(mContext).getUserPrefs().getCompanyId());
            data.put("userId", userId);
            String s = "";
            if(isCancal){
                s = "/browse/revRencaiCollection";
            }else{
                s = "/browse/rencaiCollection";
            }
            http.postJsonData(s, data,
                    new HttpUtils.HttpResultCallback() {
                        public void onCallbackDo(JSONObject result) {
                            try {
                                // getString throws JSONException when code is missing. That
                                // exception is caught below, and nothing is reverted.
                                if(result.getString("code").equals("200000")){
                                    return;
                                }else{
                                    // Posting through mHandler keeps the view and snackbar changes
                                    // on the adapter's thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(isCancal){
                                                datas.setHasCollection(true);
                                                tv.setText("取消收藏");
                                                tv.setTextColor(mContext.getResources().getColor(R.color.light_gray));
                                                TSnackbar.make(mContext.getWindow().getDecorView(), "取消收藏失败", TSnackbar.LENGTH_SHORT, 0)
                                                .setPromptThemBackground(Prompt.ERROR)
                                                .show();
                                            }else{
                                                datas.setHasCollection(false);
                                                tv.setText("收藏");
                                                tv.setTextColor(mContext.getResources().getColor(R.color.black));
                                                TSnackbar.make(mContext.getWindow().getDecorView(), "收藏失败", TSnackbar.LENGTH_SHORT, 0)
                                                .setPromptThemBackground(Prompt.ERROR)
                                                .show();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
    
                        @Override
                        public void onTimeout() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The timeout path always marks the item collected and shows
                                    // the cancel-failed message, whatever isCancal was.
                                    datas.setHasCollection(true);
                                    tv.setText("取消收藏");
                                    tv.setTextColor(mContext.getResources().getColor(R.color.light_gray));
                                    TSnackbar.make(mContext.getWindow().getDecorView(), "取消收藏失败", TSnackbar.LENGTH_SHORT, 0)
                                    .setPromptThemBackground(Prompt.ERROR)
                                    .show();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Collect request: posts userId and companyId, then parses the reply with Gson into
     * CodeData<Long>. Any code other than 200000 resets the item to uncollected and shows an error
     * snackbar. A timeout leaves the optimistic state untouched.
     */
    private void rencaiCollection(final TextView tv,final LookingForRencai datas){
        HttpUtils http = new HttpUtils();
        JSONObject data = new JSONObject();
        try {
            data.put("userId",datas.getUserId());
            data.put("companyId", AppCore.getInstance(mContext).getUserPrefs().getCompanyId());
            http.postJsonData("/browse/rencaiCollection", data,
                    new HttpUtils.HttpResultCallback() {
                        public void onCallbackDo(JSONObject result) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic Long argument
                            // available for Gson.
                            final CodeData<Long> ccodeData = gson.fromJson(result.toString(),
                                    new TypeToken<CodeData<Long>>() {}.getType());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Comparing from the literal means a null code is also treated
                                    // as failure.
                                    if(!"200000".equals(ccodeData.getCode())){
                                        datas.setHasCollection(false);
                                        tv.setText("收藏");
                                        tv.setTextColor(mContext.getResources().getColor(R.color.black));
                                        TSnackbar.make(mContext.getWindow().getDecorView(), "收藏失败", TSnackbar.LENGTH_SHORT, 0)
                                        .setPromptThemBackground(Prompt.ERROR)
                                        .show();
                                    }
                                }
                            });
                        }
    
                        @Override
                        public void onTimeout() {
    
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    private OnItemImageClickLis mLis;
    
    /**
     * Receives the tapped avatar view and its full URL.
     */
    public interface OnItemImageClickLis{
        void onClick(View view,String url);
    }
    
    public void setOnImageClickLis(OnItemImageClickLis lis){
        mLis = lis;
    }

}
