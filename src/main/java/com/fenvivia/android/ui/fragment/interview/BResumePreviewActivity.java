/*
 * Shows a read-only preview of one user's resume. onCreate reads the userId extra, starts the
 * loading indicator and calls loadData, which posts that id to the resume endpoint. On code 200000
 * Gson parses the response into mCodeData, and a posted runnable passes its data to dataToView.
 * dataToView fills each labelled row, hides rows whose field is null and requests the avatar.
 * Success, failure code and timeout each stop the indicator, but only the timeout shows a message.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.ResumeBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.ImageLoader;
import com.fenvivia.android.helper.ImageLoaderUtil;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.fragmentation.SupportActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class BResumePreviewActivity extends SupportActivity {
    /**
     * Id of the user whose resume is shown; it stays -1 when the intent has no userId extra and is
     * then sent as is.
     */
    private long mUserId = -1;
    private ImageView mIvBack;//元素
    private ImageView mIvIcon;
    private TextView mTvName;
    private TextView mTvCity;
    private TextView mTvYear;
    private TextView mTvBirth;
    private TextView mTvEdu;
    private TextView mTvEmail;
    private TextView mTvRecommend;
    private TextView mTvSex;
    /**
     * Holds the parsed response between the network callback and the posted runnable that reads
     * it.
     */
    private CodeData<ResumeBean> mCodeData;
    private LoaddingUtils mUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bresume_preview);
        mUtils = new LoaddingUtils(this);
        mUtils.start();
        mIvBack = (ImageView) findViewById(R.id.iv_preview_back);
        mIvIcon = (ImageView) findViewById(R.id.iv_preview_head);
        mTvName = (TextView) findViewById(R.id.tv_preview_n_name);
        mTvCity = (TextView) findViewById(R.id.tv_preview_n_city);
        mTvYear = (TextView) findViewById(R.id.tv_preview_n_year);
        mTvBirth = (TextView) findViewById(R.id.tv_preview_n_birthday);
        mTvEdu = (TextView) findViewById(R.id.tv_preview_n_edu);
        mTvEmail = (TextView) findViewById(R.id.tv_preview_n_email);
        mTvRecommend = (TextView) findViewById(R.id.tv_preview_n_recommend);
        mTvSex = (TextView) findViewById(R.id.tv_preview_n_sex);
        Intent intent = getIntent();
        mUserId = intent.getLongExtra("userId", -1);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadData();
    }

    private void loadData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", mUserId);
            new HttpUtils().postJsonData("/resume/getResume", jsonObject, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Only code 200000 leads to parsing; any other code just stops the loading
                        // indicator and leaves the rows as the layout defines them.
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            // The TypeToken keeps the generic ResumeBean argument, so Gson builds
                            // ResumeBean data rather than a plain map.
                            mCodeData = gson.fromJson(result.toString(), new TypeToken<CodeData<ResumeBean>>() {
                            }.getType());
                            mIvIcon.post(new Runnable() {
                                @Override
                                public void run() {
                                    // View updates run in a runnable posted to mIvIcon so they
                                    // happen on the main thread.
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
                    // A timeout stops the indicator and shows the network-timeout string as an
                    // error snackbar.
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
     * Each field is written as HTML with a grey label and a lighter value, and a null field hides
     * its row instead. Each row is decided on its own. Nothing is shown or hidden when getUserInfo
     * is null.
     */
    private void dataToView(ResumeBean resumeBean) {
        if (resumeBean.getUserInfo() != null) {
            if (resumeBean.getUserInfo().getUserName() != null) {
                // The two-character label is padded with non-breaking and thin-space entities to
                // stretch it toward the width of the four-character labels.
                mTvName.setText(Html.fromHtml("<font color='#666666'>姓&#160;&#160;&#160;&#160;&#160;&#8201;&#8201;&#8201;名：</font><font color='#B3B3B3'>" + resumeBean.getUserInfo().getUserName() + "</font>"));
            } else {
                mTvName.setVisibility(View.GONE);
            }
            if (resumeBean.getUserInfo().getWorkExp() != null) {
                mTvYear.setText(Html.fromHtml("<font color='#666666'>工作年限：</font><font color='#B3B3B3'>" + resumeBean.getUserInfo().getWorkExp() + "</font>"));
            } else {
                mTvYear.setVisibility(View.GONE);
            }
            if (resumeBean.getUserInfo().getCity() != null) {
                // For city the null check is on the city object, and its name is what gets shown.
                mTvCity.setText(Html.fromHtml("<font color='#666666'>所在城市：</font><font color='#B3B3B3'>" + resumeBean.getUserInfo().getCity().getName() + "</font>"));
            } else {
                mTvCity.setVisibility(View.GONE);
            }
            if (resumeBean.getUserInfo().getIntroduction() != null) {
                mTvRecommend.setText(Html.fromHtml("<font color='#666666'>一句话介绍：</font><font color='#B3B3B3'>" + resumeBean.getUserInfo().getIntroduction() + "</font>"));
            } else {
                mTvRecommend.setVisibility(View.GONE);
            }
            // Visibility depends on getGender, while the text shown comes from getGenderName.
            if (resumeBean.getUserInfo().getGender() != null) {
                mTvSex.setText(Html.fromHtml("<font color='#666666'>性&#160;&#160;&#160;&#160;&#160;&#8201;&#8201;&#8201;别：</font><font color='#B3B3B3'>" + resumeBean.getUserInfo().getGenderName() + "</font>"));
            } else {
                mTvSex.setVisibility(View.GONE);
            }
            if (resumeBean.getUserInfo().getEmail() != null) {
                mTvEmail.setText(Html.fromHtml("<font color='#666666'>电子邮件：</font><font color='#B3B3B3'>" + resumeBean.getUserInfo().getEmail() + "</font>"));
            } else {
                mTvEmail.setVisibility(View.GONE);
            }
            if (resumeBean.getUserInfo().getEdu() != null) {
                mTvEdu.setText(Html.fromHtml("<font color='#666666'>最高学历：</font><font color='#B3B3B3'>" + resumeBean.getUserInfo().getEdu() + "</font>"));
            } else {
                mTvEdu.setVisibility(View.GONE);
            }
            if (resumeBean.getUserInfo().getBirthday() != null) {
                mTvBirth.setText(Html.fromHtml("<font color='#666666'>出生年月：</font><font color='#B3B3B3'>" + resumeBean.getUserInfo().getBirthday() + "</font>"));
            } else {
                mTvBirth.setVisibility(View.GONE);
            }
        }
        // The avatar is requested only for a non-null, non-empty path; otherwise mIvIcon keeps
        // whatever the layout gives it.
        if (resumeBean.getUserInfo() != null && resumeBean.getUserInfo().getAvatarUrl()!=null&&resumeBean.getUserInfo().getAvatarUrl().length() > 0) {
            setIvPortrait(resumeBean.getUserInfo().getAvatarUrl());
        } 
    }
    private void setIvPortrait(String portraitPath) {
        ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
        ImageLoader.Builder builder = new ImageLoader.Builder();
        //设置ImageView[必设]
        builder.imgView(mIvIcon);
        //设置图片URL[必设]
        builder.url("http://"+ AppCore.getInstance(this).getmLogicImpl().getServiceInfo().getPortraitBucket()+AppCore.getInstance(this).getmLogicImpl().getServiceInfo().getPortraitDomain()+ "/" +portraitPath);
        ImageLoader imageLoaser = builder.build();
        imageLoaderUtil.loadCircleImage(getBaseContext(), imageLoaser);
    }
}
