/*
 * Shows the logged-in user's company profile, lets the user edit it and submits it for review.
 * loadData fetches the profile, copies it into PreferenceUtils and renders it through dataToView.
 * An unsubmitted company is shown from the local draft in preferences; any other status is shown
 * from the server data. Pickers, sub-activities and image crops write each choice both to its view
 * and to PreferenceUtils, and saveInfo builds its request only from PreferenceUtils, so
 * preferences are the shared state between editing and saving. Saving uploads freshly picked
 * images first and calls dosave once the uploads expected for this save have succeeded.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.utils.Logger;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction2;
import com.fenvivia.android.comm.AppPage;
import com.fenvivia.android.comm.CompanyStatus;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.comm.UFileType;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.CascadeData;
import com.fenvivia.android.entity.CompanyInfoBean;
import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.entity.ServiceInfo;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.event.CompanyVouchertFinishEvent;
import com.fenvivia.android.event.NetMessageEvent;
import com.fenvivia.android.event.RefreshEvent;
import com.fenvivia.android.helper.FileImageUtils;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.UcloudFileUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.weiget.ErrorEditDialog;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:企业信息的页面
 */
public class CompanyInfoActivity extends BaseAction2 implements View.OnClickListener {
    /**
     * Besides being the edit/save button, its tag carries the page mode: 0 means read-only and 1
     * means editing. onClick sets it to 1 and saveInfo's success path sets it back to 0.
     */
    private ImageView mIvEditInfo;
    private ImageView mIvBack;
    private ImageView mIvImage;
    private ImageView mIvLogo;
    private ImageView mIvEditImage;
    private ImageView mIvEditLogo;
    private EditText mEdtName;
    private EditText mEdtShortName;
    private EditText mEdtNetAddress;
    private TextView mTvAddress;
    private TextView mTvSurvey;
    private TextView mTvCity;
    private TextView mTvIndustry;
    private TextView mTvProperty;
    private TextView mTvCompanySize;
    private TextView mTvLable;
    private TextView mTvNext;
    private RelativeLayout mRootView;
    private ImageView mIvState;
    /**
     * Last profile returned by a successful loadData. dataToView, doNext, the edit toggle and
     * saveInfo all branch on its status, which is compared against CompanyStatus ordinals.
     */
    private CompanyInfoBean mDatas;
    /**
     * 已上传成功的图片数
     */
    private int count = 0;
    /**
     * 控制服务器上传头像的个数
     */
    private int sum = 2;

    /**
     * Loading indicator started in onCreate. It is stopped on every loadData outcome that reaches
     * a callback: success, a non-success code, or a timeout.
     */
    private LoaddingUtils mUtils;
    /**
     * 存储图片的名称
     */
    private String mImageName;
    /**
     * logo的名称
     */
    private String mLogoName;
    /**
     * 企业所在城市id
     */
    private long mCityId;
    /**
     * 行业id
     */
    private long mIndustryId;
    /**
     * 企业性质id
     */
    private String mPropertyId;
    /**
     * 企业规模id
     */
    private String mRangesId;
    /**
     * 企业图片的本地路径
     */
    private String mImagePath;
    /**
     * LOGO的地址
     */
    private String mLogoPath;

    /**
     * 保存修改前的值
     */
    private String oldS;

    /**
     * 保存修改后的值
     */

    private String newS;

