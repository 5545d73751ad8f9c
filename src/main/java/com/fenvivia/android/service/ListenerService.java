/*
 * Holds two receivers registered at runtime for as long as the service lives: one for phone-state
 * and outgoing-call actions, one for the user unlocking the screen. They are created and
 * registered in onCreate and unregistered in onDestroy. onDestroy then sends the same
 * package-limited destroy broadcast as KeepliveService. The service is started sticky and is not
 * bindable.
 */
package com.fenvivia.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvivia.android.receiver.BootReceiver;
import com.fenvivia.android.receiver.PhoneBroadcastReceiver;

/**
 * 监听服务：在应用存活期间动态注册广播接收器——来电/去电状态（PhoneBroadcastReceiver，
 * 发出 PhoneRingStateEvent）和解锁屏幕（BootReceiver，重新拉起各服务），这两类广播
 * 在新系统上无法只靠清单静态接收。销毁时注销它们并发出 "com.fenvivia.android.destroy" 广播。
 */
public class ListenerService extends Service {

    private static final String TAG = "ListenerService";

    private PhoneBroadcastReceiver phoneReceiver;
    private BootReceiver unlockReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresh instances are kept in fields so onDestroy unregisters exactly the objects
        // registered here.
        phoneReceiver = new PhoneBroadcastReceiver();
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phoneFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        register(phoneReceiver, phoneFilter);

        unlockReceiver = new BootReceiver();
        // ACTION_USER_PRESENT fires when the user unlocks the device.
        register(unlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        Log.i(TAG, "ListenerService created");
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        // Android 13 起动态注册须声明是否接收外部广播；这里收的都是系统广播
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver was registered once in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(phoneReceiver);
        unregisterReceiver(unlockReceiver);
        Log.i(TAG, "ListenerService destroyed");
        // Uses the same action KeepliveService sends when it is destroyed.
        Intent intent = new Intent(KeepliveService.ACTION_DESTROY);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
