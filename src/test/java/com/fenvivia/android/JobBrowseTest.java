/*
 * Exercises a job seeker's flows on the home, detail, search, company, share and collection
 * screens against the in-process servers that setUp starts before each test. Most tests publish a
 * position with publishJob, create and sign in a seeker with seekerAtHome, which leaves his id in
 * seekerId, and open the position with openFromHome. Each then acts on the screens through
 * AppDriver and checks both the texts shown and what the back end's stores recorded: viewed
 * positions, collections and today's self-recommendations. The daily limit is reached by posting
 * invites straight to the back end before the seeker signs in.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvivia.android.activity.MainActivity;
import com.fenvivia.android.ui.ShareAcitvity;
import com.fenvivia.android.ui.fragment.company.CompanyInfoActivity;
import com.fenvivia.android.ui.fragment.home.JobDetailActivity;
import com.fenvivia.android.ui.fragment.home.JobSearchActivity;
import com.fenvivia.android.ui.fragment.interview.InterviewInfoActivity;
import com.fenvivia.android.ui.fragment.me.PositionCollectActivity;
import com.fenvivia.android.ui.fragment.me.VideoResumeActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A job seeker browses, opens, collects, searches and shares positions and recommends himself. */
@RunWith(RobolectricTestRunner.class)
public class JobBrowseTest {

    /**
     * Counts the positions publishJob has published; being static, it keeps counting across the
     * tests of a run.
     */
    private static int jobs;

    @Before
    public void setUp() throws Exception {
        AppDriver.servers();
    }

    /** A position published by a company that passed its audit; a name unique in this JVM. */
    private static String publishJob(String kind) throws Exception {
        // The kind, a fixed word, one of ten characters counted from '甲' by jobs % 10, and the
        // current microseconds mod 1000; e.g. the eleventh call (jobs 10) takes '甲' again and a
        // number from 0 to 999.
        String name = kind + "工程师" + (char) ('甲' + jobs++ % 10) + (System.nanoTime() / 1000 % 1000);
        // The company name is the name's hash mod 100000 after a fixed character; the remainder
        // keeps the hash's sign, so it lies from -99999 to 99999.
        AppDriver.publishedJob("鲸" + name.hashCode() % 100000, name);
        return name;
    }

    /**
     * Set by seekerAtHome and read by the tests and by collections;
     * selfRecommendationStopsAtTheDailyLimit uses a local of the same name instead.
     */
    private long seekerId;

    /**
     * A new seeker (his id in seekerId), with a current video resume when video,
     * signed in from the launcher: the main screen, its home tab loaded.
     */
    private MainActivity seekerAtHome(String name, boolean video) throws Exception {
        String mobile = AppDriver.unusedMobile();
        seekerId = AppDriver.seeker(mobile, name);
        if (video) {
            // Only a seeker asked for with video gets a video resume, which the
            // self-recommendation tests depend on.
            AppDriver.videoResume(seekerId, 20, true);
        }
        MainActivity main = AppDriver.login(mobile);
        AppDriver.run(1000);
        return main;
    }

    /** Opens the named position from the home tab's list. */
    private static JobDetailActivity openFromHome(MainActivity main, String job) throws Exception {
        // Runs first so the home list holds the position before its text is looked for.
        AppDriver.run(1000);
        AppDriver.clickText(main.findViewById(R.id.vp_scroll), job);
        JobDetailActivity detail = AppDriver.next(JobDetailActivity.class);
        // Lets the detail screen load its data before the caller reads its texts.
        AppDriver.run(1000);
        return detail;
    }

