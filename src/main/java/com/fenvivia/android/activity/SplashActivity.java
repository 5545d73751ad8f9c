/*
 * Decides where the app goes at launch. onCreate loads base data and reads optional deep-link
 * parameters from the launching Intent's data URI. init then schedules a message on mHandler after
 * one second. On a first launch the message opens GuideActivity. On later launches it plays a
 * two-second fade, after which redirectTo picks LoginMainActivity or MainActivity from the parsed
 * link and the stored user preferences. The fields mInviteCode, mPageIndex and mPageParams carry
 * the link values from onCreate to redirectTo.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Name of the preferences file that holds the isFirstIn flag.
     */
    private static final String SHAREDPREFERENCES_NAME = "is_first_pref";

    /**
     * Message codes for mHandler; the two only need to differ from each other.
     */
    private static final int GO_HOME = 10000;
    private static final int GO_GUIDE = 10001;
    /**
     * Delay in milliseconds before either navigation message is handled.
     */
    private static final long SPLASH_DELAY_MILLIS = 1000;
    /**
     * Set in init from preferences; true when the stored flag is absent or still true.
     */
    boolean isFirstIn = false;

    private String TAG = SplashActivity.class.getSimpleName();

    /**
     * Defaults to empty so redirectTo skips the invite branch when no link arrived. A link that
     * decodes without this parameter sets it to null instead, which redirectTo also checks.
     */
    private String mInviteCode = "";

    private String mPageIndex = "";

    private String mPageParams = "";

    private String mRecordId;

    private UserInfoBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runs on every launch, before the link is parsed and navigation is scheduled.
        SeekingApp.getInstance().getAppCore().initBaseData();
        Uri uri = getIntent().getData();
        if (uri != null) {
            String[] spl = uri.toString().split("//");
            // The length check guards the spl[1] access, and the literal "undefined" is treated
            // like no payload.
            if (spl != null && spl.length > 1 && !"undefined".equals(spl[1])) {
                // the link payload is a Base64-encoded query string
                String jm;
                try {
                    jm = new String(Base64.decode(spl[1], Base64.DEFAULT));
                } catch (IllegalArgumentException e) {
                    // Invalid Base64 leaves an empty query, so all four parameters read below
                    // become null.
                    jm = "";
                }
                jm = "seeking://?" + jm;
                uri = Uri.parse(jm);
                Log.e("info", "info received");
                mRecordId = uri.getQueryParameter("recordId");
                mInviteCode = uri.getQueryParameter("inviteCode");
                mPageIndex = uri.getQueryParameter("pageIndex");
                mPageParams = uri.getQueryParameter("pageParams");
            }
        }
        init();
    }

    private void goHome() {

        // A fresh copy of the splash layout gives the animation a view to run on; the fade goes
        // from 30% to full opacity over two seconds.
        View view = View.inflate(this, R.layout.activity_splash, null);
        setContentView(view);
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(2000);
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Redirection waits for the fade to end, so a returning user sees the splash for
                // about three seconds: the one-second delay plus the two-second animation.
                redirectTo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }
    /**
     * Created during activity construction on the main thread, so its messages and posted
     * Runnables run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private void goGuide() {
        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }


    //进行判断
    private void init() {
        // The default of true means a missing flag, as on a fresh install, counts as the first
        // launch.
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        isFirstIn = preferences.getBoolean("isFirstIn", true);

        System.out.println("引导页 isFirstIn:" + isFirstIn);
        if (!isFirstIn) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            // The flag is written false right after the guide is scheduled, so the guide appears
            // only once; commit writes synchronously and returns before the delayed message runs.
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
            SharedPreferences.Editor mEditor = preferences.edit();
            mEditor.putBoolean("isFirstIn", false);
            mEditor.commit();
        }
    }

    private void postData(int action) {

        JSONObject params = new JSONObject();
        String url = "";
        if (action == -1) {
            url = "/user/v3/invite/checkInviteCode";
        } else {
            url = "/user/v3/invite/login";
        }
        try {
            params.put("inviteCode", mInviteCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpUtils().postJsonData(url, params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {
                Gson gson = new Gson();
                if (action == -1) {
                    final CodeData<Boolean> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<Boolean>>() {
                    }.getType());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ("200000".equals(codeData.getCode())) {
                                if (codeData.getData()) {
                                    postData(0);
                                } else {
                                    Intent intentM = new Intent(SplashActivity.this, LoginMainActivity.class);
                                    startActivity(intentM);
                                    finish();
                                }
                            } else {
                                TSnackbar.make(getWindow().getDecorView(), codeData.getMessage(), -1, 0).setPromptThemBackground(Prompt.ERROR).show();

                            }
                        }
                    });


                } else {
                    try {
                        if (result.getString("code").equals("200000")) {
                            JSONObject data = result.getJSONObject("data");
                            user = gson.fromJson(data.toString(), new TypeToken<UserInfoBean>() {
                            }.getType());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SeekingApp.getInstance().getAppCore().signin(user, mInviteCode);

                                    if (user.getUserType() == 2) {
                                        Intent intent = new Intent(SplashActivity.this, InterviewDetailActivity.class);
                                        intent.putExtra("inviteCode", mInviteCode);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                        intent.putExtra("inviteCode", mInviteCode);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });

                        } else {
                            final String message = result.getString("message");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), message, -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTimeout() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }
        });

    }

    /**
     * 重定向到另外一个activity
     */
    private void redirectTo() {
        // An invite code takes priority over everything else and is forwarded under the extra key
        // mInviteCode, not inviteCode.
        if (mInviteCode != null && !mInviteCode.equals("")) {
            Intent intent = new Intent(this, LoginMainActivity.class);
            intent.putExtra("mInviteCode", mInviteCode);
            startActivity(intent);
        } else if (mPageIndex != null && !mPageIndex.equals("")) {
            // A stored user id that is null or 0 counts as signed out; then the page link is
            // dropped and only the login screen opens.
            if (AppCore.getInstance(this).getUserPrefs().getUserId() != null && AppCore.getInstance(this).getUserPrefs().getUserId() != 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("pageIndex", mPageIndex);
                intent.putExtra("pageParams", mPageParams);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginMainActivity.class);
                startActivity(intent);
            }
        } else if (AppCore.getInstance(this).getUserPrefs().getUserId() != null && AppCore.getInstance(this).getUserPrefs().getUserId() != 0) {
            // A signed-in user with a role value of 0 goes back to login, as does one with a
            // missing or empty avatar URL; only a nonzero role plus a non-empty avatar reaches
            // MainActivity.
            if (AppCore.getInstance(this).getUserPrefs().getRoleSelected() == 0) {
                Intent intent = new Intent(this, LoginMainActivity.class);
                startActivity(intent);
            } else {
                if (AppCore.getInstance(this).getUserPrefs().getAvatarUrl() != null && !"".equals(AppCore.getInstance(this).getUserPrefs().getAvatarUrl())) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginMainActivity.class);
                    startActivity(intent);
                }

            }

        } else {
            Intent intent = new Intent(this, LoginMainActivity.class);
            startActivity(intent);
        }
        // Finishing after every branch removes the splash from the back stack, so back from the
        // next screen does not return here.
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
