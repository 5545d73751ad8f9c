/*
 * Robolectric tests that drive the app's message screens and the alerts raised by pushes, checking
 * both what the views show and what the InterviewStore behind the server holds. Each test builds
 * an interview with AppDriver (agreed or ended), posts further events such as resume views,
 * offers, self-recommendations or next rounds, signs in as the seeker or the HR, then opens a
 * screen and reads its texts, badge dots or list counts. The helpers at the end open the main
 * screen on its message tab, read that tab's unread count, post a next-round invitation dated
 * tomorrow and count a paged list's data rows. Several tests also lean on OfferTest's list,
 * buttons, detail and sendOffer.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenvivia.android.activity.AlertActivity;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.activity.MainActivity;
import com.fenvivia.android.ui.fragment.home.JobDetailActivity;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.fenvivia.android.ui.fragment.interview.room.RencaiEnteryRoomActivity;
import com.fenvivia.android.ui.fragment.me.PositionManagementActivity;
import com.fenvivia.android.ui.fragment.message.BeInterestedForMeActivity;
import com.fenvivia.android.ui.fragment.message.EnteryRecordActivity;
import com.fenvivia.android.ui.fragment.message.SysMessageActivity;
import com.fenvivia.android.ui.view.BottomBar;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.InterviewStore;

/** The message tab and its badges, system messages, who is interested, and the pushes' alerts. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void theMessageTabShowsItsBadgesAndOpeningTheSystemMessagesClearsTheirs() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        // The HR is posted as having browsed the seeker, which adds a resume-view system message
        // and a who-seen-me badge on top of the invitation already there.
        AppDriver.post("/user/browseUser", "{\"toBrowseUid\":" + iv.seekerId + ",\"fromBrowseUid\":" + iv.hrId + "}");
        AppDriver.signInAs(iv.seekerMobile, "123456");
        Activity main = messageTab();
        // 面试状态 1 (the invitation), 系统消息 2 (the invitation, the look at the resume), 谁看过我 1
        assertEquals("4", unread(main));
        // One dot per entry that has unread items: the interview status, the system message list
        // and who has seen the seeker.
        assertTrue(AppDriver.dotShown(main.findViewById(R.id.iv_interview_status)));
        assertTrue(AppDriver.dotShown(main.findViewById(R.id.ib_message_list)));
        assertTrue(AppDriver.dotShown(main.findViewById(R.id.iv_who_seen_me)));

        // Opening the system messages must clear only their own badge, so the check that follows
        // expects the list dot gone, the who-seen-me dot still shown and the store's PAGE_SYS_MSG
        // count at 0.
        main.findViewById(R.id.ib_message_list).performClick();
        SysMessageActivity sys = AppDriver.next(SysMessageActivity.class);
        // The list is read only after the run, so the messages have been fetched and bound.
        AppDriver.run(500);
        List<String> shown = AppDriver.texts(sys.findViewById(R.id.lrv_sysmessage));
        // containsAll ignores order, and the list's string is the failure message so a mismatch
        // shows what was on screen.
        assertTrue(shown.toString(), shown.containsAll(OfferTest.list("谁看过我", "纷微科技" + iv.hrMobile + "查看了您的简历",
                "面试邀请", "纷微科技" + iv.hrMobile + "邀请您参加Java工程师职位的视频面试")));
        assertFalse(AppDriver.dotShown(main.findViewById(R.id.ib_message_list)));
        assertTrue(AppDriver.dotShown(main.findViewById(R.id.iv_who_seen_me)));
        assertEquals(0, InterviewStore.of(AppDriver.servers().store).badgeNumber(iv.seekerId, InterviewStore.PAGE_SYS_MSG));
    }

    @Test
    public void systemMessagesComePageByPageUntilThereAreNoMore() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        // Eleven browses plus the interview's invitation give 12 system messages: the first page
        // holds 10, the next scroll adds the last 2 (10 + 2 = 12), and a third scroll adds
        // nothing.
        for (int i = 0; i < 11; i++) {
            AppDriver.post("/user/browseUser", "{\"toBrowseUid\":" + iv.seekerId + ",\"fromBrowseUid\":" + iv.hrId + "}");
        }
        AppDriver.signInAs(iv.seekerMobile, "123456");
        // The screen is launched directly rather than through the message tab, so no badges are
        // involved here.
        SysMessageActivity sys = (SysMessageActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SysMessageActivity.class));
        AppDriver.run(500);
        LRecyclerView list = (LRecyclerView) sys.findViewById(R.id.lrv_sysmessage);
        assertEquals(10, items(list));
        // A scroll far past the end reaches the bottom of the list, which is what asks it for the
        // next page.
        list.scrollBy(0, 100000);
        AppDriver.run(500);
        assertEquals(12, items(list));
        list.scrollBy(0, 100000);
        AppDriver.run(500);
        assertEquals(12, items(list));
        // After the page that added no rows, the list reports that there is no more to load.
        assertTrue(list.isNoMore());
        // The invitation is still present once both pages are in.
        assertTrue(AppDriver.texts(list).contains("纷微科技" + iv.hrMobile + "邀请您参加Java工程师职位的视频面试"));
    }

    @Test
    public void theCompanysMessageTabLeadsToWhoIsInterestedAndToNewEntries() throws Exception {
        // An ended interview whose offer is sent and accepted gives the company an entry record,
        // and the seeker's hasCollections post on the position gives an interested entry.
        AppDriver.Interview iv = AppDriver.endedInterview();
        OfferTest.sendOffer(iv);
        AppDriver.post("/v3/interview/acceptOffer", "{\"userId\":" + iv.seekerId + ",\"recordId\":" + iv.recordId + "}");
        AppDriver.post("/job/hasCollections", "{\"userId\":" + iv.seekerId + ",\"positionId\":" + iv.positionId + "}");
        AppDriver.signInAs(iv.hrMobile, "123456");
        Activity main = messageTab();
        // For the HR account the seeker-side who-seen-me row is hidden; the company reaches the
        // interested list through rl_who_see_me_b instead.
        assertEquals(View.GONE, main.findViewById(R.id.rl_who_see_me).getVisibility());
        assertTrue(AppDriver.dotShown(main.findViewById(R.id.iv_entry_record)));

        main.findViewById(R.id.rl_who_see_me_b).performClick();
        BeInterestedForMeActivity interested = AppDriver.next(BeInterestedForMeActivity.class);
        AppDriver.run(500);
        assertTrue(AppDriver.texts(interested.findViewById(R.id.lrv_beinterested)).containsAll(OfferTest.list("李人才", "Java工程师")));

        // The click goes to a view on the main screen held from before, so the entry record screen
        // is checked to open from the same tab.
        main.findViewById(R.id.rl_entery_record).performClick();
        AppDriver.next(EnteryRecordActivity.class);
    }

    @Test
    public void aSelfRecommendationMarksItsPositionUntilTheCompanyOpensIt() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        // A second account is registered, given roleSelected 1 and a name, then recommends itself
        // for the interview's position through csendInvite, which marks that position for the HR.
        long seeker = AppDriver.register(AppDriver.unusedMobile(), "123456");
        AppDriver.post("/user/updateUserInfo", "{\"userId\":" + seeker + ",\"roleSelected\":1,\"userName\":\"赵自荐\"}");
        AppDriver.post("/v3/interview/csendInvite", "{\"userId\":" + seeker + ",\"positionId\":" + iv.positionId + ",\"companyId\":" + iv.companyId + "}");
        AppDriver.signInAs(iv.hrMobile, "123456");
        Activity positions = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), PositionManagementActivity.class));
        AppDriver.run(500);
        ListView list = (ListView) positions.findViewById(R.id.listView);
        // The first row of the position list is expected to be the interview's position.
        View row = list.getChildAt(0);
        assertTrue(AppDriver.texts(row).contains("Java工程师"));
        // The unread mark for the self-recommendation is read as a dot on the row's swipeLayout.
        assertTrue(AppDriver.dotShown(row.findViewById(R.id.swipeLayout)));

        row.findViewById(R.id.ll_sortitem).performClick();
        AppDriver.next(JobDetailActivity.class);
        AppDriver.run(500);
        // Opening the position's detail must delete every PAGE_JOB_MNG badge row of the HR, not
        // just hide the dot.
        assertTrue(InterviewStore.of(AppDriver.servers().store).badgeRows(iv.hrId, InterviewStore.PAGE_JOB_MNG).isEmpty());
    }

    @Test
    public void aPushAlertsTheSeekerAndOpensTheInterviewItTellsOf() throws Exception {
        AppDriver.Interview iv = AppDriver.endedInterview();
        AppDriver.signInAs(iv.seekerMobile, "123456");
        // The main screen is open before the push so the app is in the foreground when nextRound's
        // message arrives and it shows an AlertActivity.
        AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.run(500);
        nextRound(iv);
        AlertActivity alert = AppDriver.next(AlertActivity.class);
        // The whole alert is compared in order: title, text with tomorrow's date and the 10:00
        // that nextRound posts, then both buttons.
        assertEquals(OfferTest.list("温馨提示", "恭喜您通过纷微科技" + iv.hrMobile + "Java工程师职位第一轮面试，邀请您参加第二轮面试，面试时间："
                + tomorrow() + " 10:00", "忽略", "立即查看"), AppDriver.texts(alert.findViewById(android.R.id.content)));
        // The confirm button must both finish the alert and open the interview's detail.
        AppDriver.click(alert, R.id.tv_dialog_comment_ok);
        assertTrue(alert.isFinishing());
        InterviewDetailActivity detail = AppDriver.next(InterviewDetailActivity.class);
        AppDriver.run(500);
        // On the reopened detail the seeker can now answer the second-round invitation.
        assertEquals(OfferTest.list("接受邀请", "拒绝"), OfferTest.buttons(detail));
    }

    @Test
    public void aPushAboutTheInterviewOnScreenReloadsItAndItsAlertOpensNothingMore() throws Exception {
        AppDriver.Interview iv = AppDriver.endedInterview();
        AppDriver.signInAs(iv.seekerMobile, "123456");
        InterviewDetailActivity detail = OfferTest.detail(iv);
        // Before the next round the seeker's detail of an ended interview has no buttons at all.
        assertEquals(OfferTest.list(), OfferTest.buttons(detail));
        nextRound(iv);
        AlertActivity alert = AppDriver.next(AlertActivity.class);
        AppDriver.run(500);
        // The same detail instance now shows the answer buttons, so the push reloaded the screen
        // already open rather than needing a new one.
        assertEquals(OfferTest.list("接受邀请", "拒绝"), OfferTest.buttons(detail));
        AppDriver.click(alert, R.id.tv_dialog_comment_ok);
        assertTrue(alert.isFinishing());
        // Since the interview is already on screen, confirming the alert starts no activity within
        // 500 ms.
        assertNull(AppDriver.nextStarted(500));
    }

    @Test
    public void theRoomAlertTakesTheSeekerIntoTheRoomWhereTheInterviewerWaits() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        AppDriver.signInAs(iv.seekerMobile, "123456");
        AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.run(500);
        // The HR's room status is reported for the interview, which is what raises the room alert
        // for the signed-in seeker.
        AppDriver.roomStatus(iv, iv.hrId, 0);
        AlertActivity alert = AppDriver.next(AlertActivity.class);
        assertEquals("纷微科技" + iv.hrMobile + "面试官已进入面试房间，请尽快进入", AppDriver.text(alert, R.id.tv_dialog_comment_hint));
        // The confirm button is expected to open the seeker's room screen.
        AppDriver.open(alert, R.id.tv_dialog_comment_ok, RencaiEnteryRoomActivity.class);
        AppDriver.run(500);
        // Entering the room marks the seeker as in the room on the last round of the record.
        assertTrue(InterviewStore.of(AppDriver.servers().store).record(iv.recordId).last().room.userIn);
    }

    @Test
    public void aSignedOutUserIsSentToLoginFromTheMessageTab() throws Exception {
        AppDriver.servers(); // no account on this phone
        Activity main = messageTab();
        // With nobody signed in, the system message entry leads to login instead of the list.
        main.findViewById(R.id.ib_message_list).performClick();
        AppDriver.next(LoginMainActivity.class);
    }

    @Test
    public void emptyEntryRecordInterestedAndMessageListsSaySo() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        AppDriver.signInAs(iv.hrMobile, "123456");
        // The HR of an agreed interview has no accepted offer and no collections, so both company
        // lists are empty and show their hint text.
        Activity entries = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), EnteryRecordActivity.class));
        AppDriver.run(500);
        assertEquals("喔噢~还没有入职记录哦", AppDriver.text(entries, R.id.tv_pm_hint));
        Activity interested = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), BeInterestedForMeActivity.class));
        AppDriver.run(500);
        assertEquals("喔噢~还没有人对你感兴趣哦", AppDriver.text(interested, R.id.tv_pm_hint));

        // A newly registered account has no messages, unlike the interview's seeker whose
        // invitation would fill the list.
        String mobile = AppDriver.unusedMobile();
        AppDriver.register(mobile, "123456");
        AppDriver.signInAs(mobile, "123456");
        Activity sys = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SysMessageActivity.class));
        AppDriver.run(500);
        assertEquals("喔噢~你还没有系统消息哦", AppDriver.text(sys, R.id.tv_pm_hint));
    }

    /** The app's main screen on its 消息 tab. */
    static Activity messageTab() throws Exception {
        Activity main = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.run(500);
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(1).performClick();
        AppDriver.run(500);
        return main;
    }

    /** The unread count on the bottom bar's 消息 tab. */
    static String unread(Activity main) {
        // Takes the tab's second text as the count, for example texts of a label and "4" give "4";
        // with fewer than two texts the tab shows no count and null is returned.
        List<String> tab = AppDriver.texts(((BottomBar) main.findViewById(R.id.bottomBar)).getItem(1));
        return tab.size() > 1 ? tab.get(1) : null;
    }

    /**
     * Posts as the HR, for tomorrow at 10:00, the values the push alert text is checked against.
     */
    static void nextRound(AppDriver.Interview iv) throws Exception {
        AppDriver.post("/v3/interview/nextround", "{\"userId\":" + iv.hrId + ",\"recordId\":" + iv.recordId
                + ",\"date\":\"" + tomorrow() + "\",\"time\":\"10:00\"}");
    }

    static String tomorrow() {
        // Adds 86,400,000 ms (one day) to now and formats it yyyy-MM-dd in the default time zone;
        // the L keeps the product in long arithmetic.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
    }

    static int items(LRecyclerView list) {
        // Counts the rows of the adapter wrapped by LRecyclerViewAdapter, so only data items are
        // counted and not the wrapper's own count.
        return ((com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }

}
