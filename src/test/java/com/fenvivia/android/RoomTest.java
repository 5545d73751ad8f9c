/*
 * Robolectric tests drive both sides of an interview room through the app's real activities: the
 * interviewer's ViewerEnteryRoomActivity, and the seeker's OnCallingActivity call screen and
 * RencaiEnteryRoomActivity. Each test builds an agreed interview with AppDriver and signs in as
 * one party. The other party is moved with AppDriver.roomStatus calls, server posts, or a Peer
 * websocket on the relay named by the mcu.url system property. Outcomes are checked both on screen
 * and in the server-side InterviewStore, read back through round, messages and record lookups. The
 * helpers chain: meetsTheSeeker and hrCalls go through enterFromDetail, which finds the detail's
 * button by its label, and endAndEvaluate builds on endInterview and rate.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivia.android.activity.FastReplyActivity;
import com.fenvivia.android.activity.OnCallingActivity;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.fenvivia.android.ui.fragment.interview.InviteSelViewTimeActivity;
import com.fenvivia.android.ui.fragment.interview.room.RencaiEnteryRoomActivity;
import com.fenvivia.android.ui.fragment.interview.room.ViewerEnteryRoomActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import api.InterviewStore;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The interview room, both sides: entering, calling, answering or turning down a call, ending, rating. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    @Before
    public void ringtoneCanPlay() throws Exception {
        // AppDriver.servers() runs first in every test, and its store field backs every
        // server-side check that follows. Robolectric's media player only plays a data source that
        // has media info registered, so the raw ringtone URI, built from the package name and
        // R.raw.dop, gets a 1000 ms duration and no preparation delay.
        AppDriver.servers();
        // the phone can play the app's ringtone (OnCallingActivity)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                        + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.dop),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void interviewerMeetsTheSeekerEndsTheInterviewAndRatesIt() throws Exception {
        // Signing in with hrMobile makes this side the interviewer. The seeker is not in yet, so
        // the room shows the waiting title and the call bar.
        AppDriver.Interview iv = AppDriver.agreedInterview();
        AppDriver.signInAs(iv.hrMobile, "123456");
        ViewerEnteryRoomActivity room = enterFromDetail(iv, ViewerEnteryRoomActivity.class);
        // round() reads the record's last round from the server store, so viewerIn proves that
        // entering reached the server and not just the screen.
        InterviewStore.Round round = round(iv);
        assertTrue(round.room.viewerIn);
        assertEquals("人才尚未进入房间\n可点击呼叫提醒人才进入", AppDriver.text(room, R.id.tv_title_msg));
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_call).getVisibility());

        // This Peer joins the relay as the seeker and addresses the interviewer as companyId_hrId,
        // the same id the interviewer's Peer uses as its own later on. Its queue is what proves
        // the end command was relayed.
        Peer seeker = new Peer(iv.roomId, iv.seekerId, iv.companyId + "_" + iv.hrId);
        // After the seeker's status 0 and 2500 ms of driving, no activity is started, the message
        // and call bars hide, and the timer has left 00:00:00.
        AppDriver.roomStatus(iv, iv.seekerId, 0);
        AppDriver.run(2500);
        // the seeker's arrival is pushed to the interviewer too, but no alert covers the room
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(View.GONE, room.findViewById(R.id.ll_msg).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.ll_call).getVisibility());
        assertNotEquals("00:00:00", AppDriver.text(room, R.id.tv_video_timing));
        assertEquals(InterviewStore.INTERVIEWING, round.status);

        // Ending must both relay push_cmd_end_interview to the seeker's peer and set the round to
        // END. The comment panel's tv_view_time must then equal the frozen timer.
        endInterview(room);
        assertTrue(seeker.received("push_cmd_end_interview"));
        assertEquals(InterviewStore.END, round.status);
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_comment).getVisibility());
        assertEquals(AppDriver.text(room, R.id.tv_video_timing), AppDriver.text(room, R.id.tv_view_time));

        // Four stars, not-pass and a comment of at least six characters pass every check the
        // evaluation test exercises. The seeker's newest system message must then announce the
        // failure.
        rate(room.findViewById(R.id.rb_grade), 4);
        AppDriver.click(room, R.id.tv_not_pass);
        AppDriver.type(room, R.id.et_comment, "沟通能力一般，经验不足");
        AppDriver.click(room, R.id.btn_sure);
        AppDriver.run(300);
        assertTrue(room.isFinishing());
        assertEquals(InterviewStore.NOT_PASS, round.resultStatus);
        assertEquals(4, round.grade);
        assertEquals("沟通能力一般，经验不足", round.comment);
        assertTrue(messages(iv.seekerId).get(0).startsWith("很遗憾，您未通过"));
    }

    @Test
    public void theHrPassesTheRoundInTheRoomAndInvitesToTheNextOne() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        ViewerEnteryRoomActivity room = meetsTheSeeker(iv, iv.hrMobile);
        endAndEvaluate(room, R.id.tv_next_round, "基础扎实，进入下一轮");
        // The test answers the time picker itself instead of driving it.
        InviteSelViewTimeActivity time = AppDriver.next(InviteSelViewTimeActivity.class);
        AppDriver.click(time, R.id.ll_view_date);
        // Tomorrow is now plus 86,400,000 ms (24 hours), formatted as yyyy-MM-dd in the default
        // time zone. With " 15:00" appended, it must come back split into the new round's date and
        // time.
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        // receiveResult hands the activity the intent it started for a result, together with
        // result code 3 and a time extra.
        org.robolectric.Shadows.shadowOf(time).receiveResult(org.robolectric.Shadows.shadowOf(time).getNextStartedActivityForResult().intent,
                3, new Intent().putExtra("time", tomorrow + " 15:00")); // the time picker's answer
        AppDriver.click(time, R.id.btn_next);
        AppDriver.run(500);
        assertTrue(time.isFinishing());
        assertTrue(room.isFinishing());
        // The first round keeps endAndEvaluate's grade 5 and a second round is added, so
        // rec.last() is the new invitation.
        InterviewStore.Record rec = InterviewStore.of(AppDriver.servers().store).record(iv.recordId);
        assertEquals(2, rec.rounds.size());
        assertEquals(InterviewStore.PASS, rec.rounds.get(0).resultStatus);
        assertEquals(5, rec.rounds.get(0).grade);
        assertEquals("基础扎实，进入下一轮", rec.rounds.get(0).comment);
        assertEquals(tomorrow + " 15:00", rec.last().date + " " + rec.last().time);
    }

    @Test
    public void anInterviewerWhoIsNotTheHrRecommendsAnOfferToTheHr() throws Exception {
        // Signed in with viewerMobile rather than hrMobile, tv_send_offer only records OFFER on
        // the round. rec.offer stays null, and the HR's newest message names the interviewer, the
        // seeker and the position.
        AppDriver.Interview iv = AppDriver.agreedInterview(true);
        ViewerEnteryRoomActivity room = meetsTheSeeker(iv, iv.viewerMobile);
        endAndEvaluate(room, R.id.tv_send_offer, "技术过硬，建议录用");
        AppDriver.run(300);
        assertTrue(room.isFinishing());
        InterviewStore.Record rec = InterviewStore.of(AppDriver.servers().store).record(iv.recordId);
        assertEquals(InterviewStore.OFFER, rec.last().resultStatus);
        assertNull(rec.offer);
        assertEquals("张面试官建议向李人才发放Java工程师职位的offer", messages(iv.hrId).get(0));
    }

    @Test
    public void theEvaluationIsRefusedUntilGradeResultAndCommentAreGivenAndBackStaysOnIt() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        ViewerEnteryRoomActivity room = meetsTheSeeker(iv, iv.hrMobile);
        // Each refused submit shows a toast for the first missing piece, checked in this order:
        // grade, result, comment length.
        endInterview(room);

        // a star past the checked ones stays unchecked and gives no grade
        AppDriver.click(room, R.id.cb_grade3);
        AppDriver.click(room, R.id.btn_sure);
        assertEquals("请在此留下您的评级", ShadowToast.getTextOfLatestToast());
        // Stars 1 and 2 get checked, and tapping 4 again skips the unchecked 3. That leaves grade
        // 2, the value asserted at the end.
        AppDriver.click(room, R.id.cb_grade1);
        AppDriver.click(room, R.id.cb_grade2);
        AppDriver.click(room, R.id.cb_grade4);
        AppDriver.click(room, R.id.btn_sure);
        assertEquals("请选择面试结果", ShadowToast.getTextOfLatestToast());
        AppDriver.click(room, R.id.tv_undetermined);
        // 还可以 has three characters, under the six-character minimum. The nine-character comment
        // typed after the back press passes.
        AppDriver.type(room, R.id.et_comment, "还可以");
        AppDriver.click(room, R.id.btn_sure);
        assertEquals("输入的评语不能少于6个字", ShadowToast.getTextOfLatestToast());
        // Back on an unsubmitted evaluation must keep the room open. Nothing has reached the
        // server, so the round is still NO_RESULT.
        room.onBackPressed();
        assertFalse(room.isFinishing());
        assertEquals(InterviewStore.NO_RESULT, round(iv).resultStatus);

        AppDriver.type(room, R.id.et_comment, "表现尚可，需再考察");
        // another interviewer has just made it pending: the server refuses, and submit can be tapped again
        round(iv).resultStatus = InterviewStore.PENDING;
        AppDriver.click(room, R.id.btn_sure);
        // until waits for the toast because the refusal comes back from the server. The room must
        // stay open with btn_sure enabled, so the retry after NO_RESULT is restored can save
        // PENDING with grade 2.
        AppDriver.until(() -> "面试结果已是待定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(room.isFinishing());
        assertTrue(room.findViewById(R.id.btn_sure).isEnabled());
        round(iv).resultStatus = InterviewStore.NO_RESULT;
        AppDriver.click(room, R.id.btn_sure);
        AppDriver.until(room::isFinishing);
        assertEquals(InterviewStore.PENDING, round(iv).resultStatus);
        assertEquals(2, round(iv).grade);
    }

    @Test
    public void theCallRingsOnTheSeekersPhoneWhoAnswersMeetsTheInterviewerAndLeavesAtTheEnd() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        OnCallingActivity call = seekerIsCalled(iv);
        // After a second of driving, the call screen must show the caller's name, company and
        // calling line.
        AppDriver.run(1000);
        assertEquals("王经理", AppDriver.text(call, R.id.tv_call_username));
        assertTrue(AppDriver.text(call, R.id.tv_call_companyname).startsWith("纷微科技"));
        assertTrue(AppDriver.text(call, R.id.tv_answer_time).startsWith("正在呼叫您进行面试"));

        // Sliding the answer control closes the call screen and opens the seeker's room. There the
        // server marks the seeker in and no longer calling, and the header joins name and title
        // with four spaces.
        AppDriver.slide(call.findViewById(R.id.ctb_call_call));
        assertTrue(call.isFinishing());
        RencaiEnteryRoomActivity room = AppDriver.next(RencaiEnteryRoomActivity.class);
        AppDriver.run(500);
        InterviewStore.Round round = round(iv);
        assertTrue(round.room.userIn);
        assertFalse(round.room.calling);
        assertEquals("王经理    人事经理", AppDriver.text(room, R.id.tv_viewer_userName));

        // This Peer plays the interviewer on the relay. Closing it with 1000, the WebSocket
        // normal-closure code, after HR status 2 must bring back the waiting title.
        Peer viewer = new Peer(iv.roomId, iv.companyId + "_" + iv.hrId, iv.seekerId);
        AppDriver.run(2500);
        assertNotEquals("00:00:00", AppDriver.text(room, R.id.tv_video_timing));
        AppDriver.roomStatus(iv, iv.hrId, 2);
        viewer.ws.close(1000, "leave");
        AppDriver.run(1000);
        assertEquals("面试官尚未进入房间\n请耐心等待", AppDriver.text(room, R.id.tv_title_msg));
        // With the interviewer gone, the timer must stop: the text read now has to equal the text
        // read 2000 ms later.
        String talked = AppDriver.text(room, R.id.tv_video_timing);
        AppDriver.run(2000);
        assertEquals(talked, AppDriver.text(room, R.id.tv_video_timing));

        // A fresh Peer rejoins. HR status 0, then 4, then the relayed end command give the ending
        // title with its 10-second notice, and 11000 ms runs just past it.
        viewer = new Peer(iv.roomId, iv.companyId + "_" + iv.hrId, iv.seekerId);
        AppDriver.roomStatus(iv, iv.hrId, 0);
        AppDriver.run(1000);
        AppDriver.roomStatus(iv, iv.hrId, 4);
        viewer.ws.send("{\"cmd\":\"push_cmd_end_interview\",\"room\":\"" + iv.roomId + "\"}");
        AppDriver.run(1000);
        assertEquals("面试官已结束面试\n请耐心等待面试结果\n10秒后将离开房间", AppDriver.text(room, R.id.tv_title_msg));
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_out).getVisibility());
        AppDriver.run(11000);
        assertTrue(room.isFinishing());
    }

    @Test
    public void theSeekerTurnsDownTheCallWithAQuickReply() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        OnCallingActivity call = seekerIsCalled(iv);
        // The server marks the round calling while the call screen is up, and the quick reply must
        // clear that.
        assertTrue(round(iv).room.calling);

        // The third quick reply is confirmed, and returnResult delivers its result to the call
        // screen. The call screen then shows that text and closes.
        FastReplyActivity reply = AppDriver.open(call, R.id.iv_call_more, FastReplyActivity.class);
        AppDriver.click(reply, R.id.rl_fastreply_3);
        AppDriver.click(reply, R.id.tv_fastreply_ok);
        assertTrue(reply.isFinishing());
        AppDriver.returnResult(call, reply);
        AppDriver.run(500);
        assertEquals("抱歉，状态不好，下次再聊", AppDriver.text(call, R.id.tv_call_hf));
        assertTrue(call.isFinishing());
        assertFalse(round(iv).room.calling);
    }

    @Test
    public void whenTheSeekerTurnsDownTheCallTheInterviewerCanCallAgain() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        ViewerEnteryRoomActivity room = hrCalls(iv);
        AppDriver.run(500);
        assertTrue(round(iv).room.calling);
        assertEquals("挂断", AppDriver.text(room, R.id.tv_call));
        assertTrue(AppDriver.text(room, R.id.tv_lable_msg).startsWith("呼叫中，"));

        // The seeker's rejection goes straight to the rejectCall endpoint with userId, recordId
        // and content. Within 2000 ms the room must return to 呼叫 and the remaining-time label.
        AppDriver.post("/v3/interview/rejectCall", "{\"userId\":" + iv.seekerId + ",\"recordId\":" + iv.recordId + ",\"content\":\"请稍等，我马上来\"}");
        AppDriver.run(2000);
        assertFalse(round(iv).room.calling);
        assertEquals("呼叫", AppDriver.text(room, R.id.tv_call));
        assertTrue(AppDriver.text(room, R.id.tv_lable_msg).startsWith("距离面试结束还有"));
    }

    @Test
    public void theInterviewerHangsUpAndTheSeekersCallScreenCloses() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        AppDriver.signInAs(iv.seekerMobile, "123456");
        // With the detail open, HR status 3 brings up the call screen. HR status 5 after that must
        // close it and clear calling on the server.
        OfferTest.detail(iv);
        AppDriver.roomStatus(iv, iv.hrId, 3);
        OnCallingActivity call = AppDriver.next(OnCallingActivity.class);
        AppDriver.roomStatus(iv, iv.hrId, 5);
        AppDriver.run(500);
        assertTrue(call.isFinishing());
        assertFalse(round(iv).room.calling);
    }

    @Test
    public void anUnansweredCallHangsUpByItselfAfterAMinute() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        ViewerEnteryRoomActivity room = hrCalls(iv);
        // the call's minute goes by on the phone's clock (nothing else is asked meanwhile)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(58));
        // 58 s on the main looper stays under the minute, so the round is still calling. 3000 ms
        // more passes 60 s (58 + 3 = 61), and after that calling is cleared and the button reads
        // 呼叫 again.
        assertTrue(round(iv).room.calling);
        AppDriver.run(3000);
        assertFalse(round(iv).room.calling);
        assertEquals("呼叫", AppDriver.text(room, R.id.tv_call));
    }

    @Test
    public void answeringAfterTheInterviewerEndedTheInterviewShowsTheEndAndLeaves() throws Exception {
        AppDriver.Interview iv = AppDriver.agreedInterview();
        OnCallingActivity call = seekerIsCalled(iv);
        // HR status 4 is set before the seeker answers, so the room opens straight into the ending
        // title and countdown, and userIn stays false.
        AppDriver.roomStatus(iv, iv.hrId, 4);
        AppDriver.slide(call.findViewById(R.id.ctb_call_call));
        RencaiEnteryRoomActivity room = AppDriver.next(RencaiEnteryRoomActivity.class);
        AppDriver.run(1500);
        assertEquals("面试官已结束面试\n请耐心等待面试结果", AppDriver.text(room, R.id.tv_title_msg));
        assertTrue(AppDriver.text(room, R.id.tv_lable_msg).endsWith("秒后将离开房间"));
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_out).getVisibility());
        assertFalse(round(iv).room.userIn);
        AppDriver.run(4000);
        assertTrue(room.isFinishing());
    }

    /** Ends the interview with the slider and confirms. */
    static void endInterview(ViewerEnteryRoomActivity room) {
        AppDriver.slide(room.findViewById(R.id.ctb_call_finish));
        // confirm() follows the slide, so the round's END status and the comment panel can be
        // checked right after this returns.
        AppDriver.confirm();
    }

    /** Ends the interview with the slider and gives grade 5, the result and the comment. */
    static void endAndEvaluate(ViewerEnteryRoomActivity room, int result, String comment) {
        endInterview(room);
        // Grade 5 is fixed here, and it is the grade the next-round test asserts for the first
        // round.
        rate(room.findViewById(R.id.rb_grade), 5);
        AppDriver.click(room, result);
        AppDriver.type(room, R.id.et_comment, comment);
        AppDriver.click(room, R.id.btn_sure);
    }

    /** Opens the interview's detail and presses its 进入面试房间 button; the room the app opens. */
    static <T extends Activity> T enterFromDetail(AppDriver.Interview iv, Class<T> roomClass) throws Exception {
        // The button is found by its visible label. The class argument fixes which activity must
        // be started next, and 1000 ms run before the room is returned.
        button(OfferTest.detail(iv), "进入面试房间").performClick();
        T room = AppDriver.next(roomClass);
        AppDriver.run(1000);
        return room;
    }

    /** The seeker is in the room; the interviewer (signed in as mobile) enters it from the detail. */
    static ViewerEnteryRoomActivity meetsTheSeeker(AppDriver.Interview iv, String mobile) throws Exception {
        // The seeker's status is set before the sign-in, so the interviewer enters with the seeker
        // already there.
        AppDriver.roomStatus(iv, iv.seekerId, 0);
        AppDriver.signInAs(mobile, "123456");
        return enterFromDetail(iv, ViewerEnteryRoomActivity.class);
    }

    /** The HR, signed in, enters the room from the detail and calls the seeker. */
    static ViewerEnteryRoomActivity hrCalls(AppDriver.Interview iv) throws Exception {
        AppDriver.signInAs(iv.hrMobile, "123456");
        ViewerEnteryRoomActivity room = enterFromDetail(iv, ViewerEnteryRoomActivity.class);
        AppDriver.click(room, R.id.ll_call);
        AppDriver.run(1000);
        return room;
    }

    /** The seeker, signed in, has the interview's detail open when the HR enters the room and calls; his call screen. */
    static OnCallingActivity seekerIsCalled(AppDriver.Interview iv) throws Exception {
        AppDriver.signInAs(iv.seekerMobile, "123456");
        OfferTest.detail(iv);
        // HR status 0 and then 3 are set while the seeker's detail is open. The next started
        // activity must be the call screen.
        AppDriver.roomStatus(iv, iv.hrId, 0);
        AppDriver.roomStatus(iv, iv.hrId, 3);
        return AppDriver.next(OnCallingActivity.class);
    }

    static Button button(Activity detail, String text) {
        // Every child of ll_oper_btn is cast to Button, so a child of any other kind throws
        // ClassCastException. The first exact text match is returned; if none matches, the error
        // lists the bar's texts.
        LinearLayout bar = (LinearLayout) detail.findViewById(R.id.ll_oper_btn);
        for (int i = 0; i < bar.getChildCount(); i++) {
            Button b = (Button) bar.getChildAt(i);
            if (text.equals(b.getText().toString())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text + " in " + AppDriver.texts(bar));
    }

    static InterviewStore.Round round(AppDriver.Interview iv) throws Exception {
        // The record is looked up afresh on every call, so each read goes back to the store.
        return InterviewStore.of(AppDriver.servers().store).record(iv.recordId).last();
    }

    /** The user's system messages (contents), latest first. */
    static List<String> messages(long userId) throws Exception {
        // Only each message's content is kept, in messagesOf's order. Callers read get(0), which
        // throws IndexOutOfBoundsException when the user has no messages.
        List<String> out = new ArrayList<>();
        for (InterviewStore.Message m : InterviewStore.of(AppDriver.servers().store).messagesOf(userId)) {
            out.add(m.content);
        }
        return out;
    }

    /** Touches the right half of star n (1-5) of the rating bar (stars 28dp, 8dp apart). */
    static void rate(View bar, int n) {
        // Stars are 28dp wide with 8dp gaps, a 36dp pitch, and 20dp into a star is past its 14dp
        // middle. For n = 4 at density 1 with no padding, x = 3 * 36 + 20 = 128, which is inside
        // star 4's span of 108 to 136.
        float dp = bar.getResources().getDisplayMetrics().density;
        float x = bar.getPaddingLeft() + (n - 1) * 36 * dp + 20 * dp;
        // The up event keeps the down time t and comes 50 ms later, at the same x and y = 5.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** The other side of the room on the MCU relay. */
    static class Peer {
        /**
         * Every text frame from the relay is appended here and never removed, so received() sees
         * everything since the join.
         */
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        final WebSocket ws;

        Peer(long roomId, Object self, Object other) {
            // The join is sent right after the socket is requested. Room, from and to are all
            // written as quoted JSON strings.
            ws = new OkHttpClient().newWebSocket(new Request.Builder().url(System.getProperty("mcu.url")).build(), new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    messages.add(text);
                }
            });
            ws.send("{\"cmd\":\"join\",\"room\":\"" + roomId + "\",\"from\":\"" + self + "\",\"to\":\"" + other + "\"}");
        }

        boolean received(String cmd) {
            // Only the exact "cmd":"name" form matches, so JSON with spaces around the colon would
            // not.
            for (String m : messages) {
                if (m.contains("\"cmd\":\"" + cmd + "\"")) {
                    return true;
                }
            }
            return false;
        }
    }
}
