/*
 * Restarts the app's background services when any of three broadcasts arrives: boot completed, the
 * user unlocking the device, or the keep-alive service's own destroy action.
 */
package com.fenvivia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvivia.android.service.KeepliveService;
import com.fenvivia.android.service.ListenerService;
import com.fenvivia.android.service.WakeUpService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        // Each action is compared separately by calling equals on the constant, so a null action
        // matches none of them and nothing is started.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            startUploadService(context);
        }
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            startUploadService(context);
        }
        if (KeepliveService.ACTION_DESTROY.equals(intent.getAction())) {
            startUploadService(context);
        }
    }

    private void startUploadService(Context context) {
        context.startService(new Intent(context, ListenerService.class));
        context.startService(new Intent(context, KeepliveService.class));
        // The wake-up service is started only on Lollipop or later; older devices get just the
        // listener and keep-alive services.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startService(new Intent(context, WakeUpService.class));
        }
    }
}
