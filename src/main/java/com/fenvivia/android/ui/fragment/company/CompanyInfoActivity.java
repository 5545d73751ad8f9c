/*
 * Loads one company's details into a screen with a header and a tabbed pager. onCreate starts a
 * loading indicator, reads the company id from the intent, and binds the views. It then starts a
 * background thread that posts the id to "/company/getCompanyInfo" and gives the same id to
 * HomePagerFragmentAdapter for the tabs. A successful reply is parsed into CodeData<CompanyBean>
 * and stored in companyBean, and postDatahandler then fills the header on the main thread. Every
 * other outcome stops the indicator and shows an error snackbar.
 */
package com.fenvivia.android.ui.fragment.company;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.HomePagerFragmentAdapter;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.CompanyBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.weiget.NoScrollViewPager;
import com.fenvivia.fragmentation.SupportActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONObject;

/**
 * Description:  公司详情
 */

public class CompanyInfoActivity extends SupportActivity {
    /**
     * Read from the "companyId" intent extra, then sent in the request body and passed to the
     * pager adapter.
     */
    private Long companyId;
    private TabLayout mTab;
    private NoScrollViewPager mViewPager;
    private HomePagerFragmentAdapter pagerAdapter;
    private ImageView ivCompanyImg;
    private ImageView mIvBack;
    private ImageView mivCompanyLogoUrl;
    private TextView mtvCompanyName;
    private TextView mTvWelfare;
    private TextView mCompanyInfo;
    /**
     * Written by the HTTP callback and read by postDatahandler; the handler message carries no
     * data, so this field is the only channel between the two.
     */
    private CompanyBean companyBean;
    /**
     * Loading indicator started in onCreate and stopped after the details render, on timeout, or
     * on a non-200000 reply.
     */
    private LoaddingUtils mUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info2);
        mUtils=new LoaddingUtils(this);
        // Started before the request so it covers the whole load.
        mUtils.start();
        // Bundle.getLong returns 0 when the "companyId" key is absent.
        companyId = getIntent().getExtras().getLong("companyId");
        mIvBack=(ImageView) findViewById(R.id.iv_companyinfo_back);
        mivCompanyLogoUrl=(ImageView)findViewById(R.id.iv_companyLogoUrl);
        mtvCompanyName=(TextView) findViewById(R.id.tv_companyName);
        mTvWelfare=(TextView)findViewById(R.id.tv_welfare);
        mCompanyInfo=(TextView)findViewById(R.id.tv_companyinfo) ;
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTab = (TabLayout) findViewById(R.id.tab);
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        mViewPager.setNoScroll(true);
        ivCompanyImg= (ImageView) findViewById(R.id.iv_company_img);
        // Only starts the thread and returns at once, so the pager below is built without waiting;
        // the header fills in whenever the reply arrives.
        requestData();
        pagerAdapter = new HomePagerFragmentAdapter(getBaseContext(), getSupportFragmentManager(), companyId);
        mViewPager.setAdapter(pagerAdapter);

        mTab.setupWithViewPager(mViewPager);
        // Must run after setupWithViewPager, which creates one tab per adapter page; each default
        // tab view is then replaced by getTabView(i) for the same index.
        for (int i = 0; i < mTab.getTabCount(); i++) {
            TabLayout.Tab tab = mTab.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
        }
        // Opens the first page, index 0.
        mViewPager.setCurrentItem(0);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A message already queued then finds null and renders nothing.
        companyBean=null;
    }
    /**
     * 获取详情的数据
     */
    private Handler postDatahandler = new Handler() {

        // The no-argument Handler is built in a field initializer while the activity is
        // constructed, so it runs on that thread's looper, the main thread; this is why views can
        // be touched here.
        @Override
        public void handleMessage(Message msg) {
            if (companyBean == null)
                return;
            // Logo and image paths are relative and get Constant.LOGO_LICENSE_URL in front; a null
            // path leaves the view as it was.
            if (companyBean.getLogoUrl() != null)
                ImageLoader.getInstance().displayImage(Constant.LOGO_LICENSE_URL + companyBean.getLogoUrl(), mivCompanyLogoUrl, SeekingApp.getInstance().getImageOptions());
            mtvCompanyName.setText(companyBean.getShortName());
            // Joins three fields with " | ", so industry "IT", ranges "100-499" and property
            // "private" show as "IT | 100-499 | private".
            mCompanyInfo.setText(companyBean.getJobIndustry()+" | "+companyBean.getRanges()+" | "+companyBean.getProperty());
            String tags = companyBean.getWelfare();
            if (tags != null) {
                mTvWelfare.setText(companyBean.getWelfare());
            }

            if (companyBean.getImageUrl() != null) {
                Glide.with(getBaseContext())
                        .load(Constant.LOGO_LICENSE_URL + companyBean.getImageUrl())
                        .placeholder(R.drawable.company_info_noraml)
                        .into(ivCompanyImg);
            }
            // The indicator stops 500 ms after the header is filled, so the images have started
            // loading before it goes away.
            mIvBack.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mUtils.stop();
                }
            },500);
        }
    };

    private void postData() {
        JSONObject data = new JSONObject();
        try {
            data.put("companyId", companyId);
            new HttpUtils().postJsonData("/company/getCompanyInfo", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject msg) {
                    Gson gson = new Gson();
                    LogUtils.d(msg.toString());
                    final CodeData<CompanyBean> code = gson.fromJson(msg.toString(), new TypeToken<CodeData<CompanyBean>>() {
                    }.getType());
                    // Only the code "200000" counts as success; any other code stops the loading
                    // indicator and shows an error message.
                    if ("200000".equals(code.getCode())) {
                        // Assigned before the message is sent, so the handler finds the bean when
                        // it runs.
                        companyBean = code.getData();
                        postDatahandler.obtainMessage().sendToTarget();
                    } else {
                        // Posting to a view moves the UI work onto the main thread, whatever
                        // thread the callback runs on.
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                mUtils.stop();
                                TSnackbar.make(getWindow().getDecorView(), code.getMessage(), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        });
                    }

                }

                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A JSONException from put, or any exception thrown while starting the request, is
            // only printed.
            e.printStackTrace();
        }
    }

    /**
     * 请求企业数据
     */
    private void requestData() {
        // The network call runs on a new thread, not in onCreate's thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                postData();
            }
        }.start();

    }
}
