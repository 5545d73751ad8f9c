package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenvivia.android.activity.MainActivity;
import com.fenvivia.android.ui.fragment.home.MyVideoResumeActivity;
import com.fenvivia.android.ui.fragment.home.VideoResumeActivity;
import com.fenvivia.android.ui.fragment.me.UserCollectActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalentTest {

    @Before
    public void setUp() throws Exception {
        System.setProperty("api.auditDelay", "50");
        AppDriver.servers();
        AppDriver.freshApp();
    }

    @Test
    public void watchTalentVideoResumesFromTheHomeTabAndCollectOne() throws Exception {
        api.Store.User first = seeker("李明", "Java", "五年Java后端开发经验");
        api.Store.User newest = seeker("王芳", "UI设计师", "擅长移动端界面设计");
        String hrMobile = CompanyTest.newMobile();
        MainActivity main = CompanyTest.signInCompany(hrMobile, true);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_resume);
        CompanyTest.until(() -> list.getAdapter().getItemCount() >= 3);
        // newest video first, under the banners
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "王芳", "3-5年", "0人看过", "UI设计师", "擅长移动端界面设计")));
        ViewPager banners = AppDriver.findPager(main.findViewById(R.id.lvpl_resume));
        assertTrue(banners.getAdapter().getCount() > 1);
        api.Store.User hr = CompanyTest.user(hrMobile);
        api.JobStore jobs = api.JobStore.of(AppDriver.servers().store);

        // the first row opens the video resumes, one per page; paging down counts as a look
        row(list, "王芳").performClick();
        MyVideoResumeActivity videos = AppDriver.next(MyVideoResumeActivity.class);
        ViewPager pager = (ViewPager) videos.findViewById(R.id.vvp_myvideo);
        assertEquals(0, pager.getCurrentItem());
        assertNull(jobs.browse(hr.companyId, first.userId));
        pager.setCurrentItem(1);
        CompanyTest.until(() -> jobs.browse(hr.companyId, first.userId) != null);
        View page = page(pager, 1);
        page.findViewById(R.id.tv_favorite_video).performClick();
        CompanyTest.until(() -> jobs.collection(hr.companyId, first.userId) != null);
        CompanyTest.until(() -> AppDriver.texts(videos.getWindow().getDecorView()).contains("收藏成功"));
        assertEquals("♥", ((android.widget.TextView) page.findViewById(R.id.tv_favorite_video)).getText().toString());
        assertNull(jobs.collection(hr.companyId, newest.userId));
    }

    /** The row of a list that shows the text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + AppDriver.texts(list));
    }

    /** The page of a ViewPager showing the given position. */
    static View page(ViewPager pager, int position) throws Exception {
        java.lang.reflect.Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
        f.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (f.getInt(child.getLayoutParams()) == position) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void theCollectedTalentAndTheViewedResumes() throws Exception {
        api.Store.User talent = seeker("赵敏", "产品经理", "三年互联网产品经验");
        String hrMobile = CompanyTest.newMobile();
        MainActivity main = CompanyTest.signInCompany(hrMobile, true);
        api.Store.User hr = CompanyTest.user(hrMobile);
        api.JobStore jobs = api.JobStore.of(AppDriver.servers().store);
        // a colleague on another phone watched and collected the talent
        String both = "{\"companyId\":" + hr.companyId + ",\"userId\":" + talent.userId + "}";
        AppDriver.post("/browse/browseRencai", both);
        AppDriver.post("/browse/rencaiCollection", both);

        CompanyTest.tab(main, 2);
        main.findViewById(R.id.ll_btn_rencai_favorite).performClick();
        UserCollectActivity collected = AppDriver.next(UserCollectActivity.class);
        RecyclerView list = (RecyclerView) collected.findViewById(R.id.lrv_ucollect);
        CompanyTest.until(() -> AppDriver.texts(list).contains("赵敏"));
        assertTrue(AppDriver.texts(row(list, "赵敏")).containsAll(java.util.Arrays.asList("赵敏", "3-5年", "取消收藏", "产品经理")));
        row(list, "赵敏").findViewById(R.id.tv_coll_cancal).performClick();
        CompanyTest.until(() -> jobs.collection(hr.companyId, talent.userId) == null);
        assertTrue(AppDriver.texts(row(list, "赵敏")).contains("收藏"));

        // the resumes the company looked at, with the time of the look
        CompanyTest.tab(main, 1);
        main.findViewById(R.id.rl_look_resume).performClick();
        UserCollectActivity viewed = AppDriver.next(UserCollectActivity.class);
        RecyclerView seen = (RecyclerView) viewed.findViewById(R.id.lrv_ucollect);
        CompanyTest.until(() -> AppDriver.texts(seen).contains("赵敏"));
        List<String> shown = AppDriver.texts(viewed.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("看过的简历") && shown.contains("三年互联网产品经验"));
        assertTrue(AppDriver.texts(row(seen, "赵敏")).get(5).startsWith("查看时间："));
        row(seen, "赵敏").performClick();
        VideoResumeActivity video = AppDriver.next(VideoResumeActivity.class);
        CompanyTest.until(() -> AppDriver.texts(video.getWindow().getDecorView()).contains("♡"));
        assertTrue(AppDriver.texts(video.getWindow().getDecorView()).contains("赵敏"));
        // collect again here; taking it back asks first
        AppDriver.click(video, R.id.tv_favorite_video);
        CompanyTest.until(() -> AppDriver.texts(video.getWindow().getDecorView()).contains("收藏成功"));
        assertNotNull(jobs.collection(hr.companyId, talent.userId));
        AppDriver.click(video, R.id.tv_favorite_video);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("您确认要取消收藏吗?"));
        ask.findViewById(R.id.tv_dialog_comment_ok).performClick();
        CompanyTest.until(() -> jobs.collection(hr.companyId, talent.userId) == null);
        CompanyTest.until(() -> AppDriver.texts(video.getWindow().getDecorView()).contains("♡"));
    }

    /**
     * A job seeker set up from his own phone: registered, profile, and a video resume (video and
     * cover uploaded to the file store) chosen as his current one.
     */
    static api.Store.User seeker(String name, String position, String introduction) throws Exception {
        String mobile = CompanyTest.newMobile();
        AppDriver.register(mobile, "abc123");
        long id = CompanyTest.user(mobile).userId;
        AppDriver.post("/user/updateUserInfo", "{\"userId\":" + id + ",\"roleSelected\":1,\"userName\":\"" + name
                + "\",\"gender\":\"1\",\"cityId\":110100,\"positionName\":\"" + position + "\",\"workExpId\":\"4\","
                + "\"eduId\":\"4\",\"introduction\":\"" + introduction + "\",\"avatarUrl\":\"p" + mobile + ".jpg\"}");
        AppDriver.servers().files.put("video", "v" + mobile + ".mp4", new byte[]{0, 0, 0, 24}, "video/mp4");
        AppDriver.servers().files.put("video", "c" + mobile + ".jpg", new byte[]{1, 2, 3}, "image/jpeg");
        com.google.gson.JsonObject video = AppDriver.post("/resume/addVedio", "{\"userId\":" + id + ",\"videoUrl\":\"v" + mobile
                + ".mp4\",\"backUrl\":\"c" + mobile + ".jpg\",\"videoTime\":30}").getAsJsonObject();
        AppDriver.post("/resume/postVideo", "{\"userId\":" + id + ",\"id\":" + video.get("videoId").getAsLong() + "}");
        return CompanyTest.user(mobile);
    }
}
