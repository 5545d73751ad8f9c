/*
 * Routes the main screen's launch intent and its EventBus events to other screens. onCreate loads
 * the root fragment and reads the launch intent only on a fresh start, and it registers for
 * EventBus on every creation; onDestroy unregisters. openPage checks the extras in a fixed order:
 * an invite code comes first, and otherwise a page index is packed with its params into JSON for
 * AlertActivity. Both subscribers run on the main thread, and each one starts another screen or
 * closes this one.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.event.AlertViewEvent;
import com.fenvivia.android.event.ForceToExitEvent;
import com.fenvivia.android.ui.fragment.MainFragment;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.fenvivia.fragmentation.SupportActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面：承载 MainFragment（底部三个标签页）。MainFragment 自己接收 StartBrotherEvent 并把
 * 目标 Fragment start 到本界面的栈上；返回键经 onBackPressedSupport 先弹出这些 Fragment，栈底时关闭。
 * 打开时带 inviteCode（邀约码登录）则进入该邀约的面试详情；带 pageIndex/pageParams（外部链接）
 * 则交给 AlertActivity，像推送提醒一样提示并打开对应界面；OnNotificationReceiver 转来的提醒
 * （AlertViewEvent）也用 AlertActivity 提示。收到 ForceToExitEvent 时关闭；账号在别处登录时转到登录首页。
 */
public class MainActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: on recreation the fragment stack is restored with the activity,
        // so MainFragment is already there.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
        EventBus.getDefault().register(this);
        // A recreated activity keeps the same intent, so without this guard a rotation would open
        // the detail or alert screen a second time.
        if (savedInstanceState == null) {
            openPage(getIntent());
        }
    }

    /**
     * 邀约码登录后先看这次邀约的面试详情；外部链接带来的 pageIndex 与 pageParams 合成推送提醒的
     * params（AlertActivity 读取的形式）。
     */
    private void openPage(Intent intent) {
        String inviteCode = intent.getStringExtra("inviteCode");
        // A missing or empty invite code falls through to the page-index path.
        if (inviteCode != null && inviteCode.length() > 0) {
            Intent detail = new Intent(this, InterviewDetailActivity.class);
            detail.putExtra("inviteCode", inviteCode);
            startActivity(detail);
            return;
        }
        String pageIndex = intent.getStringExtra("pageIndex");
        // With no page index there is nothing to open, and the main screen simply stays.
        if (pageIndex == null || pageIndex.length() == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        String pageParams = intent.getStringExtra("pageParams");
        Gson gson = new Gson();
        try {
            if (pageParams != null && pageParams.length() > 0) {
                // Gson parses a JSON object into a map whose numbers are Doubles, so {"id":5}
                // becomes id=5.0.
                params = gson.fromJson(pageParams, Map.class);
            }
            // pageIndex is stored as a Double as well, matching Gson's numbers. For example, " 3 "
            // with pageParams {"id":5} gives {"id":5.0,"pageIndex":3.0}. A non-numeric value
            // throws NumberFormatException.
            params.put("pageIndex", Double.valueOf(pageIndex.trim()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent alert = new Intent(this, AlertActivity.class);
        alert.putExtra("params", gson.toJson(params));
        alert.putExtra("startup", true);
        startActivity(alert);
    }

    /**
     * 推送广播（OnNotificationReceiver）转来的提醒：与 SeekingApp 收到推送时一样用 AlertActivity 提示。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlertView(AlertViewEvent event) {
        Intent intent = new Intent(this, AlertActivity.class);
        intent.putExtra("cmd", event.data.get("cmd"));
        intent.putExtra("content", event.data.get("content"));
        intent.putExtra("params", event.data.get("params"));
        intent.putExtra("startup", true);
        startActivity(intent);
    }

    /**
     * 退出登录、邀约流程结束时关闭主界面；账号在别的设备登录时清掉本地登录信息并回到登录首页。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForceToExit(ForceToExitEvent event) {
        if (event.isExit()) {
            SeekingApp.getInstance().getAppCore().signout();
            Intent intent = new Intent(this, LoginMainActivity.class);
            intent.putExtra("isPassivity", true);
            startActivity(intent);
        }
        // finish runs for either kind of event; only isExit adds the sign-out and the login
        // screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a closed screen stops receiving events.
        EventBus.getDefault().unregister(this);
    }
}
