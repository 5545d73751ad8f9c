/*
 * Downloads a new APK on the IntentService worker thread, then opens the system installer.
 * onCreate prepares the notification manager, the channel on Android 8.0 and later, and one shared
 * builder. onHandleIntent builds an UpdateRequest whose listener updates that builder's progress,
 * then runs the request synchronously. The volatile finished flag lets only the first of the
 * failure and finish callbacks act, and stops progress updates after either one. Every download
 * goes to the same path, cache/update/update.apk.
 */
package com.fenvivia.android.helper.update;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

/**
 * 新版本下载服务：AboutActivity 以 "apk_url" 传入新版本的下载地址。在工作线程中用
 * UpdateRequest 下载安装包，进度显示在通知栏，下载完成后打开系统安装界面。
 */
public class UpdateService extends IntentService {

    private static final String TAG = "UpdateService";
    private static final String CHANNEL_ID = "update";
    private static final int NOTIFY_ID = 0x0DA7;
    private static final String APK_NAME = "update.apk";

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Reset for each intent in onHandleIntent, then written and read by the listener callbacks, so
     * it is volatile.
     */
    private volatile boolean finished;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later need a channel; low importance keeps the repeated progress updates
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce stops each progress notify from alerting again. Ongoing keeps the user
        // from swiping the notification away until a failure or finish clears it.
        builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载新版本")
                .setOnlyAlertOnce(true)
                .setOngoing(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent gives a null URL, which is handed to UpdateRequest as is.
        String apkUrl = intent == null ? null : intent.getStringExtra("apk_url");
        File dir = new File(getCacheDir(), "update");
        // The mkdirs result is ignored, so a directory that already exists is fine.
        dir.mkdirs();
        final File apkFile = new File(dir, APK_NAME);
        // An IntentService instance handles queued intents one after another, so the flag must be
        // cleared for each download.
        finished = false;

        UpdateRequest request = new UpdateRequest(apkUrl, apkFile.getAbsolutePath(), new UpdateDownloadListener() {
            @Override
            public void onDownloadStart() {
                showProgress(0);
            }

            @Override
            public void onDownloadProgress(String downloadPath, int progress) {
                if (!finished) {
                    showProgress(progress);
                }
            }

            @Override
            public void onDownloadFaild() {
                if (finished) {
                    return;
                }
                finished = true;
                Log.e(TAG, "download failed");
                // The failure notification becomes dismissible: the progress bar is removed,
                // ongoing is turned off and it cancels when tapped.
                builder.setContentTitle("新版本下载失败")
                        .setContentText("请检查网络后重试")
                        .setSmallIcon(android.R.drawable.stat_notify_error)
                        .setProgress(0, 0, false)
                        .setOngoing(false)
                        .setAutoCancel(true);
                notificationManager.notify(NOTIFY_ID, builder.build());
            }

            @Override
            public void onDownloadFinish() {
                if (finished) {
                    return;
                }
                finished = true;
                // The progress notification is removed before the installer opens.
                notificationManager.cancel(NOTIFY_ID);
                installApk(apkFile);
            }
        });
        // Shows 0% at once, before the request reports its own start.
        showProgress(0);
        // IntentService 的工作线程上同步执行下载
        request.run();
    }

    private void showProgress(int progress) {
        // The bar is determinate out of 100, so progress is read as a percent; for example, 42
        // shows "已下载 42%" at 42/100.
        builder.setContentText("已下载 " + progress + "%").setProgress(100, progress, false);
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * 打开系统安装界面安装下载好的 apk
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android 7.0, file URIs can't be handed to other apps. The FileProvider content URI
        // with authority <package>.fileprovider is used instead, and read permission is granted to
        // the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Required because startActivity is called from a Service rather than an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
