package com.fenvivia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app under Robolectric the way a phone would: starts the API and MCU stand-ins on the
 * ports that api.url / mcu.url name, launches activities from their intents, lets the main looper
 * and the clock run while the stand-ins answer, and follows the activities that start.
 */
public class AppDriver {
    private static api.ApiServer apiServer;
    private static mcu.McuRelay mcuRelay;

    public static api.ApiServer servers() throws Exception {
        if (apiServer == null) {
            apiServer = api.ApiServer.start(URI.create(System.getProperty("api.url")).getPort());
            mcuRelay = mcu.McuRelay.start(URI.create(System.getProperty("mcu.url")).getPort());
        }
        return apiServer;
    }

    /** Runs the main looper for about the given time, letting the stand-ins' answers arrive. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Posts a signed request to the API stand-in the way the app does (another device or the
     * back office acting), and returns the answer's data; fails on a non-success code.
     */
    public static com.google.gson.JsonElement post(String path, String dataJson) throws Exception {
        String id = String.valueOf(System.nanoTime());
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("id", id);
        body.addProperty("caller", com.fenvivia.android.helper.SignUtils.CALLER);
        body.addProperty("sign", com.fenvivia.android.helper.SignUtils.getSign(id));
        body.add("data", com.google.gson.JsonParser.parseString(dataJson));
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(System.getProperty("api.url") + path)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), body.toString()))
                .build()).execute();
        com.google.gson.JsonObject answer = com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonObject();
        if (!"200000".equals(answer.get("code").getAsString())) {
            throw new AssertionError(path + ": " + answer);
        }
        return answer.get("data");
    }

    /** Registers an account on the API stand-in through its SMS code, as a phone would. */
    public static void register(String mobile, String password) throws Exception {
        post("/user/checkMobile", "{\"mobile\":\"" + mobile + "\"}");
        String code = servers().store.verifyCodes.get(mobile);
        post("/user/register", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\",\"verifyCode\":\"" + code + "\"}");
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        run(100);
    }

    /** Launches the next activity the app starts, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> cls) throws Exception {
        Intent intent = nextStarted(5000);
        if (intent == null) {
            throw new AssertionError("no activity started, expected " + cls.getSimpleName());
        }
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", expected " + cls.getName());
        }
        return cls.cast(launch(intent));
    }

    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /** The next activity that the app started, or null when none started within the time. */
    public static Intent nextStarted(long millis) {
        for (long t = 0; t < millis; t += 100) {
            Intent next = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            run(100);
        }
        return null;
    }

    /** The texts a screen shows, in layout order (ViewPager: only its current page). */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (TextView t : textViews(view)) {
            out.add(t.getText().toString().trim());
        }
        return out;
    }

    /** The visible text views with text, in layout order (ViewPager: only its current page). */
    public static List<TextView> textViews(View view) {
        List<TextView> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add((TextView) view);
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (pagePosition(page) == pager.getCurrentItem()) {
                    collect(page, out);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The adapter position of a ViewPager page (kept in its package-private layout params). */
    private static int pagePosition(View page) {
        try {
            java.lang.reflect.Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
            f.setAccessible(true);
            return f.getInt(page.getLayoutParams());
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    public static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- company and talent (t4)

    /**
     * Makes the app start as a new process would: Robolectric builds a new Application for each
     * test, but the app's singletons live on in the test JVM (AppCore and PreferenceUtils with the
     * last test's preferences and signed-in user, EventBus with the last test's screens); and the
     * device reports the resumed activity as the top of its task. Call it after servers(), before
     * the test starts the app.
     */
    public static void freshApp() throws Exception {
        java.lang.reflect.Field core = com.fenvivia.android.app.AppCore.class.getDeclaredField("mAppCore");
        core.setAccessible(true);
        com.fenvivia.android.app.AppCore stale = (com.fenvivia.android.app.AppCore) core.get(null);
        core.set(null, null);
        com.fenvivia.android.app.SeekingApp app = (com.fenvivia.android.app.SeekingApp) org.robolectric.RuntimeEnvironment.getApplication();
        com.fenvivia.android.app.AppCore fresh = com.fenvivia.android.app.AppCore.getInstance(app);
        java.lang.reflect.Field appCore = com.fenvivia.android.app.SeekingApp.class.getDeclaredField("mAppCore");
        appCore.setAccessible(true);
        appCore.set(app, fresh);
        if (stale != null && fresh.getmLogicImpl().getPushToken() == null) {
            fresh.getmLogicImpl().setPushToken(stale.getmLogicImpl().getPushToken());
        }
        java.lang.reflect.Field prefs = com.fenvivia.android.helper.PreferenceUtils.class.getDeclaredField("preferenceUtils");
        prefs.setAccessible(true);
        prefs.set(null, null);
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the device reports the last resumed activity as the top of the running task (SeekingApp's
        // push handler asks; Robolectric's ActivityManager reports no task by itself)
        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                android.app.ActivityManager am = (android.app.ActivityManager) activity.getSystemService(android.content.Context.ACTIVITY_SERVICE);
                android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
                task.topActivity = activity.getComponentName();
                task.baseActivity = activity.getComponentName();
                Shadows.shadowOf(am).setTasks(java.util.Collections.singletonList(task));
            }

            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
