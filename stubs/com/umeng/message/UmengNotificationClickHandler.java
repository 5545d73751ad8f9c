/* Stand-in for the unserved com.umeng.message (Umeng push) SDK: what a tap on a shown push
 * notification does. PushAgent calls it when the notification's content intent fires: messages
 * with after_open "go_custom" go to dealWithCustomAction, the others open the launcher activity. */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    void handleMessage(Context context, UMessage msg) {
        if (UMessage.AFTER_OPEN_GO_CUSTOM.equals(msg.after_open)) {
            dealWithCustomAction(context, msg);
        } else {
            launchApp(context, msg);
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
        UmLog.i("UmengNotificationClickHandler", "custom action: " + msg);
    }

    private void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
