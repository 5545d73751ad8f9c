/*
 * Drives the app's account flows under Robolectric, screen by screen: registering as a job seeker
 * or as a company user, signing in with a password or an SMS code, resetting a forgotten password,
 * changing the mobile, signing out, and being signed out when the account logs in elsewhere. Each
 * test starts from a fresh mobile or a seeded seeker from AppDriver. It moves between activities
 * by clicking view ids, then checks three things: what is on screen, the user record in the api
 * server's store, and SeekingApp's stored user prefs and online flag. The static helpers chain
 * together: entry reaches the login entry from the launcher, signUp continues to identity
 * selection, smsCode fills any code screen, and waitFor polls visible text for up to ten seconds.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivia.android.activity.GuideActivity;
import com.fenvivia.android.activity.LoginActivity;
import com.fenvivia.android.activity.LoginCodeActivity;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.activity.MainActivity;
import com.fenvivia.android.activity.Register2Activity;
import com.fenvivia.android.activity.Register3Activity;
import com.fenvivia.android.activity.Register4Activity;
import com.fenvivia.android.activity.Register5Activity;
import com.fenvivia.android.activity.RegisterActivity;
import com.fenvivia.android.activity.SelIdentityActivity;
import com.fenvivia.android.activity.SplashActivity;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.ui.fragment.me.MyAccount2Activity;
import com.fenvivia.android.ui.fragment.me.MyAccountActivity;
import com.fenvivia.android.ui.fragment.me.ReSetPasswordActivity;
import com.fenvivia.android.ui.fragment.me.SettingActivity;
import com.fenvivia.android.ui.fragment.me.UpdatePasswordActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs, each from its screen as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The api server whose store and files the tests read to see what the app actually posted; the
     * static helpers call AppDriver.servers() themselves because they cannot reach this field.
     */
    private api.ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.servers();
    }

    /**
     * The seeker branch of registration: portrait, sex picker, name and introduction, then
     * education, position and work-experience pickers, ending on the seeker's main screen with
     * every entered value on the stored user.
     */
    @Test
    public void registerJobSeeker() throws Exception {
        String mobile = AppDriver.unusedMobile();
        SelIdentityActivity identity = signUp(mobile);
        // The user tile picks the seeker identity; registerCompanyUser takes the boss tile to
        // Register5Activity instead.
        Register2Activity avatar = AppDriver.open(identity, R.id.rl_selectidentity_user, Register2Activity.class);
        AppDriver.pickImage(avatar, R.id.iv_portrait);
        Register3Activity info = AppDriver.open(avatar, R.id.btn_register_continue2, Register3Activity.class);
        // the pickers are tapped first, while no field has the focus
        AppDriver.click(info, R.id.tv_sex);
        AppDriver.submitPicker();
        AppDriver.enter(info, R.id.et_userName, "李雷");
        AppDriver.enter(info, R.id.et_introduction, "三年安卓开发");
        Register4Activity job = AppDriver.open(info, R.id.btn_register_continue3, Register4Activity.class);
        AppDriver.click(job, R.id.et_edu);
        AppDriver.submitPicker();
        AppDriver.enter(job, R.id.et_job, "Android开发");
        AppDriver.click(job, R.id.et_workexp);
        AppDriver.submitPicker();
        MainActivity main = AppDriver.open(job, R.id.btn_register_continue4, MainActivity.class);
        // Gives the main screen time to finish loading before its texts are read.
        AppDriver.run(500);

        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        // texts.toString() is the failure message, so a missing tab shows everything that was on
        // screen.
        assertTrue(texts.toString(), texts.contains("找工作") && texts.contains("消息") && texts.contains("我"));
        api.Store.User u = server.store.userByMobile(mobile);
        assertEquals("abc123", u.password);
        // roleSelected 1 with userType 0 marks a seeker; the company registration expects 2 and 1.
        assertEquals(1, u.roleSelected);
        assertEquals(0, u.userType);
        assertEquals("李雷", u.userName);
        assertEquals("1", u.gender);
        assertEquals("Android开发", u.positionName);
        // No step here enters a city, yet the stored user must carry this one.
        assertEquals("深圳市", u.cityName);
        assertNotNull(u.eduId);
        assertNotNull(u.workExpId);
        // The portrait upload must exist in the "portrait" bucket under exactly the URL saved on
        // the user.
        assertNotNull(server.files.get("portrait", u.avatarUrl));
        // The app's local prefs must hold the id the server assigned, proving the registration
        // response was stored.
        assertEquals(u.userId, SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
        assertTrue(SeekingApp.getInstance().getAppCore().isOnline());
    }

    /**
     * The boss branch: one screen for avatar, name and job title, then the company main screen
     * with the recruiter tabs.
     */
    @Test
    public void registerCompanyUser() throws Exception {
        String mobile = AppDriver.unusedMobile();
        SelIdentityActivity identity = signUp(mobile);
        Register5Activity boss = AppDriver.open(identity, R.id.rl_selectidentity_boss, Register5Activity.class);
        AppDriver.run(300);
        AppDriver.pickImage(boss, R.id.iv_boss_edit);
        AppDriver.enter(boss, R.id.edt_boss_name, "韩梅梅");
        AppDriver.enter(boss, R.id.tv_boss_work, "人事经理");
        MainActivity main = AppDriver.open(boss, R.id.iv_boss_save, MainActivity.class);
        AppDriver.run(500);

        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("找人才") && texts.contains("消息") && texts.contains("我"));
        api.Store.User u = server.store.userByMobile(mobile);
        assertEquals(2, u.roleSelected);
        assertEquals(1, u.userType);
        assertEquals("韩梅梅", u.userName);
        assertEquals("人事经理", u.positionName);
        assertEquals("深圳市", u.cityName);
        assertNotNull(server.files.get("portrait", u.avatarUrl));
        // The prefs' user type must match the server's userType of 1 checked above.
        assertEquals(1, SeekingApp.getInstance().getAppCore().getUserPrefs().getUserType());
    }

    @Test
    public void logInWithPassword() throws Exception {
        String mobile = AppDriver.newSeeker("王芳");
        MainActivity main = AppDriver.login(mobile);

        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("找工作") && texts.contains("我"));
        api.Store.User u = server.store.userByMobile(mobile);
        assertEquals(u.userId, SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
        // The push token held by the app's logic must be the one the login sent to the server.
        assertEquals(SeekingApp.getInstance().getAppCore().getmLogicImpl().getPushToken(), u.pushToken);
    }

    @Test
    public void logInWithSmsCode() throws Exception {
        String mobile = AppDriver.newSeeker("王芳");
        LoginMainActivity entry = entry();
        LoginActivity login = AppDriver.open(entry, R.id.btn_login, LoginActivity.class);
        LoginCodeActivity code = AppDriver.open(login, R.id.tv_sign_codelogin, LoginCodeActivity.class);
        // true enters the code the server recorded, so this login must succeed.
        smsCode(code, mobile, true);
        AppDriver.next(MainActivity.class);

        // Every screen on the way to main must finish, so Back cannot lead into the login flow
        // again.
        assertTrue(entry.isFinishing() && login.isFinishing() && code.isFinishing());
        assertEquals(server.store.userByMobile(mobile).userId, SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() throws Exception {
        String mobile = AppDriver.newSeeker("王芳");
        LoginMainActivity entry = entry();
        LoginActivity login = AppDriver.open(entry, R.id.btn_login, LoginActivity.class);
        ReSetPasswordActivity reset = AppDriver.open(login, R.id.tv_sign_reset, ReSetPasswordActivity.class);
        smsCode(reset, mobile, true);
        // A right code on the reset screen leads to the new-password form.
        UpdatePasswordActivity update = AppDriver.next(UpdatePasswordActivity.class);
        AppDriver.enter(update, R.id.edt_updatep_password, "new456");
        AppDriver.enter(update, R.id.edt_updatep_password2, "new456");
        LoginActivity again = AppDriver.open(update, R.id.tv_updatep_ok, LoginActivity.class);
        // The new password is on the server before the returned login screen is used.
        assertEquals("new456", server.store.userByMobile(mobile).password);

        AppDriver.enter(again, R.id.et_account, mobile);
        AppDriver.enter(again, R.id.et_password, "new456");
        // Reaching MainActivity with the new password is the final check of this test.
        AppDriver.open(again, R.id.btn_sign_in_button, MainActivity.class);
    }

    @Test
    public void changeMobile() throws Exception {
        String mobile = AppDriver.newSeeker("王芳");
        String newMobile = AppDriver.unusedMobile();
        AppDriver.login(mobile);
        // Settings is launched directly by intent, not reached through the main screen's tabs.
        SettingActivity setting = (SettingActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        MyAccountActivity account = AppDriver.open(setting, R.id.ll_myaccount, MyAccountActivity.class);
        MyAccount2Activity change = AppDriver.open(account, R.id.ll_myaccount_myaccount, MyAccount2Activity.class);
        // back before any field has focus, then in again
        AppDriver.click(change, R.id.iv_myaccount2_back);
        assertTrue(change.isFinishing());
        // Opening again yields a new activity instance in place of the finished one.
        change = AppDriver.open(account, R.id.ll_myaccount_myaccount, MyAccount2Activity.class);
        smsCode(change, newMobile, true);
        waitFor(change, "更换成功，你可以用新手机号登录了，原手机号可重新注册");

        // The app masks the new number as its first seven digits plus XXXX; for 13800001234 the
        // label reads 当前手机号为：1380000XXXX.
        assertTrue(AppDriver.texts(change.getWindow().getDecorView()).contains("当前手机号为：" + newMobile.substring(0, 7) + "XXXX"));
        // The user is re-keyed, not copied: the old mobile no longer finds a record.
        assertNull(server.store.userByMobile(mobile));
        assertNotNull(server.store.userByMobile(newMobile));
        // The app's prefs must switch to the new number too.
        assertEquals(newMobile, SeekingApp.getInstance().getAppCore().getUserPrefs().getMobile());
    }

    @Test
    public void logOut() throws Exception {
        String mobile = AppDriver.newSeeker("王芳");
        MainActivity main = AppDriver.login(mobile);
        SettingActivity setting = (SettingActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        AppDriver.open(setting, R.id.btn_sign_out, LoginMainActivity.class);

        assertTrue(main.isFinishing() && setting.isFinishing());
        // Signing out must clear the online flag locally and the push token on the server.
        assertFalse(SeekingApp.getInstance().getAppCore().isOnline());
        assertNull(server.store.userByMobile(mobile).pushToken);
    }

    @Test
    public void signingInOnAnotherDeviceSignsThisOneOut() throws Exception {
        String mobile = AppDriver.newSeeker("王芳");
        MainActivity main = AppDriver.login(mobile);
        // Posts a login for the same account straight to the server, as another device would; the
        // app must notice by itself, with no tap here.
        AppDriver.post("/user/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"abc123\"}");
        // The app falls back to its login entry screen.
        LoginMainActivity entry = AppDriver.next(LoginMainActivity.class);

        waitFor(entry, "您的账号在别的设备登录了");
        assertTrue(main.isFinishing());
        assertFalse(SeekingApp.getInstance().getAppCore().isOnline());
    }

    /**
     * Has the SMS code sent to mobile on a code screen (SMS login, password reset: the
     * ReSetPassword layout; a new mobile: MyAccount2Activity), enters the code the back end sent
     * (or, not right, another one) and taps next.
     */
    static void smsCode(Activity a, String mobile, boolean right) throws Exception {
        // MyAccount2Activity has its own field ids and a toast ending in '!'; every other code
        // screen shares the resetp layout.
        boolean newMobile = a instanceof MyAccount2Activity;
        AppDriver.enter(a, newMobile ? R.id.edt_myaccount2_mobile : R.id.edt_resetp_mobile, mobile);
        AppDriver.click(a, newMobile ? R.id.tv_myaccount2_code : R.id.btn_resetp_code);
        waitFor(a, newMobile ? "验证码已发送到您的手机!" : "验证码已发送到您的手机");
        // Reads the code the server stored for this mobile, so no real SMS is needed; waitFor
        // above ensures it was stored.
        String sent = AppDriver.servers().store.verifyCodes.get(mobile);
        // A wrong code must differ from the sent one: "000000" unless that is exactly what was
        // sent, then "111111".
        AppDriver.enter(a, newMobile ? R.id.edt_myaccount2_code : R.id.edt_resetp_validate, right ? sent : sent.equals("000000") ? "111111" : "000000");
        AppDriver.click(a, newMobile ? R.id.tv_myaccount2_next : R.id.tv_resetp_next);
    }

    /** From the launcher through the first registration screen (mobile, SMS code, password). */
    static SelIdentityActivity signUp(String mobile) throws Exception {
        LoginMainActivity entry = entry();
        RegisterActivity register = AppDriver.open(entry, R.id.btn_register, RegisterActivity.class);
        AppDriver.enter(register, R.id.et_mobile, mobile);
        AppDriver.click(register, R.id.btn_get_validate_code);
        // Waiting for the success toast ensures the server has stored the code before it is read.
        waitFor(register, "验证码发送成功");
        AppDriver.enter(register, R.id.et_validate, AppDriver.servers().store.verifyCodes.get(mobile));
        AppDriver.enter(register, R.id.et_password, "abc123");
        SelIdentityActivity identity = AppDriver.open(register, R.id.btn_register_continue1, SelIdentityActivity.class);
        // The login entry closes once registration passes its first screen.
        assertTrue(entry.isFinishing());
        return identity;
    }

    /** Starts the app from its launcher as a phone does; returns the login entry it reaches. */
    static LoginMainActivity entry() throws Exception {
        // MAIN plus LAUNCHER starts the splash screen the way a home-screen tap does.
        AppDriver.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        GuideActivity guide = AppDriver.next(GuideActivity.class);
        ViewPager pages = AppDriver.findPager(guide.getWindow().getDecorView());
        // Jumps without animation (false) to the last guide page; the experience button is clicked
        // only once that page shows.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        AppDriver.run(100);
        AppDriver.click(guide, R.id.tv_experience);
        return AppDriver.next(LoginMainActivity.class);
    }

    /** Runs the app until the screen shows text (a label or a message bar); fails if it never does. */
    static void waitFor(Activity a, String text) {
        // Wall-clock deadline of ten seconds, checked between 50 ms runs of the app; on timeout
        // the error lists every text that was shown.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (AppDriver.texts(a.getWindow().getDecorView()).contains(text)) {
                return;
            }
            AppDriver.run(50);
        }
        throw new AssertionError("\"" + text + "\" not shown: " + AppDriver.texts(a.getWindow().getDecorView()));
    }
}
