/*
 * Tests the company-side talent features in Robolectric. Every test first sets up the company app,
 * creates job seekers through the API with seeker() and signs in an HR user. It then drives the
 * home talent list, the video resume pager, the collected and viewed lists, the search and the
 * deck of self-recommended talent. Assertions check both screen texts and the server's job store,
 * namely the browse and collection records for a company and user pair. row() and page() find list
 * rows by text and pager pages by adapter position. AppDriver.until is used wherever the result
 * depends on asynchronous loading.
 */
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
import com.fenvivia.android.ui.fragment.home.ResumeSearchActivity;
import com.fenvivia.android.ui.fragment.home.SelectUserActivity;
import com.fenvivia.android.ui.fragment.home.WorkDateActivity;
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
        // Runs before each test, so every test starts from the company app setup.
        CompanyTest.companyApp();
    }

    @Test
    public void watchTalentVideoResumesFromTheHomeTabAndCollectOne() throws Exception {
        // Seekers are created in order, so the second is the newest and is expected at the top of
        // the list.
        api.Store.User first = seeker("李明", "Java", "五年Java后端开发经验");
        api.Store.User newest = seeker("王芳", "UI设计师", "擅长移动端界面设计");
        String hrMobile = AppDriver.unusedMobile();
        MainActivity main = CompanyTest.signInCompany(hrMobile, true);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_resume);
        // The list's texts are read only once the newest seeker has loaded.
        AppDriver.until(() -> AppDriver.texts(list).contains("王芳"));
        // newest video first, under the banners
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "王芳", "3-5年", "0人看过", "UI设计师", "擅长移动端界面设计")));
        // the banners (no link: they lead to recording a video resume)
        ViewPager banners = AppDriver.findPager(main.findViewById(R.id.lvpl_resume));
        // More than one banner is required; the page currently shown is the one clicked.
        assertTrue(banners.getAdapter().getCount() > 1);
        page(banners, banners.getCurrentItem()).performClick();
        // This is the video resume screen in the me package, written out in full because a
        // home-package VideoResumeActivity is imported above.
        assertEquals(com.fenvivia.android.ui.fragment.me.VideoResumeActivity.class.getName(),
                AppDriver.nextStarted(500).getComponent().getClassName());
        api.Store.User hr = AppDriver.user(hrMobile);
        // Gives access to the server store's browse and collection records used in the checks
        // below.
        api.JobStore jobs = api.JobStore.of(AppDriver.servers().store);

        // the first row opens the video resumes, one per page; paging down counts as a look
        row(list, "王芳").performClick();
        MyVideoResumeActivity videos = AppDriver.next(MyVideoResumeActivity.class);
        ViewPager pager = (ViewPager) videos.findViewById(R.id.vvp_myvideo);
        // The pager opens on the clicked row, which is the newest seeker; only that look is
        // recorded at first.
        assertEquals(0, pager.getCurrentItem());
        AppDriver.until(() -> jobs.browse(hr.companyId, newest.userId) != null);
        assertNull(jobs.browse(hr.companyId, first.userId));
        // Page 1 holds the other seeker, so the pages follow the list's order, newest first.
        pager.setCurrentItem(1);
        AppDriver.until(() -> jobs.browse(hr.companyId, first.userId) != null);
        View page = page(pager, 1);
        // The favourite button is looked up inside page 1's view, since every page uses the same
        // id.
        page.findViewById(R.id.tv_favorite_video).performClick();
        AppDriver.until(() -> jobs.collection(hr.companyId, first.userId) != null);
        AppDriver.until(() -> AppDriver.texts(videos.getWindow().getDecorView()).contains("收藏成功"));
        // The filled heart marks the collected state; the other seeker must stay uncollected.
        assertEquals("♥", ((android.widget.TextView) page.findViewById(R.id.tv_favorite_video)).getText().toString());
        assertNull(jobs.collection(hr.companyId, newest.userId));
    }

    /** The row of a list that shows the text. */
    static View row(ViewGroup list, String text) {
        // Only the list's current children are scanned, so a row scrolled out of view is not
        // found; List.contains compares whole strings, and the first child with an exact match
        // wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + AppDriver.texts(list));
    }

    /** The page of a ViewPager showing the given position. */
    static View page(ViewPager pager, int position) throws Exception {
        // The position field of ViewPager.LayoutParams is not public, so it is read by reflection;
        // each page's params hold its adapter position, so child order does not matter.
        java.lang.reflect.Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
        f.setAccessible(true);
        // Only pages the pager currently holds as children can be found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (f.getInt(child.getLayoutParams()) == position) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void theTalentListGoesOnAfterItsLastRow() throws Exception {
        List<Long> ids = new java.util.ArrayList<>();
        // Eleven seekers; ids.get(i) is the i-th one created.
        for (int i = 0; i < 11; i++) {
            ids.add(seeker("人才" + i, "Java", "第" + i + "位").userId);
        }
        MainActivity main = CompanyTest.signInCompany(AppDriver.unusedMobile(), true);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_resume);
        List<com.fenvivia.android.entity.LookingForRencai> shown = ((com.fenvivia.android.adpater.HomeResumeAdapter)
                ((com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter()).getDataList();
        // The first load holds exactly 10 rows.
        AppDriver.until(() -> shown.size() == 10);
        // The newest comes first: row 0 is ids[10] and row 9 is ids[1], which leaves ids[0] for
        // the next page.
        assertEquals(ids.get(10).longValue(), shown.get(0).getUserId());
        assertEquals(ids.get(1).longValue(), shown.get(9).getUserId());
        // scrolled to the end, the next page follows the last row shown
        list.scrollBy(0, 100000);
        AppDriver.until(() -> shown.size() > 10);
        // ids[0] must be appended at index 10, right after the last row shown.
        assertEquals(ids.get(0).longValue(), shown.get(10).getUserId());
        java.util.Set<Long> once = new java.util.HashSet<>();
        for (com.fenvivia.android.entity.LookingForRencai r : shown) {
            // Set.add returns false on a duplicate, so this fails if any user appears twice after
            // the second load.
            assertTrue(once.add(r.getUserId()));
        }
    }

    @Test
    public void theCollectedTalentAndTheViewedResumes() throws Exception {
        api.Store.User talent = seeker("赵敏", "产品经理", "三年互联网产品经验");
        String hrMobile = AppDriver.unusedMobile();
        MainActivity main = CompanyTest.signInCompany(hrMobile, true);
        api.Store.User hr = AppDriver.user(hrMobile);
        api.JobStore jobs = api.JobStore.of(AppDriver.servers().store);
        // a colleague on another phone watched and collected the talent
        String both = "{\"companyId\":" + hr.companyId + ",\"userId\":" + talent.userId + "}";
        AppDriver.post("/browse/browseRencai", both);
        AppDriver.post("/browse/rencaiCollection", both);

        // Tab 2 holds the entry to the collected talent.
        CompanyTest.tab(main, 2);
        main.findViewById(R.id.ll_btn_rencai_favorite).performClick();
        UserCollectActivity collected = AppDriver.next(UserCollectActivity.class);
        RecyclerView list = (RecyclerView) collected.findViewById(R.id.lrv_ucollect);
        AppDriver.until(() -> AppDriver.texts(list).contains("赵敏"));
        assertTrue(AppDriver.texts(row(list, "赵敏")).containsAll(java.util.Arrays.asList("赵敏", "3-5年", "取消收藏", "产品经理")));
        // Cancelling from the row removes the server record, but the row stays in the list.
        row(list, "赵敏").findViewById(R.id.tv_coll_cancal).performClick();
        AppDriver.until(() -> jobs.collection(hr.companyId, talent.userId) == null);
        // An exact match on 收藏, which is distinct from the 取消收藏 label it replaces.
        assertTrue(AppDriver.texts(row(list, "赵敏")).contains("收藏"));

        // the resumes the company looked at, with the time of the look
        CompanyTest.tab(main, 1);
        main.findViewById(R.id.rl_look_resume).performClick();
        // The same activity class serves the viewed-resumes list, which is told apart by its 看过的简历
        // title.
        UserCollectActivity viewed = AppDriver.next(UserCollectActivity.class);
        RecyclerView seen = (RecyclerView) viewed.findViewById(R.id.lrv_ucollect);
        AppDriver.until(() -> AppDriver.texts(seen).contains("赵敏"));
        List<String> shown = AppDriver.texts(viewed.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("看过的简历") && shown.contains("三年互联网产品经验"));
        // Index 5 depends on the order of texts in the row layout; the sixth text must begin with
        // the view-time label.
        assertTrue(AppDriver.texts(row(seen, "赵敏")).get(5).startsWith("查看时间："));
        row(seen, "赵敏").performClick();
        // This is the home-package VideoResumeActivity imported at the top.
        VideoResumeActivity video = AppDriver.next(VideoResumeActivity.class);
        // The empty heart marks the uncollected state left by the cancel above.
        AppDriver.until(() -> AppDriver.texts(video.getWindow().getDecorView()).contains("♡"));
        assertTrue(AppDriver.texts(video.getWindow().getDecorView()).contains("赵敏"));
        // collect again here; taking it back asks first
        AppDriver.click(video, R.id.tv_favorite_video);
        AppDriver.until(() -> AppDriver.texts(video.getWindow().getDecorView()).contains("收藏成功"));
        assertNotNull(jobs.collection(hr.companyId, talent.userId));
        // On a collected resume a second click asks for confirmation instead of cancelling at
        // once.
        AppDriver.click(video, R.id.tv_favorite_video);
        // ShadowDialog.getLatestDialog returns the dialog shown most recently.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("您确认要取消收藏吗?"));
        ask.findViewById(R.id.tv_dialog_comment_ok).performClick();
        AppDriver.until(() -> jobs.collection(hr.companyId, talent.userId) == null);
        AppDriver.until(() -> AppDriver.texts(video.getWindow().getDecorView()).contains("♡"));
    }

    @Test
    public void searchTalentByPositionInTheCompanysCity() throws Exception {
        // Both seekers share the position; the first has the default city 110100 and the second
        // has 310100.
        seeker("钱峰", "鸿蒙开发", "做过三款鸿蒙应用");
        seeker("孙丽", "鸿蒙开发", "上海的鸿蒙开发者", 310100);
        MainActivity main = CompanyTest.signInCompany(AppDriver.unusedMobile(), true);
        main.findViewById(R.id.iv_home_resume_search).performClick();
        ResumeSearchActivity search = AppDriver.next(ResumeSearchActivity.class);
        // The search opens with the company's city already selected.
        assertEquals("北京市", ((android.widget.TextView) search.findViewById(R.id.tv_search_city)).getText().toString());
        AppDriver.focus(search, R.id.edt_search_search);
        // A partial word is typed so that the hint list is offered.
        AppDriver.type(search, R.id.edt_search_search, "鸿蒙");
        android.widget.ListView hints = (android.widget.ListView) search.findViewById(R.id.lv_search_hint);
        AppDriver.until(() -> hints.getChildCount() > 0);
        assertEquals("鸿蒙开发", hints.getAdapter().getItem(0));
        // Picking the hint runs the search for the full position name.
        hints.performItemClick(hints.getChildAt(0), 0, 0);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rl_search_search);
        AppDriver.until(() -> AppDriver.texts(results).contains("钱峰"));
        // The seeker in the other city must be left out of the results.
        assertTrue(!AppDriver.texts(results).contains("孙丽"));
        // The chosen term is stored once in the search history.
        assertEquals(java.util.Collections.singletonList("鸿蒙开发"),
                com.fenvivia.android.app.AppCore.getInstance(search).getUserPrefs().getSearchHistory());
        row(results, "钱峰").performClick();
        MyVideoResumeActivity videos = AppDriver.next(MyVideoResumeActivity.class);
        // The video pager holds only the single result.
        assertEquals(1, ((ViewPager) videos.findViewById(R.id.vvp_myvideo)).getAdapter().getCount());

        // nothing found
        AppDriver.type(search, R.id.edt_search_search, "不存在的职位");
        ((android.widget.TextView) search.findViewById(R.id.edt_search_search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppDriver.until(() -> AppDriver.texts(search.getWindow().getDecorView()).contains("暂时没有相关内容"));
    }

    @Test
    public void pickFromTheDeckOfSelfRecommendedTalent() throws Exception {
        String hrMobile = AppDriver.unusedMobile();
        MainActivity main = CompanyTest.signInCompany(hrMobile, true);
        api.Store.User hr = AppDriver.user(hrMobile);
        // The job is saved with a hand-built body, and its id is read from the response's id
        // field.
        long job = AppDriver.post("/companyJob/save", "{\"companyId\":" + hr.companyId + ",\"userId\":" + hr.userId
                + ",\"positionId\":\"10301\",\"positionName\":\"安卓工程师\",\"wpropertyId\":0,\"cityId\":\"110100\","
                + "\"eduId\":\"4\",\"workExpId\":\"3\",\"salaryId\":\"5\",\"positionLabel\":\"Kotlin\",\"releaseTime\":\"30\","
                + "\"jobDesc\":\"负责安卓客户端的开发\"}").getAsJsonObject().get("id").getAsLong();
        // two talents recommend themselves for it from their phones, the second one later
        api.Store.User early = seeker("周杰", "Android", "安卓开发四年");
        api.Store.User late = seeker("吴雪", "Android", "安卓开发两年");
        // Each seeker posts a self-recommendation for that job, the earlier one first.
        for (api.Store.User u : new api.Store.User[]{early, late}) {
            AppDriver.post("/v3/interview/csendInvite", "{\"userId\":" + u.userId + ",\"positionId\":" + job
                    + ",\"companyId\":" + hr.companyId + "}");
        }

        // each recommendation is pushed to the company's phone
        List<String> pushed = new java.util.ArrayList<>();
        // Each push is expected to open its own alert screen; both are read and dismissed with
        // cancel.
        for (int i = 0; i < 2; i++) {
            com.fenvivia.android.activity.AlertActivity alert = AppDriver.next(com.fenvivia.android.activity.AlertActivity.class);
            pushed.addAll(AppDriver.texts(alert.getWindow().getDecorView()));
            AppDriver.click(alert, R.id.tv_dialog_comment_cancal);
        }
        // containsAll ignores order, so the two alerts may come in either order.
        assertTrue(pushed.toString(), pushed.containsAll(java.util.Arrays.asList("周杰自荐了安卓工程师职位", "吴雪自荐了安卓工程师职位")));

        // the interview calendar (no interviews yet) leads to the deck
        main.findViewById(R.id.rl_heard_date).performClick();
        WorkDateActivity calendar = AppDriver.next(WorkDateActivity.class);
        assertTrue(AppDriver.texts(calendar.getWindow().getDecorView()).contains("共有 0 场面试"));
        SelectUserActivity deck = AppDriver.open(calendar, R.id.tv_workdate_yaoyue, SelectUserActivity.class);
        View cards = deck.findViewById(R.id.sfu_selectu);
        // The later recommendation is the one expected on top of the deck.
        AppDriver.until(() -> AppDriver.texts(cards).contains("吴雪"));
        // the first look shows the guide over the deck; a tap hides it
        assertEquals(View.VISIBLE, deck.findViewById(R.id.iv_selectu_masking).getVisibility());
        AppDriver.click(deck, R.id.iv_selectu_masking);
        assertEquals(View.GONE, deck.findViewById(R.id.iv_selectu_masking).getVisibility());
        // getSelectedView gives the card on top of the deck.
        View top = ((com.fenvivia.android.weiget.selectuser2.SwipeFlingAdapterView) cards).getSelectedView();
        assertTrue(AppDriver.texts(top).containsAll(java.util.Arrays.asList("吴雪", "自荐职位：安卓工程师", "安卓开发两年")));

        // a tap on the top card plays its video resume
        float x = top.getLeft() + top.getWidth() / 2f;
        float y = top.getTop() + top.getHeight() / 2f;
        cards.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        cards.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.next(MyVideoResumeActivity.class);

        // right: collected; left: turned down; then the deck is empty
        api.JobStore jobs = api.JobStore.of(AppDriver.servers().store);
        // Right collects the top card, the later seeker.
        AppDriver.click(deck, R.id.iv_selectu_right);
        AppDriver.until(() -> AppDriver.texts(deck.getWindow().getDecorView()).contains("已收藏"));
        assertNotNull(jobs.collection(hr.companyId, late.userId));
        // Gives the deck time to settle so the next card is on top before it is checked.
        AppDriver.settle(5000);
        assertTrue(AppDriver.texts(((com.fenvivia.android.weiget.selectuser2.SwipeFlingAdapterView) cards).getSelectedView()).contains("周杰"));
        // Left turns down the earlier seeker without collecting; after that the deck is empty and
        // shows the invite action.
        AppDriver.click(deck, R.id.iv_selectu_left);
        AppDriver.until(() -> AppDriver.texts(deck.getWindow().getDecorView()).contains("还没有人才自荐上来"));
        assertNull(jobs.collection(hr.companyId, early.userId));
        assertTrue(AppDriver.texts(deck.getWindow().getDecorView()).contains("去邀约"));
    }

    /**
     * A job seeker set up from his own phone: registered, profile, and a video resume (video and
     * cover uploaded to the file store) chosen as his current one.
     */
    static api.Store.User seeker(String name, String position, String introduction) throws Exception {
        // The default city is 110100, the one the search test finds in the company's city.
        return seeker(name, position, introduction, 110100);
    }

    static api.Store.User seeker(String name, String position, String introduction, int cityId) throws Exception {
        // A fresh mobile for each seeker keeps the account and the file names v<mobile>.mp4 and
        // c<mobile>.jpg unique.
        String mobile = AppDriver.unusedMobile();
        long id = AppDriver.register(mobile, "abc123");
        // Values are pasted into the JSON unescaped, so the name, position and introduction must
        // not contain quotes or backslashes.
        AppDriver.post("/user/updateUserInfo", "{\"userId\":" + id + ",\"roleSelected\":1,\"userName\":\"" + name
                + "\",\"gender\":\"1\",\"cityId\":" + cityId + ",\"positionName\":\"" + position + "\",\"workExpId\":\"4\","
                + "\"eduId\":\"4\",\"introduction\":\"" + introduction + "\",\"avatarUrl\":\"p" + mobile + ".jpg\"}");
        // The video and cover are stored under the same names the resume record references below.
        AppDriver.servers().files.put("video", "v" + mobile + ".mp4", new byte[]{0, 0, 0, 24}, "video/mp4");
        AppDriver.servers().files.put("video", "c" + mobile + ".jpg", new byte[]{1, 2, 3}, "image/jpeg");
        // addVedio returns the new videoId, which postVideo then sets as the seeker's current
        // video.
        com.google.gson.JsonObject video = AppDriver.post("/resume/addVedio", "{\"userId\":" + id + ",\"videoUrl\":\"v" + mobile
                + ".mp4\",\"backUrl\":\"c" + mobile + ".jpg\",\"videoTime\":30}").getAsJsonObject();
        AppDriver.post("/resume/postVideo", "{\"userId\":" + id + ",\"id\":" + video.get("videoId").getAsLong() + "}");
        // The user is read again so that the returned record reflects the profile and video
        // updates.
        return AppDriver.user(mobile);
    }
}
