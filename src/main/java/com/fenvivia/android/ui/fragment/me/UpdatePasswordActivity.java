/*
 * Takes a new password twice, checks it, then runs one or two server requests before leaving the
 * screen. When logged in, save posts the stored user id and the password to /user/updateUserInfo.
 * Otherwise findUser first posts the phone to /user/findByMobile and passes the returned userId
 * on. Each request's answer goes through a Step, which either continues with onOk or calls failed,
 * and the last success lands in done.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvivia.android.R;
import com.fenvivia.android.activity.LoginActivity;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.helper.HttpUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码二：ReSetPasswordActivity 验证过手机号（"phone"）后设置新密码（新密码与确认密码）。
 * "mFromOnLine" 为 true 时是已登录用户在设置里修改密码，完成后回到设置；
 * 否则是登录页的忘记密码，先按手机号查到用户，完成后回到登录页用新密码登录。
 */
public class UpdatePasswordActivity extends BaseAction {
    private ImageView mIvBack;
    private EditText mEdtPassword;
    private EditText mEdtPassword2;
    private TextView mTvOk;
    private String mPhone;
    private boolean mFromOnLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        mIvBack = (ImageView) findViewById(R.id.iv_updatep_back);
        mEdtPassword = (EditText) findViewById(R.id.edt_updatep_password);
        mEdtPassword2 = (EditText) findViewById(R.id.edt_updatep_password2);
        mTvOk = (TextView) findViewById(R.id.tv_updatep_ok);

        // mPhone is only used on the logged-out path; the logged-in path takes the user id from
        // stored prefs.
        mPhone = getIntent().getStringExtra("phone");
        mFromOnLine = getIntent().getBooleanExtra("mFromOnLine", false);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * 两个输入框同样检查（不少于6位），再检查两次输入一致。
     */
    private void save() {
        String password = mEdtPassword.getText().toString().trim();
        String password2 = mEdtPassword2.getText().toString().trim();
        // Lengths are measured after trimming, so "  12345 " counts as 5 and is rejected.
        if (password.length() < 6 || password2.length() < 6) {
            showError(getString(R.string.error_invalid_pwd_length));
            return;
        }
        if (!password.equals(password2)) {
            showError("两次输入的密码不一致");
            return;
        }
        // The button stays disabled through the whole request chain; only failed turns it back on,
        // and success finishes the activity.
        mTvOk.setEnabled(false);
        if (mFromOnLine) {
            updatePassword(AppCore.getInstance(this).getUserPrefs().getUserId(), password);
        } else {
            findUser(password);
        }
    }

    /**
     * 未登录时按手机号查到用户，再修改其密码。
     */
    private void findUser(final String password) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/user/findByMobile", params, new Step() {
            @Override
            void onOk(JSONObject result) throws JSONException {
                // A missing data object or userId throws here and is reported by Step as the
                // generic failure.
                updatePassword(result.getJSONObject("data").getLong("userId"), password);
            }
        });
    }

    private void updatePassword(Long userId, final String password) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/user/updateUserInfo", params, new Step() {
            @Override
            void onOk(JSONObject result) {
                done(password);
            }
        });
    }

    /**
     * 一步请求的回答："200000" 时在主线程接着 onOk；否则（出错、回答读不了、超时）提示错误并恢复按钮。
     */
    private abstract class Step implements HttpUtils.HttpResultCallback {
        abstract void onOk(JSONObject result) throws JSONException;

        @Override
        public void onCallbackDo(final JSONObject result) {
            // Posting through a view moves the code check and onOk onto the UI thread, where the
            // next request starts and done can switch screens.
            mIvBack.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if ("200000".equals(result.getString("code"))) {
                            onOk(result);
                        } else {
                            // A non-success code shows the server's message; if message is absent,
                            // the JSONException path shows the generic text instead.
                            failed(result.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failed("密码修改失败");
                    }
                }
            });
        }

        @Override
        public void onTimeout() {
            // failed posts its own Runnable, so it works whether or not the timeout arrives on the
            // UI thread.
            failed(getString(R.string.net_error_time));
        }
    }

    /**
     * 修改成功：在线时记下新密码回到设置，否则回到登录页；两者都关掉重置密码的两个界面。
     */
    private void done(String password) {
        Intent intent;
        if (mFromOnLine) {
            // Only the logged-in path stores the new password locally; the logged-out path leaves
            // prefs untouched.
            AppCore.getInstance(this).getUserPrefs().setPassword(password);
            intent = new Intent(this, SettingActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing target instance instead of
        // creating a fresh one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The application context lets the toast outlive this activity, which finishes right
        // after.
        Toast.makeText(getApplicationContext(), mFromOnLine ? "密码修改成功" : "密码修改成功，请用新密码登录", Toast.LENGTH_SHORT).show();
        startActivity(intent);
        finish();
    }

    private void failed(final String msg) {
        mIvBack.post(new Runnable() {
            @Override
            public void run() {
                mTvOk.setEnabled(true);
                showError(msg);
            }
        });
    }

    private void showError(String msg) {
        TSnackbar.make(getWindow().getDecorView(), msg, -1, 0)
                .setPromptThemBackground(Prompt.ERROR)
                .show();
    }
}