    /**
     * Builds the page in read-only mode and wires every clickable field to onClick. It then starts
     * both network requests: the profile load and the mark-as-read request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        // Registered here and unregistered in onDestroy, so both onMoonEvent subscribers only fire
        // while the page exists.
        EventBus.getDefault().register(this);
        mUtils = new LoaddingUtils(this);
        // Started before loadData so the indicator covers the first fetch.
        mUtils.start();
        //初始化控件
        mIvEditInfo = (ImageView) findViewById(R.id.iv_companyinfo_edit);
        mIvBack = (ImageView) findViewById(R.id.iv_companyinfo_back);
        mIvImage = (ImageView) findViewById(R.id.iv_companyinfo_imag);
        mIvLogo = (ImageView) findViewById(R.id.iv_companyinfo_logo);
        mIvEditImage = (ImageView) findViewById(R.id.iv_companyinfo_editimg);
        mIvEditLogo = (ImageView) findViewById(R.id.iv_companyinfo_logoedit);
        mEdtName = (EditText) findViewById(R.id.edt_companyinfo_name);
        mEdtShortName = (EditText) findViewById(R.id.edt_companyinfo_shortname);
        mEdtNetAddress = (EditText) findViewById(R.id.edt_companyinfo_netaddress);
        mTvAddress = (TextView) findViewById(R.id.tv_companyinfo_address);
        mTvSurvey = (TextView) findViewById(R.id.tv_companyinfo_survey);
        mTvCity = (TextView) findViewById(R.id.tv_companyinfo_city);
        mTvIndustry = (TextView) findViewById(R.id.tv_companyinfo_industry);
        mTvProperty = (TextView) findViewById(R.id.tv_companyinfo_property);
        mTvCompanySize = (TextView) findViewById(R.id.tv_companyinfo_companysize);
        mTvLable = (TextView) findViewById(R.id.tv_companyinfo_welfare);
        mTvNext = (TextView) findViewById(R.id.tv_companyinfo_next);
        mRootView=(RelativeLayout)findViewById(R.id.rl_companyinfo_rootview);
        mIvState=(ImageView)findViewById(R.id.iv_companyinfo_state);
        //设置监听
        mIvEditInfo.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvEditImage.setOnClickListener(this);
        mIvEditLogo.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvSurvey.setOnClickListener(this);
        mTvAddress.setOnClickListener(this);
        mTvCity.setOnClickListener(this);
        mTvCompanySize.setOnClickListener(this);
        mTvProperty.setOnClickListener(this);
        mTvIndustry.setOnClickListener(this);
        mTvLable.setOnClickListener(this);
        //将信息的标识符至为0 用于区分 编辑模式，及普通模式
        mIvEditInfo.setTag(0);
        // Detects the soft keyboard by layout size rather than by an input event. On every layout
        // pass it compares the visible window bottom with the full screen height.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //先生成一个矩形
                Rect r = new Rect();
                //获取矩形大小
                mRootView.getWindowVisibleDisplayFrame(r);
                //获取屏幕高度
                int screenHeight = UiUtils.getScreenHeight(CompanyInfoActivity.this);
                //计算键盘高度
                int keyboardHeight = screenHeight - r.bottom;
                // A gap of more than 150 pixels is treated as the keyboard being open, and the
                // bottom button is hidden. For example, on a 1920-pixel screen with r.bottom at
                // 1100, the gap is 820, so the button is hidden. With r.bottom at 1920 the gap is
                // 0 and the button shows again.
                if (keyboardHeight > 150) {
                    mTvNext.setVisibility(View.GONE);
                } else {
                    mTvNext.setVisibility(View.VISIBLE);
                }
            }
        });
        // 加载公司信息
        loadData();

        // Runs independently of loadData. The two requests are not ordered relative to each other.
        readData();
    }

    /**
     * 将该页面的消息标记为已读
     */
    private void readData() {
        // Tells the server that this page's notifications were seen, keyed by user id and page
        // name. A local NetMessageEvent is posted only when the server answers with code "200000";
        // any other code is ignored silently.
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("pageName",AppPage.COMPANY_AUTH.name);
            new HttpUtils().postJsonData("/message/readBadge", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if ("200000".equals(result.getString("code"))) {
                            // Broadcasts the read state through EventBus so other subscribers can
                            // update. The two constructor arguments are passed through unchanged.
                            EventBus.getDefault().post(new NetMessageEvent(12, 0));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    // View.post runs the snackbar on the main thread, where views may be touched.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                    .setPromptThemBackground(Prompt.ERROR)
                                    .show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is only printed, and the page
            // keeps working without the read mark.
            e.printStackTrace();
        }
    }

    /**
     * 获取公司信息
     */
    private void loadData() {
        // Fetches the profile for the stored company id. Callers include onCreate, saveInfo after
        // a successful submit, and both EventBus subscribers, so every reload goes through the
        // same path and ends in dataToView.
        try {
            JSONObject params = new JSONObject();
            params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            new HttpUtils().postJsonData("/company/getCompanyInfo", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Only a code equal to "200000" is parsed. Any other code just stops the
                        // loading indicator and leaves the views as they were.
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic type
                            // CodeData<CompanyInfoBean>, so Gson can build the nested data object
                            // instead of a raw map.
                            CodeData<CompanyInfoBean> mCodeData = gson.fromJson(result.toString(), new TypeToken<CodeData<CompanyInfoBean>>() {
                            }.getType());
                            // The cached user info gets the fresh company status before the page
                            // is rendered, so other screens that read getUserInfo see the same
                            // status.
                            UserInfoBean userInfoBean = SeekingApp.getInstance().getAppCore().getUserInfo();
                            userInfoBean.setCompanyStatus(mCodeData.getData().getStatus());
                            SeekingApp.getInstance().getAppCore().getUserPrefs().setUserInfo(userInfoBean);
                            // Assigned before savaDataToShare and before the posted dataToView,
                            // because both read mDatas.
                            mDatas = mCodeData.getData();
                            //将画面的数据保存置本地
                            savaDataToShare();
                            // dataToView touches views, so it is posted to the main thread. The
                            // indicator is stopped only after the views are filled.
                            mTvAddress.post(new Runnable() {
                                @Override
                                public void run() {
                                    dataToView();
                                    mUtils.stop();
                                }
                            });
                        } else {
                            mTvAddress.post(new Runnable() {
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
                    // On timeout the indicator is stopped and an error snackbar is shown. mDatas
                    // keeps its previous value, or stays null on the first load.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                    .setPromptThemBackground(Prompt.ERROR)
                                    .show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 将画面的数据保存置本地
     */
    private void savaDataToShare() {
        // Mirrors the server profile into PreferenceUtils, because saveInfo later reads every
        // field from there. Ids are stored for city, industry, property and scale, but display
        // names for them are not written here.
        PreferenceUtils.getInstance().setCname(mDatas.getCname());
        PreferenceUtils.getInstance().setShortname(mDatas.getShortName());
        //logo的名称
        PreferenceUtils.getInstance().setLogoName("" + mDatas.getLogoUrl());
        //行业Id
        PreferenceUtils.getInstance().setJobindustryid(mDatas.getJobIndustryId());
        //城市Id
        PreferenceUtils.getInstance().setCityid(mDatas.getCityId());
        //性质Id
        PreferenceUtils.getInstance().setPropertyid(mDatas.getPropertyId());
        //规模Id
        PreferenceUtils.getInstance().setRangesid(mDatas.getRangesId());
        //福利
        PreferenceUtils.getInstance().setWelfarename(mDatas.getWelfare());
        //地址
        PreferenceUtils.getInstance().setAddresss(mDatas.getAddress());
        //头像
        PreferenceUtils.getInstance().setImageName("" + mDatas.getImageUrl());
        //官网
        PreferenceUtils.getInstance().setHomeurl("" + mDatas.getHomeUrl());
        //企业概况
        PreferenceUtils.getInstance().setIntroduce("" + mDatas.getIntroduce());
        //营业执照
        PreferenceUtils.getInstance().setVoucherName("" + mDatas.getLicenseUrl());
    }

    /**
     * 网络加载数据仅显示
     */
    private void dataToView() {
        // Chooses the status badge and the bottom button's text and state. For an unsubmitted
        // company it fills the fields from the preference draft; for every other status it fills
        // them from mDatas.
        Log.e("info", "mDatas.getStatus()=" + mDatas.getStatus());
        // The server's integer status is compared with enum ordinals, so CompanyStatus must
        // declare its constants in the same order as the server's codes.
        if (mDatas.getStatus() == CompanyStatus.NOT_SUBMIT.ordinal()) {
            mIvState.setImageResource(R.drawable.authentication_not);
            mTvNext.setText("继续");
            // Only the NOT_SUBMIT status leaves the bottom button enabled here, where it leads to
            // the voucher step through doNext.
            mTvNext.setEnabled(true);
            mTvNext.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            loclityDataToView();
        } else {
            // AUDITING, PASSED and NOT_PASS each disable the button with a grey background. A
            // status outside these four only reaches the field filling below, and the badge and
            // button stay as they were.
            if(mDatas.getStatus()==CompanyStatus.AUDITING.ordinal()){
                mIvState.setImageResource(R.drawable.authentication_now);
                mTvNext.setEnabled(false);
                mTvNext.setBackgroundColor(getResources().getColor(R.color.time_gray));
                mTvNext.setText("审核将在1个工作日内完成");
            } else if (mDatas.getStatus() == CompanyStatus.PASSED.ordinal()) {
                mIvState.setImageResource(R.drawable.authentication_pass);
                mTvNext.setEnabled(false);
                mTvNext.setBackgroundColor(getResources().getColor(R.color.time_gray));
                mTvNext.setText("查看企业凭证");
            } else if (mDatas.getStatus() == CompanyStatus.NOT_PASS.ordinal()) {
                mIvState.setImageResource(R.drawable.authentication_notpass);
                mTvNext.setEnabled(false);
                mTvNext.setBackgroundColor(getResources().getColor(R.color.time_gray));
                mTvNext.setText("审核未通过");
            }
            mEdtName.setText(mDatas.getCname());
            // Puts the cursor after the last character of the company name.
            mEdtName.setSelection(mDatas.getCname().length());
            mEdtShortName.setText(mDatas.getShortName());
            mTvIndustry.setText(mDatas.getJobIndustry());
            // A home URL that is null or the string "null" shows as an empty field instead of the
            // word null.
            if (mDatas.getHomeUrl() != null && !mDatas.getHomeUrl().equals("null")) {
                mEdtNetAddress.setText("" + mDatas.getHomeUrl());
            } else {
                mEdtNetAddress.setText("");
            }
            mTvCity.setText(mDatas.getCityName());
            mTvSurvey.setText("" + mDatas.getIntroduce());
            mTvProperty.setText("" + mDatas.getProperty());
            mTvCompanySize.setText("" + mDatas.getRanges());
            mTvLable.setText(mDatas.getWelfare());
            mTvAddress.setText("" + mDatas.getAddress());
            //加载公司的头像 和 logo
            Glide.with(SeekingApp.getApplication()).load(Constant.LOGO_LICENSE_URL + mDatas.getLogoUrl())
                    .bitmapTransform(new CenterCrop(SeekingApp.getApplication()), new GlideRoundTransform(SeekingApp.getApplication(), 10))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(mIvLogo);
            // The company image uses a placeholder and an error drawable, so a missing or failed
            // URL still shows a default picture. The logo load above has neither.
            Glide.with(SeekingApp.getApplication()).load(Constant.LOGO_LICENSE_URL + mDatas.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade().error(R.drawable.company_info_noraml).placeholder(R.drawable.company_info_noraml).into(mIvImage);

            // Runs after every field is filled, so it sees the loaded values rather than blanks.
            setOldContent();
            // Snapshot of name, address and property used to decide whether a save needs
            // re-review. For example, "A" + "Road 1" + "Private" becomes "ARoad 1Private". oldS is
            // set only in this non-NOT_SUBMIT branch, so for an unsubmitted company it stays null
            // and dosave always treats the data as changed.
            oldS = mEdtName.getText().toString().trim() + mTvAddress.getText().toString().trim()
                    + mTvProperty.getText().toString().trim();
        }
    }

    /**
     * Supplies the page's editable values to the caller in a fixed order of ten trimmed strings.
     * An implementation that compares these lists position by position depends on this order
     * staying the same.
     */
    @Override
    public void editStringBuilder(MyEditContent myEditContent) {
        myEditContent.addEditContent(mEdtName.getText().toString().trim());
        myEditContent.addEditContent(mEdtShortName.getText().toString().trim());
        myEditContent.addEditContent(mTvIndustry.getText().toString().trim());
        myEditContent.addEditContent(mEdtNetAddress.getText().toString().trim());
        myEditContent.addEditContent(mTvCity.getText().toString().trim());
        myEditContent.addEditContent(mTvSurvey.getText().toString().trim());
        myEditContent.addEditContent(mTvProperty.getText().toString().trim());
        myEditContent.addEditContent(mTvCompanySize.getText().toString().trim());
        myEditContent.addEditContent(mTvLable.getText().toString().trim());
        myEditContent.addEditContent(mTvAddress.getText().toString().trim());
    }

    /**
     * 加载本地缓存数据
     */
    private void loclityDataToView() {
        // Rebuilds the form from the local draft, using the display names that the pickers and
        // sub-activities stored, because savaDataToShare writes only ids for those fields.
        mEdtName.setText(PreferenceUtils.getInstance().getCname());
        mEdtShortName.setText(PreferenceUtils.getInstance().getShortname());
        // The same null and "null" guard as in dataToView, here applied to the stored preference
        // value.
        if (PreferenceUtils.getInstance().getHomeurl() != null && !PreferenceUtils.getInstance().getHomeurl().equals("null")) {
            mEdtNetAddress.setText(PreferenceUtils.getInstance().getHomeurl());
        } else {
            mEdtNetAddress.setText("");
        }
        mTvIndustry.setText(PreferenceUtils.getInstance().getJobindustryname());
        mTvLable.setText(PreferenceUtils.getInstance().getWelfarename());
        mTvAddress.setText(PreferenceUtils.getInstance().getAddresss());
        mTvProperty.setText(PreferenceUtils.getInstance().getPropertyname());
        mTvCompanySize.setText(PreferenceUtils.getInstance().getRangesname());
        mTvCity.setText(PreferenceUtils.getInstance().getCityname());
        // The introduction is only overwritten when a value exists, so a null keeps whatever text
        // the view already holds.
        if (PreferenceUtils.getInstance().getIntroduce() != null) {
            mTvSurvey.setText(PreferenceUtils.getInstance().getIntroduce());
        }
        // Here the logo and image are local file paths saved by the crop callback, not server
        // names. Each is loaded only if the user has picked one.
        if (PreferenceUtils.getInstance().getLogourl() != null) {
            Glide.with(SeekingApp.getApplication()).load(PreferenceUtils.getInstance().getLogourl())
                    .bitmapTransform(new CenterCrop(SeekingApp.getApplication()), new GlideRoundTransform(SeekingApp.getApplication(), 10))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(mIvLogo);
        }
        if (PreferenceUtils.getInstance().getImageurl() != null) {
            Glide.with(SeekingApp.getApplication()).load(PreferenceUtils.getInstance().getImageurl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(mIvImage);
        }
    }


    @Override
    public void onClick(View view) {
        // Routes every wired click by view id. Edit/save, next, the image pickers, the four option
        // pickers and the three sub-editors each have their own branch.
        switch (view.getId()) {
            case R.id.iv_companyinfo_back: // 回退
                myFinish();
                break;
            case R.id.iv_companyinfo_edit: // 编辑与保存
                // 公司信息按钮点击事件
                if ((int) mIvEditInfo.getTag() == 0) {// 可编辑
                    mIvEditInfo.setTag(1);
                    mIvEditInfo.setImageResource(R.drawable.icon_save);
                    mIvEditImage.setVisibility(View.VISIBLE);
                    mIvEditLogo.setVisibility(View.VISIBLE);
                    // The introduction is shortened to one ellipsized line while editing, because
                    // it is edited in EditContentActivity rather than inline.
                    mTvSurvey.setMaxLines(1);
                    mTvSurvey.setEllipsize(TextUtils.TruncateAt.END);
                    mEdtName.setEnabled(true);
                    mEdtShortName.setEnabled(true);
                    mTvSurvey.setEnabled(true);
                    mEdtNetAddress.setEnabled(true);
                    mTvCity.setEnabled(true);
                    mTvIndustry.setEnabled(true);
                    mTvProperty.setEnabled(true);
                    mTvCompanySize.setEnabled(true);
                    mTvLable.setEnabled(true);
                    mTvAddress.setEnabled(true);
                    // A company that has already passed can reach the voucher screen again while
                    // editing; saveInfo disables the button again after saving.
                    if (mDatas.getStatus() == CompanyStatus.PASSED.ordinal()) {
                        mTvNext.setEnabled(true);
                        mTvNext.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                } else {
                    // The three inline text fields are copied into preferences here because
                    // saveInfo reads only preferences. Picker and sub-editor fields were already
                    // written when chosen.
                    PreferenceUtils.getInstance().setCname(mEdtName.getText().toString().trim());
                    PreferenceUtils.getInstance().setShortname(mEdtShortName.getText().toString().trim());
                    PreferenceUtils.getInstance().setHomeurl(mEdtNetAddress.getText().toString().trim());
                    // Re-reads the stored URL and blanks the field if it is null or the string
                    // "null".
                    if (PreferenceUtils.getInstance().getHomeurl() != null && !PreferenceUtils.getInstance().getHomeurl().equals("null")) {
                        mEdtNetAddress.setText(PreferenceUtils.getInstance().getHomeurl());
                    } else {
                        mEdtNetAddress.setText("");
                    }
                    // When no local logo or image has been picked, there is nothing to upload and
                    // validation plus submit happen at once.
                    if ((PreferenceUtils.getInstance().getLogourl() == null)
                            && (PreferenceUtils.getInstance().getImageurl() == null)) {
                        dosave();
                    } else {
                        // Every save counts its own uploads; a failed upload never reaches dosave,
                        // which would otherwise be the only reset.
                        sum = 2;
                        count = 0;
                        // 先判断LOGO有没有
                        if (PreferenceUtils.getInstance().getLogourl() != null) {
                            // Each picked image starts an upload; each missing one lowers the
                            // number of successes needed. For example, with only a logo picked,
                            // sum ends at 1, so one successful upload reaches count == sum and
                            // calls dosave. With both picked, two successes are needed.
                            uploadingIcon(PreferenceUtils.getInstance().getLogourl(), PreferenceUtils.getInstance().getLogoName());
                        } else {
                            // Lowering sum for a skipped image keeps count == sum reachable with
                            // fewer uploads.
                            sum--;
                        }
                        // 判断图片是否有
                        if (PreferenceUtils.getInstance().getImageurl() != null) {
                            // Uploads under the server-issued image name stored by
                            // getImageNameFromNet. If that request has not answered yet, the name
                            // stored at this moment is used.
                            uploadingIcon(PreferenceUtils.getInstance().getImageurl(), PreferenceUtils.getInstance().getImageName());
                        } else {
                            sum--;
                        }
                    }
                }
                break;
            case R.id.tv_companyinfo_next: // 按钮点击
                doNext();
                break;
            case R.id.iv_companyinfo_editimg: // 企业图片点击事件
                onClickSelImgListener(false);
                break;
            case R.id.iv_companyinfo_logoedit: // logo点击事件
                onClickSelImgListener(true);
                break;
            case R.id.tv_companyinfo_survey: // 企业概况
                // Opens the shared text editor for the introduction with request code 1.
                // onActivityResult maps that code back to the survey field.
                Intent intentContent = new Intent(this, EditContentActivity.class);
                intentContent.putExtra("content", mTvSurvey.getText().toString().trim());
                intentContent.putExtra("title", "企业介绍");
                intentContent.putExtra("hint", "输入你公司的企业概况");
                // Length bounds passed to the editor: at most 2000 characters and at least 100.
                // Any enforcement happens in the editor, not here.
                intentContent.putExtra("maxCount", 2000);
                intentContent.putExtra("minCount", 100);
                startActivityForResult(intentContent, 1);
                break;
            case R.id.tv_companyinfo_city: // 城市
                showCityView();
                break;
            case R.id.tv_companyinfo_industry: // 行业
                showIndustryView();
                break;
            case R.id.tv_companyinfo_property: // 性质
                showPropertyView();
                break;
            case R.id.tv_companyinfo_companysize: // 规模
                showCompanySize();
                break;
            case R.id.tv_companyinfo_welfare:
                // Request code 3 routes the returned welfare labels to mTvLable. The current
                // labels are passed so the editor can start from them.
                Intent intentLable = new Intent(this, WelfareLableActivity.class);
                intentLable.putExtra("lable", mTvLable.getText().toString().trim());
                startActivityForResult(intentLable, 3);
                break;
            case R.id.tv_companyinfo_address:
                // Request code 2 is for the detailed address. No length limits are passed, but
                // dosave later rejects addresses shorter than 10 characters.
                Intent intentAddress = new Intent(this, EditContentActivity.class);
                intentAddress.putExtra("content", mTvAddress.getText().toString().trim());
                intentAddress.putExtra("title", "详细地址");
                intentAddress.putExtra("hint", "输入公司详细地址");
                startActivityForResult(intentAddress, 2);
                break;
            default:
                break;
        }
    }

    /**
     * 提交信息至服务器
     */
    private void dosave() {
        // Resets the upload counters at the start of every attempt, so a later save starts from
        // zero even when validation fails.
        sum = 2;
        count = 0;
        // The checks run in a fixed order and only the first failure is shown. An empty name is
        // reported even if every other field is also empty.
        if (mEdtName.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请输入企业名称", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
        } else if (mEdtShortName.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请输入企业简称", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
        } else if (mTvCity.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择所在城市", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
        } else if (mTvIndustry.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择所属行业", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
        } else if (mTvLable.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择公司福利", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
        } else if (mTvAddress.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请输入详细地址", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
        } else if (mTvAddress.getText().toString().trim().length() < 10) {
            TSnackbar.make(getWindow().getDecorView(), "公司地址不能少于10个字", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
        } else {
            // Built with the same three fields and the same order as oldS, so the comparison
            // detects a change to name, address or property. Edits to the other fields submit
            // without a prompt.
            newS = mEdtName.getText().toString().trim() + mTvAddress.getText().toString().trim()
                    + mTvProperty.getText().toString().trim();
            // A changed key field needs the user to confirm re-review in the dialog. Only the
            // confirm callback submits, with isImportance true.
            if (!newS.equals(oldS)) {
                final ErrorEditDialog dialog = new ErrorEditDialog(this);
                dialog.setmTvHint("你已修改公司重要信息，需要重新审核，确定？");
                dialog.setOnClickListening(new ErrorEditDialog.OnClickListening() {
                    @Override
                    public void onClick() {
                        saveInfo(true);
                    }
                });
                dialog.show();
            } else {
                // Unchanged key fields submit without a prompt and without the review message.
                saveInfo(false);
            }
        }
    }

    /**
     * Posts the whole profile, taken from PreferenceUtils rather than the views, to the register
     * endpoint. isImportance only controls whether the success snackbar mentions review. On
     * success it reloads the profile and returns the page to read-only mode; on a server error or
     * timeout it stays in edit mode so the user can retry.
     */
    private void saveInfo(final boolean isImportance) {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            params.put("cname", PreferenceUtils.getInstance().getCname());
            params.put("shortName", PreferenceUtils.getInstance().getShortname());
            // logoUrl and imageUrl carry the server file names from getImageNameFromNet or
            // savaDataToShare, not the local paths used for display and upload.
            params.put("logoUrl", PreferenceUtils.getInstance().getLogoName());
            params.put("licenseUrl", PreferenceUtils.getInstance().getVoucherName());
            // Ids come from the last picker choice or from the last server load, whichever wrote
            // the preference most recently.
            params.put("cityId", PreferenceUtils.getInstance().getCityid());
            params.put("jobIndustryId", PreferenceUtils.getInstance().getJobindustryid());
            params.put("propertyId", PreferenceUtils.getInstance().getPropertyid());
            params.put("rangesId", PreferenceUtils.getInstance().getRangesid());
            params.put("welfare", PreferenceUtils.getInstance().getWelfarename());
            params.put("address", PreferenceUtils.getInstance().getAddresss());
            params.put("imageUrl", PreferenceUtils.getInstance().getImageName());
            params.put("homeUrl", PreferenceUtils.getInstance().getHomeurl());
            params.put("introduce", PreferenceUtils.getInstance().getIntroduce());
            new HttpUtils().postJsonData("/company/register", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if (result.getString("code").equals("200000")) {
                            mIvEditInfo.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The review message is shown only when the key fields
                                    // changed. A non-key save finishes silently.
                                    if (isImportance) {
                                        TSnackbar.make(getWindow().getDecorView(), "提交企业信息成功\n当前认证中，审核将在1个工作日内完成", -1, 0)
                                                .setPromptThemBackground(Prompt.SUCCESS)
                                                .show();
                                    }
                                    // Reloads the profile so the status badge and button reflect
                                    // the new submission.
                                    loadData();
                                    // Reverses the enable done when a PASSED company entered edit
                                    // mode.
                                    if (mDatas.getStatus() == CompanyStatus.PASSED.ordinal()) {
                                        mTvNext.setEnabled(false);
                                        mTvNext.setBackgroundColor(getResources().getColor(R.color.time_gray));
                                    }
                                    // Every step here mirrors the edit-mode branch of onClick in
                                    // reverse: tag 0, edit icon, full-length introduction, and
                                    // hidden edit buttons and disabled fields.
                                    mIvEditInfo.setTag(0);
                                    mIvEditInfo.setImageResource(R.drawable.head_edit);
                                    // Integer.MAX_VALUE lifts the one-line limit set while
                                    // editing, so the whole introduction shows again.
                                    mTvSurvey.setMaxLines(Integer.MAX_VALUE);
                                    mTvSurvey.setEllipsize(null);
                                    mIvEditImage.setVisibility(View.GONE);
                                    mIvEditLogo.setVisibility(View.GONE);
                                    mEdtName.setEnabled(false);
                                    mEdtShortName.setEnabled(false);
                                    mTvSurvey.setEnabled(false);
                                    mEdtNetAddress.setEnabled(false);
                                    mTvCity.setEnabled(false);
                                    mTvIndustry.setEnabled(false);
                                    mTvProperty.setEnabled(false);
                                    mTvCompanySize.setEnabled(false);
                                    mTvLable.setEnabled(false);
                                    mTvAddress.setEnabled(false);
                                }
                            });
                        } else {
                            // The server's own message is shown as the error text. Tag 1 is kept,
                            // so the page remains in edit mode.
                            final String msg = result.getString("message");
                            mIvEditInfo.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), msg, -1, 0)
                                            .setPromptThemBackground(Prompt.ERROR)
                                            .show();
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
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                    .setPromptThemBackground(Prompt.ERROR)
                                    .show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
        }

    }

    /**
     * 继续操作的提示语
     */
    private void doNext() {
        // Only NOT_SUBMIT and PASSED do anything. Other statuses leave the click without effect,
        // although their button is normally disabled.
        if (mDatas.getStatus() == CompanyStatus.NOT_SUBMIT.ordinal()) {
            // The same required-field checks as dosave, except that the 10-character address
            // minimum is not applied before moving to the voucher step.
            if (mEdtName.getText().toString().trim().length() == 0) {
                TSnackbar.make(getWindow().getDecorView(), "请输入企业名称", -1, 0)
                        .setPromptThemBackground(Prompt.SUCCESS)
                        .show();
            } else if (mEdtShortName.getText().toString().trim().length() == 0) {
                TSnackbar.make(getWindow().getDecorView(), "请输入企业简称", -1, 0)
                        .setPromptThemBackground(Prompt.SUCCESS)
                        .show();
            } else if (mTvCity.getText().toString().trim().length() == 0) {
                TSnackbar.make(getWindow().getDecorView(), "请选择所在城市", -1, 0)
                        .setPromptThemBackground(Prompt.SUCCESS)
                        .show();
            } else if (mTvIndustry.getText().toString().trim().length() == 0) {
                TSnackbar.make(getWindow().getDecorView(), "请选择所属行业", -1, 0)
                        .setPromptThemBackground(Prompt.SUCCESS)
                        .show();
            } else if (mTvLable.getText().toString().trim().length() == 0) {
                TSnackbar.make(getWindow().getDecorView(), "请选择公司福利", -1, 0)
                        .setPromptThemBackground(Prompt.SUCCESS)
                        .show();
            } else if (mTvAddress.getText().toString().trim().length() == 0) {
                TSnackbar.make(getWindow().getDecorView(), "请输入详细地址", -1, 0)
                        .setPromptThemBackground(Prompt.SUCCESS)
                        .show();
            } else {
                // For an unsubmitted company the voucher screen opens with no extras, so it starts
                // empty.
                Intent intentVouch = new Intent(this, VoucherActivity.class);
                startActivity(intentVouch);
            }
        } else if (mDatas.getStatus() == CompanyStatus.PASSED.ordinal()) {
            // A passed company opens the voucher screen with its name and licence URL, so the
            // existing voucher can be shown.
            Intent intentVouch = new Intent(this, VoucherActivity.class);
            intentVouch.putExtra("companyName", mDatas.getCname());
            intentVouch.putExtra("imgUrl", mDatas.getLicenseUrl());
            startActivity(intentVouch);

        }
    }

    /**
     * 选择图片
     */
    private void onClickSelImgListener(final boolean isLogo) {

        // The gallery is initialized with this activity before the crop-enabled single-image
        // picker opens.
        RxGalleryFinalApi.getInstance(this);
        //单选
        RxGalleryFinalApi.onCrop(true).openGalleryRadioImgDefault(new RxBusResultDisposable<ImageRadioResultEvent>() {
            // The plain selection event is ignored. The picture is only used after cropping, in
            // cropAfter.
            @Override
            protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
            }
        }).onCropImageResult(new IRadioImageCheckedListener() {
            @Override
            public void cropAfter(Object t) {
                // The cropped File's path is stored in preferences as the local logo or image,
                // shown at once, and a fresh server name is requested for it. That path is what
                // onClick uploads on save.
                if (isLogo) {
                    mLogoPath = ((File) t).getPath();
                    PreferenceUtils.getInstance().setLogourl(mLogoPath);
                    setIvImage(mLogoPath, isLogo);
                } else {
                    mImagePath = ((File) t).getPath();
                    PreferenceUtils.getInstance().setImageurl(mImagePath);
                    setIvImage(mImagePath, isLogo);
                }
            }

            @Override
            public boolean isActivityFinish() {
                Logger.i("返回false不关闭，返回true则为关闭");
                System.out.println("==========isActivityFinish=====");

                // Returns true, which the message on the line above describes as closing the
                // picker.
                return true;
            }
        });
    }


    /**
     * 选择地点
     **/
    private void showCityView() {
        // Builds the second picker column as a list of child lists, one per top-level area, in the
        // same order as cityData. setPicker needs the two lists to line up by index.
        List<List<CascadeData>> secondItem2;
        secondItem2 = new ArrayList<>();
        final List<CascadeData> cityData = AppCore.getInstance(this).areaListElementData.getElements();
        for (CascadeData rootData : cityData) {
            secondItem2.add(rootData.getChildren());
        }
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 selects the top-level area and options2 selects the child inside it.
                // Only the child's name and id are kept.
                mTvCity.setText(cityData.get(options1).getChildren().get(options2).getName());
                // The id arrives as a string and is parsed to a long, so a non-numeric id throws
                // NumberFormatException.
                mCityId = Long.parseLong(cityData.get(options1).getChildren().get(options2).getId());
                PreferenceUtils.getInstance().setCityid(mCityId);
                // The name is stored as well, so loclityDataToView can show the choice without
                // another lookup.
                PreferenceUtils.getInstance().setCityname(cityData.get(options1).getChildren().get(options2).getName());
            }
        }).setTitleText("").setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(0xffffffff)
                .setCancelColor(0xffffffff)
                .setTitleColor(0xffffffff)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)).build();
        pvOptions.setPicker(cityData, secondItem2);
        pvOptions.show();
    }

