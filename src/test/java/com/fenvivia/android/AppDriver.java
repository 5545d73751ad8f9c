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
        // Runs in 50 ms steps, rounding up: millis 120 runs 3 steps, 150 ms of looper time. Zero
        // or less runs nothing.
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the run early.
                return;
            }
        }
    }

    /**
     * Posts a signed request to the API stand-in the way the app does (another device or the
     * back office acting), and returns the answer's data; fails on a non-success code.
     */
    public static com.google.gson.JsonElement post(String path, String dataJson) throws Exception {
        return postFrom(null, path, dataJson);
    }

    /**
     * Seeded from the clock so that separate runs against the same store start at different
     * numbers.
     */
    private static final java.util.concurrent.atomic.AtomicLong MOBILES =
            new java.util.concurrent.atomic.AtomicLong(System.nanoTime() % 100000000L);

    /** A mobile number that no account on the API stand-in has ("137" + 8 digits). */
    public static String unusedMobile() throws Exception {
        String mobile;
        do {
            // Eight digits after "137": a counter of 42 gives "13700000042". The modulo wraps the
            // counter after 10^8.
            mobile = "137" + String.format("%08d", MOBILES.incrementAndGet() % 100000000L);
        } while (servers().store.userByMobile(mobile) != null);
        return mobile;
    }

    /** The account on the API stand-in with this mobile, or null. */
    public static api.Store.User user(String mobile) throws Exception {
        api.Store store = servers().store;
        synchronized (store) {
            return store.userByMobile(mobile);
        }
    }

    /** Registers an account through /user/checkMobile's code, as RegisterActivity does; its userId. */
    public static long register(String mobile, String password) throws Exception {
        // /user/checkMobile answers with the code, and /user/register requires it.
        String code = post("/user/checkMobile", "{\"mobile\":\"" + mobile + "\"}").getAsJsonObject().get("verifyCode").getAsString();
        return post("/user/register", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password
                + "\",\"verifyCode\":\"" + code + "\"}").getAsJsonObject().get("userId").getAsLong();
    }

    /**
     * Sets the text without focusing the field; enter() focuses it first, as a tap does.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Lets the work the click posted run before the caller checks the screen.
        run(100);
    }

    /** Launches the next activity the app starts, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> cls) throws Exception {
        // Waits up to 5 s for the app to start an activity.
        Intent intent = nextStarted(5000);
        if (intent == null) {
            throw new AssertionError("no activity started, expected " + cls.getSimpleName());
        }
        // Compared by class name, so the started intent must name its component.
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", expected " + cls.getName());
        }
        // Robolectric only records the intent; launching it here creates the activity the app
        // asked for.
        return cls.cast(launch(intent));
    }

    /** Taps the view, which opens the next activity, of the given class; launches it as next() does. */
    public static <T extends Activity> T open(Activity a, int id, Class<T> cls) throws Exception {
        click(a, id);
        return next(cls);
    }

    public static Activity launch(Intent intent) throws Exception {
        // The intent must name its component explicitly; an action-only intent cannot be launched
        // here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, as a shown screen
        // is.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /** The next activity that the app started, or null when none started within the time. */
    public static Intent nextStarted(long millis) {
        for (long t = 0; t < millis; t += 100) {
            // Each call consumes the recorded intent, so every started activity is returned once
            // only.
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
            // Trimmed, so the texts compare to labels regardless of surrounding spaces.
            out.add(t.getText().toString().trim());
        }
        return out;
    }

    /** The texts the activity's screen shows, as texts(its decor view). */
    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The visible text views with text, in layout order (ViewPager: only its current page). */
    public static List<TextView> textViews(View view) {
        List<TextView> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        // Invisible or gone views and everything under them are skipped, so hidden texts never
        // count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add((TextView) view);
        }
        // A ViewPager keeps neighbouring pages as children too; only the page at the current item
        // is read.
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
            // The page's adapter position is kept in the package-private LayoutParams.position
            // field.
            java.lang.reflect.Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
            f.setAccessible(true);
            return f.getInt(page.getLayoutParams());
        } catch (ReflectiveOperationException e) {
            // -1 never equals a current item, so a failed lookup leaves the pager's pages unread.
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

    // --- accounts signed in through the app's own login screen ---

    /** Opens LoginActivity and signs in there as the user does; the login screen (still shown on an error). */
    public static com.fenvivia.android.activity.LoginActivity tapSignIn(String mobile, String password) throws Exception {
        return signInOn((com.fenvivia.android.activity.LoginActivity) launch(new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), com.fenvivia.android.activity.LoginActivity.class)), mobile, password);
    }

    /** Signs in on LoginActivity; returns the activity the app opens next (not yet launched). */
    public static Intent signIn(String mobile, String password) throws Exception {
        Activity login = tapSignIn(mobile, password);
        Intent next = nextStarted(5000);
        if (next == null) {
            throw new AssertionError("login did not go on: " + texts(login.getWindow().getDecorView()));
        }
        return next;
    }

    /**
     * Signs the app in as mobile on LoginActivity (signIn), any earlier account signed out first as
     * a phone switching accounts does, and has the device report the app's task (showRunningTask),
     * so that pushes to that user reach this app and alert on its screens. The intent of the screen
     * the app opens next (not launched).
     */
    public static Intent signInAs(String mobile, String password) throws Exception {
        // Runs the looper first so the app already holds its device token when it signs in.
        run(100); // the push stand-in hands the app its device token on the main looper
        // Signs out whatever account the app held, so the login starts from the signed-out state.
        com.fenvivia.android.app.SeekingApp.getInstance().getAppCore().signout();
        Intent next = signIn(mobile, password);
        showRunningTask();
        return next;
    }

    /** Fills in mobile and password on the login screen and taps sign-in. */
    private static <T extends Activity> T signInOn(T login, String mobile, String password) {
        type(login, R.id.et_account, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_sign_in_button);
        return login;
    }

    /** A new account (an unused mobile, PASSWORD) signed in on LoginActivity; its mobile. */
    public static String signedInAccount() throws Exception {
        String mobile = unusedMobile();
        register(mobile, PASSWORD);
        signIn(mobile, PASSWORD);
        return mobile;
    }

    /** Posts like post(), as another device holding the given push token (when not null) would. */
    public static com.google.gson.JsonElement postFrom(String pushToken, String path, String dataJson) throws Exception {
        // The request id is taken from the clock, and the signature is made over that id.
        String id = String.valueOf(System.nanoTime());
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("id", id);
        body.addProperty("caller", com.fenvivia.android.helper.SignUtils.CALLER);
        body.addProperty("sign", com.fenvivia.android.helper.SignUtils.getSign(id));
        if (pushToken != null) {
            body.addProperty("pushToken", pushToken);
        }
        // dataJson is parsed here, so it must be valid JSON.
        body.add("data", com.google.gson.JsonParser.parseString(dataJson));
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(System.getProperty("api.url") + path)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), body.toString()))
                .build()).execute();
        com.google.gson.JsonObject answer = com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonObject();
        // "200000" is the only success code; any other code fails with the whole answer.
        if (!"200000".equals(answer.get("code").getAsString())) {
            throw new AssertionError(path + ": " + answer);
        }
        return answer.get("data");
    }

    // ---- helpers for the interview-invitation tests (InviteTest) ----

    /**
     * Runs the main looper until the app's HTTP calls are answered and their results handled
     * (no call running or queued at two checks in a row), for at most maxMs.
     */
    public static void settle(long maxMs) {
        // The dispatcher of the app's shared OkHttp client, through which all the app's calls run.
        okhttp3.Dispatcher d = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        int idle = 0;
        for (long t = 0; t < maxMs && idle < 2; t += 50) {
            run(50);
            // A running or queued call resets the count. The loop stops after two quiet 50 ms
            // checks in a row, at least 100 ms with no call.
            idle = d.runningCallsCount() + d.queuedCallsCount() == 0 ? idle + 1 : 0;
        }
    }

    // ------------------------------------------------------------ interview room, results, offers

    /**
     * Makes ActivityManager.getRunningTasks report the app's task with its resumed activity on
     * top, as a phone does (Robolectric reports no task; SeekingApp asks it when a push arrives).
     */
    public static void showRunningTask() {
        final android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Each call adds another callback; all of them set the same single task.
        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // On every resume the task list becomes one task, with the resumed activity as
                // both top and base.
                android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
                task.topActivity = activity.getComponentName();
                task.baseActivity = activity.getComponentName();
                Shadows.shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                        .setTasks(java.util.Collections.singletonList(task));
            }

            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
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
            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The people and records of an interview set up by interview(). */
    public static class Interview {
        public String hrMobile;
        public String seekerMobile;
        public long hrId;
        public long seekerId;
        public long companyId;
        public long positionId;
        public long recordId;
        public long roomId;
        public long processId;
        /** the interviewer when not the HR (agreedInterview(true)), else 0 / null */
        public long viewerId;
        public String viewerMobile;
    }

    /**
     * An agreed interview, set up through the API stand-in as the two devices would: a seeker and a
     * company user register, the company registers and passes its audit, publishes a position and
     * invites the seeker, who accepts for today at the current minute (the room is open for the
     * interview's hour). Password of both: "123456".
     */
    public static Interview agreedInterview() throws Exception {
        return agreedInterview(false);
    }

    /**
     * As agreedInterview(); with ownInterviewer the HR adds a staff member (张面试官, who then
     * registers) and invites with him as the interviewer.
     */
    public static Interview agreedInterview(boolean ownInterviewer) throws Exception {
        servers();
        Interview iv = new Interview();
        iv.seekerMobile = unusedMobile();
        iv.seekerId = register(iv.seekerMobile, "123456");
        post("/user/updateUserInfo", "{\"userId\":" + iv.seekerId + ",\"roleSelected\":1,\"userName\":\"李人才\"}");
        iv.hrMobile = unusedMobile();
        iv.hrId = register(iv.hrMobile, "123456");
        post("/user/updateBUI", "{\"userId\":" + iv.hrId + ",\"userName\":\"王经理\",\"positionName\":\"人事经理\"}");
        // The license name includes the HR mobile, so interviews in one run never share a file.
        String license = "license-" + iv.hrMobile + ".png";
        upload("license", license, new byte[]{1, 2, 3}, "image/png");
        // Names include the HR mobile, so every interview gets a company of its own.
        iv.companyId = auditedCompany("{\"userId\":" + iv.hrId + ",\"cname\":\"纷微科技" + iv.hrMobile
                + "\",\"shortName\":\"纷微" + iv.hrMobile + "\",\"cityId\":110100,\"jobIndustryId\":101,"
                + "\"address\":\"北京市海淀区中关村大街一号\",\"licenseUrl\":\"" + license + "\"}");
        iv.positionId = post("/companyJob/save", "{\"userId\":" + iv.hrId + ",\"companyId\":" + iv.companyId
                + ",\"positionId\":\"10101\",\"positionName\":\"Java工程师\",\"wpropertyId\":0,\"cityId\":110100,"
                + "\"eduId\":4,\"workExpId\":3,\"salaryId\":5,\"positionLabel\":\"Java,Spring\",\"releaseTime\":30,"
                + "\"jobDesc\":\"负责后端服务的设计、开发与维护工作\"}").getAsJsonObject().get("id").getAsLong();
        if (ownInterviewer) {
            iv.viewerMobile = unusedMobile();
            iv.viewerId = post("/company/v3/authCompanyStaff", "{\"companyId\":" + iv.companyId
                    + ",\"mobile\":\"" + iv.viewerMobile + "\",\"userName\":\"张面试官\",\"positionName\":\"技术总监\"}")
                    .getAsJsonObject().get("userId").getAsLong();
            register(iv.viewerMobile, "123456");
        }
        iv.recordId = post("/v3/interview/sendInvite", "{\"userId\":" + iv.seekerId + ",\"positionId\":" + iv.positionId
                + ",\"companyId\":" + iv.companyId + ",\"hrUserId\":" + iv.hrId
                + (ownInterviewer ? ",\"viewerUserId\":" + iv.viewerId : "") + "}").getAsJsonObject().get("recordId").getAsLong();
        // One instant gives both the date and the time, so they cannot fall on either side of
        // midnight.
        long now = System.currentTimeMillis();
        com.google.gson.JsonObject info = post("/v3/interview/acceptInvite", "{\"userId\":" + iv.seekerId + ",\"recordId\":" + iv.recordId
                + ",\"date\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now))
                + "\",\"time\":\"" + new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(now)) + "\"}").getAsJsonObject();
        iv.processId = info.get("processId").getAsLong();
        iv.roomId = info.getAsJsonObject("room").get("id").getAsLong();
        return iv;
    }

    /** An agreed interview that the two held in its room and the interviewer ended. */
    public static Interview endedInterview() throws Exception {
        Interview iv = agreedInterview();
        // Both join the room (status 0) before the HR ends it (status 4).
        for (long user : new long[]{iv.hrId, iv.seekerId}) {
            roomStatus(iv, user, 0);
        }
        roomStatus(iv, iv.hrId, 4);
        return iv;
    }

    /** The user's phone reports a room status of the interview (0 in the room, 2 left, 3 calling, 4 ended, 5 hung up). */
    public static void roomStatus(Interview iv, long userId, int status) throws Exception {
        post("/v3/interview/roomStatus", "{\"userId\":" + userId + ",\"recordId\":" + iv.recordId + ",\"status\":" + status + "}");
    }

    /** Hands the result that callee set (setResult) and finished with to caller's onActivityResult. */
    public static void returnResult(Activity caller, Activity callee) {
        // The callee must already have finished; a screen still open has no result to hand back.
        if (!callee.isFinishing()) {
            throw new AssertionError(callee.getClass().getSimpleName() + " did not finish: " + texts(callee.getWindow().getDecorView()));
        }
        Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(),
                Shadows.shadowOf(callee).getResultIntent());
        run(100);
    }

    /**
     * The screen from has just opened the text editor for a result: types the text there (the
     * field focused, as the user's tap leaves it), saves it and, when the editor closes, hands the
     * result back to from. Returns the editor.
     */
    public static com.fenvivia.android.ui.fragment.me.EditContentActivity editContent(Activity from, String text) throws Exception {
        com.fenvivia.android.ui.fragment.me.EditContentActivity editor = next(com.fenvivia.android.ui.fragment.me.EditContentActivity.class);
        enter(editor, R.id.edt_editcontent, text);
        click(editor, R.id.iv_editcontent_save);
        // The result is handed back only when the editor closed on saving; otherwise it stays open
        // and is returned as is.
        if (editor.isFinishing()) {
            returnResult(from, editor);
        }
        return editor;
    }

    /** The message of the TSnackbar bar shown over the activity's window (the decor's last child), or null. */
    public static String snackbar(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The snackbar is added as the decor's last child; a decor with a single child shows no
        // bar.
        View bar = decor.getChildAt(decor.getChildCount() - 1);
        if (decor.getChildCount() > 1 && bar instanceof android.widget.LinearLayout) {
            List<TextView> texts = textViews(bar);
            return texts.isEmpty() ? null : texts.get(0).getText().toString();
        }
        return null;
    }

    // ---- Seekers, companies and positions (t3: video resume, job browsing) ----

    public static final String PASSWORD = "abc123";

    /**
     * A seeker account whose profile (role, name, avatar) was filled in on another device; the
     * app's login then goes straight to the main screen. Returns the user id.
     */
    public static long seeker(String mobile, String userName) throws Exception {
        long userId = register(mobile, PASSWORD);
        // The avatar is what lets login skip the avatar screen and go straight to the main screen.
        post("/user/updateUserInfo", "{\"userId\":" + userId + ",\"roleSelected\":1,\"userName\":\"" + userName
                + "\",\"avatarUrl\":\"avatar_" + userId + ".png\",\"gender\":\"1\",\"cityId\":110100}");
        return userId;
    }

    /** A seeker as seeker() makes one, with an unused mobile; returns the mobile. */
    public static String newSeeker(String userName) throws Exception {
        String mobile = unusedMobile();
        seeker(mobile, userName);
        return mobile;
    }

    /**
     * Starts the app from its launcher (SplashActivity loads the base data, the first run pages
     * through the guide) and signs in on the login screens as the user would; returns the main
     * screen reached.
     */
    public static com.fenvivia.android.activity.MainActivity login(String mobile) throws Exception {
        // The last screen Start.follow() reaches must show a 登录 text to tap.
        List<Activity> screens = Start.follow();
        Activity first = screens.get(screens.size() - 1);
        clickText(first.getWindow().getDecorView(), "登录");
        signInOn(next(com.fenvivia.android.activity.LoginActivity.class), mobile, PASSWORD);
        com.fenvivia.android.activity.MainActivity main = next(com.fenvivia.android.activity.MainActivity.class);
        run(500);
        return main;
    }

    /**
     * A company user (on another device) whose company passed the audit, with one published
     * position; returns the position id. The company's short name is shortName.
     */
    public static long publishedJob(String shortName, String positionName) throws Exception {
        String mobile = unusedMobile();
        long userId = register(mobile, PASSWORD);
        // substring(7) of an 11-digit mobile is its last 4 digits, e.g. 招聘者5678.
        post("/user/updateBUI", "{\"userId\":" + userId + ",\"userName\":\"招聘者" + mobile.substring(7) + "\"}");
        String license = "license_" + userId + ".png";
        upload("license", license, new byte[]{(byte) 0x89, 'P', 'N', 'G'}, "image/png");
        long companyId = auditedCompany("{\"userId\":" + userId + ",\"cname\":\"" + shortName + "科技有限公司\",\"shortName\":\""
                + shortName + "\",\"cityId\":110100,\"jobIndustryId\":101,\"propertyId\":\"1\",\"rangesId\":\"2\",\"welfare\":\"五险一金,带薪年假\","
                + "\"address\":\"北京市海淀区中关村大街一号\",\"licenseUrl\":\"" + license + "\",\"introduce\":\"" + shortName + "做招聘软件\"}");
        return post("/companyJob/save", "{\"userId\":" + userId + ",\"companyId\":" + companyId + ",\"positionId\":\"10101\",\"positionName\":\""
                + positionName + "\",\"wpropertyId\":0,\"cityId\":\"110100\",\"eduId\":\"4\",\"workExpId\":\"3\",\"salaryId\":\"4\","
                + "\"positionLabel\":\"Java,Spring\",\"releaseTime\":30,\"jobDesc\":\"负责后端服务的设计与开发，三年以上经验\"}")
                .getAsJsonObject().get("id").getAsLong();
    }

    /** Registers the company (/company/register with this data) and waits until the back office passed its audit; its id. */
    private static long auditedCompany(String dataJson) throws Exception {
        // The audit delay is set to 0 only for the register call. Afterwards it is restored, or
        // cleared if it was unset, even when the call fails.
        String delay = System.getProperty("api.auditDelay");
        System.setProperty("api.auditDelay", "0");
        long companyId;
        try {
            companyId = post("/company/register", dataJson).getAsJsonObject().get("companyId").getAsLong();
        } finally {
            if (delay == null) {
                System.clearProperty("api.auditDelay");
            } else {
                System.setProperty("api.auditDelay", delay);
            }
        }
        // Polls for status 2 up to 100 × 20 ms, about 2 s, and returns the id whether or not that
        // status was reached.
        for (int i = 0; i < 100 && servers().store.company(companyId).companyStatus != 2; i++) {
            Thread.sleep(20);
        }
        return companyId;
    }

    /** Puts bytes into the API stand-in's file store as an upload from another device would. */
    public static void upload(String bucket, String key, byte[] bytes, String type) throws Exception {
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(System.getProperty("api.url") + "/file/" + bucket + "/" + key)
                .put(okhttp3.RequestBody.create(okhttp3.MediaType.parse(type), bytes))
                .build()).execute();
        // Closing the response releases its connection; the answer's body is not read.
        r.close();
    }

    /**
     * A video resume the seeker uploaded on another device (its video and cover in the file
     * store), made his current one when current; returns its id.
     */
    public static long videoResume(long userId, int seconds, boolean current) throws Exception {
        String name = "video_" + userId + "_" + System.nanoTime();
        // 600 × 1024 = 614400 bytes, the videoSize posted below.
        upload("video", name + ".mp4", new byte[600 * 1024], "video/mp4");
        upload("video", name + "_cover", new byte[]{(byte) 0x89, 'P', 'N', 'G'}, "image/png");
        long id = post("/resume/addVedio", "{\"userId\":" + userId + ",\"videoUrl\":\"" + name + "\",\"videoSize\":614400,\"videoTime\":"
                + seconds + ",\"backUrl\":\"" + name + "_cover\"}").getAsJsonObject().get("videoId").getAsLong();
        if (current) {
            post("/resume/postVideo", "{\"userId\":" + userId + ",\"id\":" + id + "}");
        }
        return id;
    }

    /** Runs the main looper until the screen shows text (at most ms); whether it does. */
    public static boolean shows(Activity a, String text, long ms) {
        for (long t = 0; t < ms; t += 50) {
            if (findText(a.getWindow().getDecorView(), text) != null) {
                return true;
            }
            run(50);
        }
        // A last check after the time is up, so text that arrives during the final run still
        // counts.
        return findText(a.getWindow().getDecorView(), text) != null;
    }

    /** The text view showing exactly text on the screen, or null. */
    public static TextView findText(View root, String text) {
        for (TextView t : textViews(root)) {
            // Only an exact match of the trimmed text counts.
            if (t.getText().toString().trim().equals(text)) {
                return t;
            }
        }
        return null;
    }

    /** Clicks the text view that shows text, or the nearest clickable view holding it. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        // Climbs to the nearest clickable ancestor, as a tap on a label inside a clickable row
        // lands on the row.
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("nothing clickable holds \"" + text + "\"");
        }
        v.performClick();
        run(100);
    }

    /** Taps OK on the confirm dialog now shown and lets the app act on it. */
    public static void confirm() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_comment_ok).performClick();
        // Gives the app a full second to act on the confirmation.
        run(1000);
    }

    // ---- screens' common views: fields, pickers, the gallery ----

    /**
     * The user taps into a field: it takes the focus, and the activity reports it as its current
     * focus (Robolectric's Activity.getCurrentFocus only reports what it is told; the screens read
     * it to hide the keyboard).
     */
    public static void focus(Activity a, int id) {
        View v = a.findViewById(id);
        v.requestFocus();
        // Robolectric's getCurrentFocus reports only what it is told, so the focused view is set
        // on the shadow too.
        Shadows.shadowOf(a).setCurrentFocus(v);
    }

    /** Types into a field as the user does: the field gets the focus first. */
    public static void enter(Activity a, int id, String text) {
        focus(a, id);
        type(a, id, text);
    }

    /** The first view of the class in the tree, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> cls) {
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

    /** Presses 确定 on the picker now shown (with the options it shows). */
    public static void submitPicker() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (TextView t : textViews(dialog.getWindow().getDecorView())) {
            // Matches the picker's button by the text of R.string.sure.
            if (t.getText().toString().equals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.sure))) {
                t.performClick();
                run(100);
                return;
            }
        }
        throw new AssertionError("no submit in the picker");
    }

    /** Puts a photo on the device, taps the view that opens the gallery and picks the photo. */
    public static void pickImage(Activity a, int id) throws Exception {
        // Writes a 40 × 30 PNG to DCIM/photo.png, replacing the one an earlier call wrote.
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, "photo.png"));
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        click(a, id);
        android.widget.ListView list = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.ListView.class);
        // Picks the first entry of the list in the dialog that the tap opened.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        run(300);
    }

    /** Runs the app until the condition holds (the stand-ins answer in real time); fails after ~20 s. */
    public static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 400 checks with 50 ms of looper time between them, about 20 s plus the short real
        // sleeps.
        for (int i = 0; i < 400; i++) {
            if (condition.call()) {
                return;
            }
            run(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** The text of the activity's text view. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Slides the knob of a slide-to-act button (CallToggleButton) all the way to the right. */
    public static void slide(View v) {
        // Presses at a tenth of the width, drags to the right edge and lifts, 100 ms apart, at
        // mid-height.
        long t = android.os.SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 10f, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, v.getWidth(), y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, v.getWidth(), y, 0));
        run(100);
    }

    /** Whether a badge view (DotImageView, DotTextView, ...) shows its red dot. */
    public static boolean dotShown(View dot) throws Exception {
        // The mIsShow field must be declared on the badge's own class, since getDeclaredField does
        // not search superclasses.
        java.lang.reflect.Field shown = dot.getClass().getDeclaredField("mIsShow");
        shown.setAccessible(true);
        return shown.getBoolean(dot);
    }
}
