/*
 * Shows one person's resume as a read-only page. onCreate binds the views and reads the "userId"
 * and "noShare" extras. It wires the click handlers and then calls loadData. loadData posts a
 * request, parses a successful reply into mCodeData and posts dataToView to the UI thread.
 * dataToView fills each resume section and hides any section with no data. setIvPortrait then
 * loads the avatar and adds its URL to pageBeans for the full-screen photo viewer. The share and
 * video handlers read mCodeData, so they depend on the load having completed. The interview and
 * video paths gate on the company id in user prefs and on the company status in the user info.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.baselistadapter.CommonAdapter;
import com.fenvivia.android.adpater.baselistadapter.ViewHolder;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.CompanyStatus;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.ResumeBean;
import com.fenvivia.android.helper.BitmapUtils;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.ImageLoader;
import com.fenvivia.android.helper.ImageLoaderUtil;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.helper.Utils;
import com.fenvivia.android.ui.ShareAcitvity;
import com.fenvivia.android.ui.fragment.interview.InviteInterviewActivity;
import com.fenvivia.android.weiget.FluidLayout;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.MyListView;
import com.fenvivia.android.weiget.showimage.PhotoActivity;
import com.fenvivia.android.weiget.showimage.ThumbViewInfo;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历预览页面
 */
public class ResumePreviewActivity extends BaseAction {
    private ImageView mIvBack, mIvShare, mIvIcon, mIvVideoPic;
    private TextView mTvInterview;
    /**
     * Parsed reply of the last successful load. It stays null until loadData succeeds, and the
     * share handler returns early while it is null.
     */
    private CodeData<ResumeBean> mCodeData;
    private MyListView mLvWork, mLvEdu, mLvProject, mLvProduction;
    private TextView mTvName, mTvCity, mTvYear, mTvBirth, mTvEdu, mTvEmail, mTvRecommend, mTvSex, mTvPosition, mTvPositionname, mTvHopecity, mTvReplenish, mTvPay, mTvMode, mTvVideoTitle;
    private TextView mTvVideoInfo,mTvVideoTime;
    private TextView mTitleEdu, mTitleIntention, mTitleProduction, mTitleProject, mTitleSkill, mTitleWork;
    private FluidLayout mFluidLayoutSkill;
    private RelativeLayout mRl,mRlVideo;
    private LinearLayout mLlVideoInfo;
    private ImageView mIvVideoStart;
    /**
     * Loading indicator. It is started in onCreate and stopped from the loadData callbacks on the
     * UI thread.
     */
    private LoaddingUtils mUtils;
    /**
     * The user whose resume is shown. -1 means the signed-in user's own resume, and both the
     * request and the share URL then fall back to the id from user prefs.
     */
    private long mUserId = -1;
    /**
     * Images handed to PhotoActivity when the avatar is tapped. setIvPortrait fills it, and it
     * stays empty when the resume has no avatar path.
     */
    private ArrayList<ThumbViewInfo> pageBeans = new ArrayList<>();
    /**
     * Set from the "noShare" extra. When true, the share icon is hidden.
     */
    private boolean noShare=false;

