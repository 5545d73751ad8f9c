package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenvivia.android.activity.LoginActivity;
import com.fenvivia.android.activity.LoginCodeActivity;
import com.fenvivia.android.activity.Register2Activity;
import com.fenvivia.android.activity.RegisterActivity;
import com.fenvivia.android.activity.SelIdentityActivity;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.ui.fragment.me.MyAccount2Activity;
import com.fenvivia.android.ui.fragment.me.ReSetPasswordActivity;
import com.fenvivia.android.ui.fragment.me.SettingActivity;
import com.fenvivia.android.ui.fragment.me.UpdatePasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules, branches and error paths that the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private api.ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.servers();
    }

    @Test
    public void loginTakesUsersWithoutRoleOrAvatarBackToRegistration() throws Exception {
        // Registered but with no role, so sign-in must route to identity selection rather than the
        // main screen.
        String noRole = AppDriver.unusedMobile();
        AppDriver.register(noRole, "abc123");
        AppDriver.tapSignIn(noRole, "abc123");
        AppDriver.next(SelIdentityActivity.class);

        String noAvatar = AppDriver.unusedMobile();
        // register returns the new userId; the profile gets role 1 and a name but no avatarUrl,
        // unlike AppDriver.seeker(), so sign-in stops at Register2Activity.
        AppDriver.post("/user/updateUserInfo", "{\"userId\":" + AppDriver.register(noAvatar, "abc123")
                + ",\"roleSelected\":1,\"userName\":\"赵六\"}");
        AppDriver.tapSignIn(noAvatar, "abc123");
        AppDriver.next(Register2Activity.class);
    }

    @Test
    public void wrongPasswordOrUnknownMobileShowsTheBackEndsMessageAndStays() throws Exception {
        String mobile = AppDriver.newSeeker("王芳");
        LoginActivity login = AppDriver.tapSignIn(mobile, "wrong99");
        AccountTest.waitFor(login, "密码错误");
        // nextStarted(500) polls for a started activity five times, 100 ms apart; null means the
        // login did not move on.
        assertNull(AppDriver.nextStarted(500));
        assertFalse(login.isFinishing());
        // A refused sign-in must leave the app signed out.
        assertFalse(SeekingApp.getInstance().getAppCore().isOnline());

        login = AppDriver.tapSignIn(AppDriver.unusedMobile(), "abc123");
        AccountTest.waitFor(login, "该手机号未注册");
        assertNull(AppDriver.nextStarted(500));
    }

    @Test
    public void registeringATakenMobileLeadsToLoginWithIt() throws Exception {
        String mobile = AppDriver.newSeeker("王芳");
        RegisterActivity register = (RegisterActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        AppDriver.enter(register, R.id.et_mobile, mobile);
        AppDriver.click(register, R.id.btn_get_validate_code);
        // The taken-mobile check happens when a code is requested, before any code or password is
        // entered.
        AccountTest.waitFor(register, "该手机号已注册，请直接登录");
        LoginActivity login = AppDriver.next(LoginActivity.class);
        // The login screen opened from registration arrives with the mobile already filled in.
        assertEquals(mobile, ((TextView) login.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void registeringChecksTheSmsCodeAndPasswordLength() throws Exception {
        String mobile = AppDriver.unusedMobile();
        RegisterActivity register = (RegisterActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        AppDriver.enter(register, R.id.et_mobile, mobile);
        AppDriver.click(register, R.id.btn_get_validate_code);
        AccountTest.waitFor(register, "验证码发送成功");
        String code = server.store.verifyCodes.get(mobile);
        // Picks a code that surely differs from the real one: if the stored code is "000000",
        // "111111" is entered, else "000000".
        AppDriver.enter(register, R.id.et_validate, code.equals("000000") ? "111111" : "000000");
        AppDriver.enter(register, R.id.et_password, "abc123");
        AppDriver.click(register, R.id.btn_register_continue1);
        AccountTest.waitFor(register, "验证码不正确");

        AppDriver.enter(register, R.id.et_validate, code);
        // The right code with a five-character password, one short of the six the message asks
        // for.
        AppDriver.enter(register, R.id.et_password, "abc12");
        AppDriver.click(register, R.id.btn_register_continue1);
        AccountTest.waitFor(register, "密码长度不能少于6位");
        assertNull(AppDriver.nextStarted(500));
        // Neither refusal may have created the account on the back end.
        assertNull(server.store.userByMobile(mobile));
    }

    @Test
    public void smsLoginRefusesAnUnknownMobileAndAWrongCode() throws Exception {
        LoginCodeActivity code = (LoginCodeActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginCodeActivity.class));
        AppDriver.enter(code, R.id.edt_resetp_mobile, AppDriver.unusedMobile());
        AppDriver.click(code, R.id.btn_resetp_code);
        AccountTest.waitFor(code, "该手机号未注册");

        // With false, the entered code leads to the wrong-code message checked next.
        AccountTest.smsCode(code, AppDriver.newSeeker("王芳"), false);
        AccountTest.waitFor(code, "验证码错误");
        assertNull(AppDriver.nextStarted(500));
        assertFalse(SeekingApp.getInstance().getAppCore().isOnline());
    }

    @Test
    public void changingThePasswordFromTheSettingsReturnsToThem() throws Exception {
        String mobile = AppDriver.newSeeker("王芳");
        AppDriver.login(mobile);
        SettingActivity setting = (SettingActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ReSetPasswordActivity reset = AppDriver.open(setting, R.id.ll_update_pwd, ReSetPasswordActivity.class);
        // The reset screen opened from the settings arrives with the signed-in mobile filled in.
        assertEquals(mobile, ((TextView) reset.findViewById(R.id.edt_resetp_mobile)).getText().toString());
        AccountTest.smsCode(reset, mobile, true);
        UpdatePasswordActivity update = AppDriver.next(UpdatePasswordActivity.class);
        AppDriver.enter(update, R.id.edt_updatep_password, "new456");
        AppDriver.enter(update, R.id.edt_updatep_password2, "new457");
        AppDriver.click(update, R.id.tv_updatep_ok);
        AccountTest.waitFor(update, "两次输入的密码不一致");
        // The mismatch left the password that newSeeker registered (AppDriver.PASSWORD) unchanged.
        assertEquals("abc123", server.store.userByMobile(mobile).password);

        AppDriver.enter(update, R.id.edt_updatep_password2, "new456");
        // A successful change must close back to the settings screen, which open() requires as the
        // next activity.
        AppDriver.open(update, R.id.tv_updatep_ok, SettingActivity.class);
        assertEquals("new456", server.store.userByMobile(mobile).password);
        // The app's stored credentials follow the change, not only the back end.
        assertEquals("new456", SeekingApp.getInstance().getAppCore().getUserPrefs().getPassword());
    }

    @Test
    public void changingTheMobileRefusesTheSameOrATakenMobileAndAWrongCode() throws Exception {
        String mobile = AppDriver.newSeeker("王芳");
        String taken = AppDriver.newSeeker("王芳");
        AppDriver.login(mobile);
        MyAccount2Activity change = (MyAccount2Activity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyAccount2Activity.class));
        // Entering the current mobile is refused before any code is sent.
        AppDriver.enter(change, R.id.edt_myaccount2_mobile, mobile);
        AppDriver.click(change, R.id.tv_myaccount2_code);
        AccountTest.waitFor(change, "请输入新手机号，新手机号不能与当前手机号一致");

        AppDriver.enter(change, R.id.edt_myaccount2_mobile, taken);
        AppDriver.click(change, R.id.tv_myaccount2_code);
        AccountTest.waitFor(change, "该手机号已注册，请直接登录");

        String newMobile = AppDriver.unusedMobile();
        AccountTest.smsCode(change, newMobile, false);
        AccountTest.waitFor(change, "请输入正确的验证码");
        // After all three refusals, the account still holds its old mobile and the new one is
        // unused.
        assertEquals(mobile, server.store.userByMobile(mobile).mobile);
        assertNull(server.store.userByMobile(newMobile));
    }
}
