/*
 * Sets up shared services when the application process starts and gives the rest of the app static
 * access to them. onCreate stores the singleton, the main thread id and a main-thread Handler,
 * configures the image loader and the HTTP client, builds AppCore, registers the push handlers and
 * starts two background services. Incoming push payloads are routed in the message handler's
 * getNotification, where a cmd field inside a JSON "data" extra decides whether to post an
 * EventBus event, open the call or alert screen, or show nothing. Activities registered through
 * addActivity can all be closed together by finAll.
 */
package com.fenvivia.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.fenvivia.android.R;
import com.fenvivia.android.activity.AlertActivity;
import com.fenvivia.android.activity.OnCallingActivity;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.event.CallStatusEvent;
import com.fenvivia.android.event.CompanyVouchertFinishEvent;
import com.fenvivia.android.event.ForceToExitEvent;
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.event.NoticeEvent;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.service.KeepliveService;
import com.fenvivia.android.service.ListenerService;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.fenvivia.android.ui.fragment.interview.room.ViewerEnteryRoomActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.QueuedWork;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class SeekingApp extends MultiDexApplication {
    public static String IMAGE_CACHE_PATH = "imageloader/Cache";
    private static final String TAG = SeekingApp.class.getName();
    /**
     * Set in onCreate; getInstance and getApplication return null until the framework has run it.
     */
    private static  SeekingApp application;
    /**
     * Thread id of the thread that ran onCreate, which Android runs on the main thread.
     */
    private static int mainTid;
    /**
     * Created in onCreate on the main thread, so anything posted to it runs on the main looper.
     */
    private static Handler handler;
    private AppCore mAppCore;
    /**
     * Created in regUMessage on the main thread; custom push messages are posted through it so
     * their Toast runs there.
     */
    Handler umHandler;
    /**
     * Built lazily by awakenScreen and set back to null by releaseWakeLock after release.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Activities in the order they were registered; finAll drains the list from the front.
     */
    private List<Activity> mListActivity;
    /**
     * Built in initImageLoader and handed out by getImageOptions.
     */
    private DisplayImageOptions imageOptions;
    public static SeekingApp getInstance() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded before any app code uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.w("SeekingApp 创建完成");
        // Assigned first so that code run later in onCreate, such as AppCore.getInstance and the
        // push handlers, can use the static accessors.
        application = this;
        mainTid = android.os.Process.myTid();
        handler = new Handler();
        // ImageLoader must be initialised before any display call is made.
        initImageLoader(getApplicationContext());
        // AppCore is created before regUMessage because the registration callback reads mAppCore
        // to store the device token.
        mAppCore = AppCore.getInstance(application);
        mListActivity = new ArrayList<>(0);
        regUMessage();
        Config.DEBUG = true;
        QueuedWork.isUseThreadPool = false;
        UMShareAPI.get(this);
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET","http://sns.whalecloud.com/sina2/callback");
        //服务启动
        this.startService(new Intent(this, ListenerService.class));
        this.startService(new Intent(this, KeepliveService.class));
        if (Build.VERSION.SDK_INT >= 21) {
        }
        // Connect and read each time out after 10000 ms; OkHttpUtils then uses this client for its
        // requests.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }
    /**
     * Configures the global ImageLoader with thread priority NORM_PRIORITY - 2 (5 - 2 = 3), one
     * cached size per image in memory, disk files named by the MD5 of the URI, a disk cap of 50 *
     * 1024 * 1024 = 52428800 bytes and LIFO order so the newest request loads first. It also
     * builds the shared display options: banner1 while loading, for empty URIs and on failure,
     * memory and disk caching, and RGB_565 bitmaps (2 bytes per pixel) scaled exactly to the view.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.banner1)
                .showImageForEmptyUri(R.drawable.banner1)
                .showImageOnFail(R.drawable.banner1)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Alternative setup with a 12 MiB LRU memory cache and an unlimited disk cache in the app's
     * own cache directory under IMAGE_CACHE_PATH; ImageLoader keeps only its first init, so
     * whichever setup runs first takes effect.
     */
    private void initImageLoader_(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, SeekingApp.IMAGE_CACHE_PATH);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .memoryCache(new LruMemoryCache(12 * 1024 * 1024))
                .memoryCacheSize(12 * 1024 * 1024)
                .discCacheSize(32 * 1024 * 1024)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiskCache(cacheDir))
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }
    /**
     * Null until initImageLoader has run during onCreate.
     */
    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }
    public AppCore getAppCore() {
        return mAppCore;
    }

    /**
     * Returns the same object as getInstance, typed as Context.
     */
    public static Context getApplication() {

        return application;
    }

    public static int getMainTid() {
        return mainTid;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * 初始化数据
     */
    private void initBaseData() {
        LogUtils.w("初始化数据加载中。。。。");
        // Needs mAppCore, so this is only valid once onCreate has run.
        mAppCore.initBaseData();
        LogUtils.w("初始化数据加载完成。。。");
    }

    /**
     * Null is ignored; the same activity added twice is listed twice and needs two removals.
     */
    public void addActivity(Activity act) {
        if(act != null){
            mListActivity.add(act);
            System.out.println("Add-----------"+act.getClass());
            System.out.println("ActivityNums-----------"+mListActivity.size());
        }
    }

    /**
     * List.remove drops only the first matching entry and ignores activities that were never
     * added.
     */
    public void removeAvtivity(Activity act){
        if(act != null){
            mListActivity.remove(act);
            System.out.println("Remove-----------"+act.getClass());
            System.out.println("ActivityNums-----------"+mListActivity.size());
        }
    }

    /**
     * Each entry is removed from the list before finish is called, so the loop always ends with an
     * empty list even if an activity tries to remove itself while finishing.
     */
    public void finAll(){
        Activity act;
        System.out.println("ActivityNums-----------"+mListActivity.size());
        while(!mListActivity.isEmpty()){
            act = mListActivity.remove(0);
            if(act != null){
                System.out.println("Finishing-----------"+act.getClass());
                act.finish();
            }
        }
    }

    /**
     * Wires the push agent: custom messages go to dealWithCustomMessage, notification building
     * (where push commands are dispatched) goes to getNotification, and custom click actions go to
     * the click handler; register then passes the device token to the logic layer on success.
     */
    private void regUMessage() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        umHandler = new Handler();
        mPushAgent.setNotificationPlaySound(1);
        mPushAgent.setNotificaitonOnForeground(false);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            // A single Gson instance, reused for every payload this handler parses.
            Gson gson = new Gson();
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                //自定义消息的回调方法
                UmLog.i(TAG, msg.builder_id + "自定义消息的回调方法: " + msg);

                // Posted to umHandler so that click tracking and the Toast run on the main thread.
                umHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        boolean isClickOrDismissed = true;
                        if (isClickOrDismissed) {
                            //自定义消息的点击统计
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        } else {
                            //自定义消息的忽略统计
                            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
                        }
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                UmLog.i(TAG, msg.builder_id + "自定义通知栏样式的回调方法: " + msg);
                // A builder_id of 1 builds a notification from the custom notification_view
                // layout; every other value falls through to command dispatch.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder = new Notification.Builder(context);
                        // Title, text and both icons are filled into the custom layout; the small
                        // icon is also set on the builder itself.
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);

                        return builder.getNotification();
                    default:
                        //默认为0，若填写的builder_id并不存在，也使用默认。
                        System.out.println("============Notification=============");
                        try {
                            // The "data" extra is itself a JSON string that Gson parses into a
                            // Map, for example
                            // {"cmd":"push_cmd_call","content":"...","params":"{...}"}. If data or
                            // cmd is missing, a NullPointerException is thrown further down and
                            // caught below, after which the SDK's default notification is built.
                            Map<String, String> data = gson.fromJson(msg.extra.get("data"), Map.class);
                            String cmd = data.get("cmd");
                            System.out.println(data.get("cmd"));
                            System.out.println(data.get("content"));
                            //强制下线
                            if ("push_cmd_repeate_login".equals(cmd)) {
                                EventBus.getDefault().post(new ForceToExitEvent(true));
                                Log.e("kkkkkkk", "我收到了推送內內");
                                // Control commands return early with a bare Notification built
                                // here instead of going on to the default path at the end.
                                return new Notification.Builder(context).getNotification();
                            } else if ("push_cmd_video_hang_up".equals(cmd)) {
                                // Hang-up commands post status 0 and rejectCall posts 1;
                                // subscribers tell the two cases apart by that value.
                                EventBus.getDefault().post(new CallStatusEvent(0));
                                return new Notification.Builder(context).getNotification();
                            } else if ("rejectCall".equals(cmd)) {
                                EventBus.getDefault().post(new CallStatusEvent(1));
                                return new Notification.Builder(context).getNotification();
                            }
                            // Stays true unless the interview detail screen is on top; it is
                            // passed to AlertActivity as "startup".
                            boolean startServer = true;

                            if ("push_cmd_call".equals(cmd)) {
                                Bundle bd = new Bundle();
                                bd.putString("data", msg.extra.get("data"));
                                // Brings the app's launcher activity forward before the call
                                // screen is opened.
                                SeekingApp.getInstance().launchApp();
                                // Gson maps JSON numbers to Double, which is why recordId is cast
                                // to Double and then turned into a long; for example, 42.0 becomes
                                // 42L.
                                Map<String, Object> paramMap = gson.fromJson(data.get("params"), Map.class);
                                // The call screen is started only when it is not already the top
                                // activity, so a repeated call push does not stack a second copy.
                                if (!OnCallingActivity.class.getName().equals(getRunningActivityName())) {
                                    Intent callIntent = new Intent(getBaseContext(), OnCallingActivity.class);
                                    callIntent.putExtra("content", data.get("content"));
                                    callIntent.putExtra("viewerAvatarUrl", (String) paramMap.get("viewerAvatarUrl"));
                                    callIntent.putExtra("recordId", ((Double) paramMap.get("recordId")).longValue());
                                    callIntent.putExtra("viewerName", (String) paramMap.get("viewerName"));
                                    callIntent.putExtra("companyName", (String) paramMap.get("companyName"));
                                    // NEW_TASK is required when an activity is started from the
                                    // application context.
                                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(callIntent);
                                }
                            } else if (cmd.equals("push_cmd_call_reminder") || "push_cmd_hang_up".equals(cmd)
                                    || "push_cmd_call_receive".equals(cmd) || "push_cmd_begin_interview".equals(cmd)
                                    || "push_resp_call".equals(cmd) || "push_cmd_end_interview".equals(cmd)
                                    ) {
                                // These commands show nothing and open no screen.
                                return new Notification.Builder(context).getNotification();
                            } else {
                                // When the interview detail screen is on top, it is told through
                                // NoticeEvent, and AlertActivity is then started with startup set
                                // to false.
                                if (InterviewDetailActivity.class.getName().equals(getRunningActivityName())) {
                                    startServer = false;
                                    EventBus.getDefault().post(new NoticeEvent(getRunningActivityName()));
                                }
                                // An enter-room push is dropped while the viewer room-entry screen
                                // is already showing.
                                if ("push_cmd_enter_room".equals(cmd) && ViewerEnteryRoomActivity.class.getName().equals(getRunningActivityName())) {
                                    return new Notification.Builder(context).getNotification();
                                }
                                if("acceptInvitation".equals(cmd)){
                                    EventBus.getDefault().post(new HomeEvent(2));
                                }
                                // A company audit push sets the stored user's company status to 2,
                                // saves the user back through the user preferences and posts
                                // CompanyVouchertFinishEvent, then goes on to AlertActivity like
                                // the other commands.
                                if (cmd.equals("push_audting_company")) {
                                    UserInfoBean userInfoBean = SeekingApp.getInstance().getAppCore().getUserInfo();
                                    userInfoBean.setCompanyStatus(2);
                                    SeekingApp.getInstance().getAppCore().getUserPrefs().setUserInfo(userInfoBean);
                                    EventBus.getDefault().post(new CompanyVouchertFinishEvent(true));
                                }
                                // Every command that reaches this point, including
                                // acceptInvitation and push_audting_company, opens AlertActivity
                                // with cmd, content, params and startup.
                                Intent intent = new Intent(getBaseContext(), AlertActivity.class);
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("content", data.get("content"));
                                intent.putExtra("params", data.get("params"));
                                intent.putExtra("startup", startServer);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.out.println("===========Notification==============");
                        // Reached after dispatch, or after a caught parse error, and returns the
                        // SDK's default notification.
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                UmLog.i(TAG, "自定义行为的回调处理: " + msg);
                // A custom click action only shows the message's custom text.
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Runs after each successful registration and hands the device token to the logic
                // layer.
                mAppCore.getmLogicImpl().setPushToken(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                UmLog.i(TAG, "register failed: " + s + " " + s1);
            }
        });
    }

    public void awakenScreen() {
        if (mWakeLock == null) {
            // The lock is built only once and kept in mWakeLock; acquire is called without a
            // timeout, so the lock stays held until releaseWakeLock runs.
            mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(268435462, "SimpleTimer");
        }
        mWakeLock.acquire();
    }

    /**
     * 注销屏幕锁
     */
    public void releaseWakeLock() {
        // Checking isHeld avoids releasing a lock that is not held, which throws; clearing the
        // field makes the next awakenScreen build a fresh lock.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    public void launchApp() {
        // Uses the package's launcher intent; a null result means the package has no launcher
        // activity.
        Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (launchIntent != null) {
            // Clears the package restriction on the intent, and NEW_TASK lets it start from the
            // application context.
            launchIntent.setPackage(null);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(launchIntent);
            System.out.println("handleMessage(): lunach app: " + application.getPackageName());
        } else {
            System.out.println("handleMessage(): cannot find app: " + application.getPackageName());
        }
    }


    public String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // get running activities' name
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = tasksInfo.get(0);
        ComponentName topActivity = runningTaskInfo.topActivity;
        String runningActivity = topActivity.getClassName();
        System.out.println("===============================runningActivity:" + runningActivity);
        return runningActivity;
    }

    public void umengOnEvent(Context mContext, String eventId) {
        MobclickAgent.onEvent(mContext, eventId);
    }

}
