package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivia.android.activity.GuideActivity;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.activity.MainActivity;
import com.fenvivia.android.activity.Register2Activity;
import com.fenvivia.android.activity.Register3Activity;
import com.fenvivia.android.activity.Register4Activity;
import com.fenvivia.android.activity.RegisterActivity;
import com.fenvivia.android.activity.SelIdentityActivity;
import com.fenvivia.android.activity.SplashActivity;
import com.fenvivia.android.app.SeekingApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs, each from its screen as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final AtomicInteger COUNTER = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private api.ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.servers();
    }

    /** A mobile no one has used yet on the API stand-in. */
    static String newMobile() {
        return "139" + String.format("%08d", COUNTER.incrementAndGet() % 100000000);
    }

    @Test
    public void registerJobSeeker() throws Exception {
        String mobile = newMobile();
        Activity entry = entry();
        AppDriver.click(entry, R.id.btn_register);
        RegisterActivity register = AppDriver.next(RegisterActivity.class);
        enter(register, R.id.et_mobile, mobile);
        AppDriver.click(register, R.id.btn_get_validate_code);
        waitFor(register, "验证码发送成功");
        enter(register, R.id.et_validate, server.store.verifyCodes.get(mobile));
        enter(register, R.id.et_password, "abc123");
        AppDriver.click(register, R.id.btn_register_continue1);
        SelIdentityActivity identity = AppDriver.next(SelIdentityActivity.class);
        assertTrue(entry.isFinishing());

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

    /** Starts the app from its launcher as a phone does; returns the login entry it reaches. */
    static LoginMainActivity entry() throws Exception {
        AppDriver.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        GuideActivity guide = AppDriver.next(GuideActivity.class);
        android.support.v4.view.ViewPager pages = AppDriver.findPager(guide.getWindow().getDecorView());
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        AppDriver.run(100);
        AppDriver.click(guide, R.id.tv_experience);
        return AppDriver.next(LoginMainActivity.class);
    }

    /** Types into a field as the user does: the field gets the focus first (Robolectric keeps the activity's focus apart). */
    static void enter(Activity a, int id, String text) {
        a.findViewById(id).requestFocus();
        org.robolectric.Shadows.shadowOf(a).setCurrentFocus(a.findViewById(id));
        AppDriver.type(a, id, text);
    }

    /** Runs the app until the screen shows text (a label or a message bar); fails if it never does. */
    static void waitFor(Activity a, String text) {
        for (int i = 0; i < 60; i++) {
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
