/*
 * Fragment form of the company detail screen. It receives the company id through its arguments,
 * binds the header views in onCreateView and starts the same background request there.
 * onLazyInitView builds the tab pager and opens its second page. A reply with code "200000" is
 * stored in companyBean and rendered by postDatahandler, with the welfare field split into tags;
 * any other code is ignored with no message. While the fragment is shown, the window's soft-input
 * mode is ADJUST_RESIZE; onDestroyView sets it to ADJUST_PAN.
 */
package com.fenvivia.android.ui.fragment.company;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.HomePagerFragmentAdapter;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseBackFragment;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.CompanyBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONObject;

/**
 * Description:  公司详情
 */

public class CompanyInfoFragment extends BaseBackFragment {
    /**
     * Argument key under which newInstance stores the company id and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param_companyid";
    private Long companyId;
    private String mParam1;
    private String mParam2;
    private TabLayout mTab;
    private ViewPager mViewPager;
    private Toolbar mToolbar;
    private TextView mTitleName;
    private HomePagerFragmentAdapter pagerAdapter;
    private ImageView ivCompanyImg;
    private ImageView mivCompanyLogoUrl;
    private TextView mtvCompanyName;
    private TextView mtvCompanyPropert;
    private TextView mtvCompanyRange;
    private TagGroup mtagWelfare;
    private CompanyBean companyBean;

    public CompanyInfoFragment() {

    }

    /**
     * putLong unboxes the Long, so a null companyId throws NullPointerException here.
     */
    public static CompanyInfoFragment newInstance(Long companyId) {
        CompanyInfoFragment fragment = new CompanyInfoFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, companyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, companyId stays null.
            companyId = getArguments().getLong(ARG_PARAM1);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_info, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTitleName = (TextView) view.findViewById(R.id.toolbar_title);
        mTitleName.setText(R.string.company_detail);
        mivCompanyLogoUrl=(ImageView)view.findViewById(R.id.iv_companyLogoUrl);
        mtvCompanyName=(TextView) view.findViewById(R.id.tv_companyName);
        mtvCompanyPropert=(TextView)view.findViewById(R.id.tv_companyPropert);
        mtvCompanyRange=(TextView)view.findViewById(R.id.tv_companyRange);
        mtagWelfare=(TagGroup)view.findViewById(R.id.tag_welfare);
        initToolbarNav(mToolbar);
        mTab = (TabLayout) view.findViewById(R.id.tab);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        ivCompanyImg = (ImageView) view.findViewById(R.id.iv_company_img);
        // The request can finish before onLazyInitView runs; rendering needs only the header views
        // bound above, not the pager.
        requestData();
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The child fragment manager makes the tab pages belong to this fragment and not to the
        // host activity.
        pagerAdapter = new HomePagerFragmentAdapter(getContext(), getChildFragmentManager(), companyId);
        mViewPager.setAdapter(pagerAdapter);

        mTab.setupWithViewPager(mViewPager);
        for (int i = 0; i < mTab.getTabCount(); i++) {
            TabLayout.Tab tab = mTab.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
        }
        // Opens the page at index 1, where the activity version opens index 0.
        mViewPager.setCurrentItem(1);

    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Set only once the enter animation ends; onDestroyView sets ADJUST_PAN.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes a message already queued skip rendering.
        companyBean=null;
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Hides the keyboard when the view goes away.
        hideSoftInput();
    }

    /**
     * 获取详情的数据
     */
    private Handler postDatahandler = new Handler() {

        // Reads companyBean and not the message, and runs on the main looper that the
        // field-initialized Handler picked up at construction.
        @Override
        public void handleMessage(Message msg) {
            // A response arriving after the fragment is detached sets the bean again, so the
            // missing activity is checked too.
            if (companyBean == null || getActivity() == null)
                return;
            if (companyBean.getLogoUrl() != null)
                ImageLoader.getInstance().displayImage(Constant.LOGO_LICENSE_URL + companyBean.getLogoUrl(), mivCompanyLogoUrl, SeekingApp.getInstance().getImageOptions());
            mtvCompanyName.setText(companyBean.getShortName());
            mtvCompanyPropert.setText(companyBean.getProperty());
            mtvCompanyRange.setText(companyBean.getRanges());
            String tags = companyBean.getWelfare();
            if (tags != null) {
                // The welfare string is split on commas into separate tags, so "meals,bonus"
                // becomes two tags, "meals" and "bonus".
                mtagWelfare.setTags(tags.split(","));

            }

            if (companyBean.getImageUrl() != null) {
                // Images load through Glide with the fragment's context, into the view with a
                // placeholder drawable, from the same prefixed path as the logo.
                Glide.with(getContext())
                        .load(Constant.LOGO_LICENSE_URL + companyBean.getImageUrl())
                        .placeholder(R.drawable.company_info_noraml)
                        .into(ivCompanyImg);
            }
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
                    CodeData<CompanyBean> code = gson.fromJson(msg.toString(), new TypeToken<CodeData<CompanyBean>>() {
                    }.getType());
                    // Only "200000" is rendered; other codes leave the header empty and show
                    // nothing.
                    if ("200000".equals(code.getCode())) {
                        companyBean = code.getData();
                        postDatahandler.obtainMessage().sendToTarget();
                    }

                }

                @Override
                public void onTimeout() {
                    // Posted to a bound view to reach the main thread; the activity check skips
                    // the snackbar when the fragment is no longer attached.
                    mtvCompanyName.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions from building or sending the request are only printed.
            e.printStackTrace();
        }
    }

    /**
     * 请求企业数据
     */
    private void requestData() {
        // Runs the request off the thread that calls onCreateView.
        new Thread() {
            @Override
            public void run() {
                super.run();
                postData();
            }
        }.start();

    }
}
