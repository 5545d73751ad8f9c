/*
 * Drives the settings screens in Robolectric against the in-process API server and checks both
 * what the screen shows and what the server stored. The feedback test first sends a form with only
 * spaces, then a filled form, and counts the signed-in user's feedback rows after each send. The
 * account test checks the masked mobile number and that the account row leads on to the details
 * screen. feedbackOf reads the server's feedback list under the store's lock and keeps the rows
 * whose user id matches the one found for the mobile.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenvivia.android.ui.fragment.me.FeedbackActivity;
import com.fenvivia.android.ui.fragment.me.MyAccount2Activity;
import com.fenvivia.android.ui.fragment.me.MyAccountActivity;
import com.fenvivia.android.ui.fragment.me.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens reached from the settings: feedback and the account page. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Test
    public void feedbackFromTheSettingsReachesTheBackEndButBlankFeedbackIsRefused() throws Exception {
        // servers() is called before any screen is launched so the back end is up; the returned
        // server's store is what feedbackOf inspects later.
        api.ApiServer server = AppDriver.servers();
        String mobile = AppDriver.signedInAccount();
        Activity setting = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        FeedbackActivity feedback = AppDriver.open(setting, R.id.tv_help_and_feedback, FeedbackActivity.class);
        // Content made only of spaces counts as blank: the refusal message must show and no
        // feedback row may reach the server.
        AppDriver.type(feedback, R.id.edt_feedback_content, "   ");
        AppDriver.click(feedback, R.id.btn_feedback_button);
        AppDriver.run(1000);
        assertTrue(AppDriver.texts(feedback).contains("请填写反馈内容!"));
        assertEquals(0, feedbackOf(server, mobile).size());

        // This choice is the one expected to arrive as feedback class "BUG" in the assertions
        // below.
        AppDriver.click(feedback, R.id.rb_feedback_3);
        // The padding spaces must be gone in the stored content, so the text is trimmed before it
        // is sent or saved.
        AppDriver.type(feedback, R.id.edt_feedback_content, "  上传视频简历时卡住  ");
        AppDriver.type(feedback, R.id.edt_feedback_phone, mobile);
        AppDriver.click(feedback, R.id.btn_feedback_button);
        AppDriver.run(1000);

        // The success message is looked for in the whole window's decor view.
        assertTrue(AppDriver.texts(feedback.getWindow().getDecorView()).contains("反馈成功"));
        List<api.ResumeStore.Feedback> sent = feedbackOf(server, mobile);
        assertEquals(1, sent.size());
        assertEquals("BUG", sent.get(0).feedbackClass);
        assertEquals("上传视频简历时卡住", sent.get(0).feedbackContent);
        assertEquals(mobile, sent.get(0).contactWay);
        // The screen closes on a delay: it is still open right after the success and is finishing
        // only after a further 2000 ms of run time.
        assertFalse(feedback.isFinishing());
        AppDriver.run(2000);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void theAccountPageShowsTheMaskedMobileAndOpensTheDetails() throws Exception {
        AppDriver.servers();
        String mobile = AppDriver.signedInAccount();
        Activity setting = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        MyAccountActivity account = AppDriver.open(setting, R.id.ll_myaccount, MyAccountActivity.class);

        // The first seven digits are kept and the rest is replaced by XXXX; for an 11-digit mobile
        // such as 13812345678 the expected text is 1381234XXXX.
        assertEquals(mobile.substring(0, 7) + "XXXX", ((TextView) account.findViewById(R.id.tv_myaccount_phone)).getText().toString());
        // The only check here is that the click on the account row opens MyAccount2Activity.
        AppDriver.open(account, R.id.ll_myaccount_myaccount, MyAccount2Activity.class);
    }

    private static List<api.ResumeStore.Feedback> feedbackOf(api.ApiServer server, String mobile) {
        // The id is looked up once, before the lock is taken; Long.equals compares by value, so
        // boxed ids that are equal match even when they are different objects.
        Long userId = server.store.userByMobile(mobile).userId;
        List<api.ResumeStore.Feedback> out = new ArrayList<>();
        // The feedback list is read while holding the store's monitor, so other code that
        // synchronizes on the store cannot change it mid-loop.
        synchronized (server.store) {
            for (api.ResumeStore.Feedback f : api.ResumeStore.of(server.store).feedback) {
                if (userId.equals(f.userId)) {
                    out.add(f);
                }
            }
        }
        return out;
    }
}
