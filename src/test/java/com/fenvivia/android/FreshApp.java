package com.fenvivia.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives every test a freshly started app, as a phone starts a new process: Robolectric builds a
 * new Application per test but keeps the classes, so the app's singletons (AppCore, its
 * preference store, its dialogs, EventBus with its subscribers, the push and share stand-ins,
 * the video player, the image loader) are dropped before SeekingApp is created again.
 */
public class FreshApp implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // the last test's app ends first: its HTTP calls still on their threads finish (up to 5 s)
        try {
            // The client lives in a private static field. It is null when the last test made no
            // call, and then there is nothing to wait for.
            java.lang.reflect.Field f = com.zhy.http.okhttp.OkHttpUtils.class.getDeclaredField("instance");
            f.setAccessible(true);
            com.zhy.http.okhttp.OkHttpUtils http = (com.zhy.http.okhttp.OkHttpUtils) f.get(null);
            okhttp3.Dispatcher calls = http == null ? null : http.getOkHttpClient().dispatcher();
            // At most 100 waits of 50 ms (5 s), counting both running and queued calls. After that
            // the set-up goes on regardless.
            for (int t = 0; t < 100 && calls != null && calls.runningCallsCount() + calls.queuedCallsCount() > 0; t++) {
                Thread.sleep(50);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            // A missing field or an interrupt fails the set-up, rather than letting a test start
            // on the old app.
            throw new IllegalStateException(e);
        }
        // and what it left for its main thread meanwhile (a late answer or image) dies with it
        org.robolectric.shadows.ShadowPausedLooper.resetLoopers();
        // Each singleton field is set to null so its next getInstance builds a new instance for
        // the new Application.
        clear("com.fenvivia.android.app.AppCore", "mAppCore");
        clear("com.fenvivia.android.helper.PreferenceUtils", "preferenceUtils");
        clear("com.fenvivia.android.weiget.GuidanceDialogBuilder", "instance");
        clear("com.fenvivia.android.weiget.NotNetDialogBuilder", "instance");
        clear("org.greenrobot.eventbus.EventBus", "defaultInstance");
        clear("com.umeng.message.PushAgent", "instance");
        clear("com.umeng.message.UTrack", "instance");
        clear("com.umeng.socialize.UMShareAPI", "instance");
        clear("com.shuyu.gsyvideoplayer.GSYVideoManager", "instance");
        com.nostra13.universalimageloader.core.ImageLoader images = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // destroy is only called on a loader that was initialised.
        if (images.isInited()) {
            images.destroy();
        }
    }

    /**
     * Works only on static fields. A renamed or missing field fails the set-up instead of leaving
     * the old object in place.
     */
    private static void clear(String className, String field) {
        try {
            java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
