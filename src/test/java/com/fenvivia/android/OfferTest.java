/*
 * Robolectric tests of what follows a held interview: the interviewer failing it, inviting to a
 * next round or sending an offer from its detail, the seeker answering, and the company's entry
 * records and resume preview. Each test sets server state with AppDriver posts, signs in as the HR
 * or the seeker, drives the screens and checks the views, the InterviewStore record and the first
 * push message through RoomTest.messages. The helpers post an offer with fixed contents, open that
 * offer from the detail, open a detail by recordId, read the stored record, read the texts of a
 * screen's operation buttons, build string lists and turn a date picker's year. MessageTest uses
 * several of these helpers as well.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvivia.android.activity.AlertActivity;
import com.fenvivia.android.activity.OfferActivity;
import com.fenvivia.android.ui.fragment.interview.BResumePreviewActivity;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.fenvivia.android.ui.fragment.interview.InviteSelViewTimeActivity;
import com.fenvivia.android.ui.fragment.interview.InviteSelViewerActivity;
import com.fenvivia.android.ui.fragment.interview.SendOfferActivity;
import com.fenvivia.android.ui.fragment.me.EditContentActivity;
import com.fenvivia.android.ui.fragment.me.WelfareLableActivity;
import com.fenvivia.android.ui.fragment.message.EnteryRecordActivity;
import com.fenvivia.android.ui.fragment.message.EnteryRecordDetailActivity;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import api.InterviewStore;

/** Results of a held interview from its detail screen, the offer and the company's entry records. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    @Test
    public void theInterviewerFailsTheSeekerFromTheDetailAlsoAfterAPendingResult() throws Exception {
        AppDriver.Interview iv = AppDriver.endedInterview();
        AppDriver.signInAs(iv.hrMobile, "123456");
        // The HR's detail of an ended interview offers all three results.
        assertEquals(list("进入下一轮", "发offer", "不通过"), buttons(detail(iv)));
        // the result left pending (from the room, on another device) still lets it be failed
        AppDriver.post("/v3/interview/undetermined", "{\"userId\":" + iv.hrId + ",\"recordId\":" + iv.recordId + "}");
        InterviewDetailActivity d = detail(iv);
        // The result icon is identified by the drawable resource it was created from, read through
        // its Robolectric shadow.
        assertEquals(R.drawable.ic_undetermined, Shadows.shadowOf(((ImageView) d.findViewById(R.id.iv_interview_result))
                .getDrawable()).getCreatedFromResId());
        assertEquals(list("进入下一轮", "发offer", "不通过"), buttons(d));
        // Failing must empty the button row, switch the icon to no-pass, store NOT_PASS and send
        // the seeker the failure message first in their list.
        RoomTest.button(d, "不通过").performClick();
        AppDriver.run(1000);
        assertEquals(list(), buttons(d));
        assertEquals(R.drawable.ic_no_pass, Shadows.shadowOf(((ImageView) d.findViewById(R.id.iv_interview_result))
                .getDrawable()).getCreatedFromResId());
        assertEquals(InterviewStore.NOT_PASS, record(iv).resultStatus);
        assertTrue(RoomTest.messages(iv.seekerId).get(0).startsWith("很遗憾，您未通过"));
    }

    @Test
    public void theInterviewerInvitesToTheNextRoundWithItsInterviewerAndTime() throws Exception {
        AppDriver.Interview iv = AppDriver.endedInterview();
        AppDriver.signInAs(iv.hrMobile, "123456");
        InterviewDetailActivity d = detail(iv);
        RoomTest.button(d, "进入下一轮").performClick();
        // Choosing the next round opens interviewer selection, prefilled with the previous
        // interviewer.
        InviteSelViewerActivity viewer = AppDriver.next(InviteSelViewerActivity.class);
        AppDriver.run(500);
        assertEquals("王经理", AppDriver.text(viewer, R.id.tv_viewer));
        InviteSelViewTimeActivity time = AppDriver.open(viewer, R.id.btn_invitation, InviteSelViewTimeActivity.class);
        // Tapping the date row starts a picker for a result; the test answers that request itself
        // with result code 3 and a time extra of tomorrow plus " 10:00" in place of the picker.
        AppDriver.click(time, R.id.ll_view_date);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        Shadows.shadowOf(time).receiveResult(Shadows.shadowOf(time).getNextStartedActivityForResult().intent, 3,
                new Intent().putExtra("time", tomorrow + " 10:00")); // the time picker's answer
        AppDriver.click(time, R.id.btn_next);
        AppDriver.run(500);
        // Submitting finishes both the time screen and the interviewer screen.
        assertTrue(time.isFinishing());
        assertTrue(viewer.isFinishing());

        InterviewStore.Record rec = record(iv);
        // The record now has two rounds: the first marked PASS and the new one waiting for
        // acceptance with the chosen date, time and the same interviewer.
        assertEquals(2, rec.rounds.size());
        assertEquals(InterviewStore.PASS, rec.rounds.get(0).resultStatus);
        assertEquals(InterviewStore.WAIT_ACCEPT, rec.last().status);
        assertEquals(tomorrow, rec.last().date);
        assertEquals("10:00", rec.last().time);
        assertEquals(Long.valueOf(iv.hrId), rec.last().interviewerId);
        assertTrue(RoomTest.messages(iv.seekerId).get(0).contains("邀请您参加第二轮面试"));
    }

    @Test
    public void theSeekerAcceptsTheNextRoundFromTheDetail() throws Exception {
        AppDriver.Interview iv = AppDriver.endedInterview();
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        // The next round is posted directly at 11:00, so the seeker's detail opens with it already
        // pending.
        AppDriver.post("/v3/interview/nextround", "{\"userId\":" + iv.hrId + ",\"recordId\":" + iv.recordId
                + ",\"date\":\"" + tomorrow + "\",\"time\":\"11:00\"}");
        AppDriver.signInAs(iv.seekerMobile, "123456");
        InterviewDetailActivity d = detail(iv);
        assertEquals(list("接受邀请", "拒绝"), buttons(d));
        RoomTest.button(d, "接受邀请").performClick();
        // Accepting moves the last round to WAIT_INTERVIEW and leaves only the button to enter the
        // room.
        AppDriver.run(1000);
        assertEquals(InterviewStore.WAIT_INTERVIEW, record(iv).last().status);
        assertEquals(list("进入面试房间"), buttons(d));
    }

    @Test
    public void theHrSendsAnOfferFilledInOnItsForm() throws Exception {
        AppDriver.Interview iv = AppDriver.endedInterview();
        AppDriver.signInAs(iv.hrMobile, "123456");
        InterviewDetailActivity d = detail(iv);
        RoomTest.button(d, "发offer").performClick();
        // The offer form is prefilled from the record: the seeker's name, the position and the
        // company address.
        SendOfferActivity offer = AppDriver.next(SendOfferActivity.class);
        assertEquals("李人才", AppDriver.text(offer, R.id.tv_user_name));
        assertEquals("Java工程师", AppDriver.text(offer, R.id.et_job_name));
        assertEquals("北京市海淀区中关村大街一号", AppDriver.text(offer, R.id.tv_address));

        // Sending the empty form is rejected first for the missing entry time.
        AppDriver.click(offer, R.id.tv_send);
        assertEquals("请选择入职时间", AppDriver.snackbar(offer));
        // The entry date keeps the picker's year and the expiry goes one year later, so the entry
        // falls before the expiry and sending is rejected with the snackbar checked below.
        pickDate(offer, R.id.et_entery_time, 0);
        pickDate(offer, R.id.et_invalidate_time, 1);
        AppDriver.type(offer, R.id.et_salary, "15000元/月");
        WelfareLableActivity welfare = AppDriver.open(offer, R.id.tv_welfare, WelfareLableActivity.class);
        AppDriver.run(500);
        ViewGroup labels = (ViewGroup) welfare.findViewById(R.id.fl_welfarelable);
        // The first two welfare labels are picked; the store later holds them joined by a comma.
        labels.getChildAt(0).performClick();
        labels.getChildAt(1).performClick();
        AppDriver.click(welfare, R.id.iv_welfare_save);
        // Hands the welfare screen's saved result back to the offer form.
        AppDriver.returnResult(offer, welfare);
        AppDriver.click(offer, R.id.tv_entery_note);
        AppDriver.editContent(offer, "请携带身份证与学历证书原件报到");
        AppDriver.click(offer, R.id.tv_send);
        assertEquals("入职时间不能早于失效时间", AppDriver.snackbar(offer));

        // Redone with the expiry one year earlier than the entry, the same pair of fields now
        // passes the check and the offer is sent.
        pickDate(offer, R.id.et_entery_time, 0);
        pickDate(offer, R.id.et_invalidate_time, -1);
        AppDriver.click(offer, R.id.tv_send);
        AppDriver.run(500);
        assertEquals("发送Offer成功", AppDriver.snackbar(offer));
        // The form stays open while the success snackbar shows and finishes within the next 2000
        // ms.
        AppDriver.run(2000);
        assertTrue(offer.isFinishing());

        InterviewStore.Offer o = record(iv).offer;
        // The stored dates are exactly the text the pickers put in the fields.
        assertEquals(AppDriver.text(offer, R.id.et_entery_time), o.entryTime);
        assertEquals(AppDriver.text(offer, R.id.et_invalidate_time), o.invalidTime);
        assertEquals("15000元/月", o.salaryId);
        assertEquals("五险一金,带薪年假", o.welfare);
        assertEquals("请携带身份证与学历证书原件报到", o.entryDesc);
        assertTrue(RoomTest.messages(iv.seekerId).get(0).contains("向您发送了Java工程师职位的offer"));
    }

    @Test
    public void theSeekerOpensTheOfferFromItsPushWatchesItsClockAndAccepts() throws Exception {
        AppDriver.Interview iv = AppDriver.endedInterview();
        AppDriver.signInAs(iv.seekerMobile, "123456");
        // The seeker is on the detail screen when the offer is posted, so its push shows as an
        // alert.
        detail(iv);
        sendOffer(iv);
        AlertActivity alert = AppDriver.next(AlertActivity.class);
        assertEquals("温馨提示", AppDriver.text(alert, R.id.tv_dialog_comment_title));
        assertTrue(AppDriver.text(alert, R.id.tv_dialog_comment_hint).contains("向您发送了Java工程师职位的offer"));
        OfferActivity offer = AppDriver.open(alert, R.id.tv_dialog_comment_ok, OfferActivity.class);
        AppDriver.run(1500);
        assertEquals("李人才", AppDriver.text(offer, R.id.tv_user_name));
        assertEquals("12000元/月", AppDriver.text(offer, R.id.tv_salary));
        assertEquals("五险一金", AppDriver.text(offer, R.id.tv_welfare));
        String clock = AppDriver.text(offer, R.id.tv_label_text);
        // sendOffer's expiry is 7 days ahead, so the label counts down from 7 days and is checked
        // only at its ends because the rest changes with time.
        assertTrue(clock, clock.startsWith("您收到了offer，请在7天") && clock.endsWith("内答复"));
        // Two seconds later the label text differs, so the countdown is ticking.
        AppDriver.run(2000);
        assertNotEquals(clock, AppDriver.text(offer, R.id.tv_label_text));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.ll_oper_btn).getVisibility());

        AppDriver.click(offer, R.id.btn_accept);
        AppDriver.run(500);
        assertTrue(offer.isFinishing());
        assertEquals(InterviewStore.OFFER_ACCEPTED, record(iv).offer.status);
        // Accepting records OFFER_ACCEPTED and sends the HR an acceptance message first in their
        // list.
        assertTrue(RoomTest.messages(iv.hrId).get(0).startsWith("李人才接受了Java工程师职位的offer"));
    }

    @Test
    public void theSeekerRejectsTheOfferFromTheDetailAndItDoesNotBecomeAnEntry() throws Exception {
        AppDriver.Interview iv = AppDriver.endedInterview();
        OfferActivity offer = sentOffer(iv, iv.seekerMobile);
        AppDriver.click(offer, R.id.btn_reject);
        AppDriver.run(500);
        assertTrue(offer.isFinishing());
        assertEquals(InterviewStore.OFFER_REJECTED, record(iv).offer.status);
        // A rejected offer stores OFFER_REJECTED and adds nothing to the company's entry records,
        // read straight from the server as an empty elements array.
        assertEquals(0, AppDriver.post("/v3/interview/getEntryRecord", "{\"userId\":" + iv.hrId + ",\"companyId\":" + iv.companyId + "}")
                .getAsJsonObject().getAsJsonArray("elements").size());
    }

    @Test
    public void theCompanysOfferScreenHasNoAnswerButtonsAndShowsTheAnswerOnceItsAlertIsDismissed() throws Exception {
        AppDriver.Interview iv = AppDriver.endedInterview();
        OfferActivity offer = sentOffer(iv, iv.hrMobile);
        assertEquals("12000元/月", AppDriver.text(offer, R.id.tv_salary));
        // The HR sees the same offer without the answer buttons, and after a second a
        // remaining-time label for the wait.
        assertEquals(View.GONE, offer.findViewById(R.id.ll_oper_btn).getVisibility());
        AppDriver.run(1000);
        assertTrue(AppDriver.text(offer, R.id.tv_label_text).startsWith("offer已发送，等待人才答复，剩余"));
        // The seeker accepts while the HR's offer screen is open, which raises an alert on the HR
        // side.
        AppDriver.post("/v3/interview/acceptOffer", "{\"userId\":" + iv.seekerId + ",\"recordId\":" + iv.recordId + "}");
        AlertActivity alert = AppDriver.next(AlertActivity.class);
        // Dismissing with cancel finishes the alert; the offer screen behind it still updates to
        // show the acceptance and the stored entry time.
        AppDriver.click(alert, R.id.tv_dialog_comment_cancal);
        assertTrue(alert.isFinishing());
        AppDriver.run(2000);
        assertEquals("人才已接受offer，入职时间：" + record(iv).offer.entryTime, AppDriver.text(offer, R.id.tv_label_text));
    }

    @Test
    public void anAcceptedOfferIsAnEntryRecordOfTheCompany() throws Exception {
        AppDriver.Interview iv = AppDriver.endedInterview();
        sendOffer(iv);
        AppDriver.post("/v3/interview/acceptOffer", "{\"userId\":" + iv.seekerId + ",\"recordId\":" + iv.recordId + "}");
        AppDriver.signInAs(iv.hrMobile, "123456");
        EnteryRecordActivity records = (EnteryRecordActivity) AppDriver.launch(
                new Intent(RuntimeEnvironment.getApplication(), EnteryRecordActivity.class));
        AppDriver.run(500);
        LRecyclerView list = (LRecyclerView) records.findViewById(R.id.lrv_enteryrecord);
        String entry = record(iv).offer.entryTime;
        assertTrue(AppDriver.texts(list).containsAll(list("李人才", "Java工程师", entry)));
        // Opening the entry records clears every PAGE_ENTRY badge row of the HR.
        assertTrue(InterviewStore.of(AppDriver.servers().store).badgeRows(iv.hrId, InterviewStore.PAGE_ENTRY).isEmpty());

        // The row for the single record is taken at layout position 1.
        View row = list.getLayoutManager().findViewByPosition(1);
        row.performClick();
        EnteryRecordDetailActivity detail = AppDriver.next(EnteryRecordDetailActivity.class);
        AppDriver.run(500);
        assertEquals("李人才", AppDriver.text(detail, R.id.tv_rencai_name));
        assertEquals(entry, AppDriver.text(detail, R.id.tv_entery_date));
        assertEquals("12000元/月", AppDriver.text(detail, R.id.tv_entery_job_salary));
        // The detail shows the salary and entry note that sendOffer posted.
        assertEquals("请携带身份证原件报到", AppDriver.text(detail, R.id.tv_entery_job_desc));
    }

    @Test
    public void theCompanyPreviewsTheSeekersResume() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        // Fills the seeker's education, work experience and introduction, which the preview's
        // labelled lines are checked against.
        AppDriver.post("/user/updateUserInfo", "{\"userId\":" + iv.seekerId + ",\"eduId\":4,\"workExpId\":3,\"introduction\":\"热爱编程\"}");
        AppDriver.signInAs(iv.hrMobile, "123456");
        Activity preview = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), BResumePreviewActivity.class)
                .putExtra("userId", iv.seekerId));
        AppDriver.run(500);
        List<String> shown = AppDriver.texts(preview.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(list("姓\u00a0\u00a0\u00a0\u00a0\u00a0\u2009\u2009\u2009名：李人才",
                "工作年限：1-3年", "最高学历：本科", "一句话介绍：热爱编程")));
        // The email row is hidden for this seeker.
        assertEquals(View.GONE, preview.findViewById(R.id.tv_preview_n_email).getVisibility());
    }

    /** The HR's offer to the seeker, through the API stand-in. */
    static void sendOffer(AppDriver.Interview iv) throws Exception {
        // The entry date is 30 days ahead and the expiry 7 days ahead, each day being 86,400,000
        // ms; the salary, welfare and note are the values other tests read back.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        AppDriver.post("/v3/interview/sendOffer", "{\"userId\":" + iv.seekerId + ",\"hrUserId\":" + iv.hrId + ",\"recordId\":" + iv.recordId
                + ",\"entryTime\":\"" + day.format(new Date(now + 30 * 86400000L)) + "\",\"invalidTime\":\"" + day.format(new Date(now + 7 * 86400000L))
                + "\",\"salaryId\":\"12000元/月\",\"welfare\":\"五险一金\",\"entryDesc\":\"请携带身份证原件报到\"}");
    }

    /** The HR sends the offer (sendOffer); signed in as mobile, the offer opened from the interview's detail. */
    static OfferActivity sentOffer(AppDriver.Interview iv, String mobile) throws Exception {
        // The offer is posted before signing in, so it already exists when the chosen account
        // opens the detail and taps the view-offer button.
        sendOffer(iv);
        AppDriver.signInAs(mobile, "123456");
        RoomTest.button(detail(iv), "查看offer").performClick();
        OfferActivity offer = AppDriver.next(OfferActivity.class);
        AppDriver.run(500);
        return offer;
    }

    static InterviewDetailActivity detail(AppDriver.Interview iv) throws Exception {
        // The detail is opened by the record's id in the recordId extra, as the app's own
        // navigation would pass it.
        InterviewDetailActivity d = (InterviewDetailActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(),
                InterviewDetailActivity.class).putExtra("recordId", iv.recordId));
        AppDriver.run(500);
        return d;
    }

    static InterviewStore.Record record(AppDriver.Interview iv) throws Exception {
        // Reads the current state from the store each time, so a record fetched earlier is not
        // reused.
        return InterviewStore.of(AppDriver.servers().store).record(iv.recordId);
    }

    static List<String> buttons(Activity detail) {
        // Gives the texts of the button row; a row with no buttons shown gives an empty list,
        // which the tests compare with list().
        return AppDriver.texts(detail.findViewById(R.id.ll_oper_btn));
    }

    /**
     * Returns an ArrayList so that assertEquals compares element by element with the texts read
     * from views; no arguments give an empty list.
     */
    static List<String> list(String... items) {
        List<String> out = new ArrayList<>();
        for (String s : items) {
            out.add(s);
        }
        return out;
    }

    /** Taps the date field, turns the picker's year column by years (typing it) and submits. */
    static void pickDate(Activity a, int field, int years) {
        // The field opens a date dialog, the first NumberPicker in it is taken as the year column,
        // and its text is set to the current value plus years, e.g. value v with years -1 becomes
        // v - 1.
        AppDriver.click(a, field);
        // getLatestDialog gives the dialog most recently shown, which is the one this click
        // opened.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker year = AppDriver.find(picker, NumberPicker.class);
        EditText input = AppDriver.find(year, EditText.class);
        input.setText(String.valueOf(year.getValue() + years));
        input.getOnFocusChangeListener().onFocusChange(input, false); // typed, then left the field
        // Confirms the dialog so the chosen date is written into the field.
        AppDriver.submitPicker();
    }

}
