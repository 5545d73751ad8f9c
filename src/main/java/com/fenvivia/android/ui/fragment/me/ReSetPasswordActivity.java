/*
 * First step of a password reset. The user enters a phone number, requests an SMS code and types
 * the 6-digit code. Next opens UpdatePasswordActivity only when the entered phone and code equal
 * the values saved from the last successful code request. Two TextWatchers enable or disable the
 * code and Next buttons from length and pattern checks. getNetCode sends the request and, on
 * success, starts a 60-second countdown in recordTime, whose Timer thread sends ticks to
 * countDownHandler to update the button on the main thread. A successful CodeLoginSuccessEvent
 * closes the screen, and onDestroy unregisters from EventBus and cancels any running timer.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.event.CodeLoginSuccessEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.Utils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码一
 * mBtnCode获取验证码
 */
public class ReSetPasswordActivity extends BaseAction {
    private EditText mEdtPhone;
    private EditText mEdtCode;
    private Button mBtnCode;
    private TextView mTvNext;
    private ImageView mIvBack;
    /**
     * Holds the code returned by the server after the latest successful request. The Next button
     * compares the typed code against it.
     */
    private String mNetCode = "";
    /**
     * Holds the number captured at request time, or taken from the intent. Editing the phone field
     * afterwards makes the Next check fail.
     */
    private String mPhone = "";
    /**
     * Non-null only while a countdown runs. The phone watcher checks it so it won't re-enable the
     * code button mid-countdown.
     */
    private Timer mTimer;
    private boolean mFromOnLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_set_password);
        EventBus.getDefault().register(this);
        mEdtPhone = (EditText) findViewById(R.id.edt_resetp_mobile);
        mEdtCode = (EditText) findViewById(R.id.edt_resetp_validate);
        mBtnCode = (Button) findViewById(R.id.btn_resetp_code);
        mTvNext = (TextView) findViewById(R.id.tv_resetp_next);
        mIvBack = (ImageView) findViewById(R.id.iv_resetp_back);
        mBtnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetCode();
            }
        });
        // When true, the phone number arrives in the intent and is locked.
        mFromOnLine = getIntent().getBooleanExtra("mFromOnLine", false);
        if (mFromOnLine) {
            // The watchers are added further down, so setText here triggers none of them. That is
            // why the code button is enabled by hand.
            mEdtPhone.setEnabled(false);
            mPhone = getIntent().getStringExtra("phone");
            mEdtPhone.setText(mPhone);
            mEdtPhone.setFocusable(false);
            mBtnCode.setEnabled(true);
            mBtnCode.setBackgroundResource(R.drawable.selector_btn_login);
        }
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both trimmed inputs must match the stored values. A code that was correct for an
                // earlier number fails once the phone text differs from mPhone.
                if (mEdtPhone.getText().toString().trim().equals(mPhone) && mEdtCode.getText().toString().trim().equals(mNetCode)) {
                    Intent intent = new Intent(ReSetPasswordActivity.this, UpdatePasswordActivity.class);
                    intent.putExtra("phone", mPhone);
                    intent.putExtra("mFromOnLine", mFromOnLine);
                    ReSetPasswordActivity.this.startActivity(intent);
                } else {
                    TSnackbar.make(getWindow().getDecorView(), "验证码错误", -1, 0)
                            .setPromptThemBackground(Prompt.ERROR)
                            .show();
                }
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before closing so it does not stay on screen.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                finish();
            }
        });
        mEdtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an 11-character entry is checked against the pattern. An invalid number
                // shows an error and disables the code button. A valid one enables Next if a
                // 6-character code is already typed, and enables the code button only when no
                // countdown is running. Any other length disables both buttons.
                if (s.toString().length() == 11) {
                    if (!isMobile(s.toString())) {
                        TSnackbar.make(getWindow().getDecorView(), "该手机号无效", -1, 0)
                                .setPromptThemBackground(Prompt.ERROR)
                                .show();
                        mBtnCode.setEnabled(false);
                        mBtnCode.setBackgroundResource(R.drawable.ic_btn_noraml);
                    } else {
                        if (mEdtCode.getText().toString().length() == 6) {
                            mTvNext.setBackgroundResource(R.drawable.btn_yellow_bg);
                            mTvNext.setEnabled(true);
                        }
                        if (mTimer == null) {
                            mBtnCode.setEnabled(true);
                            mBtnCode.setBackgroundResource(R.drawable.selector_btn_login);
                            mBtnCode.setText("获取验证码");
                        }
                    }
                } else {
                    mTvNext.setBackgroundResource(R.drawable.ic_cannot);
                    mTvNext.setEnabled(false);
                    mBtnCode.setEnabled(false);
                    mBtnCode.setBackgroundResource(R.drawable.ic_btn_noraml);
                }
            }
        });
        mEdtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only for a 6-character numeric code together with a valid
                // 11-digit phone. A non-numeric 6-character entry disables Next and shows a format
                // error. Any other length disables Next.
                if (s.toString().length() == 6) {
                    if (Utils.isNumeric(s.toString())) {
                        if (mEdtPhone.getText().toString().length() == 11 && isMobile(mEdtPhone.getText().toString())) {
                            mTvNext.setEnabled(true);
                            mTvNext.setBackgroundResource(R.drawable.btn_yellow_bg);
                        }
                    } else {
                        mTvNext.setBackgroundResource(R.drawable.ic_cannot);
                        mTvNext.setEnabled(false);
                        TSnackbar.make(getWindow().getDecorView(), "验证码格式错误", -1, 0)
                                .setPromptThemBackground(Prompt.ERROR)
                                .show();
                    }
                } else {
                    mTvNext.setBackgroundResource(R.drawable.ic_cannot);
                    mTvNext.setEnabled(false);
                }
            }
        });
    }

    private boolean isMobile(String mobile) {
        // Matches 11 digits that start with 1, followed by 3, 4, 5, 7, 8 or 9, then eight more
        // digits. For example, "12345678901" fails because its second digit is 2.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    /*获取验证码*/
    private void getNetCode() {
        // Disabled at once so repeated taps can't send duplicate requests. Only the timeout and
        // unknown-code paths re-enable it.
        mBtnCode.setEnabled(false);
        mBtnCode.setBackgroundResource(R.drawable.ic_btn_noraml);
        // Captured when the request is sent, and later compared on Next.
        mPhone = mEdtPhone.getText().toString().trim();
        JSONObject data = new JSONObject();
        try {
            data.put("mobile", mEdtPhone.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/sms/getVerifyCode", data, new HttpUtils.HttpResultCallback() {

            @Override
            public void onCallbackDo(JSONObject codeData) {
                try {
                    final String code = codeData.getString("code");
                    if ("200000".equals(code)) {
                        // The code comes from the reply's "data" field. It is written on the
                        // callback thread and read in the Next click on the main thread.
                        mNetCode = codeData.getString("data");
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                mBtnCode.setEnabled(false);
                                mBtnCode.setBackgroundResource(R.drawable.ic_btn_noraml);
                                TSnackbar.make(getWindow().getDecorView(), "验证码已发送到您的手机", -1, 0)
                                        .setPromptThemBackground(Prompt.SUCCESS)
                                        .show();
                                // The countdown starts only after a successful send, and it runs
                                // on the main thread.
                                recordTime();
                            }
                        });
                    } else if ("400005".equals(code)) {
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                TSnackbar.make(getWindow().getDecorView(), "该手机号未注册", -1, 0)
                                        .setPromptThemBackground(Prompt.ERROR)
                                        .show();
                                mBtnCode.setEnabled(false);
                                mBtnCode.setText("获取验证码");
                                mBtnCode.setBackgroundResource(R.drawable.ic_btn_noraml);
                            }
                        });
                    } else {
                        // Any other code silently re-enables the button so the user can retry.
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                mBtnCode.setEnabled(true);
                                mBtnCode.setBackgroundResource(R.drawable.selector_btn_login);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTimeout() {
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), ReSetPasswordActivity.this.getString(R.string.net_error_time), -1, 0)
                                .setPromptThemBackground(Prompt.ERROR)
                                .show();
                        mBtnCode.setEnabled(true);
                        mBtnCode.setBackgroundResource(R.drawable.selector_btn_login);
                    }
                });
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so ticks from the Timer thread are
     * handled there. arg1 carries the seconds left, and 0 restores the button.
     */
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                mBtnCode.setText("获取验证码");
                mBtnCode.setEnabled(true);
                mBtnCode.setBackgroundResource(R.drawable.selector_btn_login);
            } else {
                mBtnCode.setText(Integer.toString(msg.arg1) + "s后重试");
                mBtnCode.setEnabled(false);
            }
        }
    };

    /**
     * Each task starts at 60 and decrements before sending, with no initial delay and a 1000 ms
     * period. The first message therefore carries 59 at 0 s, and 0 is sent at 59 s, which restores
     * the button. At 60 s the value reaches -1, and the task cancels the timer and clears mTimer.
     */
    public void recordTime() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        TimerTask tt = new TimerTask() {
            private int in = 60;

            @Override
            public void run() {
                --in;
                if (in < 0) {
                    mTimer.cancel();
                    // Clearing the field tells the phone watcher and the next recordTime call that
                    // no countdown is active.
                    mTimer = null;
                } else {
                    if (countDownHandler != null) {
                        countDownHandler.obtainMessage(0, in, 0).sendToTarget();
                    }
                }
            }
        };
        mTimer.schedule(tt, 0, 1000);
    }

    /**
     * Closes this screen when the event reports success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadingEvent(CodeLoginSuccessEvent event) {
        if (event.ismIsSuccess()) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the countdown so no ticks reach the handler after the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