    @Test
    public void homeShowsTheBannersAndPublishedJobsAndOpensOne() throws Exception {
        String job = publishJob("后端");
        MainActivity main = seekerAtHome("张三", false);

        List<String> home = AppDriver.texts(main);
        assertTrue(home.toString(), home.contains(job));
        // Location, experience and degree joined by two spaces, as a home row shows them.
        assertTrue(home.toString(), home.contains("北京市  1-3年  本科"));
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.mLoopViewPagerLayout);
        ViewPager pages = AppDriver.findPager(banner);
        // The banner's second child holds one dot per banner, and the back end's config returns
        // three banners.
        assertEquals("one dot per banner of /base/getConfig", 3, ((ViewGroup) banner.getChildAt(1)).getChildCount());
        // The first banner opens the video resume screen, which is finished so it does not stay
        // above the main screen.
        pages.getChildAt(0).performClick();
        AppDriver.next(VideoResumeActivity.class).finish();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_header);
        tabs.getTabAt(1).select();
        AppDriver.run(500);
        assertTrue(AppDriver.texts(main).contains(job));

        JobDetailActivity detail = openFromHome(main, job);
        List<String> shown = AppDriver.texts(detail);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(job, "8K-12K", "北京市", "1-3年", "本科", "全职",
                "Java", "Spring", "五险一金,带薪年假", "负责后端服务的设计与开发，三年以上经验", "收藏", "自荐")));
        boolean seen = false;
        // Any view row of this seeker counts; |= keeps seen true once a match is found.
        for (api.ResumeStore.PositionView v : api.ResumeStore.of(AppDriver.servers().store).positionViews) {
            seen |= v.userId.equals(seekerId);
        }
        assertTrue("the company learns that the seeker opened its position", seen);
    }

    @Test
    public void theHomeListPagesAgainAfterAPullToRefresh() throws Exception {
        // At least 11 published positions, so the list needs a second page after its first 10.
        while (api.JobStore.of(AppDriver.servers().store).publishedJobs().size() < 11) {
            publishJob("分页");
        }
        MainActivity main = seekerAtHome("刘一", false);
        android.support.v7.widget.RecyclerView list = AppDriver.find(main.findViewById(R.id.vp_scroll),
                android.support.v7.widget.RecyclerView.class);
        int all = scrollToTheEnd(list);
        assertTrue("paged past the first 10 rows: " + all, all > 10);

        String job = publishJob("刷新");
        // pulled down at the list's top, the layout starts its handler's refresh (its header's
        // scroll animation never ends on Robolectric's paused clock, so the handler is called here)
        list.scrollBy(0, -100000);
        in.srain.cube.views.ptr.PtrFrameLayout ptr = (in.srain.cube.views.ptr.PtrFrameLayout) main.findViewById(R.id.pfl_root);
        // PtrFrameLayout keeps its handler in the private field mPtrHandler; reflection lets the
        // test call onRefreshBegin itself.
        java.lang.reflect.Field handler = in.srain.cube.views.ptr.PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((in.srain.cube.views.ptr.PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
        // The refresh loads the first page again: 10 rows plus the footer, so the count is 11 once
        // the longer list is replaced.
        AppDriver.until(() -> list.getAdapter().getItemCount() == 10 + 1);
        AppDriver.run(1000);
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains(job));
        // The position published after paging adds exactly one to the earlier total.
        assertEquals("every published job again", all + 1, scrollToTheEnd(list));
    }

    /** Scrolls the home list to its end until no more rows load; the rows it holds (the footer aside). */
    private static int scrollToTheEnd(android.support.v7.widget.RecyclerView list) {
        int rows;
        do {
            // The count before this scroll; the loop ends when a scroll and a run add no rows.
            rows = list.getAdapter().getItemCount();
            list.scrollBy(0, 100000);
            AppDriver.run(1000);
        } while (list.getAdapter().getItemCount() > rows);
        // The last count minus the footer; e.g. 11 positions give counts 11, then 12, then 12
        // again, so 11 is returned.
        return rows - 1;
    }

    @Test
    public void collectsAJobFindsItInTheCollectionAndCancelsItThere() throws Exception {
        String job = publishJob("数据");
        MainActivity main = seekerAtHome("李雷", false);
        JobDetailActivity detail = openFromHome(main, job);
        api.ResumeStore resumes = api.ResumeStore.of(AppDriver.servers().store);

        // The first tap collects: a message shows and the button's label becomes the cancel label.
        AppDriver.click(detail, R.id.btn_favorite);
        assertTrue(AppDriver.shows(detail, "收藏成功", 3000));
        assertTrue(AppDriver.texts(detail).contains("取消收藏"));
        // The back end now holds exactly one collection row for this seeker.
        assertEquals(1, collections(resumes, seekerId));
        // The app runs between taps before the button is tapped again.
        AppDriver.run(2000);
        AppDriver.click(detail, R.id.btn_favorite);
        AppDriver.run(1000);
        // A second tap removes the row and the label returns to its first form; a third tap
        // collects again.
        assertEquals("a second tap cancels", 0, collections(resumes, seekerId));
        assertTrue(AppDriver.texts(detail).contains("收藏"));
        AppDriver.run(2000);
        AppDriver.click(detail, R.id.btn_favorite);
        AppDriver.run(1000);
        assertEquals(1, collections(resumes, seekerId));
        detail.finish();

        // The bottom tab labelled "我" leads to the button for collected positions.
        AppDriver.clickText(main.getWindow().getDecorView(), "我");
        PositionCollectActivity collected = AppDriver.open(main, R.id.ll_btn_job_favorites, PositionCollectActivity.class);
        AppDriver.run(1000);
        assertTrue(AppDriver.texts(collected).toString(), AppDriver.texts(collected).contains(job));
        // Cancelling inside the collection removes the row from the store and from the list, which
        // then shows its empty message.
        AppDriver.clickText(collected.getWindow().getDecorView(), "取消收藏");
        AppDriver.run(1000);
        assertEquals(0, collections(resumes, seekerId));
        assertFalse(AppDriver.texts(collected).contains(job));
        assertTrue(AppDriver.texts(collected).contains("收藏的职位可以在这里查看\n遇到心仪的职位记得收藏哦"));
        // Refreshing the list when it is already empty must still show the empty message.
        AppDriver.find(collected.getWindow().getDecorView(), com.github.jdsjlzx.recyclerview.LRecyclerView.class).refresh();
        AppDriver.run(1000);
        assertTrue("an empty list refreshes again", AppDriver.texts(collected).contains("收藏的职位可以在这里查看\n遇到心仪的职位记得收藏哦"));
    }

    /**
     * Counts every collection row of one user, so a duplicate row would count twice and fail the
     * exact checks above.
     */
    private static int collections(api.ResumeStore resumes, long userId) {
        int n = 0;
        for (api.ResumeStore.Collection c : resumes.collections) {
            n += c.userId.equals(userId) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void searchesJobsThroughSuggestionsAndKeepsTheHistory() throws Exception {
        String job = publishJob("搜索");
        MainActivity main = seekerAtHome("韩梅梅", false);

        JobSearchActivity search = AppDriver.open(main, R.id.ll_home_search, JobSearchActivity.class);
        // A new seeker has no search history yet, so the history heading is absent.
        assertFalse(AppDriver.texts(search).contains("搜索历史"));
        // The field is given focus through the activity's shadow before typing into it.
        Shadows.shadowOf(search).setCurrentFocus(search.findViewById(R.id.edt_search_search));
        // The first four characters are the kind's two plus the two after it, a prefix other
        // published positions may share.
        AppDriver.type(search, R.id.edt_search_search, job.substring(0, 4));
        AppDriver.run(500);
        ListView hints = (ListView) search.findViewById(R.id.lv_search_hint);
        assertTrue(AppDriver.texts(hints).contains(job));
        // The position's row is taken at the index of its text among the list's texts and clicked
        // there.
        int at = AppDriver.texts(hints).indexOf(job);
        hints.performItemClick(hints.getChildAt(at), at, at);
        View results = search.findViewById(R.id.rl_search_search);
        AppDriver.until(() -> AppDriver.texts(results).contains(job));
        assertTrue(AppDriver.texts(results).toString(), AppDriver.texts(results).contains(job));
        AppDriver.clickText(results, job);
        // The detail screen opens over the search screen, which the steps below still type into.
        AppDriver.next(JobDetailActivity.class);

        AppDriver.type(search, R.id.edt_search_search, "没有这种职位");
        // The keyboard's search action submits the text; a search with no match shows the
        // no-content message.
        search.<android.widget.EditText>findViewById(R.id.edt_search_search).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppDriver.run(500);
        assertTrue(AppDriver.texts(search).contains("暂时没有相关内容"));
        search.finish();

        // Reopened, the screen lists both searches under the history heading, the later one first.
        search = AppDriver.open(main, R.id.ll_home_search, JobSearchActivity.class);
        List<String> again = AppDriver.texts(search);
        assertTrue(again.toString(), again.containsAll(java.util.Arrays.asList("搜索历史", job, "没有这种职位")));
        assertTrue("newest first", again.indexOf("没有这种职位") < again.indexOf(job));
        // Clicking a history entry runs that search again.
        AppDriver.clickText(search.findViewById(R.id.fl_search_l), job);
        AppDriver.run(500);
        assertTrue(AppDriver.texts(search.findViewById(R.id.rl_search_search)).contains(job));
    }

    @Test
    public void opensTheCompanyPageWithItsOpenPositions() throws Exception {
        String job = publishJob("公司");
        JobDetailActivity detail = openFromHome(seekerAtHome("赵六", false), job);
        // The first text of the company block is taken as the company's name.
        String company = AppDriver.texts(detail.findViewById(R.id.ll_company_info)).get(0);

        CompanyInfoActivity page = AppDriver.open(detail, R.id.ll_company_info, CompanyInfoActivity.class);
        AppDriver.run(1000);
        List<String> intro = AppDriver.texts(page);
        // The page shows that name with the suffix "科技有限公司" removed; replace leaves a name without
        // it unchanged.
        assertTrue(intro.toString(), intro.containsAll(java.util.Arrays.asList(company.replace("科技有限公司", ""),
                "互联网 | 20-99人 | 民营企业", "五险一金,带薪年假", "公司介绍", "热招职位")));
        ((TabLayout) page.findViewById(R.id.tab)).getTabAt(1).select();
        AppDriver.run(1000);
        // The second tab, selected above, lists the company's open positions with skill, name and
        // salary.
        assertTrue(AppDriver.texts(page).toString(), AppDriver.texts(page).containsAll(java.util.Arrays.asList("Java", job, "8K-12K")));
    }

    @Test
    public void sharesAJobToWechatWhenItIsInstalled() throws Exception {
        String job = publishJob("分享");
        JobDetailActivity detail = openFromHome(seekerAtHome("钱七", false), job);

        // The right-hand button starts the share screen; its title is the position's name followed
        // by the salary in brackets.
        AppDriver.click(detail, R.id.btn_right);
        Intent intent = AppDriver.nextStarted(1000);
        assertEquals(job + "(8K-12K)", intent.getStringExtra("title"));
        ShareAcitvity share = (ShareAcitvity) AppDriver.launch(intent);
        // With no such package installed, sharing only shows a toast and the panel stays open.
        AppDriver.click(share, R.id.tv_share_wechat);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        // Registering a package under the name the share button checks for makes the app find it
        // installed, after which sharing finishes the panel.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        Shadows.shadowOf(share.getPackageManager()).installPackage(wechat);
        AppDriver.click(share, R.id.tv_share_wechat);
        AppDriver.run(300);
        assertTrue("the share went through and the panel closed", share.isFinishing());
    }

    @Test
    public void recommendsHimselfForAJobWithAPassedVideoResume() throws Exception {
        String job = publishJob("自荐");
        MainActivity main = seekerAtHome("孙八", true);
        // A seeker with a video resume starts with four self-recommendations left today.
        assertTrue(AppDriver.texts(main).contains("今日还剩 4 次"));
        JobDetailActivity detail = openFromHome(main, job);

        // Recommending opens the interview info screen and finishes the detail screen.
        AppDriver.open(detail, R.id.btn_sel, InterviewInfoActivity.class);
        assertTrue(detail.isFinishing());
        // The back end records one recommendation today, and the home tab counts down from 4 to 3.
        assertTrue(api.InterviewStore.of(AppDriver.servers().store).recommendedToday(seekerId) == 1);
        AppDriver.run(1000);
        assertTrue("the home tab counts the recommendation", AppDriver.texts(main).contains("今日还剩 3 次"));

        detail = openFromHome(main, job);
        // Reopened, the detail screen disables the button and labels the position as already
        // recommended.
        assertFalse(detail.findViewById(R.id.btn_sel).isEnabled());
        assertTrue(AppDriver.texts(detail).contains("已自荐"));
    }

    @Test
    public void selfRecommendationStopsAtTheDailyLimit() throws Exception {
        String mobile = AppDriver.unusedMobile();
        // A local seekerId, since this test signs in through AppDriver.login rather than
        // seekerAtHome.
        long seekerId = AppDriver.seeker(mobile, "吴十");
        AppDriver.videoResume(seekerId, 20, true);
        // Four invites posted straight to the back end, each for a new position, use up the day's
        // four before sign-in, so the home tab shows 0 left.
        for (int i = 0; i < 4; i++) {
            // Each company name ends with the microseconds mod 100000, a number from 0 to 99999.
            long earlier = AppDriver.publishedJob("鲸限" + (System.nanoTime() / 1000 % 100000), "限额工程师" + i);
            AppDriver.post("/v3/interview/csendInvite", "{\"userId\":" + seekerId + ",\"positionId\":" + earlier + "}");
        }
        String job = publishJob("限额");
        MainActivity main = AppDriver.login(mobile);
        AppDriver.run(1000);
        assertTrue(AppDriver.texts(main).contains("今日还剩 0 次"));
        JobDetailActivity detail = openFromHome(main, job);

        AppDriver.click(detail, R.id.btn_sel);
        // At the limit only a message shows: no screen starts, the button stays enabled and the
        // back end still counts 4.
        assertTrue(AppDriver.shows(detail, "今日自荐次数已用完，完成新手任务可增加次数", 2000));
        assertNull(AppDriver.nextStarted(300));
        assertTrue("the seeker may try again later", detail.findViewById(R.id.btn_sel).isEnabled());
        assertEquals(4, api.InterviewStore.of(AppDriver.servers().store).recommendedToday(seekerId));
    }

    @Test
    public void selfRecommendationAsksForAVideoResumeFirst() throws Exception {
        String job = publishJob("视频");
        JobDetailActivity detail = openFromHome(seekerAtHome("周九", false), job);

        // Without a video resume the button opens a dialog asking for one and starts no screen.
        AppDriver.click(detail, R.id.btn_sel);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("视频简历认证后才能自荐哦"));
        assertNull(AppDriver.nextStarted(300));
        // Confirming the dialog opens the video resume screen; nothing is recorded and the button
        // stays enabled.
        dialog.findViewById(R.id.tv_dialog_comment_ok).performClick();
        AppDriver.next(VideoResumeActivity.class);
        assertEquals(0, api.InterviewStore.of(AppDriver.servers().store).recommendedToday(seekerId));
        assertTrue(detail.findViewById(R.id.btn_sel).isEnabled());
    }
}
