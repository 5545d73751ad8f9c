/*
 * Hosts two interview pages in a ViewPager with tabs and shows a dot on each tab whose badge count
 * is positive. On creation it labels the tabs, opens the page given by the "tab" intent extra and
 * requests the badge counts. loadTabData runs again whenever an InterviewInfoChangeEvent reporting
 * a change arrives on the event bus. The badge response is handed to the pager adapter and drives
 * both tab dots on the UI thread.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.InterviewPagerFragmentAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.AppPage;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.SysMessage;
import com.fenvivia.android.event.InterviewInfoChangeEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.weiget.DotTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewInfoActivity extends BaseAction {
    private TabLayout mTab;
    private ViewPager mViewPager;
    private String[] mStrTabs;
    /**
     * Page to open first, from the "tab" intent extra; 0 when the extra is absent.
     */
    private int tab = 0;
    private ImageButton ibReturn;
    private InterviewPagerFragmentAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_info);
        // Registered here and unregistered in onDestroy, so change events reach only a live
        // activity.
        EventBus.getDefault().register(this);
        // Labels indexed by tab position, read by the loop below.
        mStrTabs = new String[]{getResources().getString(R.string.oneself),
                getResources().getString(R.string.invited)};
        mTab = (TabLayout) findViewById(R.id.tab);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        ibReturn = (ImageButton) findViewById(R.id.ib_return);

        ibReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tab = getIntent().getIntExtra("tab", 0);

        pagerAdapter = new InterviewPagerFragmentAdapter(getBaseContext(),
                getSupportFragmentManager());

        mViewPager.setAdapter(pagerAdapter);
        mTab.setupWithViewPager(mViewPager);

        // Every tab gets the shared custom layout, whose text view later shows the badge dot; only
        // the first tab's text starts out selected.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // This local tab shadows the int field; after the loop, tab again means the intent
            // extra used by setCurrentItem.
            TabLayout.Tab tab = mTab.getTabAt(i);
            tab.setCustomView(R.layout.tablayout_item);
            if (i == 0) {
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(true);
            }
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            textView.setText(mStrTabs[i]);
        }
        mViewPager.setCurrentItem(tab);


        loadTabData();

    }


    /**
     * Asks the server for this page's badge counts for the current user. The code field is checked
     * before Gson parses the whole response; a missing code throws a JSONException that is only
     * printed. Timeouts and other codes change nothing.
     */
    public void loadTabData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            data.put("pageName", AppPage.INTERVIEW_STATUS.name);
            new HttpUtils().postJsonData("/message/getPageBadge", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {

                    try {
                        if ("200000".equals(result.getString("code"))) {
                            Gson gson = new Gson();
                            final CodeData<ArrayList<SysMessage>> codeData = gson.fromJson(result.toString(),
                                    new TypeToken<CodeData<ArrayList<SysMessage>>>() {
                                    }.getType());
                            // Posting through a view runs the update on the UI thread once the
                            // view is attached, whatever thread delivered the callback.
                            ibReturn.post(new Runnable() {
                                @Override
                                public void run() {
                                    pagerAdapter.setData(codeData.getData());

                                    DotTextView dtv1 = (DotTextView) mTab.getTabAt(0).getCustomView().findViewById(R.id.tab_text);
                                    DotTextView dtv2 = (DotTextView) mTab.getTabAt(1).getCustomView().findViewById(R.id.tab_text);

                                    // Entry 0 drives the first tab's dot and entry 1 the second: a
                                    // count of 3 shows the dot and 0 hides it, so dots clear again
                                    // on reload.
                                    if(codeData.getData().get(0).getBadgeNumber()>0){
                                        dtv1.setIsShow(true);
                                    }else{
                                        dtv1.setIsShow(false);
                                    }

                                    if(codeData.getData().get(1).getBadgeNumber()>0){
                                        dtv2.setIsShow(true);
                                    }else{
                                        dtv2.setIsShow(false);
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

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread; only events whose isChange is true fetch the badges again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(InterviewInfoChangeEvent event) {
        if (event.isChange()) {
            loadTabData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