    /**
     * Binds every view, reads the extras and attaches all click handlers before starting the load.
     * The handlers therefore exist from the first frame, while the data they read arrives later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_preview);
        mUtils = new LoaddingUtils(this);
        // The indicator starts before the request is sent. Only the success, non-success and
        // timeout paths of loadData stop it.
        mUtils.start();
        mFluidLayoutSkill = (FluidLayout) findViewById(R.id.fl_preview_skill);
        mTvInterview = (TextView) findViewById(R.id.tv_preview_interview);
        mIvBack = (ImageView) findViewById(R.id.iv_preview_back);
        mIvShare = (ImageView) findViewById(R.id.iv_preview_preview);
        mIvIcon = (ImageView) findViewById(R.id.iv_preview_head);
        mTvName = (TextView) findViewById(R.id.tv_preview_n_name);
        mTvCity = (TextView) findViewById(R.id.tv_preview_n_city);
        mTvYear = (TextView) findViewById(R.id.tv_preview_n_year);
        mTvBirth = (TextView) findViewById(R.id.tv_preview_n_birthday);
        mTvEdu = (TextView) findViewById(R.id.tv_preview_n_edu);
        mTvEmail = (TextView) findViewById(R.id.tv_preview_n_email);
        mTvRecommend = (TextView) findViewById(R.id.tv_preview_n_recommend);
        mTvSex = (TextView) findViewById(R.id.tv_preview_n_sex);
        mTvPosition = (TextView) findViewById(R.id.tv_preview_v_position);
        mTvPositionname = (TextView) findViewById(R.id.tv_preview_v_positionname);
        mTvHopecity = (TextView) findViewById(R.id.tv_preview_v_hopecity);
        mTvReplenish = (TextView) findViewById(R.id.tv_preview_v_replenish);
        mTvPay = (TextView) findViewById(R.id.tv_preview_v_pay);
        mTvMode = (TextView) findViewById(R.id.tv_preview_v_mode);
        mLvWork = (MyListView) findViewById(R.id.lv_preview_work);
        mLvEdu = (MyListView) findViewById(R.id.lv_preview_edu);
        mLvProject = (MyListView) findViewById(R.id.lv_preview_project);
        mLvProduction = (MyListView) findViewById(R.id.lv_preview_production);
        mRl = (RelativeLayout) findViewById(R.id.rl_preview_intention);
        mTitleEdu = (TextView) findViewById(R.id.tv_preview_edu_title);
        mTitleIntention = (TextView) findViewById(R.id.tv_preview_intention_title);
        mTitleProject = (TextView) findViewById(R.id.tv_preview_project_title);
        mTitleSkill = (TextView) findViewById(R.id.tv_preview_skill_title);
        mTitleProduction = (TextView) findViewById(R.id.tv_preview_production_title);
        mTitleWork = (TextView) findViewById(R.id.tv_preview_work_title);
        mIvVideoStart = (ImageView) findViewById(R.id.iv_preview_videostart);
        mIvVideoPic = (ImageView) findViewById(R.id.iv_preview_video);
        mRlVideo = (RelativeLayout) findViewById(R.id.rl_preview_video);
        mTvVideoTitle = (TextView) findViewById(R.id.tv_preview_video_title);
        mLlVideoInfo = (LinearLayout) findViewById(R.id.ll_preview_videoinfo);
        mTvVideoInfo = (TextView) findViewById(R.id.tv_preview_videoinfo);
        mTvVideoTime = (TextView) findViewById(R.id.tv_preview_videotime);
        // -1 is the fallback when the caller passes no "userId" extra. That selects the signed-in
        // user's own resume.
        mUserId = getIntent().getLongExtra("userId", -1);
        noShare=getIntent().getBooleanExtra("noShare",false);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResumePreviewActivity.this.finish();
            }
        });
        // The interview button is made visible only when a company id is stored and it is not -1.
        // That is, the viewer is acting as a company account.
        if (AppCore.getInstance(this)
                .getUserPrefs().getCompanyId()!=null&&AppCore.getInstance(this)
                .getUserPrefs().getCompanyId()!=-1) {
           mTvInterview.setVisibility(View.VISIBLE);
        }
        mTvInterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The company status in the user info is an int compared with the ordinal of
                // CompanyStatus.PASSED. Reordering that enum would change which accounts count as
                // approved. Approved companies open InviteInterviewActivity with their companyId
                // and this page's mUserId as "rencaiId" in a bundle.
                if (CompanyStatus.PASSED.ordinal()==SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus()) {
                    Intent intent=new Intent(ResumePreviewActivity.this,InviteInterviewActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putLong("companyId", AppCore.getInstance(ResumePreviewActivity.this)
                            .getUserPrefs().getCompanyId());
                    bundle.putLong("rencaiId",mUserId);
                    intent.putExtra("bundle",bundle);
                    startActivity(intent);
                }else {
                    // Not approved. A positive company id means a company exists, so a snackbar
                    // offers to open CompanyInfoActivity. Otherwise a dialog offers to open
                    // EditCompanyInfoActivity to start verification.
                    if (AppCore.getInstance(ResumePreviewActivity.this)
                            .getUserPrefs().getCompanyId()!=null&&AppCore.getInstance(ResumePreviewActivity.this)
                            .getUserPrefs().getCompanyId()>0) {
                        TSnackbar.make(getWindow().getDecorView(), "企业认证通过后才能进行该操作", 0, 0).setPromptThemBackground(Prompt.ERROR).setAction("查看", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(ResumePreviewActivity.this,CompanyInfoActivity.class);
                                startActivity(intent);
                            }
                        }).show();
                    }else {
                        final HintDialog dialog1 = new HintDialog(ResumePreviewActivity.this);
                        dialog1.setmTvTitle("企业未认证");
                        dialog1.setmTvHint("您未认证去企业信息");
                        dialog1.setmTvOk("去认证");
                        dialog1.setmTvCancal("下次吧");
                        dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                Intent intentRZ = new Intent(ResumePreviewActivity.this, EditCompanyInfoActivity.class);
                                startActivity(intentRZ);
                            }
                        });
                        dialog1.show();
                    }
                }
            }
        });
        // Hidden when the caller asked for no sharing. The listener below is still attached but
        // cannot be reached while the view is gone.
        if (noShare){
            mIvShare.setVisibility(View.GONE);
        }
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the loaded name, introduction and avatar, so taps before a
                // successful load do nothing.
                if (mCodeData == null) return;
                Intent intent = new Intent(ResumePreviewActivity.this, ShareAcitvity.class);
                intent.putExtra("title", "【干脆面】" + mCodeData.getData().getUserInfo().getUserName() + "的简历");
                intent.putExtra("content", mCodeData.getData().getUserInfo().getIntroduction());
                // The shared link ends with the viewed user's id. It uses the same -1 fallback to
                // the signed-in user as loadData.
                if (mUserId != -1)
                    intent.putExtra("url", "http://api.resume-share.example/api/share/elite/" + mUserId);
                else
                    intent.putExtra("url", "http://api.resume-share.example/api/share/elite/" + AppCore.getInstance(ResumePreviewActivity.this).getUserPrefs().getUserId());
                // The share image URL is Constant.PORTRAIT_URL plus the avatar path. setIvPortrait
                // builds the on-screen avatar URL from service-info bucket and domain instead.
                intent.putExtra("imageUrl", Constant.PORTRAIT_URL +mCodeData.getData().getUserInfo().getAvatarUrl());
                startActivity(intent);
            }
        });
        // A company account, with a stored id other than -1, may play the video only when its
        // status is PASSED. Any other viewer goes straight to the network check. Both paths read
        // the video paths from mCodeData.
        mIvVideoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppCore.getInstance(ResumePreviewActivity.this)
                        .getUserPrefs().getCompanyId()!=null&&AppCore.getInstance(ResumePreviewActivity.this)
                        .getUserPrefs().getCompanyId()!=-1) {
                    if (CompanyStatus.PASSED.ordinal()==SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus()) {
                        // A confirm dialog is shown only when three things hold: the mobile-data
                        // preview setting is on, the device is not on Wi-Fi, and the user has not
                        // yet acknowledged the prompt. Otherwise playback starts at once.
                        if (PreferenceUtils.getInstance().getIs3Or4Preview()&&!Utils.isWifiState()&&!PreferenceUtils.getInstance().getIsKnow3Or4Preview()) {
                            final HintDialog dialog = new HintDialog(ResumePreviewActivity.this);
                            dialog.setmTvTitle("您手机现在是非WIFI网络状态");
                            dialog.setmTvHint("是否继续播放?");
                            dialog.setOnClickListening(new HintDialog.OnClickListening() {
                                @Override
                                public void onClick() {
                                    // Confirming stores the acknowledgment, so later plays on
                                    // mobile data skip this dialog.
                                    PreferenceUtils.getInstance().setIsKnow3Or4Preview(true);
                                    Intent intent = new Intent(ResumePreviewActivity.this, VideoPlayerActivity.class);
                                    // Both the video and its cover are relative paths resolved
                                    // against Constant.VIDEO_URL for VideoPlayerActivity.
                                    intent.putExtra("videoUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getVideoUrl());
                                    intent.putExtra("picUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getCoverUrl());
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        } else {
                            Intent intent = new Intent(ResumePreviewActivity.this, VideoPlayerActivity.class);
                            intent.putExtra("videoUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getVideoUrl());
                            intent.putExtra("picUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getCoverUrl());
                            startActivity(intent);
                        }
                    }else {
                        // Same split as the interview button. A positive company id gets the
                        // snackbar pointing to company info, and anything else gets the
                        // verification dialog.
                        if (AppCore.getInstance(ResumePreviewActivity.this)
                                .getUserPrefs().getCompanyId()!=null&&AppCore.getInstance(ResumePreviewActivity.this)
                                .getUserPrefs().getCompanyId()>0) {
                            TSnackbar.make(getWindow().getDecorView(), "企业认证通过后才能进行该操作", 0, 0).setPromptThemBackground(Prompt.ERROR).setAction("查看", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(ResumePreviewActivity.this,CompanyInfoActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
                        }else {
                            final HintDialog dialog1 = new HintDialog(ResumePreviewActivity.this);
                            dialog1.setmTvTitle("企业未认证");
                            dialog1.setmTvHint("您未认证去企业信息");
                            dialog1.setmTvOk("去认证");
                            dialog1.setmTvCancal("下次吧");
                            dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                                @Override
                                public void onClick() {
                                    Intent intentRZ = new Intent(ResumePreviewActivity.this, EditCompanyInfoActivity.class);
                                    startActivity(intentRZ);
                                }
                            });
                            dialog1.show();
                        }
                    }
                }else {
                    // Non-company viewers get the same prompt-or-play choice without the company
                    // status check.
                    if (PreferenceUtils.getInstance().getIs3Or4Preview()&&!Utils.isWifiState()&&!PreferenceUtils.getInstance().getIsKnow3Or4Preview()) {
                        final HintDialog dialog = new HintDialog(ResumePreviewActivity.this);
                        dialog.setmTvTitle("您手机现在是非WIFI网络状态");
                        dialog.setmTvHint("是否继续播放?");
                        dialog.setOnClickListening(new HintDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                PreferenceUtils.getInstance().setIsKnow3Or4Preview(true);
                                Intent intent = new Intent(ResumePreviewActivity.this, VideoPlayerActivity.class);
                                intent.putExtra("videoUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getVideoUrl());
                                intent.putExtra("picUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getCoverUrl());
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                    } else {
                        Intent intent = new Intent(ResumePreviewActivity.this, VideoPlayerActivity.class);
                        intent.putExtra("videoUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getVideoUrl());
                        intent.putExtra("picUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getCoverUrl());
                        startActivity(intent);
                    }
                }
            }
        });
        // Opens the avatar in PhotoActivity. The tapped view's on-screen rectangle is attached to
        // the first entry so the viewer knows where the thumbnail sits.
        mIvIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect bounds = new Rect();
                v.getGlobalVisibleRect(bounds);
                // The list is empty until setIvPortrait has run, which happens only for a
                // non-empty avatar path, so taps before that are ignored.
                if (pageBeans.isEmpty()) return;
                pageBeans.get(0).setBounds(bounds);
                PhotoActivity.startActivity(ResumePreviewActivity.this,pageBeans);
            }
        });
        // Runs last, so every handler above is already attached when the data arrives.
        loadData();
    }

    /**
     * Fetches the resume for mUserId, or for the signed-in user when it is -1, and binds it on
     * success. The loader started in onCreate is stopped in both result branches of the callback
     * and on timeout.
     */
    private void loadData() {
        try {
            JSONObject params = new JSONObject();
            // The same -1 fallback as the share URL: an absent extra requests the signed-in user's
            // resume.
            if (mUserId != -1)
                params.put("userId", mUserId);
            else
                params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            // The reply arrives through the callback. Every view change inside it is posted with
            // View.post, so it runs on the UI thread.
            new HttpUtils().postJsonData("/resume/getResume", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(final JSONObject result) {
                    try {
                        // Success is the string "200000" in the "code" field. Any other code only
                        // stops the loader and leaves the page as laid out.
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            // The TypeToken keeps the generic argument, so Gson builds a
                            // ResumeBean for the data field instead of a plain map.
                            mCodeData = gson.fromJson(result.toString(), new TypeToken<CodeData<ResumeBean>>() {
                            }.getType());
                            mIvIcon.post(new Runnable() {
                                @Override
                                public void run() {
                                    // dataToView runs before the loader stops, so the indicator
                                    // stays up while the views are filled.
                                    dataToView(mCodeData.getData());
                                    mUtils.stop();
                                }
                            });
                        } else {
                            mIvIcon.post(new Runnable() {
                                @Override
                                public void run() {
                                    mUtils.stop();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    // On timeout the loader is stopped and a network-error snackbar built from the
                    // net_error_time string is shown.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every resume section from the parsed bean. Each block shows its views when the field
     * is non-null, or a list is non-empty, and hides the section and its title otherwise. The list
     * adapters read from data, which the inner classes capture as the final parameter.
     */
    private void dataToView(final ResumeBean data) {
        if (data.getVideoResume()!=null){
            mRlVideo.setVisibility(View.VISIBLE);
            mTvVideoTitle.setVisibility(View.VISIBLE);
            // The status picks the caption. 0 shows the duration with ".00" appended and the
            // upload time, so a videoTime of 30 gives a line starting "时长30.00". 1 shows the watch
            // count and publish time. 2 shows the rejection reason and upload time. Any other
            // status leaves both texts unchanged.
            if (data.getVideoResume().getStatus()==0){
                mTvVideoInfo.setText("时长"+data.getVideoResume().getVideoTime()+".00,提交后审核将在12小时内完成");
                mTvVideoTime.setText("上传于"+data.getVideoResume().getUploadTime());
            }else if (data.getVideoResume().getStatus()==1){
                mTvVideoInfo.setText("已审核,被观看"+data.getVideoResume().getWatched()+"次");
                mTvVideoTime.setText("发布于"+data.getVideoResume().getAuditingTime());
            }else if (data.getVideoResume().getStatus()==2){
                mTvVideoInfo.setText("未通过,"+data.getVideoResume().getReason());
                mTvVideoTime.setText("上传于"+data.getVideoResume().getUploadTime());
            }
            // Tapping the cover swaps between the play button and the info panel, so exactly one
            // of the two is visible after each tap.
            mIvVideoPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIvVideoStart.getVisibility()==View.VISIBLE){
                        mIvVideoStart.setVisibility(View.GONE);
                        mLlVideoInfo.setVisibility(View.VISIBLE);
                    }else {
                        mIvVideoStart.setVisibility(View.VISIBLE);
                        mLlVideoInfo.setVisibility(View.GONE);
                    }
                }
            });
            // The cover is loaded with the application context. It is center-cropped, then rounded
            // with radius 10 by GlideRoundTransform, and cached on disk. The same placeholder is
            // used while loading and on error.
            Glide.with(SeekingApp.getApplication())
                    .load(Constant.VIDEO_URL +data.getVideoResume().getCoverUrl())
                    .bitmapTransform(new CenterCrop(SeekingApp.getApplication()),new GlideRoundTransform(SeekingApp.getApplication(), 10))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .placeholder(R.drawable.img_takeplace)
                    .error(R.drawable.img_takeplace)
                    .into(mIvVideoPic);
            // After 1200 ms the cover view's drawing cache is captured and blurred into the info
            // panel as its backdrop. The snapshot holds whatever the view shows at that moment,
            // which is the placeholder if Glide has not finished.
            mIvVideoPic.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIvVideoPic.buildDrawingCache();
                    Bitmap bitmap=mIvVideoPic.getDrawingCache();
                    BitmapUtils.blur(bitmap,mLlVideoInfo);
                }
            },1200);
        }else {
            mRlVideo.setVisibility(View.GONE);
            mTvVideoTitle.setVisibility(View.GONE);
        }
        // Each row uses Html.fromHtml with a dark #333333 label and a lighter #666666 value. A
        // null field hides its row. The non-breaking and thin-space entities pad the two-character
        // labels so they line up with the four-character ones.
        if (data.getUserInfo() != null) {
            if (data.getUserInfo().getUserName() != null)
                mTvName.setText(Html.fromHtml("<font color='#333333'>姓&#160;&#160;&#160;&#160;&#160;&#8201;&#8201;&#8201;名：</font><font color='#666666'>" + data.getUserInfo().getUserName() + "</font>"));
            else
                mTvName.setVisibility(View.GONE);
            if (data.getUserInfo().getWorkExp() != null)
                mTvYear.setText(Html.fromHtml("<font color='#333333'>工作年限：</font><font color='#666666'>" + data.getUserInfo().getWorkExp() + "</font>"));
            else
                mTvYear.setVisibility(View.GONE);
            // The city row shows the name of the city object, not the object itself.
            if (data.getUserInfo().getCity() != null)
                mTvCity.setText(Html.fromHtml("<font color='#333333'>所在城市：</font><font color='#666666'>" + data.getUserInfo().getCity().getName() + "</font>"));
            else
                mTvCity.setVisibility(View.GONE);
            if (data.getUserInfo().getIntroduction() != null)
                mTvRecommend.setText(Html.fromHtml("<font color='#333333'>一句话介绍：</font><font color='#666666'>" + data.getUserInfo().getIntroduction() + "</font>"));
            else
                mTvRecommend.setVisibility(View.GONE);
            // Visibility is decided by getGender, while the text shows getGenderName.
            if (data.getUserInfo().getGender() != null)
                mTvSex.setText(Html.fromHtml("<font color='#333333'>性&#160;&#160;&#160;&#160;&#160;&#8201;&#8201;&#8201;别：</font><font color='#666666'>" + data.getUserInfo().getGenderName() + "</font>"));
            else
                mTvSex.setVisibility(View.GONE);
            if (data.getUserInfo().getEmail() != null)
                mTvEmail.setText(Html.fromHtml("<font color='#333333'>电子邮件：</font><font color='#666666'>" + data.getUserInfo().getEmail() + "</font>"));
            else
                mTvEmail.setVisibility(View.GONE);
            if (data.getUserInfo().getEdu() != null)
                mTvEdu.setText(Html.fromHtml("<font color='#333333'>最高学历：</font><font color='#666666'>" + data.getUserInfo().getEdu() + "</font>"));
            else
                mTvEdu.setVisibility(View.GONE);
            if (data.getUserInfo().getBirthday() != null)
                mTvBirth.setText(Html.fromHtml("<font color='#333333'>出生年月：</font><font color='#666666'>" + data.getUserInfo().getBirthday() + "</font>"));
            else
                mTvBirth.setVisibility(View.GONE);
        }
        // Work history in read-only rows. The background marks each row's place in the timeline. A
        // single item gets icon_line3. Two items get icon_line1 then icon_line4. With more, the
        // first gets icon_line1, the last icon_line4 and the rest icon_line2, so four items give
        // line1, line2, line2, line4.
        if (data.getWorkHistoryList() != null && data.getWorkHistoryList().size() != 0) {
            mLvWork.setVisibility(View.VISIBLE);
            mLvWork.setAdapter(new CommonAdapter<ResumeBean.WorkHistoryListEntity>(this, data.getWorkHistoryList(), R.layout.item_resume) {
                @Override
                public void convert(ViewHolder helper, int position, ResumeBean.WorkHistoryListEntity item) {
                    if (data.getWorkHistoryList().size() == 1) {
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line3);
                    } else if (data.getWorkHistoryList().size() == 2) {
                        if (position == 0) {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line1);
                        } else {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line4);
                        }
                    } else if (data.getWorkHistoryList().size() > 2) {
                        if (position == 0) {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line1);
                        } else if (position == data.getWorkHistoryList().size() - 1) {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line4);
                        } else {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line2);
                        }
                    }
                    // The time is "begin-end" and the title joins company and position with "@".
                    helper.setText(R.id.tv_resumeitem_time, item.getBeginDate() + "-" + item.getEndDate());
                    helper.setText(R.id.tv_resumeitem_name, item.getCompanyName() + "@" + item.getPositionName());
                    helper.setText(R.id.tv_resumeitem_content, item.getDescText());
                    // The row layout is shared with an editable list, so the edit and delete icons
                    // are hidden here.
                    helper.getView(R.id.iv_resumeitem_edit).setVisibility(View.GONE);
                    helper.getView(R.id.iv_itempingbi_del).setVisibility(View.GONE);
                }
            });
        } else {
            mLvWork.setVisibility(View.GONE);
            mTitleWork.setVisibility(View.GONE);
        }
        // Job intention rows are shown as returned by the server. Apart from the hope city, no
        // field is null-checked; otherwise only the whole object is tested.
        if (data.getJobIntension() != null) {
            mRl.setVisibility(View.VISIBLE);
            mTvPosition.setText(data.getJobIntension().getJobPositionName());
            mTvPositionname.setText(data.getJobIntension().getPositionName());
            mTvMode.setText(data.getJobIntension().getWproperty());
            mTvHopecity.setText(data.getJobIntension().getHopeCity() != null ? data.getJobIntension().getHopeCity().getName() : "");
            mTvPay.setText(data.getJobIntension().getHopeSalary());
            mTvReplenish.setText(data.getJobIntension().getDescText());
        } else {
            mRl.setVisibility(View.GONE);
            mTitleIntention.setVisibility(View.GONE);
        }
        // Education uses the same row layout and the same timeline background rule as work
        // history.
        if (data.getEducationBackList() != null && data.getEducationBackList().size() != 0) {
            mLvEdu.setVisibility(View.VISIBLE);
            mLvEdu.setAdapter(new CommonAdapter<ResumeBean.EducationBackListEntity>(this, data.getEducationBackList(), R.layout.item_resume) {
                @Override
                public void convert(ViewHolder helper, int position, ResumeBean.EducationBackListEntity item) {
                    if (data.getEducationBackList().size() == 1) {
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line3);
                    } else if (data.getEducationBackList().size() == 2) {
                        if (position == 0) {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line1);
                        } else {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line4);
                        }
                    } else if (data.getEducationBackList().size() > 2) {
                        if (position == 0) {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line1);
                        } else if (position == data.getEducationBackList().size() - 1) {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line4);
                        } else {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line2);
                        }
                    }
                    helper.getView(R.id.iv_resumeitem_edit).setVisibility(View.GONE);
                    helper.getView(R.id.iv_itempingbi_del).setVisibility(View.GONE);
                    // The time line shows only the graduation date with a graduation marker. The
                    // content line shows the major with the degree in parentheses.
                    helper.setText(R.id.tv_resumeitem_time, item.getGraduationDate() + "(毕业)");
                    helper.setText(R.id.tv_resumeitem_name, item.getSchoolName());
                    helper.setText(R.id.tv_resumeitem_content, item.getMajorName() + "(" + item.getXueLi() + ")");
                }
            });
        } else {
            mTitleEdu.setVisibility(View.GONE);
            mLvEdu.setVisibility(View.GONE);
        }
        // Projects use their own row layout but the same timeline background rule.
        if (data.getProjectList() != null && data.getProjectList().size() != 0) {
            mLvProject.setVisibility(View.VISIBLE);
            mLvProject.setAdapter(new CommonAdapter<ResumeBean.ProjectListEntity>(this, data.getProjectList(), R.layout.item_resume_project) {
                @Override
                public void convert(ViewHolder helper, int position, ResumeBean.ProjectListEntity item) {
                    // The size comes from the adapter's mDatas field rather than from
                    // data.getProjectList().
                    if (mDatas.size() == 1) {
                        helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line3);
                    } else if (mDatas.size() == 2) {
                        if (position == 0) {
                            helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line1);
                        } else {
                            helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line4);
                        }
                    } else if (mDatas.size() > 2) {
                        if (position == 0) {
                            helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line1);
                        } else if (position == mDatas.size() - 1) {
                            helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line4);
                        } else {
                            helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line2);
                        }
                    }
                    helper.setText(R.id.tv_resumeitem_project_time, item.getBeginDate() + "-" + item.getEndDate());
                    TextView tvName = helper.getView(R.id.tv_resumeitem_project_name);
                    tvName.setText(item.getProjectName());
                    // Paint.setFlags replaces all paint flags with the underline flag alone, so
                    // anti-aliasing has to be switched back on by the next line.
                    tvName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    tvName.getPaint().setAntiAlias(true);//抗锯齿
                    helper.setText(R.id.tv_resumeitem_project_duty, item.getDuty());
                    helper.setText(R.id.tv_resumeitem_project_content, item.getDescText());
                    helper.getView(R.id.iv_resumeitem_project_edit).setVisibility(View.GONE);
                    helper.getView(R.id.iv_resumeitem_project_del).setVisibility(View.GONE);
                }
            });
        } else {
            mTitleProject.setVisibility(View.GONE);
            mLvProject.setVisibility(View.GONE);
        }
        // Skills arrive as one comma-separated string, and each piece becomes a tag, so "Java,SQL"
        // gives two tags. String.split keeps empty middle pieces, so "a,,b" gives an empty tag,
        // but trailing empties are dropped. An empty or null string hides the section.
        if (data.getSkillLabel() != null && !data.getSkillLabel().equals("")) {
            mFluidLayoutSkill.setVisibility(View.VISIBLE);
            String[] split = data.getSkillLabel().split(",");
            // Clearing first means a second bind replaces the tags instead of appending them.
            mFluidLayoutSkill.removeAllViews();
            for (int i = 0; i < split.length; i++) {
                TextView tv = new TextView(this);
                tv.setText(split[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                // Padding is converted from dp. The 10-pixel margins below are raw pixels, since
                // setMargins takes pixels.
                tv.setPadding(UiUtils.dip2px(8), UiUtils.dip2px(5), UiUtils.dip2px(8), UiUtils.dip2px(5));
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.lable_bg2);
                tv.setTextColor(Color.WHITE);
                FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 10, 10, 10);
                mFluidLayoutSkill.addView(tv, params);
            }
        } else {
            mTitleSkill.setVisibility(View.GONE);
            mFluidLayoutSkill.setVisibility(View.GONE);
        }
        // Portfolio items show an underlined title, a description and an image resolved against
        // Constant.VIDEO_URL. Their edit and delete icons are hidden.
        if (data.getWorksShowList() != null && data.getWorksShowList().size() != 0) {
            mLvProduction.setVisibility(View.VISIBLE);
            mLvProduction.setAdapter(new CommonAdapter<ResumeBean.WorksShowListEntity>(this, data.getWorksShowList(), R.layout.item_production) {
                @Override
                public void convert(ViewHolder helper, int position, final ResumeBean.WorksShowListEntity item) {
                    helper.setText(R.id.tv_pitem_title, "作品名称：" + item.getWorksName());
                    ((TextView) helper.getView(R.id.tv_pitem_title)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    ((TextView) helper.getView(R.id.tv_pitem_title)).getPaint().setAntiAlias(true);//抗锯齿
                    helper.setText(R.id.tv_pitem_describe, item.getDescText());
                    helper.setImageByUrl(R.id.iv_pitem_img, Constant.VIDEO_URL + item.getImageLink());
                    // Each tap builds a fresh one-image list with the tapped view's bounds. Work
                    // images therefore open on their own and never touch the avatar's pageBeans.
                    helper.getView(R.id.iv_pitem_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Rect bounds = new Rect();
                            v.getGlobalVisibleRect(bounds);
                            ArrayList<ThumbViewInfo> pageBeans2 = new ArrayList<>();
                            pageBeans2.add(new ThumbViewInfo(Constant.VIDEO_URL + item.getImageLink()));
                            pageBeans2.get(0).setBounds(bounds);
                            PhotoActivity.startActivity(ResumePreviewActivity.this,pageBeans2);
                        }
                    });
                    helper.getView(R.id.iv_pitem_del).setVisibility(View.GONE);
                    helper.getView(R.id.iv_pitem_edit).setVisibility(View.GONE);
                }
            });
        } else {
            mLvProduction.setVisibility(View.GONE);
            mTitleProduction.setVisibility(View.GONE);
        }
        // The avatar is loaded only for a non-empty path. Otherwise pageBeans stays empty and
        // avatar taps do nothing.
        if (data.getUserInfo() != null && data.getUserInfo().getAvatarUrl() != null && data.getUserInfo().getAvatarUrl().length() > 0) {
            setIvPortrait(data.getUserInfo().getAvatarUrl());
        }
    }

    /**
     * 更新用户头像
     *
     * @param portraitPath 头像存储路径
     */
    private void setIvPortrait(String  portraitPath) {
        ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
        ImageLoader.Builder builder = new ImageLoader.Builder();
        builder.imgView(mIvIcon);
        builder.url("http://" + AppCore.getInstance(this).getmLogicImpl().getServiceInfo().getPortraitBucket() +
                AppCore.getInstance(this).getmLogicImpl().getServiceInfo().getPortraitDomain() +
                '/' + portraitPath);
        pageBeans.add(new ThumbViewInfo("http://" + AppCore.getInstance(this).getmLogicImpl().getServiceInfo().getPortraitBucket() +
                AppCore.getInstance(this).getmLogicImpl().getServiceInfo().getPortraitDomain() +
                '/' + portraitPath));
        ImageLoader imageLoader = builder.build();
        // The base context is passed to the loader, while the target view comes from the builder.
        imageLoaderUtil.loadCircleImage(getBaseContext(), imageLoader);
    }
}
