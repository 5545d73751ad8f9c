package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.GoUIPage;
import com.fenvivia.android.event.ForceToExitEvent;
import com.fenvivia.android.ui.fragment.MainFragment;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.fenvivia.android.ui.fragment.interview.room.RencaiEnteryRoomActivity;
import com.fenvivia.android.ui.fragment.interview.room.ViewerEnteryRoomActivity;
import com.fenvivia.android.ui.fragment.me.CompanyInfoActivity;
import com.fenvivia.android.ui.fragment.me.MyResumeActivity;
import com.fenvivia.android.ui.fragment.me.PositionManagementActivity;
import com.fenvivia.android.ui.fragment.me.VideoResumeActivity;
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
 * 则按 GoUIPage 打开对应界面。收到 ForceToExitEvent 时关闭；账号在别处登录时转到登录首页。
 */
public class MainActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
        EventBus.getDefault().register(this);
        openPage(getIntent());
    }

    /**
     * 邀约码登录后先看这次邀约的面试详情；外部链接带来的 pageIndex 打开对应界面。
     */
    private void openPage(Intent intent) {
        String inviteCode = intent.getStringExtra("inviteCode");
        if (inviteCode != null && inviteCode.length() > 0) {
            Intent detail = new Intent(this, InterviewDetailActivity.class);
            detail.putExtra("inviteCode", inviteCode);
            startActivity(detail);
            return;
        }
        String pageIndex = intent.getStringExtra("pageIndex");
        if (pageIndex == null || pageIndex.length() == 0) {
            return;
        }
        int index;
        try {
            index = Integer.parseInt(pageIndex.trim());
        } catch (NumberFormatException e) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        String pageParams = intent.getStringExtra("pageParams");
        if (pageParams != null && pageParams.length() > 0) {
            try {
                Map<String, Object> map = new Gson().fromJson(pageParams, Map.class);
                if (map != null) {
                    params = map;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Long recordId = toLong(params.get("recordId"));
        switch (GoUIPage.getNameByCode(index)) {
            case VIEWER_DETAIL:     //面试详情
                if (recordId != null) {
                    Intent detail = new Intent(this, InterviewDetailActivity.class);
                    detail.putExtra("recordId", recordId.longValue());
                    startActivity(detail);
                }
                break;
            case VIEWER_ROOM:       //进入房间
                if (recordId != null && toLong(params.get("viewerUserId")) != null) {
                    Long curUserId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
                    Intent room;
                    if (curUserId != null && curUserId.equals(toLong(params.get("userId")))) {
                        room = new Intent(this, RencaiEnteryRoomActivity.class);
                    } else {
                        room = new Intent(this, ViewerEnteryRoomActivity.class);
                    }
                    Bundle bd = new Bundle();
                    bd.putLong("recordId", recordId);
                    room.putExtra("bundle", bd);
                    startActivity(room);
                }
                break;
            case VIEWER_OFFER:      //查看offer
                if (recordId != null) {
                    Intent offer = new Intent(this, OfferActivity.class);
                    Bundle bd = new Bundle();
                    bd.putLong("recordId", recordId);
                    offer.putExtra("bundle", bd);
                    startActivity(offer);
                }
                break;
            case PROFILE_VIDEORESUME:   //录制视频简历
                startActivity(new Intent(this, VideoResumeActivity.class));
                break;
            case PROFILE_TEXTRESUME:    //编辑文本简历
                startActivity(new Intent(this, MyResumeActivity.class));
                break;
            case PROFILE_COMPANY:   //公司信息
                startActivity(new Intent(this, CompanyInfoActivity.class));
                break;
            case PROFILE_POSITION:  //管理职位
                startActivity(new Intent(this, PositionManagementActivity.class));
                break;
            default:
                break;
        }
    }

    /** Gson 把 JSON 数字读成 Double；链接参数里也可能是字符串。 */
    private static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return Long.valueOf(String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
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
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
