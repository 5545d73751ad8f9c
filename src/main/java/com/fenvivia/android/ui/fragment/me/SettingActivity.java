/*
 * Settings screen that shows the stored mobile-data reminder flags as switches, shows a dot when a
 * newer version is flagged, totals and clears the app's local storage, and signs the user out.
 * Each switch's picture and its PreferenceUtils flag are kept in step: onClick reads the flag,
 * never the image, to decide which way to toggle. Clearing runs on a worker thread and reports
 * back through a Handler, and logout results are pushed to the UI with View.post. EventBus
 * registration in onCreate is paired with unregistration in onDestroy so that toHomeFragment can
 * close the screen.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.activity.AboutActivity;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.event.ForceToExitEvent;
import com.fenvivia.android.event.PositionCollectEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.weiget.DotTextView;
import com.fenvivia.android.weiget.HintDialog;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseAction implements View.OnClickListener {
    private ImageView mIvBack;
    private LinearLayout llMyAccount;
    private TextView mTvFeedback;
    private LinearLayout llUpdatePwd;
    private LinearLayout llAbout;
    private Button btnSignOut;
    private DotTextView mDtvAbout;// 关于求职鸟
    private ImageView mIvInterviewR;// 面试提醒
    private ImageView mIvPreviewR;// 查看上传预览提醒
    private LinearLayout mLLClearCacher;// 清除缓存
    private TextView mTvCacher;// 显示缓存的数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registration must happen before any PositionCollectEvent is posted, or toHomeFragment
        // will not receive it; onDestroy removes it so the bus does not keep a finished activity
        // alive.
        EventBus.getDefault().register(this);

        mTvFeedback = (TextView) findViewById(R.id.tv_help_and_feedback);
        mIvBack = (ImageView) findViewById(R.id.iv_setting_back);
        mDtvAbout = (DotTextView) findViewById(R.id.tv_about);
        btnSignOut = (Button) findViewById(R.id.btn_sign_out);
        llUpdatePwd = (LinearLayout) findViewById(R.id.ll_update_pwd);
        llMyAccount = (LinearLayout) findViewById(R.id.ll_myaccount);
        llAbout = (LinearLayout) findViewById(R.id.ll_about);// 关于求职鸟
        mIvInterviewR = (ImageView) findViewById(R.id.iv_use_3o4G_interview_to_remind);
        mIvPreviewR = (ImageView) findViewById(R.id.iv_use_3o4G_preview_video_to_remind);
        mLLClearCacher = (LinearLayout) findViewById(R.id.ll_setting_clearcache);
        mTvCacher = (TextView) findViewById(R.id.tv_setting_cacher);

        // Initial switch images come from the stored flags, so later toggles in onClick start from
        // the state the user actually saved.
        if (PreferenceUtils.getInstance().getIs3Or4Interview()) {
            mIvInterviewR.setImageResource(R.drawable.ic_switch_on);
        } else {
            mIvInterviewR.setImageResource(R.drawable.ic_switch_off);
        }
        if (PreferenceUtils.getInstance().getIs3Or4Preview()) {
            mIvPreviewR.setImageResource(R.drawable.ic_switch_on);
        } else {
            mIvPreviewR.setImageResource(R.drawable.ic_switch_off);
        }

        if (PreferenceUtils.getInstance().getHaveNewVersion()) {
            mDtvAbout.setIsShow(true);
        } else {
            mDtvAbout.setIsShow(false);
        }
        btnSignOut.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llUpdatePwd.setOnClickListener(this);
        mIvPreviewR.setOnClickListener(this);
        mIvInterviewR.setOnClickListener(this);
        mLLClearCacher.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        llMyAccount.setOnClickListener(this);
        mTvFeedback.setOnClickListener(this);
        // The size is computed synchronously during onCreate by walking three directory trees, so
        // a large cache delays the first draw of the screen.
        mTvCacher.setText(getCacheSize());
        // Called last so password change and sign-out are hidden whenever AppCore's isOnline()
        // returns false.
        loadData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting_back:
                finish();
                break;
            case R.id.ll_myaccount:
                Intent intentAccount = new Intent(this, MyAccountActivity.class);
                startActivity(intentAccount);
                break;
            case R.id.ll_update_pwd:
                Intent intent = new Intent(this, ReSetPasswordActivity.class);
                // Both extras travel as Intent keys, so their strings must match the keys the
                // password activity looks up; the phone comes from the signed-in user's prefs.
                intent.putExtra("mFromOnLine", true);
                intent.putExtra("phone", AppCore.getInstance(SettingActivity.this).getUserPrefs().getMobile());
                startActivity(intent);
                break;
            case R.id.ll_setting_clearcache:
                clearCache();
                break;
            case R.id.iv_use_3o4G_interview_to_remind:
                // Switching a reminder off needs confirmation in a HintDialog, while switching it
                // on takes effect at once. If the dialog closes without its listener firing, the
                // flag and image stay unchanged.
                if (PreferenceUtils.getInstance().getIs3Or4Interview()) {
                    HintDialog dialog = new HintDialog(this);
                    dialog.hintTitle();
                    dialog.setmTvHint("使用3G/4G网络面试会产生较多流量，确定取消面试时的提醒?");
                    dialog.setOnClickListening(new HintDialog.OnClickListening() {
                        @Override
                        public void onClick() {
                            TSnackbar.make(SettingActivity.this.getWindow().getDecorView(), "你已关闭提醒,使用3G/4G网络\n面试时将不再提醒", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.SUCCESS).show();
                            mIvInterviewR.setImageResource(R.drawable.ic_switch_off);
                            PreferenceUtils.getInstance().setIs3Or4Interview(false);
                        }
                    });
                    dialog.show();
                } else {
                    TSnackbar.make(getWindow().getDecorView(), "你已开启提醒,使用3G/4G网络\n面试时会弹出提醒", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.SUCCESS).show();
                    mIvInterviewR.setImageResource(R.drawable.ic_switch_on);
                    PreferenceUtils.getInstance().setIs3Or4Interview(true);
                }
                break;
            case R.id.iv_use_3o4G_preview_video_to_remind:
                // Same confirm-to-disable, instant-enable pattern as the interview switch, applied
                // to the preview/upload flag and its image.
                if (PreferenceUtils.getInstance().getIs3Or4Preview()) {
                    HintDialog dialog = new HintDialog(this);
                    dialog.hintTitle();
                    dialog.setmTvHint("使用3G/4G网络查看或上传视频简历会产生较多流量，确定取消上传时的提醒？");
                    dialog.setOnClickListening(new HintDialog.OnClickListening() {
                        @Override
                        public void onClick() {
                            TSnackbar.make(SettingActivity.this.getWindow().getDecorView(), "你已关闭提醒,使用3G/4G网络\n查看或上传视频简历时将不再提醒", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.SUCCESS).show();
                            mIvPreviewR.setImageResource(R.drawable.ic_switch_off);
                            PreferenceUtils.getInstance().setIs3Or4Preview(false);
                        }
                    });
                    dialog.show();
                } else {
                    TSnackbar.make(getWindow().getDecorView(), "你已开启提醒,使用3G/4G网络\n查看或上传视频简历会弹出提醒", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.SUCCESS).show();
                    mIvPreviewR.setImageResource(R.drawable.ic_switch_on);
                    PreferenceUtils.getInstance().setIs3Or4Preview(true);
                }
                break;
            case R.id.tv_help_and_feedback:
                Intent intentFeedback = new Intent(this, FeedbackActivity.class);
                startActivity(intentFeedback);
                break;
            case R.id.ll_about:
                Intent intent1 = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent1);
                break;
            case R.id.btn_sign_out:
                // The button is disabled and greyed before the request so repeated taps cannot
                // send several logout calls. It is only re-enabled in the null-response and
                // timeout paths of logout.
                btnSignOut.setEnabled(false);
                btnSignOut.setBackgroundResource(R.drawable.ic_cannot);
                logout();
                break;
        }

    }

    /**
     * 获取缓存文件的大小
     */
    public String getCacheSize() {
        // Returns "0M" when the three trees total zero bytes; otherwise formatFileSize picks a
        // unit. For example, 600 B in files plus 2048 B in cache and no external cache gives 2648,
        // which is 2648/1024 ≈ 2.586, shown as "2.59KB".
        String size = "0M";
        File filesDir = getFilesDir();
        File cacheDir = getCacheDir();
        long fileSize = 0;
        fileSize += getDirSize(filesDir);//File 的大小
        fileSize += getDirSize(cacheDir);//Cache 的大小
        // getExternalCacheDir returns null when external storage is unavailable, and getDirSize
        // treats null as 0 bytes.
        File externaCacheDir = getExternalCacheDir(this);
        // 这个是外部File的大小
        long externalCacheDirSize = getDirSize(externaCacheDir);
        fileSize +=externalCacheDirSize;
        if (fileSize > 0)
            size = formatFileSize(fileSize);
        return size;
    }

    // 递归
    public long getDirSize(File dir) {
        // A null or non-directory argument counts as zero, which lets callers pass a missing
        // external cache directory directly.
        if (dir == null) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return 0;
        }
        long dirSize = 0;
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                dirSize += file.length();
            } else if (file.isDirectory()) {
                // A subdirectory adds its own File.length() value and then, through recursion, the
                // lengths of everything beneath it.
                dirSize += file.length();
                dirSize += getDirSize(file); // 递归调用继续统计
            }
        }
        return dirSize;
    }

    public File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * 转换文件大小
     */
    public String formatFileSize(long fileS) {
        // The pattern "#.00" always prints two decimals and no leading zero, so 512 gives
        // "512.00B" and a fraction below one prints like ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Thresholds are powers of 1024: 1048576 is 1024² and 1073741824 is 1024³. For example,
        // 1572864 bytes falls in the third branch and prints as "1.50MB".
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    public void clearCache() {
        // The Handler is created inside onClick, so it binds to the main looper and handleMessage
        // can safely update views; what == 1 means success and any other value means failure.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    TSnackbar.make(SettingActivity.this.getWindow().getDecorView(), "已清除缓存", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                            .setPromptThemBackground(Prompt.SUCCESS).show();
                    // The size is recomputed after clearing because deletion is limited by
                    // modification time, so some files may still remain.
                    mTvCacher.setText(getCacheSize());
                } else {
                    TSnackbar.make(SettingActivity.this.getWindow().getDecorView(), "缓存清除失败", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                            .setPromptThemBackground(Prompt.ERROR).show();
                }
            }
        };
        // Deletion runs off the main thread because it walks and deletes whole directory trees;
        // only the result message goes back to the UI.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    clearAppCache();
                    msg.what = 1;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Only an exception that escapes clearAppCache leads here; per-directory
                    // errors are caught inside clearCacheFolder and do not change the result.
                    msg.what = -1;
                }
                handler.sendMessage(msg);

            }
        }.start();

    }

    public void clearAppCache() {
        // 清除 files、cache 和外部 cache 三个目录的内容
        clearCacheFolder(getFilesDir(), System.currentTimeMillis());
        clearCacheFolder(getCacheDir(), System.currentTimeMillis());
        clearCacheFolder(getExternalCacheDir(this), System.currentTimeMillis());

    }

    /**
     * 递归删除 目录下的所有文件及子目录下所有文件
     *
     * @param dir 将要删除的文件目录
     * @param curTime 只删除最后修改时间早于此时间的文件
     * @return 删除的文件数量
     */
    private int clearCacheFolder(File dir, long curTime) {
        int deletedFiles = 0;
        // A null or non-directory argument deletes nothing and returns 0; the directory passed in
        // is never deleted itself, only its contents.
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    //如果下面还有文件
                    if (child.isDirectory()) {
                        // Children are cleared before their own delete is attempted, because
                        // File.delete fails on a non-empty directory. A directory that still holds
                        // newer files therefore stays and is not counted.
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    // Both files and emptied directories count toward the returned total when
                    // their delete succeeds.
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * Visibility is set in both branches so the result depends only on the current isOnline()
     * value, whatever the layout defaults are.
     */
    private void loadData() {
        boolean online = SeekingApp.getInstance().getAppCore().isOnline();
        if (!online) {
            llUpdatePwd.setVisibility(View.GONE);
            btnSignOut.setVisibility(View.GONE);
        } else {
            llUpdatePwd.setVisibility(View.VISIBLE);
            btnSignOut.setVisibility(View.VISIBLE);
        }
    }


    private void logout() {
        JSONObject data = new JSONObject();
        try {
            // The request body is {"mobile": <user's mobile>}. A JSONException is only logged, so
            // the POST is still sent with whatever was put.
            data.put("mobile", SeekingApp.getInstance().getAppCore().getUserPrefs().getMobile());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every UI change in these callbacks goes through mTvCacher.post, which queues it on the
        // main thread whichever thread runs the callback.
        new HttpUtils().postJsonData("/user/logout", data, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Gson gson = new Gson();
                    CodeData<Boolean> result = gson.fromJson(jsonObject.toString(),
                            new TypeToken<CodeData<Boolean>>() {
                            }.getType());
                    // Only the code "200000" counts as success. Any other code, in a non-null
                    // response, leaves the button disabled and shows no message.
                    if ("200000".equals(result.getCode())) {
                        // The event name comes from the path: removing the first "/" gives
                        // "user/logout", and replacing the remaining "/" gives "user_logout".
                        SeekingApp.getInstance().umengOnEvent(SettingActivity.this.getBaseContext(), "/user/logout".replaceFirst("/", "").replaceAll("/", "_"));
                        // Preferences are cleared on the callback thread before signout and
                        // navigation are queued on the main thread.
                        PreferenceUtils.getInstance().clearData();
                        mTvCacher.post(new Runnable() {
                            @Override
                            public void run() {
                                SeekingApp.getInstance().getAppCore().signout();
                                // The exit event is posted before LoginMainActivity starts and
                                // this screen finishes, so subscribers can react during the
                                // switch.
                                EventBus.getDefault().post(new ForceToExitEvent(1));
                                Intent intent = new Intent(SettingActivity.this, LoginMainActivity.class);
                                startActivity(intent);
                                SettingActivity.this.finish();
                            }
                        });

                    }
                } else {
                    // A null response is the failure path that restores the button and its yellow
                    // background so the user can try signing out again.
                    mTvCacher.post(new Runnable() {
                        @Override
                        public void run() {
                            btnSignOut.setEnabled(true);
                            btnSignOut.setBackgroundResource(R.drawable.btn_yellow_bg);
                            TSnackbar.make(SettingActivity.this.getWindow().getDecorView(), "退出失败", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                    .setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            }

            @Override
            public void onTimeout() {
                // A timeout restores the button the same way as a null response, but shows the
                // app's network-timeout string instead of a fixed message.
                mTvCacher.post(new Runnable() {
                    @Override
                    public void run() {
                        btnSignOut.setEnabled(true);
                        btnSignOut.setBackgroundResource(R.drawable.btn_yellow_bg);
                        TSnackbar.make(SettingActivity.this.getWindow().getDecorView(), SettingActivity.this.getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                .setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread, as finish() requires; any PositionCollectEvent closes this screen
     * no matter what the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toHomeFragment(PositionCollectEvent event) {
        finish();
    }
}
