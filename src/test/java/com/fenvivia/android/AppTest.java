/*
 * Drives the whole app under Robolectric through AppDriver and its in-process servers, which every
 * test starts first with AppDriver.servers(). The tests check what happens at start-up: the image
 * loader is ready, the services are started and the back end stores the push token. They also
 * check how the app reacts to broadcasts (boot, a stopped service, notification commands, phone
 * state changes) and how a link handed to the splash screen ends on the page it names. Main
 * screens a test launches are kept in mains, so the @After method can take them off the default
 * EventBus.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.fenvivia.android.activity.AlertActivity;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.activity.MainActivity;
import com.fenvivia.android.activity.OnCallingActivity;
import com.fenvivia.android.activity.SplashActivity;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.event.PhoneRingStateEvent;
import com.fenvivia.android.service.KeepliveService;
import com.fenvivia.android.service.ListenerService;
import com.fenvivia.android.service.WakeUpService;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** App-wide parts: the application's start, pushes, the receivers, links into the app. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final List<Activity> mains = new ArrayList<>();

    /** The main screens stay alive after a test (never destroyed): keep later tests' events from them. */
    @After
    public void unregisterMainScreens() {
        // Only screens still registered are unregistered; one that never registered or already
        // left is skipped.
        for (Activity a : mains) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
    }

    @Test
    public void theAppStartsItsServicesAndItsPushTokenReachesTheBackEnd() throws Exception {
        api.ApiServer server = AppDriver.servers();
        assertTrue(ImageLoader.getInstance().isInited());
        // startedServices drains the queue of started services, so containsAll allows other
        // services the start may also have launched.
        assertTrue(startedServices().containsAll(Arrays.asList(ListenerService.class.getName(), KeepliveService.class.getName())));
        AppDriver.run(200);
        String token = SeekingApp.getInstance().getAppCore().getmLogicImpl().getPushToken();
        assertNotNull(token);

        String mobile = AppDriver.signedInAccount();
        // The back end's record for the account carries the same token, so the app must have sent
        // it after registering.
        assertEquals(token, server.store.userByMobile(mobile).pushToken);

        // signing in on another phone reaches this one by push: the main screen signs out
        mains.add(AppDriver.launch(new Intent(app(), MainActivity.class)));
        AppDriver.postFrom("another-phone", "/user/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"abc123\"}");
        Intent next = AppDriver.nextStarted(3000);
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
        // The login screen opens with isPassivity true and the core reports offline; together they
        // show the forced sign-out.
        assertTrue(next.getBooleanExtra("isPassivity", false));
        assertFalse(SeekingApp.getInstance().getAppCore().isOnline());
    }

    @Test
    public void bootAndAStoppedServiceStartTheServicesAgain() throws Exception {
        AppDriver.servers();
        // Throws away the services started with the app, so the set compared after the boot
        // broadcast holds only what the boot started.
        startedServices();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.run(100);
        // Equality, not containment: the boot must start exactly these three services.
        assertEquals(new HashSet<>(Arrays.asList(ListenerService.class.getName(), KeepliveService.class.getName(),
                WakeUpService.class.getName())), startedServices());

        // KeepliveService is created and destroyed; both listed services are then expected to be
        // started again.
        Robolectric.buildService(KeepliveService.class).create().destroy();
        AppDriver.run(100);
        assertTrue(startedServices().containsAll(Arrays.asList(ListenerService.class.getName(), KeepliveService.class.getName())));
    }

    @Test
    public void aCallBroadcastRingsAndOtherBroadcastsAlertOnTheMainScreen() throws Exception {
        AppDriver.servers();
        String mobile = AppDriver.signedInAccount();
        mains.add(AppDriver.launch(new Intent(app(), MainActivity.class)));

        // The triple escapes give Java the text {\"recordId\":12,...}, which notification puts
        // inside the data JSON as a quoted string; parsed, params becomes the object
        // {"recordId":12,...}.
        app().sendBroadcast(notification("push_cmd_call", "某公司邀请你视频面试",
                "{\\\"recordId\\\":12,\\\"viewerName\\\":\\\"王经理\\\",\\\"companyName\\\":\\\"某公司\\\",\\\"viewerAvatarUrl\\\":\\\"\\\"}"));
        AppDriver.run(200);
        Intent call = null;
        // Drains every activity start until nextStarted returns null and keeps the last call
        // screen among them.
        for (Intent i; (i = AppDriver.nextStarted(100)) != null; ) {   // with the app's launcher (launchApp)
            if (OnCallingActivity.class.getName().equals(i.getComponent().getClassName())) {
                call = i;
            }
        }
        assertNotNull("no call screen", call);
        assertEquals(OnCallingActivity.class.getName(), call.getComponent().getClassName());
        // The recordId 12 from the params arrives as a long extra, hence 12L.
        assertEquals(12L, call.getLongExtra("recordId", 0));
        assertEquals("王经理", call.getStringExtra("viewerName"));
        assertEquals("某公司", call.getStringExtra("companyName"));

        app().sendBroadcast(notification("audtingVideo", "你的视频简历已通过审核", "{\\\"pageIndex\\\":4}"));
        Activity alert = AppDriver.next(AlertActivity.class);
        // subList(1, 5) drops the dialog's first text and keeps the next four: the title, the
        // broadcast's content as the body, and the two button labels.
        assertEquals(Arrays.asList("温馨提示", "你的视频简历已通过审核", "忽略", "立即查看"),
                AppDriver.texts(alert.findViewById(R.id.tv_dialog_comment_title).getRootView()).subList(1, 5));
    }

    @Test
    public void aRingingPhoneIsPostedAsARingEvent() throws Exception {
        AppDriver.servers();
        Robolectric.buildService(ListenerService.class).create();
        final List<Integer> states = new ArrayList<>();
        Object listener = new RingListener(states);
        EventBus.getDefault().register(listener);
        try {
            TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
            // The shadow's call state is set before the broadcast, so a listener reading the state
            // sees what the intent announces.
            Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
            app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "13800000000"));
            AppDriver.run(100);
            // Ringing straight to idle, with no off-hook between, is expected to be posted as
            // REJECT.
            Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
            app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            AppDriver.run(100);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals(Arrays.asList(PhoneRingStateEvent.RINGING, PhoneRingStateEvent.REJECT), states);
    }

    @Test
    public void aLinkOpensItsPageThroughTheAlert() throws Exception {
        AppDriver.servers();
        String mobile = AppDriver.signedInAccount();
        // The first-run flag is set false so the splash takes its path for an app opened before.
        app().getSharedPreferences("is_first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        // Uri.encode turns {"recordId":7} into %7B%22recordId%22%3A7%7D, giving
        // pageIndex=1&pageParams=%7B%22recordId%22%3A7%7D, which is then Base64-encoded without
        // line breaks after the scheme.
        String link = "pageIndex=1&pageParams=" + Uri.encode("{\"recordId\":7}");
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fenvivia://" + Base64.encodeToString(link.getBytes("UTF-8"), Base64.NO_WRAP)))
                .setClass(app(), SplashActivity.class));
        mains.add(AppDriver.next(MainActivity.class));
        Activity alert = AppDriver.next(AlertActivity.class);
        // Confirming the alert starts the detail page with the recordId 7 from the link.
        AppDriver.click(alert, R.id.tv_dialog_comment_ok);
        Intent detail = AppDriver.nextStarted(2000);
        assertEquals(InterviewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7L, detail.getLongExtra("recordId", 0));
    }

    public static class RingListener {
        private final List<Integer> states;

        RingListener(List<Integer> states) {
            this.states = states;
        }

        @Subscribe
        public void onRing(PhoneRingStateEvent event) {
            states.add(event.getState());
        }
    }

    /** The broadcast that OnNotificationReceiver takes: data {cmd, content, params (a JSON string)}. */
    private static Intent notification(String cmd, String content, String params) {
        // The package is set so only this app's receivers get it. cmd and content are pasted in
        // unescaped, so they must hold no quotes; params must already be escaped as a JSON string
        // value.
        return new Intent("com.fenvivia.android.onnotificationreceiver").setPackage(app().getPackageName())
                .putExtra("data", "{\"cmd\":\"" + cmd + "\",\"content\":\"" + content + "\",\"params\":\"" + params + "\"}");
    }

    /** The services started since the last call. */
    private static Set<String> startedServices() {
        // Each getNextStartedService call removes that intent from Robolectric's queue, so a later
        // call of this method sees only newer starts.
        Set<String> out = new HashSet<>();
        Intent i;
        while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            out.add(i.getComponent().getClassName());
        }
        return out;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