    /**
     * 选择行业
     **/
    private void showIndustryView() {
        // The same two-level structure as showCityView, built from the industry tree in AppCore.
        List<List<CascadeData>> secondItem2;
        secondItem2 = new ArrayList<>();
        final List<CascadeData> industryData = AppCore.getInstance(this).industryListElementData.getElements();
        for (CascadeData rootData : industryData) {
            secondItem2.add(rootData.getChildren());
        }
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mTvIndustry.setText(industryData.get(options1).getChildren().get(options2).getName());
                // Parsed to a long as with the city, and stored together with the display name for
                // the draft view.
                mIndustryId = Long.parseLong(industryData.get(options1).getChildren().get(options2).getId());
                PreferenceUtils.getInstance().setJobindustryid(mIndustryId);
                PreferenceUtils.getInstance().setJobindustryname(industryData.get(options1).getChildren().get(options2).getName());
            }
        }).setTitleText("").setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(0xffffffff)
                .setCancelColor(0xffffffff)
                .setTitleColor(0xffffffff)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)).build();
        pvOptions.setPicker(industryData, secondItem2);
        pvOptions.show();
    }

    /**
     * 性质选择视图
     */
    private void showPropertyView() {
        // A single-column picker. The property id stays a string, unlike the parsed city and
        // industry ids.
        final List<CascadeData> propertyData = AppCore.getInstance(this).propertyList;
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mTvProperty.setText(propertyData.get(options1).getName());
                // options1 indexes directly into propertyData, and options2 and options3 are
                // unused for one column.
                mPropertyId = propertyData.get(options1).getId();
                PreferenceUtils.getInstance().setPropertyid(mPropertyId);
                PreferenceUtils.getInstance().setPropertyname(propertyData.get(options1).getName());
            }
        }).setTitleText("").setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(0xffffffff)
                .setCancelColor(0xffffffff)
                .setTitleColor(0xffffffff)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)).build();
        pvOptions.setPicker(propertyData);
        pvOptions.show();
    }

    /**
     * 规模选择视图
     */
    private void showCompanySize() {
        // A single-column picker over the company-size list in AppCore. The id is stored as a
        // string, together with its name.
        final List<CascadeData> rangeData = AppCore.getInstance(this).rangeList;
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mTvCompanySize.setText(rangeData.get(options1).getName());
                mRangesId = rangeData.get(options1).getId();
                PreferenceUtils.getInstance().setRangesid(mRangesId);
                PreferenceUtils.getInstance().setRangesname(rangeData.get(options1).getName());
            }
        }).setTitleText("").setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(0xffffffff)
                .setCancelColor(0xffffffff)
                .setTitleColor(0xffffffff)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)).build();
        pvOptions.setPicker(rangeData);
        pvOptions.show();
    }

    /**
     * 动态加载头像 到头像控件上
     */
    private void setIvImage(String path, boolean isLogo) {
        // Shows the just-cropped file in the matching view, rounding and center-cropping only the
        // logo. It then asks the server for a file name to upload it under.
        RequestManager glideManager = Glide.with(SeekingApp.getApplication());
        if (isLogo) {
            glideManager.load(path).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade()
                    .bitmapTransform(new CenterCrop(SeekingApp.getApplication()), new GlideRoundTransform(SeekingApp.getApplication(), 10)).into(mIvLogo);
        } else {
            glideManager.load(path).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(mIvImage);
        }
        // 从服务器获取头像的名称
        getImageNameFromNet(isLogo);

    }

    /**
     * 将该图片提交到服务器
     */
    private void uploadingIcon(String path, String imgeName) {
        // Uploads one local file to the licence bucket using credentials from the service info.
        // Only the success callback is handled: each success adds to count, and dosave runs when
        // count equals sum.
        ServiceInfo serviceInfo = SeekingApp.getInstance().getAppCore().getmLogicImpl().getServiceInfo();
        UcloudFileUtils ucloudFileUtils = new UcloudFileUtils(serviceInfo.getPrivateKey(), serviceInfo.getPublicKey());
        // The MIME type is derived from the file path before the upload.
        String mimeType = FileImageUtils.getFormatName(path);
        ucloudFileUtils.putFile(this, serviceInfo.getLicenseBucket(), serviceInfo.getLicenseDomain(), path, mimeType, imgeName);
        ucloudFileUtils.setOnSuccessCallback(new UcloudFileUtils.OnSuccessCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // count is shared by the logo and image uploads of one save. For example, with sum
                // 2, the first success makes count 1 and nothing happens; the second makes count 2
                // and calls dosave.
                count++;
                if (count == sum) {
                    dosave();
                }
            }
        });
    }

    /**
     * 获取头像名称
     */
    public void getImageNameFromNet(final boolean isLogo) {
        // Requests a server-side file name. The PORTRAIT type is sent for both the logo and the
        // company image.
        JSONObject params = new JSONObject();
        try {
            params.put("type", UFileType.PORTRAIT.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/ufile/getFileName", params,
                new HttpUtils.HttpResultCallback() {


                    @Override
                    public void onCallbackDo(JSONObject result) {
                        // The response is parsed without checking its code. Whatever data it
                        // contains becomes the stored logo or image name.
                        Gson gson = new Gson();
                        LogUtils.d(result.toString());
                        CodeData<String> mCodeData = gson.fromJson(result.toString(), new TypeToken<CodeData<String>>() {
                        }.getType());
                        // isLogo chooses which preference receives the name, matching the view
                        // that setIvImage updated.
                        if (isLogo) {
                            mLogoName = mCodeData.getData();
                            PreferenceUtils.getInstance().setLogoName(mLogoName);
                        } else {
                            mImageName = mCodeData.getData();
                            PreferenceUtils.getInstance().setImageName(mImageName);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                        .setPromptThemBackground(Prompt.ERROR)
                                        .show();
                            }
                        });
                    }
                });
    }

    /**
     * Receives results from the two text editors and the welfare label editor, and writes each
     * value to its view and its preference.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10 is handled, so a result with any other code leaves the fields
        // unchanged.
        if (resultCode == 10) {
            // 1 is the introduction, 2 the address and 3 the welfare labels, matching the request
            // codes set in onClick.
            if (requestCode == 1) {
                mTvSurvey.setText(data.getStringExtra("content"));
                PreferenceUtils.getInstance().setIntroduce(data.getStringExtra("content"));
            } else if (requestCode == 2) {
                mTvAddress.setText(data.getStringExtra("content"));
                PreferenceUtils.getInstance().setAddresss(data.getStringExtra("content"));
            } else if (requestCode == 3) {
                mTvLable.setText(data.getStringExtra("content"));
                PreferenceUtils.getInstance().setWelfarename(data.getStringExtra("content"));
            }
        }
    }


    /**
     * 凭证提交完成后，重新加载公司信息
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(CompanyVouchertFinishEvent event) {
        // Reloads only when the event's finish flag is set, so the status returned after the
        // voucher step is shown.
        if (event.isFinish()) {
            loadData();
        }

    }

    /**
     * Unregisters from EventBus, matching the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 收到刷新事件时，重新加载公司信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(RefreshEvent event) {
        // Every RefreshEvent triggers a reload, with no check on its content.
        loadData();
    }
}
