/*
 * Walks the mock interview in Robolectric from the invite screen to the end screen. start() enters
 * the flow from the invite-code screen. The tests page through six process pages, enter the
 * waiting room and answer three timed questions. idle() advances the main looper's clock, so the
 * countdowns and question timers run without real waiting. The assertions check which question
 * shows after given elapsed times, when the slide-to-next control appears, and that ending or
 * leaving the flow finishes the earlier screens.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvivia.android.activity.InviteCodeDirectActivity;
import com.fenvivia.android.activity.SimulateInterviewActivity;
import com.fenvivia.android.activity.SimulateInterviewActivity2;
import com.fenvivia.android.activity.SimulateInterviewActivity3;
import com.fenvivia.android.activity.SimulateInterviewActivity4;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The mock interview: six pages of the process, the waiting room, three timed questions, the end. */
@RunWith(RobolectricTestRunner.class)
public class SimulateInterviewTest {

    @Test
    public void theMockInterviewRunsFromTheInviteScreenToItsEnd() throws Exception {
        SimulateInterviewActivity s1 = start();
        // After click n (1 to 6) the pager must show item n-1, so the first click is expected to
        // leave it on item 0.
        for (int page = 0; page < 6; page++) {
            AppDriver.click(s1, R.id.iv_mn_next);
            assertEquals(page, AppDriver.findPager(s1.getWindow().getDecorView()).getCurrentItem());
        }
        // The seventh click goes past the last page and opens the waiting room.
        SimulateInterviewActivity2 s2 = AppDriver.open(s1, R.id.iv_mn_next, SimulateInterviewActivity2.class);
        SimulateInterviewActivity3 s3 = AppDriver.open(s2, R.id.tv_mn2_inroom, SimulateInterviewActivity3.class);
        // The countdown starts at 3, and after 3 idle seconds the first question is shown.
        assertEquals("3", AppDriver.text(s3, R.id.tv_mn3_jishi));
        idle(3);
        assertEquals("1.请简单介绍一下你自己？", AppDriver.text(s3, R.id.tv_mn3_problem));
        View next = s3.findViewById(R.id.ctb_mn3);
        // The next control stays hidden for the first 30 s of a question and is visible by 32 s.
        idle(30);
        assertEquals(View.GONE, next.getVisibility());
        idle(2);
        assertEquals(View.VISIBLE, next.getVisibility());
        AppDriver.slide(next);
        assertEquals("2.在工作中，你善于扮演哪个角色？", AppDriver.text(s3, R.id.tv_mn3_problem));
        // Each later question also waits 32 s, past the same hidden period, before it is slid on.
        idle(32);
        AppDriver.slide(next);
        assertEquals("3.给我一个聘用你的理由？", AppDriver.text(s3, R.id.tv_mn3_problem));
        idle(32);
        AppDriver.slide(next);

        // The third slide must start the end screen and finish all three earlier interview
        // activities.
        AppDriver.next(SimulateInterviewActivity4.class);
        assertTrue(s1.isFinishing() && s2.isFinishing() && s3.isFinishing());
    }

    @Test
    public void leavingAtTheWaitingRoomClosesTheWholeMockInterview() throws Exception {
        SimulateInterviewActivity s1 = start();
        // Seven clicks are the six page turns plus the one that opens the waiting room.
        for (int page = 0; page < 7; page++) {
            AppDriver.click(s1, R.id.iv_mn_next);
        }
        SimulateInterviewActivity2 s2 = AppDriver.next(SimulateInterviewActivity2.class);
        // Closing the waiting room must also finish the first interview screen.
        AppDriver.click(s2, R.id.tv_mn2_close);
        assertTrue(s1.isFinishing() && s2.isFinishing());
    }

    @Test
    public void anUnansweredQuestionMovesOnWhenItsTimeRunsOut() throws Exception {
        AppDriver.servers();
        // The question screen is launched directly, without the pages before it.
        SimulateInterviewActivity3 s3 = (SimulateInterviewActivity3) AppDriver.launch(
                new Intent(RuntimeEnvironment.getApplication(), SimulateInterviewActivity3.class));
        // 88 s after launch (the 3 s countdown plus 85 s) the first question still shows; 10 s
        // later, at 98 s, the second one does.
        idle(3 + 85);
        assertEquals("1.请简单介绍一下你自己？", AppDriver.text(s3, R.id.tv_mn3_problem));
        idle(10);
        assertEquals("2.在工作中，你善于扮演哪个角色？", AppDriver.text(s3, R.id.tv_mn3_problem));
        // The slide control is hidden again for the new question.
        assertEquals(View.GONE, s3.findViewById(R.id.ctb_mn3).getVisibility());
        // A further 176 s brings up the third question with the screen still open; 10 s more and
        // the end screen starts.
        idle(91 + 85);
        assertEquals("3.给我一个聘用你的理由？", AppDriver.text(s3, R.id.tv_mn3_problem));
        assertFalse(s3.isFinishing());
        idle(10);
        AppDriver.next(SimulateInterviewActivity4.class);
        assertTrue(s3.isFinishing());
    }

    /** Opens the mock interview from the invite-code screen (reached from the guide). */
    private static SimulateInterviewActivity start() throws Exception {
        AppDriver.servers();
        Activity invite = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), InviteCodeDirectActivity.class));
        // This click on the invite screen is expected to start the mock interview's first screen.
        AppDriver.click(invite, R.id.tv_activate_account);
        return AppDriver.next(SimulateInterviewActivity.class);
    }

    /** Lets the screen's timers run for that many seconds. */
    private static void idle(int seconds) {
        // idleFor moves the main looper's clock forward and runs every message due by then, so
        // delayed timers fire in order.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

}
