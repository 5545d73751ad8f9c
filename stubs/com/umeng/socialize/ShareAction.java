/* Stand-in for the unserved com.umeng.socialize (Umeng share) SDK: builds a share and "sends"
 * it without leaving the machine: share() tells the listener onStart and then onResult on the main
 * thread, or onError when no platform or no keys for it (PlatformConfig) were set. With
 * QueuedWork.isUseThreadPool the send step runs on a worker thread first. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.QueuedWork;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener l = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        final Runnable send = new Runnable() {
            @Override
            public void run() {
                final boolean ok = target != null && PlatformConfig.isConfigured(target);
                if (Config.DEBUG) {
                    Log.i("ShareAction", activity.getClass().getSimpleName() + " -> " + target + ": " + text + " "
                            + media + (ok ? "" : " (platform not configured)"));
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (l == null) {
                            return;
                        }
                        if (ok) {
                            l.onResult(target);
                        } else {
                            l.onError(target, new IllegalStateException("分享平台未配置: " + target));
                        }
                    }
                });
            }
        };
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onStart(target);
                }
                if (QueuedWork.isUseThreadPool) {
                    new Thread(send, "share").start();
                } else {
                    send.run();
                }
            }
        });
    }
}
