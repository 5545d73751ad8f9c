/*
 * Drives the app's interview-invitation flows under Robolectric on both the company side and the
 * seeker side, using the real activities through AppDriver and the server-side store that
 * AppDriver.servers() exposes. Each test builds its own audited company with company(), plus
 * seekers or outside candidates on fresh mobiles. The party not under test acts straight through
 * the API with invite, accept, recommend and inviteOutside, while the party under test walks the
 * screens. Assertions check both the texts shown and the InterviewStore records read through
 * records(). The private helpers chain screens in one order: click the field, capture the started
 * intent, launch it, act there, and hand the result back to the caller.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvivia.android.activity.AlertActivity;
import com.fenvivia.android.activity.GuideActivity;
import com.fenvivia.android.activity.InviteCodeDirectActivity;
import com.fenvivia.android.activity.InviteCodeDirectActivity2;
import com.fenvivia.android.activity.LoginActivity;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.activity.Register2Activity;
import com.fenvivia.android.activity.SelIdentityActivity;
import com.fenvivia.android.activity.SplashActivity;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.entity.LookingForRencai;
import com.fenvivia.android.ui.fragment.home.InterviewDateActivity;
import com.fenvivia.android.ui.fragment.home.MyVideoResumeActivity;
import com.fenvivia.android.ui.fragment.home.SelectUserActivity;
import com.fenvivia.android.ui.fragment.home.TimeSelectActivity;
import com.fenvivia.android.ui.fragment.home.VideoResumeActivity;
import com.fenvivia.android.ui.fragment.home.WorkDateActivity;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.fenvivia.android.ui.fragment.interview.InterviewInfoActivity;
import com.fenvivia.android.ui.fragment.interview.InviteInterviewActivity;
import com.fenvivia.android.ui.fragment.interview.InviteSelViewTimeActivity;
import com.fenvivia.android.ui.fragment.interview.InviteSelViewerActivity;
import com.fenvivia.android.ui.fragment.interview.OutsideInviteActivity;
import com.fenvivia.android.ui.fragment.interview.OutsideInviteTimeActivity;
import com.fenvivia.android.ui.fragment.me.InterviewerManagementActivity;
import com.fenvivia.android.ui.fragment.me.PositionManagementActivity;
import com.fenvivia.android.weiget.rili.OnCalendarClickListener;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import api.InterviewStore;
import api.Store;

/** Inviting to interviews and answering invitations, on both sides. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * The one password every account here is registered and signed in with; the outside-candidate
     * test instead signs in with the invite code.
     */
    private static final String PASSWORD = AppDriver.PASSWORD;

    /** A company user whose company passed the audit, with one published position. */
    static class Company {
        /**
         * Used for sign-in and as the source of the tails that set hrName, jobName and the company
         * names in company(), so texts on screen can be matched to this company.
         */
        String mobile;
        /**
         * The HR user's display name, picked by text in the interviewer picker and expected on
         * calendars and viewer lists.
         */
        String hrName;
        /**
         * The HR user's id, sent both as hrUserId and as viewerUserId, so the HR is also the
         * interviewer of every invitation made through the API here.
         */
        long hrId;
        /**
         * Returned by /company/register; its store entry is the one whose companyStatus the tests
         * set.
         */
        long companyId;
        /**
         * The "id" returned by /companyJob/save; the key, together with a seeker id, under which
         * records are looked up.
         */
        long jobId;
        String jobName;
    }

    /**
     * Runs before every test so that the store read later by records(), and changed under its
     * lock, comes from AppDriver.servers().
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.servers();
    }

    /**
     * An invitation made from the video resume stores an open record with the HR as interviewer.
     * Inviting the same talent to the same position again is refused, offers the existing detail,
     * and leaves a single record.
     */
    @Test
    public void companyInvitesTalentFromVideoResumeAndASecondInviteOffersTheFirst() throws Exception {
        Company c = company();
        long seekerId = AppDriver.user(AppDriver.newSeeker("李人才")).userId;
        AppDriver.signIn(c.mobile, PASSWORD);

        Activity invite = inviteFromVideoResume(seekerId, "李人才", c);
        Activity info = AppDriver.open(invite, R.id.btn_invite, InterviewInfoActivity.class);
        AppDriver.settle(3000);
        // The false argument picks a company invitation; recommend() passes true to find a
        // self-recommendation.
        InterviewStore.Record rec = records().openRecord(seekerId, c.jobId, false);
        assertNotNull(rec);
        assertEquals(Long.valueOf(c.hrId), rec.last().interviewerId);
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).contains("李人才"));
        // a minute later the list is reloaded: the answer countdown shows the fresh seconds (72 hours less a few)
        AppDriver.run(61000);
        // Refreshing the list makes it load again, so the countdown asserted next is recomputed
        // after the advanced time and is not the value from the first load.
        AppDriver.find(info.getWindow().getDecorView(), com.github.jdsjlzx.recyclerview.LRecyclerView.class).refresh();
        AppDriver.settle(3000);
        // Matching only the prefix leaves the rest of the countdown text free; the list of texts
        // is the failure message.
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).toString(),
                AppDriver.texts(info.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("2天23小时59分钟")));

        // A fresh invite screen with the same seeker, position and interviewer as the first
        // invitation.
        invite = inviteFromVideoResume(seekerId, "李人才", c);
        AppDriver.click(invite, R.id.btn_invite);
        AppDriver.settle(3000);
        View decor = invite.getWindow().getDecorView();
        assertTrue(AppDriver.texts(decor).contains("已邀请过该人才面试该职位"));
        AppDriver.clickText(decor, "查看");
        Activity detail = openedDetail();
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains(c.jobName));
        // The refused second invitation must not add a record; false again limits the count to
        // company invitations.
        assertEquals(1, records().seekerRecords(seekerId, false).size());
    }

    /**
     * A company invites someone by mobile who has no account. The app books a time, the candidate
     * later enters the code from the login screen, sees the invitation and ends up signed in as
     * that new user.
     */
    @Test
    public void outsideCandidateInvitedByMobileEntersTheCodeAndSeesTheInterview() throws Exception {
        Company c = company();
        AppDriver.signIn(c.mobile, PASSWORD);
        String mobile = AppDriver.unusedMobile();

        Activity outside = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), OutsideInviteActivity.class)
                .putExtra("companyId", c.companyId));
        AppDriver.type(outside, R.id.et_rencai_mobile, mobile);
        // Typing the mobile starts a lookup whose answer can change the name field, as the
        // registered-seeker test shows, so it is answered before the name is typed.
        AppDriver.settle(3000);
        AppDriver.type(outside, R.id.et_rencai_name, "赵候选");
        pick(outside, R.id.ll_recruit_job, PositionManagementActivity.class, c.jobName);
        pick(outside, R.id.tv_viewer, InterviewerManagementActivity.class, c.hrName);
        // The invite button leads to the time screen; the record is only created once that screen
        // is submitted.
        Activity time = AppDriver.open(outside, R.id.btn_out_invite, OutsideInviteTimeActivity.class);
        String when = pickTime(time, R.id.tv_interviewtime_time);
        AppDriver.click(time, R.id.tv_interviewtime_sub);
        AppDriver.settle(3000);
        assertTrue(AppDriver.texts(time.getWindow().getDecorView()).contains("您的邀约面试发送成功"));
        // On success the mobile-entry screen is closed as well as showing the message on the time
        // screen.
        assertTrue(outside.isFinishing());
        Store.User candidate = AppDriver.user(mobile);
        // The invitation itself creates the candidate's user with type 2; after accepting, the
        // other outside test expects 0.
        assertEquals(2, candidate.userType);
        InterviewStore.Record rec = records().openRecord(candidate.userId, c.jobId, false);
        // pickTime returns "yyyy-MM-dd HH:mm", which must equal the stored date and time joined by
        // one space.
        assertEquals(when, rec.last().date + " " + rec.last().time);

        // the candidate gets the code by SMS and enters it on the login screen
        Activity loginMain = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginMainActivity.class));
        // The invite-code entry reached from the login screen is InviteCodeDirectActivity2, the
        // single-field variant.
        Activity code = AppDriver.open(loginMain, R.id.rl_invitation_code_direct, InviteCodeDirectActivity2.class);
        AppDriver.type(code, R.id.edt_invitecode, rec.inviteCode);
        AppDriver.click(code, R.id.tv_invitecode_go);
        Activity detail = openedDetail();
        List<String> shown = AppDriver.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("赵候选") && shown.contains(c.jobName) && shown.contains("接受邀请"));
        // Entering the code signs the app in as the candidate: the stored user id becomes the
        // candidate's.
        assertEquals(Long.valueOf(candidate.userId), SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
    }

    /**
     * A seeker accepts from the interview tab and picks a time. The round then waits for the
     * interview at exactly that date and time.
     */
    @Test
    public void seekerAcceptsAnInvitationFromTheInterviewTabWithATime() throws Exception {
        Company c = company();
        String mobile = AppDriver.newSeeker("孙人才");
        long recordId = invite(c, AppDriver.user(mobile).userId);

        Activity detail = seekerOpensInvitation(mobile, c.jobName);
        String when = acceptWithTime(detail);
        InterviewStore.Round round = records().record(recordId).last();
        // The last round of the record is checked, since that is where the answer and the time are
        // stored.
        assertEquals(InterviewStore.WAIT_INTERVIEW, round.status);
        assertEquals(when, round.date + " " + round.time);
    }

    /**
     * An invitation sent while the seeker is signed in and the app is running must pop up an
     * alert, and its button opens the invitation.
     */
    @Test
    public void invitationReachesTheSignedInSeekerAsAnAlertThatOpensIt() throws Exception {
        Company c = company();
        String mobile = AppDriver.newSeeker("杨人才");
        AppDriver.showRunningTask();
        // signIn returns an intent for the screen after sign-in, which is launched here so that
        // the app is running when the invitation arrives.
        AppDriver.launch(AppDriver.signIn(mobile, PASSWORD));
        AppDriver.settle(3000);

        // The invitation is posted through the API after the app is up, so the alert has to come
        // from the running app.
        invite(c, AppDriver.user(mobile).userId);
        Activity alert = AppDriver.next(AlertActivity.class);
        List<String> shown = AppDriver.texts(alert.getWindow().getDecorView());
        // The alert text embeds the company name, which company() registered as "纷微科技" followed by
        // the mobile, and the position name.
        assertTrue(shown.toString(), shown.contains("纷微科技" + c.mobile + "邀请您参加" + c.jobName + "职位的视频面试"));
        AppDriver.clickText(alert.getWindow().getDecorView(), "立即查看");
        Activity detail = openedDetail();
        shown = AppDriver.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(c.jobName) && shown.contains("接受邀请"));
    }

    /**
     * Rejecting needs a confirmation. After "是" the record is REJECTED and the detail shows the
     * rejection instead of the accept button.
     */
    @Test
    public void seekerRejectsAnInvitationAfterConfirming() throws Exception {
        Company c = company();
        String mobile = AppDriver.newSeeker("周人才");
        long recordId = invite(c, AppDriver.user(mobile).userId);

        Activity detail = seekerOpensInvitation(mobile, c.jobName);
        AppDriver.clickText(detail.getWindow().getDecorView(), "拒绝");
        // The confirmation is a dialog rather than a screen, so it is taken from Robolectric's
        // latest dialog and not from AppDriver.next.
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("确认拒绝？"));
        AppDriver.clickText(confirm.getWindow().getDecorView(), "是");
        AppDriver.settle(3000);
        assertEquals(InterviewStore.REJECTED, records().record(recordId).last().status);
        List<String> shown = AppDriver.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("您已拒绝该面试邀请") && !shown.contains("接受邀请"));
    }

    /**
     * The company accepts a self-recommendation by choosing an interviewer and then a time. The
     * round then waits for the interview with the HR as interviewer at the chosen time.
     */
    @Test
    public void companyAcceptsASelfRecommendationWithInterviewerAndTime() throws Exception {
        Company c = company();
        long seekerId = AppDriver.user(AppDriver.newSeeker("吴人才")).userId;
        long recordId = recommend(c, seekerId);

        Activity detail = companyOpens(c, "吴人才");
        AppDriver.clickText(detail.getWindow().getDecorView(), "接受自荐");
        Activity viewer = AppDriver.next(InviteSelViewerActivity.class);
        AppDriver.settle(3000);
        // The interviewer list is checked after its load is answered; the HR must be offered as a
        // viewer.
        assertTrue(AppDriver.texts(viewer.getWindow().getDecorView()).contains(c.hrName));
        Activity time = AppDriver.open(viewer, R.id.btn_invitation, InviteSelViewTimeActivity.class);
        String when = pickTime(time, R.id.ll_view_date);
        AppDriver.click(time, R.id.btn_next);
        AppDriver.settle(3000);
        // Submitting closes both the time screen and the interviewer screen.
        assertTrue(time.isFinishing() && viewer.isFinishing());
        InterviewStore.Round round = records().record(recordId).last();
        assertEquals(InterviewStore.WAIT_INTERVIEW, round.status);
        assertEquals(Long.valueOf(c.hrId), round.interviewerId);
        assertEquals(when, round.date + " " + round.time);
    }

    /**
     * On the card deck of self-recommended talents, the right button collects the top card, the
     * left button declines the next one, and the deck then reports it is empty.
     */
    @Test
    public void companyCollectsOneSelfRecommendedCardAndRejectsTheNext() throws Exception {
        Company c = company();
        long first = AppDriver.user(AppDriver.newSeeker("郑人才")).userId;
        long firstRecord = recommend(c, first);
        long secondRecord = recommend(c, AppDriver.user(AppDriver.newSeeker("冯人才")).userId);

        AppDriver.signIn(c.mobile, PASSWORD);
        Activity deck = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SelectUserActivity.class));
        AppDriver.settle(3000);
        View decor = deck.getWindow().getDecorView();
        // The later recommendation (冯人才) is expected on top, since the right click below collects
        // secondRecord.
        assertTrue(AppDriver.texts(decor).contains("冯人才"));
        AppDriver.click(deck, R.id.iv_selectu_right);
        AppDriver.settle(3000);
        // Collecting only flags the record; it is not a status change of the round.
        assertTrue(records().record(secondRecord).collected);
        assertTrue(AppDriver.texts(decor).contains("郑人才"));
        AppDriver.click(deck, R.id.iv_selectu_left);
        AppDriver.settle(3000);
        assertEquals(InterviewStore.DECLINED, records().record(firstRecord).last().status);
        // Once both cards are handled, the deck shows its empty message on the same decor view.
        assertTrue(AppDriver.texts(decor).contains("还没有人才自荐上来"));
    }

    /**
     * Inviting a talent whose card is in the deck for the same position is refused with a message
     * that sends the HR to the interview status. "查看" opens the pending self-recommendation, which
     * stays WAIT_ACCEPT.
     */
    @Test
    public void invitingASelfRecommendedCardPointsToItsSelfRecommendation() throws Exception {
        Company c = company();
        long recordId = recommend(c, AppDriver.user(AppDriver.newSeeker("朱人才")).userId);
        AppDriver.signIn(c.mobile, PASSWORD);

        Activity deck = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SelectUserActivity.class));
        AppDriver.settle(3000);
        // This click on iv_selectu_masking comes before the cards are touched.
        AppDriver.click(deck, R.id.iv_selectu_masking);
        View cards = deck.findViewById(R.id.sfu_selectu);
        // A down and an up at the same point 50 ms apart, in the centre of the card stack, act as
        // a tap on the top card rather than a swipe that would collect or decline it.
        long t = android.os.SystemClock.uptimeMillis();
        float x = cards.getWidth() / 2f;
        float y = cards.getHeight() / 2f;
        cards.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        cards.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The tap opens the talent's video resume, from which the invitation is started as in the
        // other invite tests.
        Activity video = AppDriver.next(MyVideoResumeActivity.class);
        AppDriver.settle(3000);
        Activity invite = AppDriver.open(video, R.id.iv_interview_invitation, InviteInterviewActivity.class);
        pick(invite, R.id.tv_recruit_job, PositionManagementActivity.class, c.jobName);
        pick(invite, R.id.tv_viewer, InterviewerManagementActivity.class, c.hrName);
        AppDriver.click(invite, R.id.btn_invite);
        AppDriver.settle(3000);
        View decor = invite.getWindow().getDecorView();
        assertTrue(AppDriver.texts(decor).contains("该人才已自荐该职位，请在面试状态中处理"));
        AppDriver.clickText(decor, "查看");
        Activity detail = openedDetail();
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("接受自荐"));
        assertEquals(InterviewStore.WAIT_ACCEPT, records().record(recordId).last().status);
    }

    /**
     * A company set back under audit (companyStatus 1) is refused both when accepting a
     * self-recommendation and when inviting. The refusal starts no screen and changes no record.
     */
    @Test
    public void companyUnderANewAuditCanNeitherAnswerNorInvite() throws Exception {
        Company c = company();
        long seekerId = AppDriver.user(AppDriver.newSeeker("秦人才")).userId;
        long recordId = recommend(c, seekerId);
        Store store = AppDriver.servers().store;
        // The store is changed under its own lock, as in company(), because other code reads it
        // while the test runs.
        synchronized (store) {
            store.company(c.companyId).companyStatus = 1;
        }

        Activity detail = companyOpens(c, "秦人才");
        AppDriver.clickText(detail.getWindow().getDecorView(), "接受自荐");
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("企业认证通过后才能进行该操作"));
        // A timeout of 0 checks that nothing was started by the refused accept, so the interviewer
        // screen never opened.
        assertEquals(null, AppDriver.nextStarted(0));

        Activity invite = inviteFromVideoResume(AppDriver.user(AppDriver.newSeeker("尤人才")).userId, "尤人才", c);
        AppDriver.click(invite, R.id.btn_invite);
        AppDriver.settle(3000);
        assertTrue(AppDriver.texts(invite.getWindow().getDecorView()).contains("企业认证通过后才能进行该操作"));
        // After the refusal the invite button must stay enabled, so the HR can retry once the
        // audit passes.
        assertTrue(invite.findViewById(R.id.btn_invite).isEnabled());
        assertEquals(InterviewStore.WAIT_ACCEPT, records().record(recordId).last().status);
        // A null filter counts every record of the company, and only the earlier
        // self-recommendation may exist.
        assertEquals(1, records().companyRecords(c.companyId, null).size());
    }

    /**
     * An accepted interview for tomorrow at 14:00 appears on the seeker's interview calendar, with
     * its details and a link into the detail. It also appears on the company's work calendar on
     * that day and not on the next one.
     */
    @Test
    public void interviewCalendarsListTheDaysInterviewsOnBothSides() throws Exception {
        Company c = company();
        String mobile = AppDriver.newSeeker("陈人才");
        long seekerId = AppDriver.user(mobile).userId;
        long recordId = invite(c, seekerId);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // The date is formatted the way the accept API and the records store it, "yyyy-MM-dd".
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        accept(seekerId, recordId, date, "14:00");

        Activity main = messageTab(mobile);
        Activity calendar = AppDriver.open(main, R.id.tv_message_time, InterviewDateActivity.class);
        List<String> shown = dayOn(calendar, day);
        // "下午" is checked alongside "14:00" because 14:00 falls in the afternoon; "第一轮面试" is
        // expected for the single round.
        assertTrue(shown.toString(), shown.contains(c.jobName) && shown.contains("14:00") && shown.contains("下午")
                && shown.contains(c.hrName) && shown.contains("第一轮面试"));
        AppDriver.clickText(calendar.getWindow().getDecorView(), c.jobName);
        Activity detail = openedDetail();
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("进入面试房间"));

        // Signing in again as the company switches the app to the HR's side; the calendar opened
        // from the same tab is then WorkDateActivity.
        main = messageTab(c.mobile);
        calendar = AppDriver.open(main, R.id.tv_message_time, WorkDateActivity.class);
        shown = dayOn(calendar, day);
        assertTrue(shown.toString(), shown.contains("陈人才") && shown.contains(c.jobName) && shown.contains("14:00"));
        // add changes day in place, so this moves the same calendar to the day after the interview
        // for the negative check.
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        shown = dayOn(calendar, day);
        assertTrue(shown.toString(), !shown.contains("陈人才"));
    }

    /**
     * Once the outside candidate accepts, the user becomes type 0. The code no longer opens the
     * invitation but registration, and signing in with the code as the password leads to choosing
     * an identity.
     */
    @Test
    public void candidateWhoAcceptedIsASeekerWhoseCodeIsHisPasswordAndWhoIsAskedForHisProfile() throws Exception {
        Company c = company();
        String mobile = AppDriver.unusedMobile();
        String code = inviteOutside(c, mobile, "钱候选");

        Activity detail = enterCode(code);
        acceptWithTime(detail);
        // The record is found by its invite code, since the test never keeps the candidate's id.
        assertEquals(InterviewStore.WAIT_INTERVIEW, records().recordByInviteCode(code).last().status);
        assertEquals(0, AppDriver.user(mobile).userType);

        Activity again = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), InviteCodeDirectActivity2.class));
        AppDriver.type(again, R.id.edt_invitecode, code);
        // The same code entered again now opens Register2Activity instead of the detail.
        AppDriver.open(again, R.id.tv_invitecode_go, Register2Activity.class);
        // signIn returns the intent it would start; its target class shows where the candidate is
        // sent after signing in with the code as the password.
        assertEquals(SelIdentityActivity.class.getName(), AppDriver.signIn(mobile, code).getComponent().getClassName());
    }

    /**
     * The code reaches the single-field entry through a link given to the splash screen, with the
     * field filled in. It is also accepted digit by digit in the six boxes reached from the
     * guide's last page; both paths open the detail.
     */
    @Test
    public void inviteCodeWorksFromALinkAndFromTheGuidesSixBoxes() throws Exception {
        Company c = company();
        String code = inviteOutside(c, AppDriver.unusedMobile(), "孔候选");

        // Clearing isFirstIn makes the splash screen treat the launch as not the first one, and
        // the test then expects LoginMainActivity next.
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_pref", 0).edit()
                .putBoolean("isFirstIn", false).commit();
        // The link carries Base64 of "pageIndex=1&inviteCode=<code>"; NO_WRAP keeps line breaks
        // out of the URI.
        String link = android.util.Base64.encodeToString(("pageIndex=1&inviteCode=" + code).getBytes("UTF-8"),
                android.util.Base64.NO_WRAP);
        AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setData(android.net.Uri.parse("fenvivia://" + link)));
        AppDriver.next(LoginMainActivity.class);
        Activity entry = AppDriver.next(InviteCodeDirectActivity2.class);
        // The code from the link must already be in the field before the button is pressed.
        assertEquals(code, ((android.widget.TextView) entry.findViewById(R.id.edt_invitecode)).getText().toString());
        AppDriver.click(entry, R.id.tv_invitecode_go);
        Activity detail = openedDetail();
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains(c.jobName));

        Activity guide = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        // Index 3 is the fourth guide page, where "我有邀约码" is shown; run(100) lets the page change
        // finish before the click.
        AppDriver.findPager(guide.getWindow().getDecorView()).setCurrentItem(3);
        AppDriver.run(100);
        AppDriver.clickText(guide.getWindow().getDecorView(), "我有邀约码");
        Activity boxes = AppDriver.next(InviteCodeDirectActivity.class);
        int[] ids = {R.id.et_invite1, R.id.et_invite2, R.id.et_invite3, R.id.et_invite4, R.id.et_invite5, R.id.et_invite6};
        // The code is assumed to have at least six characters: box i gets character i, from
        // substring(i, i + 1).
        for (int i = 0; i < 6; i++) {
            AppDriver.type(boxes, ids[i], code.substring(i, i + 1));
        }
        // No button is pressed after the sixth box: filling the boxes alone must open the detail.
        detail = openedDetail();
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains(c.jobName));
    }

    /**
     * A mobile already registered to a company is refused with a hint. A registered seeker's
     * mobile fills and locks the name, and any edit to the number unlocks it. Inviting that seeker
     * sends at once, without the time screen, and the screen closes about two seconds later.
     */
    @Test
    public void outsideInviteOfARegisteredSeekerGoesStraightOutAndACompanyNumberIsRefused() throws Exception {
        Company c = company();
        Company other = company();
        String seekerMobile = AppDriver.newSeeker("褚人才");
        AppDriver.signIn(c.mobile, PASSWORD);

        Activity outside = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), OutsideInviteActivity.class)
                .putExtra("companyId", c.companyId));
        // The other company's HR mobile is a company account, so the hint under the mobile field
        // is expected instead of a name.
        AppDriver.type(outside, R.id.et_rencai_mobile, other.mobile);
        AppDriver.settle(3000);
        assertEquals("该号码已注册企业端账户，不可进行邀约",
                ((android.widget.TextView) outside.findViewById(R.id.tv_rencai_hint)).getText().toString());

        AppDriver.type(outside, R.id.et_rencai_mobile, seekerMobile);
        AppDriver.settle(3000);
        android.widget.TextView name = (android.widget.TextView) outside.findViewById(R.id.et_rencai_name);
        assertEquals("褚人才", name.getText().toString());
        assertTrue(!name.isEnabled());
        // Dropping the first digit is checked with no settle, so the name field must unlock as
        // soon as the text changes, not after a lookup.
        AppDriver.type(outside, R.id.et_rencai_mobile, seekerMobile.substring(1));
        assertTrue("a changed number is no longer that seeker's", name.isEnabled());
        AppDriver.type(outside, R.id.et_rencai_mobile, seekerMobile);
        AppDriver.settle(3000);
        pick(outside, R.id.ll_recruit_job, PositionManagementActivity.class, c.jobName);
        pick(outside, R.id.tv_viewer, InterviewerManagementActivity.class, c.hrName);
        assertTrue(outside.findViewById(R.id.btn_out_invite).isEnabled());
        // Clicked by its text "邀约" rather than through open(), because no time screen follows for
        // a registered seeker.
        AppDriver.clickText(outside.getWindow().getDecorView(), "邀约");
        AppDriver.settle(3000);
        assertTrue(AppDriver.texts(outside.getWindow().getDecorView()).contains("您的邀约面试发送成功"));
        assertNotNull(records().openRecord(AppDriver.user(seekerMobile).userId, c.jobId, false));
        // The invitation is stored and no screen was started, which shows the time screen was
        // skipped.
        assertEquals(null, AppDriver.nextStarted(0));
        AppDriver.run(2000);
        assertTrue(outside.isFinishing());
    }

    /**
     * The picker offers only the interviewer's free periods: 09:00 tomorrow is taken by an
     * accepted interview. A period chosen while free and taken before submitting (10:00) is
     * refused with a toast, and the invitation stays unanswered.
     */
    @Test
    public void timePickerOffersOnlyTheInterviewersFreePeriodsAndAPeriodTakenMeanwhileIsRefused() throws Exception {
        Company c = company();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        long first = AppDriver.user(AppDriver.newSeeker("卫人才")).userId;
        // With accept, the first seeker's interview takes 09:00 tomorrow; all invitations share
        // the HR as interviewer.
        accept(first, invite(c, first), date, "09:00");
        long second = AppDriver.user(AppDriver.newSeeker("魏人才")).userId;
        // The second seeker is only invited here; his accept at 10:00 is made later, after the
        // third seeker has chosen that time.
        long secondRecord = invite(c, second);
        String mobile = AppDriver.newSeeker("蒋人才");
        long recordId = invite(c, AppDriver.user(mobile).userId);

        Activity detail = seekerOpensInvitation(mobile, c.jobName);
        AppDriver.clickText(detail.getWindow().getDecorView(), "接受邀请");
        Activity time = AppDriver.next(InviteSelViewTimeActivity.class);
        AppDriver.click(time, R.id.ll_view_date);
        // The picker is launched from the captured intent by hand instead of through pickTime,
        // because this test chooses a fixed period, 10:00, rather than the first one shown.
        Intent started = AppDriver.nextStarted(2000);
        Activity picker = AppDriver.launch(started);
        List<String> shown = dayOn(picker, day);
        assertTrue(shown.toString(), !shown.contains("09:00") && shown.contains("10:00"));
        AppDriver.clickText(picker.getWindow().getDecorView(), "10:00");
        AppDriver.click(picker, R.id.iv_selectdate_save);
        AppDriver.returnResult(time, picker);

        // Taking 10:00 between the choice and the submit is what makes the server refuse the
        // submit.
        accept(second, secondRecord, date, "10:00");
        AppDriver.click(time, R.id.btn_next);
        AppDriver.settle(3000);
        assertEquals("面试官该时间已有面试安排，请重新选择", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After the refusal the time screen stays open with the button enabled, so another time
        // can be chosen.
        assertTrue(!time.isFinishing() && time.findViewById(R.id.btn_next).isEnabled());
        assertEquals(InterviewStore.WAIT_ACCEPT, records().record(recordId).last().status);
    }

    /**
     * An invitation left unanswered past ANSWER_TIME shows as expired to the seeker, loses the
     * accept button, and is stored as EXPIRED.
     */
    @Test
    public void unansweredInvitationExpiresAfterThreeDays() throws Exception {
        Company c = company();
        String mobile = AppDriver.newSeeker("沈人才");
        long recordId = invite(c, AppDriver.user(mobile).userId);
        Store store = AppDriver.servers().store;
        synchronized (store) {
            // created is moved back by the answer window plus 60000 ms, one minute past the
            // deadline, so the check does not sit on the boundary.
            records().record(recordId).last().created -= InterviewStore.ANSWER_TIME + 60000;
        }

        Activity detail = seekerOpensInvitation(mobile, c.jobName);
        List<String> shown = AppDriver.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("超时未答复，已失效") && !shown.contains("接受邀请"));
        assertEquals(InterviewStore.EXPIRED, records().record(recordId).last().status);
    }

    /**
     * The seeker cancels one of two self-recommendations, made to two different companies, from
     * his interview status. The first company then marks the other one unsuitable after
     * confirming. Each record gets its own status.
     */
    @Test
    public void seekerCancelsASelfRecommendationAndTheCompanyFindsAnotherUnsuitable() throws Exception {
        Company c = company();
        Company other = company();
        String mobile = AppDriver.newSeeker("韩人才");
        long seekerId = AppDriver.user(mobile).userId;
        long recordId = recommend(c, seekerId);
        long otherRecord = recommend(other, seekerId);

        // Both recommendations await the companies, so "待企业处理" must be shown before either is
        // handled.
        Activity info = interviewStatus(mobile);
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).contains("待企业处理"));
        AppDriver.clickText(info.getWindow().getDecorView(), other.jobName);
        Activity detail = openedDetail();
        AppDriver.clickText(detail.getWindow().getDecorView(), "取消自荐");
        AppDriver.settle(3000);
        assertEquals(InterviewStore.CANCELLED, records().record(otherRecord).last().status);
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("您已取消自荐"));

        // companyOpens signs in as company c, so the detail opened is the recommendation to c, not
        // the cancelled one.
        detail = companyOpens(c, "韩人才");
        AppDriver.clickText(detail.getWindow().getDecorView(), "不合适");
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppDriver.clickText(confirm.getWindow().getDecorView(), "是");
        AppDriver.settle(3000);
        assertEquals(InterviewStore.DECLINED, records().record(recordId).last().status);
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("已拒绝该人才的自荐"));
    }

    /** Enters the invite code on the code screen that the login screen offers; the detail it opens. */
    private static Activity enterCode(String code) throws Exception {
        // The single-field entry is launched directly, not from the login screen; the detail comes
        // up once the code is accepted.
        Activity entry = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), InviteCodeDirectActivity2.class));
        AppDriver.type(entry, R.id.edt_invitecode, code);
        AppDriver.click(entry, R.id.tv_invitecode_go);
        Activity detail = openedDetail();
        return detail;
    }

    /**
     * Taps the day on a calendar screen (once the screen's own first load, of today, is answered)
     * and returns what it then shows.
     */
    private static List<String> dayOn(Activity calendar, java.util.Calendar day) {
        // The screen loads today on its own first; waiting for that keeps its answer from arriving
        // after, and overwriting, the day tapped next.
        AppDriver.settle(3000);
        ((OnCalendarClickListener) calendar).onClickDate(day.get(java.util.Calendar.YEAR),
                day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        AppDriver.settle(3000);
        // Calendar.MONTH is zero-based, and is passed to onClickDate as it is. The screen must
        // implement OnCalendarClickListener itself, or the cast fails.
        return AppDriver.texts(calendar.getWindow().getDecorView());
    }

    /** Signs in as mobile and opens the message tab of the main screen reached. */
    private static Activity messageTab(String mobile) throws Exception {
        // Uses the screen that signIn leads to, so the tab bar belongs to whichever side the
        // mobile signs in as.
        Activity main = AppDriver.launch(AppDriver.signIn(mobile, PASSWORD));
        AppDriver.settle(3000);
        AppDriver.clickText(main.getWindow().getDecorView(), "消息");
        return main;
    }

    /** Signs in as mobile and opens the interview status from the message tab. */
    private static Activity interviewStatus(String mobile) throws Exception {
        // rl_interview_status on the message tab leads to InterviewInfoActivity, whose list is
        // left loaded for the caller.
        AppDriver.click(messageTab(mobile), R.id.rl_interview_status);
        Activity info = AppDriver.next(InterviewInfoActivity.class);
        AppDriver.settle(3000);
        return info;
    }

    /**
     * The seeker signs in, goes to the message tab's interview status, the 被邀请 tab, and opens
     * the invitation for the position.
     */
    private static Activity seekerOpensInvitation(String mobile, String jobName) throws Exception {
        Activity info = interviewStatus(mobile);
        // The seeker's list opens on another tab; "被邀请" switches to invitations, and its load is
        // answered before the position is clicked.
        AppDriver.clickText(info.getWindow().getDecorView(), "被邀请");
        AppDriver.settle(3000);
        AppDriver.clickText(info.getWindow().getDecorView(), jobName);
        return openedDetail();
    }

    /** The company's HR signs in and opens the named seeker's record from the interview status. */
    private static Activity companyOpens(Company c, String seekerName) throws Exception {
        AppDriver.signIn(c.mobile, PASSWORD);
        // The HR side launches InterviewInfoActivity directly, without the message tab, and clicks
        // the seeker's name in its list.
        Activity info = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), InterviewInfoActivity.class));
        AppDriver.settle(3000);
        AppDriver.clickText(info.getWindow().getDecorView(), seekerName);
        return openedDetail();
    }

    /** The interview detail the app opened, once loaded. */
    private static Activity openedDetail() throws Exception {
        // Every path into an interview detail in this class ends here, with the same wait for its
        // load.
        Activity detail = AppDriver.next(InterviewDetailActivity.class);
        AppDriver.settle(3000);
        return detail;
    }

    /** Accepts the invitation on its detail with the first free time tomorrow; the "date time" picked. */
    private static String acceptWithTime(Activity detail) throws Exception {
        AppDriver.clickText(detail.getWindow().getDecorView(), "接受邀请");
        // Accepting does not answer at once; it first asks for a time on
        // InviteSelViewTimeActivity, whose submit closes it.
        Activity time = AppDriver.next(InviteSelViewTimeActivity.class);
        String when = pickTime(time, R.id.ll_view_date);
        AppDriver.click(time, R.id.btn_next);
        AppDriver.settle(3000);
        assertTrue(time.isFinishing());
        return when;
    }

    /** From the talent's video resume to the invite screen, with the position and interviewer picked. */
    private Activity inviteFromVideoResume(long seekerId, String name, Company c) throws Exception {
        // Only userId and userName are set on the resume item; Gson leaves the other fields at
        // their defaults.
        LookingForRencai item = new com.google.gson.Gson().fromJson("{\"userId\":" + seekerId + ",\"userName\":\""
                + name + "\"}", LookingForRencai.class);
        Activity video = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), VideoResumeActivity.class)
                .putExtra("item", item));
        // The invite screen is reached from the resume's invitation icon, and the position and
        // interviewer are picked before it is returned, so callers only press btn_invite.
        Activity invite = AppDriver.open(video, R.id.iv_interview_invitation, InviteInterviewActivity.class);
        pick(invite, R.id.tv_recruit_job, PositionManagementActivity.class, c.jobName);
        pick(invite, R.id.tv_viewer, InterviewerManagementActivity.class, c.hrName);
        return invite;
    }

    /** Clicks the field that opens a picker screen, taps the entry there and hands it back. */
    private static void pick(Activity caller, int field, Class<? extends Activity> picker, String entry) throws Exception {
        AppDriver.click(caller, field);
        // Captures the intent the click started, waiting up to 2000 ms, and fails if it targets a
        // different picker.
        Intent started = AppDriver.nextStarted(2000);
        assertEquals(picker.getName(), started.getComponent().getClassName());
        Activity p = AppDriver.launch(started);
        AppDriver.settle(3000);
        AppDriver.clickText(p.getWindow().getDecorView(), entry);
        // Hands the picker's result back to the caller, as when a picker screen finishes.
        AppDriver.returnResult(caller, p);
    }

    /**
     * Opens the time picker from the field, picks tomorrow on its calendar and the first free
     * period, saves, and hands the result back; returns the "date time" picked.
     */
    private static String pickTime(Activity caller, int field) throws Exception {
        AppDriver.click(caller, field);
        // Both time fields, on the outside time screen and the viewer time screen, must open
        // TimeSelectActivity.
        Intent started = AppDriver.nextStarted(2000);
        assertEquals(TimeSelectActivity.class.getName(), started.getComponent().getClassName());
        Activity p = AppDriver.launch(started);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // Tomorrow is tapped so the periods shown are that day's free ones for the chosen
        // interviewer.
        dayOn(p, day);
        String period = null;
        // The first text in view order that looks like "HH:mm" is taken as the first free period.
        for (android.widget.TextView t : AppDriver.textViews(p.getWindow().getDecorView())) {
            if (t.getText().toString().matches("\\d\\d:\\d\\d")) {
                period = t.getText().toString();
                break;
            }
        }
        assertNotNull("no free period shown", period);
        AppDriver.clickText(p.getWindow().getDecorView(), period);
        AppDriver.click(p, R.id.iv_selectdate_save);
        AppDriver.returnResult(caller, p);
        // The same "yyyy-MM-dd" format as the stored date, with one space and the period, so tests
        // compare it with date + " " + time.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " " + period;
    }

    // ------------------------------------------------------------------ set-up

    private static InterviewStore records() throws Exception {
        // Read again on each call, so every assertion sees the store as it is at that moment.
        return InterviewStore.of(AppDriver.servers().store);
    }

    /** The company's HR invites the seeker for its position from another device; the record id. */
    static long invite(Company c, long seekerId) throws Exception {
        // Posts straight to the server as the HR would from another device; the hrId fills both
        // hrUserId and viewerUserId, and the recordId comes from the response.
        return AppDriver.post("/v3/interview/sendInvite", "{\"userId\":" + seekerId + ",\"positionId\":" + c.jobId
                + ",\"companyId\":" + c.companyId + ",\"hrUserId\":" + c.hrId + ",\"viewerUserId\":" + c.hrId + "}")
                .getAsJsonObject().get("recordId").getAsLong();
    }

    /** The seeker accepts the invitation at the date and time from his own phone. */
    static void accept(long seekerId, long recordId, String date, String time) throws Exception {
        // Accepts at the given date and time as the seeker would from his own phone; the response
        // is not read.
        AppDriver.post("/v3/interview/acceptInvite", "{\"userId\":" + seekerId + ",\"recordId\":" + recordId
                + ",\"date\":\"" + date + "\",\"time\":\"" + time + "\"}");
    }

    /** The seeker recommends himself for the company's position from his own phone; the record id. */
    static long recommend(Company c, long seekerId) throws Exception {
        // The response is not read; the self-recommendation is found in the store by seeker and
        // position, with true selecting self-recommendations.
        AppDriver.post("/v3/interview/csendInvite", "{\"userId\":" + seekerId + ",\"positionId\":" + c.jobId
                + ",\"companyId\":" + c.companyId + "}");
        return records().openRecord(seekerId, c.jobId, true).recordId;
    }

    /** The company invites an outside candidate by mobile from another device; the invite code. */
    static String inviteOutside(Company c, String mobile, String name) throws Exception {
        // The call creates the candidate's user for this mobile, which is why
        // AppDriver.user(mobile) can find it on the next line.
        AppDriver.post("/v3/interview/inviteTalents", "{\"mobile\":\"" + mobile + "\",\"userName\":\"" + name
                + "\",\"positionId\":" + c.jobId + ",\"companyId\":" + c.companyId + ",\"hrUserId\":" + c.hrId
                + ",\"viewerUserId\":" + c.hrId + "}");
        // Finds the new invitation by the candidate's id and the position, and returns its invite
        // code, which the tests type or put in a link.
        return records().openRecord(AppDriver.user(mobile).userId, c.jobId, false).inviteCode;
    }

    /** A company user, its company (the back office passes its audit) and one published position. */
    static Company company() throws Exception {
        Company c = new Company();
        // A fresh mobile for every company, so two companies in one test (as in the refusal and
        // cancel tests) have different names and positions.
        c.mobile = AppDriver.unusedMobile();
        // hrName and jobName end in the mobile's characters from index 7 on, to tell them apart
        // between companies.
        c.hrName = "王经理" + c.mobile.substring(7);
        c.hrId = AppDriver.register(c.mobile, PASSWORD);
        AppDriver.post("/user/updateBUI", "{\"userId\":" + c.hrId + ",\"userName\":\"" + c.hrName
                + "\",\"positionName\":\"人事经理\",\"avatarUrl\":\"a.png\"}");
        JsonObject company = AppDriver.post("/company/register", "{\"userId\":" + c.hrId + ",\"cname\":\"纷微科技"
                + c.mobile + "\",\"shortName\":\"纷微" + c.mobile + "\"}").getAsJsonObject();
        c.companyId = company.get("companyId").getAsLong();
        Store store = AppDriver.servers().store;
        synchronized (store) {
            // Set straight in the store under its lock; value 2 is the passed audit this class
            // relies on, while 1 is the new audit set in the refusal test.
            store.company(c.companyId).companyStatus = 2;
        }
        c.jobName = "Java工程师" + c.mobile.substring(7);
        // The position is saved with fixed codes for category, city, education, experience and
        // salary; only its name varies per company.
        JsonObject job = AppDriver.post("/companyJob/save", "{\"userId\":" + c.hrId + ",\"companyId\":" + c.companyId
                + ",\"positionId\":\"10101\",\"positionName\":\"" + c.jobName + "\",\"wpropertyId\":0,\"cityId\":\"110100\""
                + ",\"eduId\":\"1\",\"workExpId\":\"1\",\"salaryId\":\"1\",\"positionLabel\":\"Java\",\"releaseTime\":30"
                + ",\"jobDesc\":\"负责后端服务的开发与维护工作\"}").getAsJsonObject();
        // The position's id, used by the API helpers and the store lookups as jobId.
        c.jobId = job.get("id").getAsLong();
        return c;
    }
}
