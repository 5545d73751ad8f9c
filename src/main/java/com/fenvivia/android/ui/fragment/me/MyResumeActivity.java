/*
 * Shows the signed-in user's resume and lets them open an editor for each section or change their
 * avatar. On create it shows a loading indicator, registers with EventBus, binds views, fetches
 * the resume and marks the resume page's badge as read. The fetched JSON is parsed by Gson into
 * mCodeData and drawn on the main thread by dataToView, which switches each section between its
 * filled view and an empty placeholder. A new avatar takes a fixed chain of calls: crop, local
 * preview in setIvPortrait, a server file name from uploadingIcon, the file upload in
 * putAvatarUrlFile, then saveImgaeName records the name on the server. Refresh events delivered
 * through EventBus re-run loadData, and the registration made in onCreate is released in
 * onDestroy.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.utils.Logger;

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
import com.fenvivia.android.comm.AppPage;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.comm.UFileType;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.ResumeBean;
import com.fenvivia.android.entity.ServiceInfo;
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.event.MeFrementRefEvent;
import com.fenvivia.android.event.NetMessageEvent;
import com.fenvivia.android.event.RefreshEvent;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.BitmapUtils;
import com.fenvivia.android.helper.FileImageUtils;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.ImageLoader;
import com.fenvivia.android.helper.ImageLoaderUtil;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.UcloudFileUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.helper.Utils;
import com.fenvivia.android.weiget.FluidLayout;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.MyListView;
import com.fenvivia.android.weiget.showimage.PhotoActivity;
import com.fenvivia.android.weiget.showimage.ThumbViewInfo;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyResumeActivity extends BaseAction implements View.OnClickListener {
    private ImageView mIvHead;//头像
    private ImageView mIvHeadEdit;//编辑头像
    private ImageView mIvWork;//工作经验
    private ImageView mIvIntention;//工作意向
    private ImageView mIvEdu;//教育背景
    private TextView mTvName;
    private TextView mTvCity;
    private TextView mTvYear;
    private TextView mTvBirth;
    private TextView mTvEdu;
    private TextView mTvEmail;
    private TextView mTvRecommend;
    private TextView mTvSex;
    private ImageView mIvInformation;//个人信息编辑
    private ImageView mIvEditWork;//工作经验编辑
    private ImageView mIvEditIntention;//求职意向编辑
    private ImageView mIvEditEdu;//教育背景编辑
    private ImageView mIvProject;//项目经验
    private ImageView mIvEditProject;//项目经验编辑
    private ImageView mIvSkill;//专业技能
    private ImageView mIvEditSkill;//编辑专业技能
    private ImageView mIvBack;
    private ImageView mIvProduction;//作品
    private ImageView mIvEditProduction;//作品编辑
    private FluidLayout mFluidLayoutSkill;
    private ImageView mIvAddvideo;//添加视频
    private MyListView mLvWork;
    private LinearLayout mLlWork;
    private LinearLayout mLlEdu;
    private ImageView mIvEditVideo;//编辑视频
    private TextView mTvVideoInfo;
    private TextView mTvVideoTime;
    private ImageView mIvVideoStart;//开始
    private ImageView mIvVideoPic;//视频封面
    private LinearLayout mLlVideoInfo;

    private TextView mTvPosition;
    private TextView mTvPositionname;
    private TextView mTvMode;
    private TextView mTvHopecity;
    private TextView mTvPay;
    private TextView mTvReplenish;
    private MyListView mLvEdu;
    private MyListView mLvProduction;
    private LinearLayout mLlProduction;
    private MyListView mLvProject;
    private LinearLayout mLlProject;
    private LinearLayout mLlSkill;
    private TextView mTvPreview;
    private LinearLayout mLlWorkIntention;
    private RelativeLayout mRlWorkIntention;
    private RelativeLayout mRlVideo;//视频
    private LinearLayout mLlVideo;
    /**
     * Last successful /resume/getResume response. It is assigned only in loadData's success
     * callback and is read later by the video-play and intention-edit click handlers, so those
     * handlers depend on at least one load having finished.
     */
    private CodeData<ResumeBean> mCodeData;
    /**
     * Full remote avatar URL. It is built only in the network branch of setIvPortrait and is
     * opened by the head-image click; it stays null until the server returns a non-empty avatar
     * path.
     */
    private String mImageUrl;
    /**
     * Loading indicator started in onCreate; loadData stops it on the main thread when the request
     * answers with any code or times out.
     */
    private LoaddingUtils mUtils;
    /**
     * Local path of the cropped avatar file, set in cropAfter and read again later by
     * putAvatarUrlFile for both the mime type and the upload source.
     */
    private String portraitPath;
    /**
     * File name issued by /ufile/getFileName; it is used as the upload key in putAvatarUrlFile and
     * then sent to /user/updateAvatarUrl so the server links the upload to the user.
     */
    private String avatarFileName;

    /**
     * The order matters: the indicator starts before any request so its stop call has something to
     * end, EventBus registration comes before the requests so refresh events posted meanwhile are
     * received, and views are bound before loadData because its callbacks write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_resume);
        mUtils = new LoaddingUtils(this);
        mUtils.start();
        EventBus.getDefault().register(this);
        initView();
        loadData();
        readData();
    }

    /**
     * Binds every view field and routes all listed clickable views to the single onClick switch;
     * the video cover gets its own listener later in dataToView because its behaviour depends on a
     * video existing.
     */
    private void initView() {
        mFluidLayoutSkill = (FluidLayout) findViewById(R.id.fl_resume_skill);
        mIvAddvideo = (ImageView) findViewById(R.id.iv_myresume_addvideo);
        mIvBack = (ImageView) findViewById(R.id.iv_myresume_back);
        mIvHead = (ImageView) findViewById(R.id.iv_myresume_head);
        mIvHeadEdit = (ImageView) findViewById(R.id.iv_myresume_headedit);
        mIvWork = (ImageView) findViewById(R.id.iv_myresume_work);
        mIvIntention = (ImageView) findViewById(R.id.iv_myresume_intention);
        mTvName = (TextView) findViewById(R.id.tv_resume_n_name);
        mTvCity = (TextView) findViewById(R.id.tv_resume_n_city);
        mTvYear = (TextView) findViewById(R.id.tv_resume_n_year);
        mTvBirth = (TextView) findViewById(R.id.tv_resume_n_birthday);
        mTvEdu = (TextView) findViewById(R.id.tv_resume_n_edu);
        mTvEmail = (TextView) findViewById(R.id.tv_resume_n_email);
        mTvRecommend = (TextView) findViewById(R.id.tv_resume_n_recommend);
        mTvSex = (TextView) findViewById(R.id.tv_resume_n_sex);
        mIvInformation = (ImageView) findViewById(R.id.iv_resume_edit_information);
        mIvEditWork = (ImageView) findViewById(R.id.iv_resume_edit_work);
        mLvWork = (MyListView) findViewById(R.id.lv_myresume_work);
        mLlWork = (LinearLayout) findViewById(R.id.ll_myresume_work);
        mTvPosition = (TextView) findViewById(R.id.tv_resume_v_position);//职位类别
        mTvPositionname = (TextView) findViewById(R.id.tv_resume_v_positionname);//职位名称
        mTvHopecity = (TextView) findViewById(R.id.tv_resume_v_hopecity);//工作地点
        mTvReplenish = (TextView) findViewById(R.id.tv_resume_v_replenish);//工作描述
        mTvPay = (TextView) findViewById(R.id.tv_resume_v_pay);//期望薪资
        mTvMode = (TextView) findViewById(R.id.tv_resume_v_mode);//工作性质
        mLlWorkIntention = (LinearLayout) findViewById(R.id.ll_resuem_intention);
        mRlWorkIntention = (RelativeLayout) findViewById(R.id.rl_resume_intention);
        mIvEditIntention = (ImageView) findViewById(R.id.iv_resume_edit_intention);//工作意向编辑
        mIvEditEdu = (ImageView) findViewById(R.id.iv_resume_edit_edu);
        mIvProduction = (ImageView) findViewById(R.id.iv_resume_production);//作品
        mIvEditProduction = (ImageView) findViewById(R.id.iv_resume_edit_production);
        mLlProduction = (LinearLayout) findViewById(R.id.ll_resume_production);//作品
        mLvProduction = (MyListView) findViewById(R.id.lv_myresume_production);
        mIvEdu = (ImageView) findViewById(R.id.iv_resume_edu);
        mLlEdu = (LinearLayout) findViewById(R.id.ll_resume_edu);
        mLvEdu = (MyListView) findViewById(R.id.lv_myresume_edu);
        mIvProject = (ImageView) findViewById(R.id.iv_resume_project);
        mIvEditProject = (ImageView) findViewById(R.id.iv_resume_edit_project);
        mLvProject = (MyListView) findViewById(R.id.lv_myresume_project);
        mLlProject = (LinearLayout) findViewById(R.id.ll_resume_project);
        mIvEditSkill = (ImageView) findViewById(R.id.iv_resume_edit_skill);
        mIvSkill = (ImageView) findViewById(R.id.iv_resume_skill);
        mLlSkill = (LinearLayout) findViewById(R.id.ll_resume_skill);
        mTvPreview = (TextView) findViewById(R.id.tv_myresume_preview);
        mIvEditVideo = (ImageView) findViewById(R.id.iv_resume_edit_video);
        mIvVideoStart = (ImageView) findViewById(R.id.iv_resume_videostart);
        mIvVideoPic = (ImageView) findViewById(R.id.iv_resume_video);
        mLlVideo = (LinearLayout) findViewById(R.id.ll_resume_video);
        mRlVideo = (RelativeLayout) findViewById(R.id.rl_resume_video);
        mLlVideoInfo = (LinearLayout) findViewById(R.id.ll_resume_videoinfo);
        mTvVideoInfo = (TextView) findViewById(R.id.tv_resume_videoinfo);
        mTvVideoTime = (TextView) findViewById(R.id.tv_resume_videotime);

        mIvWork.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvAddvideo.setOnClickListener(this);
        mIvHeadEdit.setOnClickListener(this);
        mIvIntention.setOnClickListener(this);
        mIvInformation.setOnClickListener(this);
        mIvEditWork.setOnClickListener(this);
        mIvEditIntention.setOnClickListener(this);
        mIvEdu.setOnClickListener(this);
        mIvEditEdu.setOnClickListener(this);
        mIvEditProduction.setOnClickListener(this);
        mIvEditProject.setOnClickListener(this);
        mIvProject.setOnClickListener(this);
        mIvSkill.setOnClickListener(this);
        mIvEditSkill.setOnClickListener(this);
        mIvHead.setOnClickListener(this);
        mTvPreview.setOnClickListener(this);
        mIvEditVideo.setOnClickListener(this);
        mIvVideoStart.setOnClickListener(this);
        mIvProduction.setOnClickListener(this);
    }

    /**
     * Tells the server that the resume page has been viewed so its unread badge can be cleared; it
     * sends the current user id and the name of the RESUME page entry.
     */
    private void readData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("pageName", AppPage.RESUME.name);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.postJsonData("/message/readBadge", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Only the string code "200000" counts as success; any other code is
                        // ignored without feedback, and a response with no "code" key throws
                        // JSONException, which is only printed.
                        if ("200000".equals(result.getString("code"))) {
                            // The NetMessageEvent built with the arguments 5 and 0 goes to
                            // subscribers elsewhere in the app; this activity does not subscribe
                            // to it.
                            EventBus.getDefault().post(new NetMessageEvent(5, 0));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    // View.post queues the snackbar on the main thread whichever thread runs the
                    // timeout callback; mIvBack is used only as a handle to that thread.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the whole resume for the current user. It is called from onCreate and again from
     * each refresh event handler, so every call must leave all sections in a consistent state.
     */
    private void loadData() {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            final HttpUtils httpUtils = new HttpUtils();
            httpUtils.postJsonData("/resume/getResume", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // A response without a "code" key throws JSONException here, which is only
                        // printed; the success check uses the same "200000" string as the other
                        // requests in this class.
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            // The TypeToken subclass keeps the generic argument ResumeBean at
                            // runtime so Gson can fill the nested data object; a plain
                            // CodeData.class would lose it to type erasure.
                            mCodeData = gson.fromJson(result.toString(), new TypeToken<CodeData<ResumeBean>>() {
                            }.getType());
                            // mCodeData is assigned on the callback thread and then read inside
                            // the posted runnable, so the views are drawn from it and the
                            // indicator is stopped together on the main thread.
                            mIvWork.post(new Runnable() {
                                @Override
                                public void run() {
                                    dataToView(mCodeData.getData());
                                    mUtils.stop();
                                }
                            });
                        } else {
                            // A non-success code only stops the indicator; the sections already on
                            // screen from an earlier load stay as they were.
                            mIvWork.post(new Runnable() {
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
                    // On timeout the indicator is stopped before the error snackbar shows, so the
                    // user is not left behind a spinner.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws every resume section from one ResumeBean. For each section it makes either the filled
     * view plus its edit icon visible or the empty placeholder with its add button visible, never
     * both, and it sets both states each time because it runs again after every reload.
     */
    private void dataToView(final ResumeBean data) {

        // A present video resume hides the add-video placeholder and shows the video card and its
        // edit icon; the else branch reverses all three.
        if (null != data.getVideoResume()) {
            mLlVideo.setVisibility(View.GONE);
            mIvEditVideo.setVisibility(View.VISIBLE);
            mRlVideo.setVisibility(View.VISIBLE);
            // Status 0, 1 and 2 each set their own pair of texts. Any other status leaves whatever
            // text the two views already had.
            if (data.getVideoResume().getStatus() == 0) {//审核中
                // The raw video time gets ".00" appended, so a value of 15 is shown as "15.00"
                // inside the duration text.
                mTvVideoInfo.setText("时长" + data.getVideoResume().getVideoTime() + ".00,提交后审核将在12小时内完成");
                mTvVideoTime.setText("上传于" + data.getVideoResume().getUploadTime());
            } else if (data.getVideoResume().getStatus() == 1) {
                mTvVideoInfo.setText("已审核,被观看" + data.getVideoResume().getWatched() + "次");
                mTvVideoTime.setText("发布于" + data.getVideoResume().getAuditingTime());
            } else if (data.getVideoResume().getStatus() == 2) {
                mTvVideoInfo.setText("未通过," + data.getVideoResume().getReason());
                mTvVideoTime.setText("上传于" + data.getVideoResume().getUploadTime());
            }
            // Tapping the cover flips between the play button and the info overlay, so exactly one
            // of the two is visible after each tap.
            mIvVideoPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIvVideoStart.getVisibility() == View.VISIBLE) {
                        mIvVideoStart.setVisibility(View.GONE);
                        mLlVideoInfo.setVisibility(View.VISIBLE);
                    } else {
                        mIvVideoStart.setVisibility(View.VISIBLE);
                        mLlVideoInfo.setVisibility(View.GONE);
                    }
                }
            });
            // The cover path is prefixed with Constant.VIDEO_URL, center-cropped and then given
            // rounded corners of radius 10. The same placeholder drawable serves while loading and
            // on error, and using the application context ties the request to the application's
            // lifecycle rather than this activity's.
            Glide.with(SeekingApp.getApplication()).load(Constant.VIDEO_URL + data.getVideoResume().getCoverUrl())
                    .bitmapTransform(new CenterCrop(SeekingApp.getApplication()), new GlideRoundTransform(SeekingApp.getApplication(), 10))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade().placeholder(R.drawable.img_takeplace).error(R.drawable.img_takeplace).into(mIvVideoPic);
            //高斯模糊

            mIvVideoPic.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After a 1200 ms delay the cover's current drawing is captured and handed to
                    // BitmapUtils.blur with the info overlay. The delay gives Glide time to draw;
                    // the snapshot is whatever the view shows at that moment, which may still be
                    // the placeholder.
                    mIvVideoPic.buildDrawingCache();
                    Bitmap bitmap = mIvVideoPic.getDrawingCache();
                    BitmapUtils.blur(bitmap, mLlVideoInfo);
                }
            }, 1200);
        } else {
            mLlVideo.setVisibility(View.VISIBLE);
            mIvEditVideo.setVisibility(View.GONE);
            mRlVideo.setVisibility(View.GONE);
        }
        // Each personal field gets a row only when its value is non-null and is hidden otherwise.
        // When userInfo itself is null, these rows and the edit icon keep the visibility they had
        // before.
        if (null != data.getUserInfo()) {
            if (null != data.getUserInfo().getUserName()) {
                // Labels use colour #333333 and values #666666 through Html font tags. The &#160;
                // non-breaking spaces and &#8201; thin spaces pad the two-character labels so
                // their colons line up with the four-character ones.
                mTvName.setText(Html.fromHtml("<font color='#333333'>姓&#160;&#160;&#160;&#160;&#160;&#8201;&#8201;&#8201;名：</font><font color='#666666'>" + data.getUserInfo().getUserName() + "</font>"));
                mTvName.setVisibility(View.VISIBLE);
            } else {
                mTvName.setVisibility(View.GONE);
            }
            if (null != data.getUserInfo().getWorkExp()) {
                mTvYear.setText(Html.fromHtml("<font color='#333333'>工作年限：</font><font color='#666666'>" + data.getUserInfo().getWorkExp() + "</font>"));
                mTvYear.setVisibility(View.VISIBLE);
            } else {
                mTvYear.setVisibility(View.GONE);
            }
            if (null != data.getUserInfo().getCity()) {
                // The presence check is on the city object, but the text shown is the name read
                // from it.
                mTvCity.setText(Html.fromHtml("<font color='#333333'>所在城市：</font><font color='#666666'>" + data.getUserInfo().getCity().getName() + "</font>"));
                mTvCity.setVisibility(View.VISIBLE);

            } else {
                mTvCity.setVisibility(View.GONE);
            }
            if (null != data.getUserInfo().getIntroduction()) {
                mTvRecommend.setText(Html.fromHtml("<font color='#333333'>一句话介绍：</font><font color='#666666'>" + data.getUserInfo().getIntroduction() + "</font>"));
                mTvRecommend.setVisibility(View.VISIBLE);

            } else {
                mTvRecommend.setVisibility(View.GONE);
            }
            // The row is shown when the gender value is non-null, but the text displayed comes
            // from getGenderName.
            if (null != data.getUserInfo().getGender()) {
                mTvSex.setText(Html.fromHtml("<font color='#333333'>性&#160;&#160;&#160;&#160;&#160;&#8201;&#8201;&#8201;别：</font><font color='#666666'>" + data.getUserInfo().getGenderName() + "</font>"));
                mTvSex.setVisibility(View.VISIBLE);

            } else {
                mTvSex.setVisibility(View.GONE);
            }
            if (null != data.getUserInfo().getEmail()) {
                mTvEmail.setText(Html.fromHtml("<font color='#333333'>电子邮件：</font><font color='#666666'>" + data.getUserInfo().getEmail() + "</font>"));
                mTvEmail.setVisibility(View.VISIBLE);

            } else {
                mTvEmail.setVisibility(View.GONE);
            }
            if (null != data.getUserInfo().getEdu()) {
                mTvEdu.setText(Html.fromHtml("<font color='#333333'>最高学历：</font><font color='#666666'>" + data.getUserInfo().getEdu() + "</font>"));
                mTvEdu.setVisibility(View.VISIBLE);

            } else {
                mTvEdu.setVisibility(View.GONE);
            }
            if (null != data.getUserInfo().getBirthday()) {
                mTvBirth.setText(Html.fromHtml("<font color='#333333'>出生年月：</font><font color='#666666'>" + data.getUserInfo().getBirthday() + "</font>"));
                mTvBirth.setVisibility(View.VISIBLE);
            } else {
                mTvBirth.setVisibility(View.GONE);
            }
            // The information edit icon appears only once userInfo has been seen; there is no
            // branch here that hides it again.
            mIvInformation.setVisibility(View.VISIBLE);
        }
        // A null or empty work list both count as no work history and show the add placeholder;
        // otherwise a new adapter replaces any earlier one on each reload.
        if (null != data.getWorkHistoryList() && data.getWorkHistoryList().size() != 0) {
            mLvWork.setVisibility(View.VISIBLE);
            mLlWork.setVisibility(View.GONE);
            mIvEditWork.setVisibility(View.VISIBLE);
            mLvWork.setAdapter(new CommonAdapter<ResumeBean.WorkHistoryListEntity>(this, data.getWorkHistoryList(), R.layout.item_resume) {
                @Override
                public void convert(ViewHolder helper, int position, ResumeBean.WorkHistoryListEntity item) {
                    // The background drawable marks the item's place on the timeline. With one
                    // item it uses line3; with two, line1 then line4; with more, line1 for the
                    // first, line4 for the last and line2 for the rest. For four items, positions
                    // 0 to 3 get line1, line2, line2, line4.
                    if (data.getWorkHistoryList().size() == 1) {
                        helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line3);
                    } else if (data.getWorkHistoryList().size() == 2) {
                        if (position == 0) {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line1);
                        } else {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line4);
                        }
                    } else if (data.getWorkHistoryList().size() > 2) {
                        if (position == 0) {//第一个
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line1);
                        } else if (position == data.getWorkHistoryList().size() - 1) {//最后一个
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line4);
                        } else {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line2);
                        }
                    }
                    // The time row is begin and end dates joined by "-", and the name row is
                    // company and position joined by "@".
                    helper.setText(R.id.tv_resumeitem_time, item.getBeginDate() + "-" + item.getEndDate());
                    helper.setText(R.id.tv_resumeitem_name, item.getCompanyName() + "@" + item.getPositionName());
                    helper.setText(R.id.tv_resumeitem_content, item.getDescText());
                    // The per-item edit and delete icons are hidden because this screen only
                    // displays entries; editing goes through the section's edit icon, which opens
                    // the editor activity.
                    helper.getView(R.id.iv_resumeitem_edit).setVisibility(View.GONE);
                    helper.getView(R.id.iv_itempingbi_del).setVisibility(View.GONE);
                }
            });
        } else {
            mLvWork.setVisibility(View.GONE);
            mLlWork.setVisibility(View.VISIBLE);
            mIvEditWork.setVisibility(View.GONE);
        }
        // When a job intention exists, its fields fill the detail block and the add placeholder is
        // hidden.
        if (null != data.getJobIntension()) {
            mLlWorkIntention.setVisibility(View.GONE);
            mRlWorkIntention.setVisibility(View.VISIBLE);
            mIvEditIntention.setVisibility(View.VISIBLE);
            mTvPosition.setText(data.getJobIntension().getJobPositionName());
            mTvPositionname.setText(data.getJobIntension().getPositionName());
            mTvMode.setText(data.getJobIntension().getWproperty());
            // The hoped-for city is read as an object and only its name is shown.
            mTvHopecity.setText(data.getJobIntension().getHopeCity().getName());
            mTvPay.setText(data.getJobIntension().getHopeSalary());
            mTvReplenish.setText(data.getJobIntension().getDescText());
        } else {
            mLlWorkIntention.setVisibility(View.VISIBLE);
            mRlWorkIntention.setVisibility(View.GONE);
            mIvEditIntention.setVisibility(View.GONE);
        }
        // Uses the same empty-or-filled switch and the same timeline background rule as the work
        // list, applied to education entries.
        if (null != data.getEducationBackList() && data.getEducationBackList().size() != 0) {
            mLlEdu.setVisibility(View.GONE);
            mIvEditEdu.setVisibility(View.VISIBLE);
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
                        if (position == 0) {//第一个
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line1);
                        } else if (position == data.getEducationBackList().size() - 1) {//最后一个
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line4);
                        } else {
                            helper.getView(R.id.ll_resumeitem).setBackgroundResource(R.drawable.icon_line2);
                        }
                    }
                    helper.getView(R.id.iv_resumeitem_edit).setVisibility(View.GONE);
                    helper.getView(R.id.iv_itempingbi_del).setVisibility(View.GONE);
                    // The time row shows the graduation date followed by a graduation marker in
                    // brackets, and the content row shows the major followed by the degree in
                    // brackets.
                    helper.setText(R.id.tv_resumeitem_time, item.getGraduationDate() + "(毕业)");
                    helper.setText(R.id.tv_resumeitem_name, item.getSchoolName());
                    helper.setText(R.id.tv_resumeitem_content, item.getMajorName() + "(" + item.getXueLi() + ")");
                }
            });
        } else {
            mLlEdu.setVisibility(View.VISIBLE);
            mIvEditEdu.setVisibility(View.GONE);
            mLvEdu.setVisibility(View.GONE);
        }
        // Project entries use their own item layout, so the background and the visibility changes
        // target the project-specific view ids.
        if (null != data.getProjectList() && data.getProjectList().size() != 0) {
            mLlProject.setVisibility(View.GONE);
            mLvProject.setVisibility(View.VISIBLE);
            mIvEditProject.setVisibility(View.VISIBLE);
            mLvProject.setAdapter(new CommonAdapter<ResumeBean.ProjectListEntity>(this, data.getProjectList(), R.layout.item_resume_project) {
                @Override
                public void convert(ViewHolder helper, int position, ResumeBean.ProjectListEntity item) {
                    // Sizes here come from the adapter's mDatas field instead of the resume list;
                    // they feed the same line1 to line4 timeline rule as the other lists.
                    if (mDatas.size() == 1) {
                        helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line3);
                    } else if (mDatas.size() == 2) {
                        if (position == 0) {
                            helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line1);
                        } else {
                            helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line4);
                        }
                    } else if (mDatas.size() > 2) {
                        if (position == 0) {//第一个
                            helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line1);
                        } else if (position == mDatas.size() - 1) {//最后一个
                            helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line4);
                        } else {
                            helper.getView(R.id.ll_resumeitem_project).setBackgroundResource(R.drawable.icon_line2);
                        }
                    }
                    helper.setText(R.id.tv_resumeitem_project_time, item.getBeginDate() + "-" + item.getEndDate());
                    TextView tvName = (TextView) helper.getView(R.id.tv_resumeitem_project_name);
                    tvName.setText(item.getProjectName());
                    // Paint.setFlags replaces every flag on the paint, so anti-aliasing is
                    // switched back on in the next line after setting the underline.
                    tvName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvName.getPaint().setAntiAlias(true);
                    helper.setText(R.id.tv_resumeitem_project_duty, item.getDuty());
                    helper.setText(R.id.tv_resumeitem_project_content, item.getDescText());
                    helper.getView(R.id.iv_resumeitem_project_edit).setVisibility(View.GONE);
                    helper.getView(R.id.iv_resumeitem_project_del).setVisibility(View.GONE);
                }
            });
        } else {
            mLlProject.setVisibility(View.VISIBLE);
            mLvProject.setVisibility(View.GONE);
            mIvEditProject.setVisibility(View.GONE);
        }
        // The skill label is one comma-separated string, and an empty string is treated like null,
        // showing the add placeholder.
        if (null != data.getSkillLabel() && !data.getSkillLabel().equals("")) {
            mIvEditSkill.setVisibility(View.VISIBLE);
            // String.split drops trailing empty pieces, so "Java,SQL" gives two chips and "Java,"
            // gives one.
            String[] s = data.getSkillLabel().split(",");
            mFluidLayoutSkill.setVisibility(View.VISIBLE);
            mLlSkill.setVisibility(View.GONE);
            // Old chips are removed first, because each reload would otherwise append a second
            // full set to the flow layout.
            mFluidLayoutSkill.removeAllViews();
            for (int i = 0; i < s.length; i++) {
                TextView tv = new TextView(this);
                tv.setText(s[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                // Padding is converted from dp through UiUtils.dip2px, while the margins set below
                // are raw pixels, so chip spacing changes with screen density and padding does
                // not.
                tv.setPadding(UiUtils.dip2px(8), UiUtils.dip2px(5), UiUtils.dip2px(8), UiUtils.dip2px(5));
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.lable_bg2);
                tv.setTextColor(0xFFFFFFFF);
                FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 10, 10, 10);
                mFluidLayoutSkill.addView(tv, params);
            }
        } else {
            mIvEditSkill.setVisibility(View.GONE);
            mFluidLayoutSkill.setVisibility(View.GONE);
            mLlSkill.setVisibility(View.VISIBLE);
        }
        // Works are shown only as a list with an image; as in the other sections, the per-item
        // delete and edit icons are hidden.
        if (null != data.getWorksShowList() && data.getWorksShowList().size() != 0) {
            mLlProduction.setVisibility(View.GONE);
            mIvEditProduction.setVisibility(View.VISIBLE);
            mLvProduction.setVisibility(View.VISIBLE);
            mLvProduction.setAdapter(new CommonAdapter<ResumeBean.WorksShowListEntity>(this, data.getWorksShowList(), R.layout.item_production) {
                @Override
                public void convert(ViewHolder helper, int position, final ResumeBean.WorksShowListEntity item) {
                    // The title text gets a fixed prefix, and its paint is set to underline and
                    // then anti-aliased again because setFlags clears the other flags.
                    helper.setText(R.id.tv_pitem_title, "作品名称：" + item.getWorksName());
                    ((TextView) helper.getView(R.id.tv_pitem_title)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    ((TextView) helper.getView(R.id.tv_pitem_title)).getPaint().setAntiAlias(true);
                    helper.setText(R.id.tv_pitem_describe, item.getDescText());
                    // The image link is relative and, like the video cover, is prefixed with
                    // Constant.VIDEO_URL.
                    helper.setImageByUrl(R.id.iv_pitem_img, Constant.VIDEO_URL + item.getImageLink());
                    helper.getView(R.id.iv_pitem_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The image's on-screen rectangle is passed in a one-item
                            // ThumbViewInfo list so PhotoActivity can open the full image from
                            // where the thumbnail sits.
                            Rect bounds = new Rect();
                            v.getGlobalVisibleRect(bounds);
                            ArrayList<ThumbViewInfo> pageBeans = new ArrayList<>();
                            pageBeans.add(new ThumbViewInfo(Constant.VIDEO_URL + item.getImageLink()));
                            pageBeans.get(0).setBounds(bounds);
                            PhotoActivity.startActivity(MyResumeActivity.this, pageBeans);
                        }
                    });
                    helper.getView(R.id.iv_pitem_del).setVisibility(View.GONE);
                    helper.getView(R.id.iv_pitem_edit).setVisibility(View.GONE);
                }
            });
        } else {
            mLlProduction.setVisibility(View.VISIBLE);
            mIvEditProduction.setVisibility(View.GONE);
            mLvProduction.setVisibility(View.GONE);
        }
        // The avatar is loaded only when the server returns a non-empty path; otherwise the head
        // view and mImageUrl keep whatever they held.
        if (data.getUserInfo() != null && data.getUserInfo().getAvatarUrl() != null && data.getUserInfo().getAvatarUrl().length() > 0) {
            setIvPortrait(data.getUserInfo().getAvatarUrl(), true);
        }
    }

    /**
     * Single click handler for all views bound in initView, chosen by view id. The add and edit
     * icons of one section open the same editor activity; only the intention edit passes data
     * along.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_myresume_back://返回
                finish();
                break;
            case R.id.tv_myresume_preview://预览
                Intent intentPreview = new Intent(MyResumeActivity.this, ResumePreviewActivity.class);
                startActivity(intentPreview);
                break;
            case R.id.iv_resume_edit_video://编辑视频
                Intent intentVideo = new Intent(this, VideoResumeActivity.class);
                startActivity(intentVideo);
                break;
            case R.id.iv_myresume_addvideo://添加视频
                intent = new Intent(this, VideoResumeActivity.class);
                startActivity(intent);
                break;
            // Plays the video resume. A confirmation dialog appears only when the mobile-network
            // prompt preference is on, the device is not on Wi-Fi and the user has not already
            // confirmed; all three branches start the player with the same two extras.
            case R.id.iv_resume_videostart://播放视频
                //判断是否为3g/4g网络
                if (PreferenceUtils.getInstance().getIs3Or4Preview()) {
                    // Confirming the dialog stores the acknowledgement, so later plays off Wi-Fi
                    // skip the dialog.
                    if (!Utils.isWifiState() && !PreferenceUtils.getInstance().getIsKnow3Or4Preview()) {
                        HintDialog dialog1 = new HintDialog(this);
                        dialog1.setmTvTitle("您手机现在是非WIFI网络状态");
                        dialog1.setmTvHint("是否继续播放?");
                        dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                            @Override
                            public void onClick() {
                                PreferenceUtils.getInstance().setIsKnow3Or4Preview(true);
                                Intent intent = new Intent(MyResumeActivity.this, VideoPlayerActivity.class);
                                intent.putExtra("videoUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getVideoUrl());
                                intent.putExtra("picUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getCoverUrl());
                                startActivity(intent);
                            }
                        });
                        dialog1.show();
                    } else {
                        // Both the video and the cover paths are relative and are prefixed with
                        // Constant.VIDEO_URL before they are passed as the "videoUrl" and "picUrl"
                        // extras.
                        Intent intent2 = new Intent(MyResumeActivity.this, VideoPlayerActivity.class);
                        intent2.putExtra("videoUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getVideoUrl());
                        intent2.putExtra("picUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getCoverUrl());

                        startActivity(intent2);
                    }
                } else {
                    Intent intent2 = new Intent(MyResumeActivity.this, VideoPlayerActivity.class);
                    intent2.putExtra("videoUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getVideoUrl());
                    intent2.putExtra("picUrl", Constant.VIDEO_URL + mCodeData.getData().getVideoResume().getCoverUrl());
                    startActivity(intent2);
                }
                break;
            // Opens the avatar full screen from the current mImageUrl, using the head view's
            // on-screen bounds for the opening animation.
            case R.id.iv_myresume_head://查看头像
                Rect bounds = new Rect();
                mIvHead.getGlobalVisibleRect(bounds);
                ArrayList<ThumbViewInfo> pageBeans = new ArrayList<>();
                pageBeans.add(new ThumbViewInfo(mImageUrl));
                pageBeans.get(0).setBounds(bounds);
                PhotoActivity.startActivity(this, pageBeans);
                break;
            case R.id.iv_myresume_headedit://编辑头像
                onClickSelImgListener();
                break;
            case R.id.iv_resume_edit_information://个人信息编辑
                Intent intentInformation = new Intent(this, InformationActivity.class);
                startActivity(intentInformation);
                break;
            case R.id.iv_resume_edit_intention://工作意向编辑
                Intent intentIntention2 = new Intent(this, WorkIntentionActivity.class);
                // The current intention is passed as the "content" extra. This edit icon becomes
                // visible only after dataToView has run, so mCodeData has been set by the time it
                // can be tapped.
                intentIntention2.putExtra("content", mCodeData.getData().getJobIntension());
                startActivity(intentIntention2);
                break;
            case R.id.iv_myresume_intention://工作意向添加
                Intent intentIntention = new Intent(this, WorkIntentionActivity.class);
                startActivity(intentIntention);
                break;
            case R.id.iv_resume_edit_skill://编辑技能
                Intent intentEditSkill = new Intent(this, SkillActivity.class);
                startActivity(intentEditSkill);
                break;
            case R.id.iv_resume_skill://添加技能
                Intent intentSkill = new Intent(this, SkillActivity.class);
                startActivity(intentSkill);
                break;
            case R.id.iv_resume_edit_work://工作经验编辑
                Intent intentWork2 = new Intent(this, WorkExperienceActivity.class);
                startActivity(intentWork2);
                break;
            case R.id.iv_myresume_work://工作经验添加
                Intent intentWork = new Intent(this, WorkExperienceActivity.class);
                startActivity(intentWork);
                break;
            case R.id.iv_resume_edit_edu://教育背景编辑
                Intent intentEduEdit = new Intent(this, EduActivity.class);
                startActivity(intentEduEdit);
                break;
            case R.id.iv_resume_edu://教育背景添加
                Intent intentEdu = new Intent(this, EduActivity.class);
                startActivity(intentEdu);
                break;
            case R.id.iv_resume_edit_project://项目经验编辑
                Intent intentEditProject = new Intent(this, ProjectActivity.class);
                startActivity(intentEditProject);
                break;
            case R.id.iv_resume_project://项目经验添加
                Intent intentProject = new Intent(this, ProjectActivity.class);
                startActivity(intentProject);
                break;
            case R.id.iv_resume_edit_production://作品编辑
                Intent intentEP = new Intent(this, ShowProductionActivity.class);
                startActivity(intentEP);
                break;
            case R.id.iv_resume_production://作品添加
                Intent intentP = new Intent(this, ShowProductionActivity.class);
                startActivity(intentP);
                break;
        }
    }

    /**
     * Opens a single-image gallery with cropping enabled. The selection event handler is left
     * empty because the result arrives through cropAfter as the cropped File.
     */
    private void onClickSelImgListener() {
        RxGalleryFinalApi.getInstance(this);
        RxGalleryFinalApi
                .onCrop(true)
                .openGalleryRadioImgDefault(new RxBusResultDisposable<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                    }
                }).onCropImageResult(new IRadioImageCheckedListener() {
            @Override
            public void cropAfter(Object t) {
                // The cropped file's path is kept in portraitPath before the preview, since the
                // upload steps that follow read that field rather than a parameter.
                File f = (File) t;
                portraitPath = f.getPath();
                setIvPortrait(portraitPath, false);
            }

            // Returning true closes the picker after cropping, as the log message beside it
            // states.
            @Override
            public boolean isActivityFinish() {
                Logger.i("返回false不关闭，返回true则为关闭");
                System.out.println("==========isActivityFinish=====");
                return true;
            }
        });
    }

    /**
     * Reloads the resume when the event carries a true flag. saveImgaeName posts this same event,
     * so a successful avatar save also reloads this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MeFrementRefEvent event) {
        if (event.isFef()) {
            loadData();
        }
    }

    /**
     * Reloads the resume when an editor activity signals a change through a true flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(ResumeRefEvent event) {
        if (event.isRef()) {
            loadData();
        }
    }

    /**
     * Shows an avatar in the round head view. With isNetWork true the path is treated as a server
     * path and turned into a full URL; with false it is a local file, which is previewed and then
     * handed to the upload chain.
     */
    private void setIvPortrait(String portraitPath, boolean isNetWork) {
        ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
        ImageLoader.Builder builder = new ImageLoader.Builder();
        builder.imgView(mIvHead);
        if (isNetWork) {
            mImageUrl="http://"+AppCore.getInstance(this).getmLogicImpl().getServiceInfo().getPortraitBucket()+AppCore.getInstance(this).getmLogicImpl().getServiceInfo().getPortraitDomain() + "/" + portraitPath;
            builder.url(mImageUrl);
        } else {
            // The local branch does not change mImageUrl, so until the next reload the head-image
            // viewer still opens the previous remote avatar.
            builder.url(portraitPath);
            uploadingIcon();
        }
        ImageLoader imageLoader = builder.build();
        // The image is loaded as a circle using the base context.
        imageLoaderUtil.loadCircleImage(getBaseContext(), imageLoader);
    }

    /**
     * First step of the upload chain: asks the server for a file name for a portrait upload, then
     * continues with putAvatarUrlFile on the main thread.
     */
    public void uploadingIcon() {

        JSONObject params = new JSONObject();
        try {
            // The file type is sent as the enum's ordinal, so reordering the constants in
            // UFileType changes the number the server receives.
            params.put("type", UFileType.PORTRAIT.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final HttpUtils httpUtils = new HttpUtils();
        httpUtils.postJsonData("/ufile/getFileName", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {

                Gson gson = new Gson();
                LogUtils.d(result.toString());
                // The data field is parsed as a plain string without checking the response code
                // first.
                CodeData<String> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<String>>() {
                }.getType());
                avatarFileName = codeData.getData();
                // The upload is started through a view post so that it runs on the main thread
                // after avatarFileName has been stored.
                mTvName.post(new Runnable() {
                    @Override
                    public void run() {
                        putAvatarUrlFile();
                    }
                });
            }

            @Override
            public void onTimeout() {
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }
        });
    }

    /**
     * Last step of the avatar chain: records the uploaded file name as the user's avatar on the
     * server.
     */
    private void saveImgaeName() {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            params.put("avatarUrl", avatarFileName);
            final HttpUtils httpUtils = new HttpUtils();
            httpUtils.postJsonData("/user/updateAvatarUrl", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // On success the screen shows a message and broadcasts refresh events; the
                        // MeFrementRefEvent also makes this activity reload and draw the avatar
                        // from the server.
                        if (result.getString("code").equals("200000")) {
                            mTvName.post(new Runnable() {
                                @Override
                                public void run() {
                                    //头像保存后刷新
                                    TSnackbar.make(MyResumeActivity.this.getWindow().getDecorView(), "修改成功", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    EventBus.getDefault().post(new MeFrementRefEvent(true));
                                    // The HomeEvent built with the arguments 1 and 1 is for
                                    // subscribers elsewhere in the app.
                                    EventBus.getDefault().post(new HomeEvent(1, 1));
                                }
                            });
                        } else {
                            mTvName.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(MyResumeActivity.this.getWindow().getDecorView(), "保存失败", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the cropped file held in portraitPath to the portrait bucket, using the key pair
     * from the current ServiceInfo and avatarFileName as the object name, and calls saveImgaeName
     * once the upload reports success.
     */
    private void putAvatarUrlFile() {
        ServiceInfo serviceInfo = SeekingApp.getInstance().getAppCore().getmLogicImpl().getServiceInfo();
        System.out.println("serviceInfo:" + serviceInfo.getVideoBucket());
        // The mime type is worked out from portraitPath through FileImageUtils.getFormatName and
        // passed with the upload.
        String mimeType = FileImageUtils.getFormatName(portraitPath);
        System.out.println(mimeType);
        UcloudFileUtils ucloudFileUtils = new UcloudFileUtils(serviceInfo.getPrivateKey(), serviceInfo.getPublicKey());
        ucloudFileUtils.putFile(this, serviceInfo.getPortraitBucket(), serviceInfo.getPortraitDomain(), portraitPath, mimeType, avatarFileName);
        // The success callback is registered after putFile has been called, and saveImgaeName runs
        // only when that callback fires.
        ucloudFileUtils.setOnSuccessCallback(new UcloudFileUtils.OnSuccessCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                saveImgaeName();
            }
        });
    }

    /**
     * Pairs with the registration in onCreate; without it EventBus would keep a reference to the
     * finished activity and keep delivering refresh events to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the resume and marks the badge read again every time, with no flag to check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(RefreshEvent refreshEvent) {
        loadData();
        readData();
    }
}
