/* Stand-in for the unserved com.umeng.message (Umeng push) SDK: the app's message handler.
 * PushAgent calls dealWithCustomMessage for custom messages and getNotification for notification
 * messages (then shows the Notification it returns), on the main thread. The defaults here log
 * the custom message and build a plain notification from the message's title, text and ticker. */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    static final String CHANNEL_ID = "umeng_push";

    public void dealWithCustomMessage(Context context, UMessage msg) {
        UmLog.i("UmengMessageHandler", "custom message: " + msg);
    }

    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setSmallIcon(getSmallIconId(context, msg))
                .setLargeIcon(getLargeIcon(context, msg))
                .setAutoCancel(true);
        return builder.build();
    }

    /** The app's icon as a bitmap, or a small solid square when it cannot be decoded. */
    public Bitmap getLargeIcon(Context context, UMessage msg) {
        Bitmap icon = null;
        int id = context.getApplicationInfo().icon;
        if (id != 0) {
            icon = BitmapFactory.decodeResource(context.getResources(), id);
        }
        if (icon == null) {
            icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            icon.eraseColor(Color.rgb(0x33, 0x99, 0xff));
        }
        return icon;
    }

    /** The app's icon, or the platform's chat icon when the app has none. */
    public int getSmallIconId(Context context, UMessage msg) {
        int id = context.getApplicationInfo().icon;
        return id != 0 ? id : android.R.drawable.stat_notify_chat;
    }
}
