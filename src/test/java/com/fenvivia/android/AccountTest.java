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
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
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

    private static final AtomicInteger COUNTER = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private api.ApiServer server;

    /**
     * The app's AppCore is a static singleton that keeps the earlier test's SharedPreferences:
     * sign it out, so that each test starts as a freshly installed app.
     */
    @Before
    public void freshApp() throws Exception {
        server = AppDriver.servers();
        SeekingApp.getInstance().getAppCore().signout();
    }

    /** Leaves the app signed out for the tests that follow in this JVM. */
    @After
    public void signOut() {
        SeekingApp.getInstance().getAppCore().signout();
    }

    @Test
    public void registerJobSeeker() throws Exception {
        String mobile = newMobile();
        SelIdentityActivity identity = signUp(mobile);
        AppDriver.click(identity, R.id.rl_selectidentity_user);
        Register2Activity avatar = AppDriver.next(Register2Activity.class);
        pickImage(avatar, R.id.iv_portrait);
        AppDriver.click(avatar, R.id.btn_register_continue2);
        Register3Activity info = AppDriver.next(Register3Activity.class);
        enter(info, R.id.et_userName, "李雷");
        enter(info, R.id.et_introduction, "三年安卓开发");
        AppDriver.click(info, R.id.tv_sex);
        submitPicker();
        AppDriver.click(info, R.id.btn_register_continue3);
        Register4Activity job = AppDriver.next(Register4Activity.class);
        enter(job, R.id.et_job, "Android开发");
        AppDriver.click(job, R.id.et_edu);
        submitPicker();
        AppDriver.click(job, R.id.et_workexp);
        submitPicker();
        AppDriver.click(job, R.id.btn_register_continue4);
        MainActivity main = AppDriver.next(MainActivity.class);
        AppDriver.run(500);

        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("找工作") && texts.contains("消息") && texts.contains("我"));
        api.Store.User u = server.store.userByMobile(mobile);
        assertEquals("abc123", u.password);
        assertEquals(1, u.roleSelected);
        assertEquals(0, u.userType);
        assertEquals("李雷", u.userName);
        assertEquals("1", u.gender);
        assertEquals("Android开发", u.positionName);
        assertEquals("深圳市", u.cityName);
        assertNotNull(u.eduId);
        assertNotNull(u.workExpId);
        assertNotNull(server.files.get("portrait", u.avatarUrl));
        assertEquals(u.userId, SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
        assertTrue(SeekingApp.getInstance().getAppCore().isOnline());
    }

    @Test
    public void registerCompanyUser() throws Exception {
        String mobile = newMobile();
        SelIdentityActivity identity = signUp(mobile);
        AppDriver.click(identity, R.id.rl_selectidentity_boss);
        Register5Activity boss = AppDriver.next(Register5Activity.class);
        AppDriver.run(300);
        pickImage(boss, R.id.iv_boss_edit);
        enter(boss, R.id.edt_boss_name, "韩梅梅");
        enter(boss, R.id.tv_boss_work, "人事经理");
        AppDriver.click(boss, R.id.iv_boss_save);
        MainActivity main = AppDriver.next(MainActivity.class);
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
        assertEquals(1, SeekingApp.getInstance().getAppCore().getUserPrefs().getUserType());
    }

    @Test
    public void logInWithPassword() throws Exception {
        String mobile = seeker();
        MainActivity main = logIn(mobile, "abc123");

        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("找工作") && texts.contains("我"));
        api.Store.User u = server.store.userByMobile(mobile);
        assertEquals(u.userId, SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
        assertEquals(SeekingApp.getInstance().getAppCore().getmLogicImpl().getPushToken(), u.pushToken);
    }

    @Test
    public void logInWithSmsCode() throws Exception {
        String mobile = seeker();
        LoginMainActivity entry = entry();
        AppDriver.click(entry, R.id.btn_login);
        LoginActivity login = AppDriver.next(LoginActivity.class);
        AppDriver.click(login, R.id.tv_sign_codelogin);
        LoginCodeActivity code = AppDriver.next(LoginCodeActivity.class);
        enter(code, R.id.edt_resetp_mobile, mobile);
        AppDriver.click(code, R.id.btn_resetp_code);
        waitFor(code, "验证码已发送到您的手机");
        enter(code, R.id.edt_resetp_validate, server.store.verifyCodes.get(mobile));
        AppDriver.click(code, R.id.tv_resetp_next);
        AppDriver.next(MainActivity.class);

        assertTrue(entry.isFinishing() && login.isFinishing() && code.isFinishing());
        assertEquals(server.store.userByMobile(mobile).userId, SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() throws Exception {
        String mobile = seeker();
        LoginMainActivity entry = entry();
        AppDriver.click(entry, R.id.btn_login);
        LoginActivity login = AppDriver.next(LoginActivity.class);
        AppDriver.click(login, R.id.tv_sign_reset);
        ReSetPasswordActivity reset = AppDriver.next(ReSetPasswordActivity.class);
        enter(reset, R.id.edt_resetp_mobile, mobile);
        AppDriver.click(reset, R.id.btn_resetp_code);
        waitFor(reset, "验证码已发送到您的手机");
        enter(reset, R.id.edt_resetp_validate, server.store.verifyCodes.get(mobile));
        AppDriver.click(reset, R.id.tv_resetp_next);
        UpdatePasswordActivity update = AppDriver.next(UpdatePasswordActivity.class);
        enter(update, R.id.edt_updatep_password, "new456");
        enter(update, R.id.edt_updatep_password2, "new456");
        AppDriver.click(update, R.id.tv_updatep_ok);
        LoginActivity again = AppDriver.next(LoginActivity.class);
        assertEquals("new456", server.store.userByMobile(mobile).password);

        enter(again, R.id.et_account, mobile);
        enter(again, R.id.et_password, "new456");
        AppDriver.click(again, R.id.btn_sign_in_button);
        AppDriver.next(MainActivity.class);
    }

    @Test
    public void changeMobile() throws Exception {
        String mobile = seeker();
        String newMobile = newMobile();
        logIn(mobile, "abc123");
        SettingActivity setting = (SettingActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        AppDriver.click(setting, R.id.ll_myaccount);
        MyAccountActivity account = AppDriver.next(MyAccountActivity.class);
        AppDriver.click(account, R.id.ll_myaccount_myaccount);
        MyAccount2Activity change = AppDriver.next(MyAccount2Activity.class);
        enter(change, R.id.edt_myaccount2_mobile, newMobile);
        AppDriver.click(change, R.id.tv_myaccount2_code);
        waitFor(change, "验证码已发送到您的手机!");
        enter(change, R.id.edt_myaccount2_code, server.store.verifyCodes.get(newMobile));
        AppDriver.click(change, R.id.tv_myaccount2_next);
        waitFor(change, "更换成功，你可以用新手机号登录了，原手机号可重新注册");

        assertTrue(AppDriver.texts(change.getWindow().getDecorView()).contains("当前手机号为：" + newMobile.substring(0, 7) + "XXXX"));
        assertNull(server.store.userByMobile(mobile));
        assertNotNull(server.store.userByMobile(newMobile));
        assertEquals(newMobile, SeekingApp.getInstance().getAppCore().getUserPrefs().getMobile());
    }

    @Test
    public void logOut() throws Exception {
        String mobile = seeker();
        MainActivity main = logIn(mobile, "abc123");
        SettingActivity setting = (SettingActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        AppDriver.click(setting, R.id.btn_sign_out);
        AppDriver.next(LoginMainActivity.class);

        assertTrue(main.isFinishing() && setting.isFinishing());
        assertFalse(SeekingApp.getInstance().getAppCore().isOnline());
        assertNull(server.store.userByMobile(mobile).pushToken);
    }

    @Test
    public void signingInOnAnotherDeviceSignsThisOneOut() throws Exception {
        String mobile = seeker();
        MainActivity main = logIn(mobile, "abc123");
        AppDriver.post("/user/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"abc123\"}");
        LoginMainActivity entry = AppDriver.next(LoginMainActivity.class);

        waitFor(entry, "您的账号在别的设备登录了");
        assertTrue(main.isFinishing());
        assertFalse(SeekingApp.getInstance().getAppCore().isOnline());
    }

    /** A job seeker registered earlier with role and avatar, password abc123; returns the mobile. */
    static String seeker() throws Exception {
        String mobile = account();
        AppDriver.post("/user/updateUserInfo", "{\"userId\":" + AppDriver.servers().store.userByMobile(mobile).userId
                + ",\"roleSelected\":1,\"userName\":\"王芳\",\"avatarUrl\":\"img_1\"}");
        return mobile;
    }

    /** An account that only went through the first registration screen, password abc123; its mobile. */
    static String account() throws Exception {
        String mobile = newMobile();
        String code = AppDriver.post("/user/checkMobile", "{\"mobile\":\"" + mobile + "\"}").getAsJsonObject().get("verifyCode").getAsString();
        AppDriver.post("/user/register", "{\"mobile\":\"" + mobile + "\",\"password\":\"abc123\",\"verifyCode\":\"" + code + "\"}");
        return mobile;
    }

    /** Logs in from the launcher with mobile and password; returns the screen reached. */
    static MainActivity logIn(String mobile, String password) throws Exception {
        LoginMainActivity entry = entry();
        AppDriver.click(entry, R.id.btn_login);
        LoginActivity login = AppDriver.next(LoginActivity.class);
        enter(login, R.id.et_account, mobile);
        enter(login, R.id.et_password, password);
        AppDriver.click(login, R.id.btn_sign_in_button);
        MainActivity main = AppDriver.next(MainActivity.class);
        AppDriver.run(300);
        return main;
    }

    /** A mobile no one has used yet on the API stand-in. */
    static String newMobile() {
        return "139" + String.format("%08d", COUNTER.incrementAndGet() % 100000000);
    }

    /** From the launcher through the first registration screen (mobile, SMS code, password). */
    static SelIdentityActivity signUp(String mobile) throws Exception {
        LoginMainActivity entry = entry();
        AppDriver.click(entry, R.id.btn_register);
        RegisterActivity register = AppDriver.next(RegisterActivity.class);
        enter(register, R.id.et_mobile, mobile);
        AppDriver.click(register, R.id.btn_get_validate_code);
        waitFor(register, "验证码发送成功");
        enter(register, R.id.et_validate, AppDriver.servers().store.verifyCodes.get(mobile));
        enter(register, R.id.et_password, "abc123");
        AppDriver.click(register, R.id.btn_register_continue1);
        SelIdentityActivity identity = AppDriver.next(SelIdentityActivity.class);
        assertTrue(entry.isFinishing());
        return identity;
    }

    /** Starts the app from its launcher as a phone does; returns the login entry it reaches. */
    static LoginMainActivity entry() throws Exception {
        AppDriver.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        GuideActivity guide = AppDriver.next(GuideActivity.class);
        ViewPager pages = AppDriver.findPager(guide.getWindow().getDecorView());
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        AppDriver.run(100);
        AppDriver.click(guide, R.id.tv_experience);
        return AppDriver.next(LoginMainActivity.class);
    }

    /**
     * Types into a field as the user does: the field gets the focus first (Robolectric keeps the
     * activity's current focus apart, the screens read it to hide the keyboard).
     */
    static void enter(Activity a, int id, String text) {
        a.findViewById(id).requestFocus();
        Shadows.shadowOf(a).setCurrentFocus(a.findViewById(id));
        AppDriver.type(a, id, text);
    }

    /** Runs the app until the screen shows text (a label or a message bar); fails if it never does. */
    static void waitFor(Activity a, String text) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (AppDriver.texts(a.getWindow().getDecorView()).contains(text)) {
                return;
            }
            AppDriver.run(50);
        }
        throw new AssertionError("\"" + text + "\" not shown: " + AppDriver.texts(a.getWindow().getDecorView()));
    }

    /** Puts a photo on the device, taps the view that opens the gallery and picks the photo. */
    static void pickImage(Activity a, int id) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(new File(dir, "photo.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AppDriver.click(a, id);
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDriver.run(300);
    }

    /** Submits the picker now shown with its first options. */
    static void submitPicker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (TextView t : AppDriver.textViews(dialog.getWindow().getDecorView())) {
            if (t.getText().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.sure))) {
                t.performClick();
                AppDriver.run(100);
                return;
            }
        }
        throw new AssertionError("no submit in the picker");
    }

    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
