/*
 * Sends a web link to social platforms through the Umeng share SDK, plus a plain-text share
 * through the system chooser and three installed-app checks. Each platform method follows the same
 * path: check the client app is installed, else show a toast and return; pick a thumbnail; wrap
 * title, description and thumbnail in a UMWeb; then start a ShareAction with a callback. Most
 * callback outcomes finish the Activity that was passed in, so the share runs against a screen
 * that closes once the share ends. The methods differ only in platform, fallback image, snackbar
 * messages and the extra event posted after a WeChat share.
 */
package com.fenvivia.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.event.HomeEvent;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Only static members; no instance state is shared between calls.
 */
public class ShareUtil {


    /**
     * Shares linkUrl to a WeChat chat; content is used both as the web description and as the
     * share text, and on success, error or cancel the given Activity is finished.
     */
    public static void shareWeiXin(final Activity mActivity, String content, String title, String imageUrl, String linkUrl) {
        // Stops before any SDK work when the WeChat package is absent, so no callback runs and the
        // Activity stays open.
        if (!hasInstallWechat(mActivity)) {
            ToastUtils.showToast("您还未安装微信客户端");
            return;
        }
        UMImage image;
        if (!Utils.stringisNull(imageUrl) && imageUrl.startsWith("http")) {
            image = new UMImage(SeekingApp.getApplication(), imageUrl);//网络图片
        } else {
            image = new UMImage(SeekingApp.getApplication(), R.drawable.ic_launcher);//资源文件
        }
        // The link is the shared content; title, thumbnail and description only decorate it.
        UMWeb web = new UMWeb(linkUrl);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(content);//描述
        // setCallback must be set before share() so the listener receives the outcome.
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Only this WeChat chat share posts a HomeEvent on success, and it is
                        // posted before finish() so subscribers receive it while the Activity is
                        // still alive.
                        EventBus.getDefault().post(new HomeEvent(1, 1));
                        mActivity.finish();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // The Activity is finished before the error is logged; a null throwable is
                        // skipped so getMessage is not called on it.
                        mActivity.finish();
                        if (throwable != null) {
                            Log.d("throw", "throw:" + throwable.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        mActivity.finish();
                    }
                })
                .withText(content)
                .share();
    }

    /**
     * Same flow as shareWeiXin but targets WeChat Moments and posts no event on success.
     */
    public static void shareCircleOfFriends(final Activity mActivity, String content, String title, String imageUrl, String linkUrl) {
        if (!hasInstallWechat(mActivity)) {
            ToastUtils.showToast("您还未安装微信客户端");
            return;
        }
        UMImage image;
        if (!Utils.stringisNull(imageUrl) && imageUrl.startsWith("http")) {
            image = new UMImage(SeekingApp.getApplication(), imageUrl);//网络图片
        } else {
            image = new UMImage(SeekingApp.getApplication(), R.drawable.ic_launcher);//资源文件
        }
        UMWeb web = new UMWeb(linkUrl);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(content);//描述

        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        mActivity.finish();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        mActivity.finish();
                        if (throwable != null) {
                            Log.d("throw", "throw:" + throwable.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        mActivity.finish();
                    }
                })
                .withText(content)
                .share();
    }

    /**
     * Same flow again, saving the link to WeChat favorites; every outcome finishes the Activity
     * with no message shown.
     */
    public static void shareWeixinFavorite(final Activity mActivity, String content, String title, String imageUrl, String linkUrl) {
        if (!hasInstallWechat(mActivity)) {
            ToastUtils.showToast("您还未安装微信客户端");
            return;
        }
        UMImage image;
        if (!Utils.stringisNull(imageUrl) && imageUrl.startsWith("http")) {
            image = new UMImage(SeekingApp.getApplication(), imageUrl);//网络图片
        } else {
            image = new UMImage(SeekingApp.getApplication(), R.drawable.ic_launcher);//资源文件
        }
        UMWeb web = new UMWeb(linkUrl);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(content);//描述

        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        mActivity.finish();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        mActivity.finish();
                        if (throwable != null) {
                            Log.d("throw", "throw:" + throwable.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        mActivity.finish();
                    }
                })
                .withText(content)
                .share();
    }

    /**
     * QQ variant; it uses hasInstallQQ and the launcher icon fallback, and every outcome finishes
     * the Activity.
     */
    public static void shareQQ(final Activity mActivity, String content, String title, String imageUrl, String linkUrl) {
        if (!hasInstallQQ(mActivity)) {
            ToastUtils.showToast("您还未安装QQ");
            return;
        }
        UMImage image;
        if (!Utils.stringisNull(imageUrl) && imageUrl.startsWith("http")) {
            image = new UMImage(SeekingApp.getApplication(), imageUrl);//网络图片
        } else {
            image = new UMImage(SeekingApp.getApplication(), R.drawable.ic_launcher);//资源文件
        }
        UMWeb web = new UMWeb(linkUrl);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(content);//描述
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QQ)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        mActivity.finish();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        mActivity.finish();
                        if (throwable != null) {
                            Log.d("throw", "throw:" + throwable.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        mActivity.finish();
                    }
                })
                .withText(content)
                .share();

    }

    /**
     * QZone variant; it also relies on hasInstallQQ, so the QQ package must be present even though
     * the target is QZone.
     */
    public static void shareZ(final Activity mActivity, String content, String title, String imageUrl, String linkUrl) {
        if (!hasInstallQQ(mActivity)) {
            ToastUtils.showToast("您还未安装QQ");
            return;
        }
        UMImage image;
        if (!Utils.stringisNull(imageUrl) && imageUrl.startsWith("http")) {
            image = new UMImage(SeekingApp.getApplication(), imageUrl);//网络图片
        } else {
            // Unlike the other platform methods, the fallback thumbnail here is
            // icon_default_fail_detal rather than the launcher icon.
            image = new UMImage(SeekingApp.getApplication(), R.drawable.icon_default_fail_detal);//资源文件
        }
        UMWeb web = new UMWeb(linkUrl);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(content);//描述
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QZONE)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                        mActivity.finish();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // The snackbar is attached to the Activity's decor view and shown before
                        // finish(); its text is the platform name followed by the failure message.
                        TSnackbar snackbar = TSnackbar.make(mActivity.getWindow().getDecorView(), share_media + " 分享失败啦", -1, 0);
                        snackbar.setPromptThemBackground(Prompt.SUCCESS);
                        snackbar.show();
                        mActivity.finish();
                        if (throwable != null) {
                            Log.d("throw", "throw:" + throwable.getMessage());
                        }
                    }

                    // On cancel this method shows a snackbar but does not finish the Activity, so
                    // the user stays on the current screen.
                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        TSnackbar snackbar = TSnackbar.make(mActivity.getWindow().getDecorView(), share_media + " 分享取消了", -1, 0);
                        snackbar.setPromptThemBackground(Prompt.SUCCESS);
                        snackbar.show();
                    }
                })
                .withText(content)
                .share();
    }

    /**
     * Weibo variant; it checks the Weibo package and reports success, failure and cancel with a
     * snackbar before finishing the Activity.
     */
    public static void shareWeiBo(final Activity mActivity, String content, String title, String imageUrl, String linkUrl) {
        if (!hasInstallWeiBo(mActivity)) {
            ToastUtils.showToast("您还未安装新浪微博");
            return;
        }
        UMImage image;
        if (!Utils.stringisNull(imageUrl) && imageUrl.startsWith("http")) {
            image = new UMImage(SeekingApp.getApplication(), imageUrl);//网络图片
        } else {
            image = new UMImage(SeekingApp.getApplication(), R.drawable.ic_launcher);//资源文件
        }
        UMWeb web = new UMWeb(linkUrl);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(content);//描述

        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.SINA)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // The message is built by concatenating the SHARE_MEDIA value with the
                        // text, so the platform name prefixes it.
                        TSnackbar snackbar = TSnackbar.make(mActivity.getWindow().getDecorView(), share_media + "分享成功啦", -1, 0);
                        snackbar.setPromptThemBackground(Prompt.SUCCESS);
                        snackbar.show();
                        mActivity.finish();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        TSnackbar snackbar = TSnackbar.make(mActivity.getWindow().getDecorView(), share_media + "分享失败啦", -1, 0);
                        snackbar.setPromptThemBackground(Prompt.SUCCESS);
                        snackbar.show();
                        mActivity.finish();
                        if (throwable != null) {
                            Log.d("throw", "throw:" + throwable.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        TSnackbar snackbar = TSnackbar.make(mActivity.getWindow().getDecorView(), share_media + "分享取消了", -1, 0);
                        snackbar.setPromptThemBackground(Prompt.SUCCESS);
                        snackbar.show();
                        mActivity.finish();
                    }
                })
                .withText(content)
                .share();
    }

    /**
     * Uses the system share sheet instead of the SDK: no install check, no callback, and the
     * Activity is not finished.
     */
    public static void shareText(Activity activity, String content) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setType("text/plain");
        // Wrapping in a chooser lets the user pick any app that accepts text/plain, with the given
        // chooser title.
        activity.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * Returns true when any installed package is named com.tencent.mm; an empty package list gives
     * false.
     */
    public static boolean hasInstallWechat(Context mActivity) {
        boolean hasWx = false;
        // Flags 0 requests basic package info only, which is enough to read each package name.
        List<PackageInfo> pklist = mActivity.getPackageManager().getInstalledPackages(0);
        // The loop has no break, so the whole list is scanned even after a match; the result is
        // the same, only the work differs.
        for (int i = 0; i < pklist.size(); i++) {
            PackageInfo pak = pklist.get(i);
            if (pak.applicationInfo.packageName.equals("com.tencent.mm")) {
                hasWx = true;
            }
        }
        return hasWx;
    }

    /**
     * Same scan for the QQ package.
     */
    public static boolean hasInstallQQ(Context mActivity) {
        boolean hasQQ = false;
        List<PackageInfo> pklist = mActivity.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pklist.size(); i++) {
            PackageInfo pak = pklist.get(i);
            if (pak.applicationInfo.packageName.equals("com.tencent.mobileqq")) {
                hasQQ = true;
            }
        }
        return hasQQ;
    }

    /**
     * Same scan for the com.sina.weibo package; shareWeiBo depends on it.
     */
    public static boolean hasInstallWeiBo(Context mActivity) {
        boolean hasWeiBo = false;
        List<PackageInfo> pklist = mActivity.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pklist.size(); i++) {
            PackageInfo pak = pklist.get(i);
            if (pak.applicationInfo.packageName.equals("com.sina.weibo")) {
                hasWeiBo = true;
            }
        }
        return hasWeiBo;
    }


}
