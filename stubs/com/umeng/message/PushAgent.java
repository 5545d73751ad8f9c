/* Stand-in for the unserved com.umeng.message (Umeng push) SDK: a push service inside the
 * process. register() gives the app a device token (a random UUID-like string, kept in the app's
 * SharedPreferences so it survives restarts) on the main thread. The API stand-in pushes a message
 * to that token with PushAgent.deliver(deviceToken, msg); on the main thread a custom message
 * (display_type "custom") goes to UmengMessageHandler.dealWithCustomMessage, any other message to
 * UmengMessageHandler.getNotification, whose Notification is then shown with NotificationManager
 * (not while an activity is started if setNotificaitonOnForeground(false)). A tap on a shown
 * notification goes to UTrack and the UmengNotificationClickHandler. */
package com.umeng.message;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.taobao.accs.ACCSManager;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike the Umeng SDK, which gets its device token from Umeng's servers and receives pushes from
 * them over the network, this stub opens no connection. It only shows messages that other code in
 * the same process hands to deliver, and it catches taps through a receiver it registers itself.
 */
public class PushAgent {

    private static final String TAG = "PushAgent";
    private static final String PREFS = "umeng_push";
    private static final String KEY_TOKEN = "device_token";
    private static final String EXTRA_ID = "notification_id";

    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String clickAction;
    private final Map<Integer, UMessage> shown = new HashMap<Integer, UMessage>();
    private int nextNotificationId = 1;
    private int startedActivities;

    private boolean debugMode;
    private int notificationPlaySound;
    private boolean notificationOnForeground = true;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private volatile String deviceToken;

    private PushAgent(Context context) {
        this.context = context;
        ACCSManager.mContext = context;
        clickAction = context.getPackageName() + ".umeng.NOTIFICATION_CLICK";
        BroadcastReceiver clickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onNotificationClick(intent.getIntExtra(EXTRA_ID, 0));
            }
        };
        IntentFilter filter = new IntentFilter(clickAction);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(clickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(clickReceiver, filter);
        }
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    startedActivities++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    startedActivities--;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new PushAgent(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Entry point for the API stand-in (same process): pushes msg to the device holding
     * deviceToken. Returns false when no registered app holds that token. The handlers run later
     * on the main thread.
     */
    public static boolean deliver(String deviceToken, final UMessage msg) {
        final PushAgent agent;
        synchronized (PushAgent.class) {
            agent = instance;
        }
        if (agent == null || agent.deviceToken == null || !agent.deviceToken.equals(deviceToken)) {
            return false;
        }
        agent.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                agent.handle(msg);
            }
        });
        return true;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** 1: shown notifications play the default sound; any other value: silent. */
    public void setNotificationPlaySound(int notificationPlaySound) {
        this.notificationPlaySound = notificationPlaySound;
    }

    /** false: notifications are not put in the bar while one of the app's activities is started. */
    public void setNotificaitonOnForeground(boolean notificationOnForeground) {
        this.notificationOnForeground = notificationOnForeground;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // The token is made here from random UUIDs, and register never calls onFailure. The
            // SDK obtains the token from Umeng's servers and reports registration errors through
            // onFailure.
            token = UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        deviceToken = token;
        final String registered = token;
        if (debugMode) {
            UmLog.i(TAG, "registered, device token " + registered);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(registered);
            }
        });
    }

    private void handle(UMessage msg) {
        if (msg.msg_id == null) {
            msg.msg_id = UUID.randomUUID().toString();
        }
        if (debugMode) {
            UmLog.i(TAG, "message " + msg);
        }
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            messageHandler.dealWithCustomMessage(context, msg);
            return;
        }
        Notification notification = messageHandler.getNotification(context, msg);
        if (notification == null || (!notificationOnForeground && startedActivities > 0)) {
            return;
        }
        int id = nextNotificationId++;
        shown.put(id, msg);
        if (notification.contentIntent == null) {
            Intent click = new Intent(clickAction).setPackage(context.getPackageName()).putExtra(EXTRA_ID, id);
            notification.contentIntent = PendingIntent.getBroadcast(context, id, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if (notificationPlaySound == 1) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    private void onNotificationClick(int id) {
        UMessage msg = shown.remove(id);
        if (msg == null) {
            return;
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        UTrack.getInstance(context).trackMsgClick(msg);
        clickHandler.handleMessage(context, msg);
    }
}
