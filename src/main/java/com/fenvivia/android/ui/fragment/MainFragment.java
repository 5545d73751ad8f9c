package com.fenvivia.android.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseFragment;
import com.fenvivia.android.base.BaseMainFragment;
import com.fenvivia.android.comm.AppPage;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.SysMessage;
import com.fenvivia.android.event.GoHomeEvent;
import com.fenvivia.android.event.InterviewInfoChangeEvent;
import com.fenvivia.android.event.NetMessageEvent;
import com.fenvivia.android.event.ShowRefreshEvent;
import com.fenvivia.android.event.StartBrotherEvent;
import com.fenvivia.android.event.TabSelectedEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.ui.fragment.me.MeHomeFragment;
import com.fenvivia.android.ui.fragment.message.MessageHomeFragment;
import com.fenvivia.android.ui.view.BottomBar;
import com.fenvivia.android.ui.view.BottomBarTab;
import com.fenvivia.fragmentation.SupportFragment;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {
    public static final int HOMEIND = 0;
    public static final int MESSAGEIND = 1;
    public static final int MEIND = 2;
    private static final int REQ_MSG = 10;

    private SupportFragment[] mFragments = new SupportFragment[3];

    private BottomBar mBottomBar;

    private int ic_home;
    private int unic_home;
    private String ic_home_text;

    private View mView;

    private LoaddingUtils mUtils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        mView = inflater.inflate(R.layout.fragment_main, container, false);
        mUtils = new LoaddingUtils(getActivity());
        mUtils.startInFragment(mView);
        EventBus.getDefault().register(this);
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        // user type 0 gets the first home page, every other type the second one
        if (AppCore.getInstance(getActivity()).getUserPrefs().getUserType() == 0) {
            ic_home = R.drawable.ic_home_sel;
            unic_home = R.drawable.ic_home_white;
            ic_home_text = getResources().getString(R.string.home);
            try {
                homeFragment = (BaseMainFragment) Class.forName(AppPage.HOME1.clazz.getName()).newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            ic_home = R.drawable.tab_ic_looking_selector;
            unic_home =R.drawable.tab_ic_looking_noraml;
            ic_home_text = getResources().getString(R.string.home2);
            try {
                homeFragment = (BaseMainFragment) Class.forName(AppPage.HOME2.clazz.getName()).newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        mBottomBar = (BottomBar) view.findViewById(R.id.bottomBar);
        mBottomBar.removeAllTab();
        final BottomBarTab bHome = new BottomBarTab(_mActivity, unic_home, ic_home_text);
        bHome.setOnSelectListener(new BottomBarTab.OnSelectListener() {
            @Override
            public void isSecect(boolean isSelect, ImageView view) {
                if (isSelect){
                    view.setImageResource(ic_home);
                }else {
                    view.setImageResource(unic_home);
                }
            }
        });
        final BottomBarTab bMessage = new BottomBarTab(_mActivity, R.drawable.ic_message_white, "消息");
        bMessage.setOnSelectListener(new BottomBarTab.OnSelectListener() {
            @Override
            public void isSecect(boolean isSelect, ImageView view) {
                if (isSelect){
                    view.setImageResource(R.drawable.ic_message_sel);
                }else {
                    view.setImageResource(R.drawable.ic_message_white);
                }
            }
        });
        final BottomBarTab bMe = new BottomBarTab(_mActivity, R.drawable.ic_me_white_24dp, "我");
        bMe.setOnSelectListener(new BottomBarTab.OnSelectListener() {
            @Override
            public void isSecect(boolean isSelect, ImageView view) {
                if (isSelect){
                    view.setImageResource(R.drawable.ic_me_sel_24dp);
                }else {
                    view.setImageResource(R.drawable.ic_me_white_24dp);
                }
            }
        });

        mBottomBar.addItem(bHome).addItem(bMessage).addItem(bMe);

        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                showHideFragment(mFragments[position], mFragments[prePosition]);
                if (position>0) {
                    loadData(position);
                }
                if (position == MEIND){
                    isShowRefresh();
                }
                loadRootData();
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
                EventBus.getDefault().post(new TabSelectedEvent(position));

            }
        });


        if (savedInstanceState == null) {
            mFragments[HOMEIND] = homeFragment;
            mFragments[MESSAGEIND] = MessageHomeFragment.newInstance();
            mFragments[MEIND] = MeHomeFragment.newInstance();
            loadMultipleRootFragment(R.id.fl_tab_container, HOMEIND, mFragments[HOMEIND], mFragments[MESSAGEIND], mFragments[MEIND]);
        } else {
            mFragments[HOMEIND] = findChildFragment(homeFragment.getClass());
            mFragments[MESSAGEIND] = findChildFragment(MessageHomeFragment.class);
            mFragments[MEIND] = findChildFragment(MeHomeFragment.class);
        }
        mBottomBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mUtils.stop();
            }
        }, 1000);
        mBottomBar.setCurrentItem(HOMEIND);
        loadRootData();
    }

    BaseMainFragment homeFragment = null;

    public void isShowRefresh(){
        if (AppCore.getInstance(getActivity()).getUserPrefs().getUserType() == 0) {
            JSONObject data = new JSONObject();
            try {
                data.put("userId", AppCore.getInstance(getActivity()).getUserPrefs().getUserId());

                new HttpUtils().postJsonData("/resume/isShowRefresh", data, new HttpUtils.HttpResultCallback() {
                    @Override
                    public void onCallbackDo(JSONObject result) {
                        Log.e("info","result="+result);
                        try {
                            if ("200000".equals(result.getString("code"))) {

                                Gson gson = new Gson();
                                CodeData<Boolean> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<Boolean>>() {
                                }.getType());
                                if (codeData.getCode().equals("200000")) {
                                    if (codeData.getData()){
                                        EventBus.getDefault().post(new ShowRefreshEvent(true));
                                    }else{
                                        EventBus.getDefault().post(new ShowRefreshEvent(false));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        mBottomBar.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                TSnackbar.make(getActivity().getWindow().getDecorView(),getString(R.string.net_error_time),-1,0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void loadData(final int tab) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", AppCore.getInstance(getActivity()).getUserPrefs().getUserId());
            if (tab == MESSAGEIND){
                data.put("pageName", AppPage.MESSAGE.name);
            }else if (tab == MEIND){
                data.put("pageName", AppPage.ME.name);
            }
            new HttpUtils().postJsonData("/message/getPageBadge", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if ("200000".equals(result.getString("code"))) {
                            Gson gson = new Gson();
                            CodeData<ArrayList<SysMessage>> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<ArrayList<SysMessage>>>() {
                            }.getType());
                            if (tab == MESSAGEIND){
                                for (SysMessage sm :codeData.getData()){
                                    if (sm.getPageName().equals("面试状态")){
                                        EventBus.getDefault().post(new NetMessageEvent(1,sm.getBadgeNumber()));
                                    }else if (sm.getPageName().equals("系统消息")){
                                        EventBus.getDefault().post(new NetMessageEvent(2,sm.getBadgeNumber()));
                                    }else if (sm.getPageName().equals("谁看过我")){
                                        EventBus.getDefault().post(new NetMessageEvent(3,sm.getBadgeNumber()));
                                    }else if (sm.getPageName().equals("入职记录")){
                                        EventBus.getDefault().post(new NetMessageEvent(4,sm.getBadgeNumber()));
                                    }
                                }

                            }else if (tab == MEIND){
                                for (SysMessage sm :codeData.getData()){
                                    if (sm.getPageName().equals(AppPage.RESUME.name)){
                                        EventBus.getDefault().post(new NetMessageEvent(5,sm.getBadgeNumber()));
                                    }else if (sm.getPageName().equals(AppPage.WHO_NOT_LET.name)){
                                        EventBus.getDefault().post(new NetMessageEvent(6,sm.getBadgeNumber()));
                                    }else if (sm.getPageName().equals(AppPage.JOB_COLLECTION.name)){
                                        EventBus.getDefault().post(new NetMessageEvent(7,sm.getBadgeNumber()));
                                    }else if (sm.getPageName().equals(AppPage.RENCAI_COLLECTION.name)){
                                        EventBus.getDefault().post(new NetMessageEvent(9,sm.getBadgeNumber()));
                                    }else if (sm.getPageName().equals(AppPage.JOB_MNG.name)){
                                        EventBus.getDefault().post(new NetMessageEvent(10,sm.getBadgeNumber()));
                                    }else if (sm.getPageName().equals(AppPage.VIEWER_MNG.name)){
                                        EventBus.getDefault().post(new NetMessageEvent(11,sm.getBadgeNumber()));
                                    }else if (sm.getPageName().equals(AppPage.COMPANY_AUTH.name)){
                                        EventBus.getDefault().post(new NetMessageEvent(12,sm.getBadgeNumber()));
                                    }

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    mBottomBar.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            TSnackbar.make(getActivity().getWindow().getDecorView(),getString(R.string.net_error_time),-1,0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler mHandler = new Handler();

    private void loadRootData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", AppCore.getInstance(getActivity()).getUserPrefs().getUserId());

            new HttpUtils().postJsonData("/message/getRootPageBadge", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if ("200000".equals(result.getString("code"))) {
                            Gson gson = new Gson();
                            CodeData<ArrayList<SysMessage>> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<ArrayList<SysMessage>>>() {
                            }.getType());
                            for (final SysMessage sm : codeData.getData()) {
                                if (sm.getPageName().equals("消息")) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mBottomBar.getItem(MESSAGEIND).setUnreadCount(sm.getBadgeNumber());
                                        }
                                    });
                                } else if (sm.getPageName().equals("我")) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (PreferenceUtils.getInstance().getHaveNewVersion()) {
                                                mBottomBar.getItem(MEIND).setUnreadCount(sm.getBadgeNumber() + 1);
                                                EventBus.getDefault().post(new NetMessageEvent(8, 1));
                                            } else {
                                                mBottomBar.getItem(MEIND).setUnreadCount(sm.getBadgeNumber());
                                                if (sm.getBadgeNumber() > 0) {
                                                    EventBus.getDefault().post(new NetMessageEvent(13, 1));

                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    mBottomBar.post(new Runnable() {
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
            e.printStackTrace();
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&=onFragmentResult=&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
        System.out.println("requestCode:" + requestCode);
        System.out.println("resultCode:" + resultCode);
        System.out.println("data:" + data);
        System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&=onFragmentResult=&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
    }

    @Subscribe
    public void startBrother(StartBrotherEvent event) {
        start(event.targetFragment);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public static MainFragment newInstance() {

        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public FrameLayout getHomeActivityLinearLayout() {
        return (FrameLayout) getActivity().findViewById(R.id.fl_tab_container);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toLoadTabData(InterviewInfoChangeEvent event) {
        if (event.isChange()) {
            loadRootData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toOneTab(GoHomeEvent event) {
        if (event.isGoHome()) {
            mBottomBar.setCurrentItem(HOMEIND);
        }
    }

    Bundle savedInstanceState;
}
