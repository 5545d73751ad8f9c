/*
 * A sticky service that does no work of its own: it logs its creation and, when destroyed, sends
 * the destroy broadcast limited to this app's package.
 */
package com.fenvivia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 保活服务：粘性服务，被系统回收后会被重新拉起；销毁时发出 "com.fenvivia.android.destroy"
 * 广播，由 BootReceiver 重新启动各服务。
 */
public class KeepliveService extends Service {

    private static final String TAG = "KeepliveService";
    public static final String ACTION_DESTROY = "com.fenvivia.android.destroy";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "KeepliveService created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "KeepliveService destroyed");
        Intent intent = new Intent(ACTION_DESTROY);
        // Limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
