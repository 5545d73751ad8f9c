/*
 * Screen for changing the signed-in user's mobile number. onCreate shows the stored number with
 * its last four digits masked, wires the buttons, and adds text watchers. One watcher enables the
 * code button only for a valid 11-digit entry; the other enables the confirm button only for a
 * 6-character code plus an 11-character number. getNetCode sends the new number to
 * /user/checkMobile, keeps the returned verifyCode in mNetCode and starts the recordTime
 * countdown. updatePhone checks the typed code against mNetCode before posting /user/updateMobile.
 * HTTP callbacks reach the UI thread through mIvBack.post, and a Timer thread feeds
 * countDownHandler once per second.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.ValidatorUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

// 账户安全

public class MyAccount2Activity extends BaseAction {

    private ImageView mIvBack;
    private TextView mTvPhone, mTvCode;
    private EditText mEdtCode, mEdtPhone;
    private TextView mTvOk;
    /**
     * Non-null only while a countdown may be running; the countdown task, both updatePhone
     * outcomes and onDestroy cancel it.
     */
    private Timer mTimer;
    /**
     * Null until a checkMobile request succeeds, so until then updatePhone's equals check fails
     * and every submitted code is rejected.
     */
    private String mNetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_account2);
        mIvBack = (ImageView) findViewById(R.id.iv_myaccount2_back);
        mTvPhone = (TextView) findViewById(R.id.tv_myaccount2_phone);
        mTvCode = (TextView) findViewById(R.id.tv_myaccount2_code);
        mTvOk = (TextView) findViewById(R.id.tv_myaccount2_next);
        mEdtCode = (EditText) findViewById(R.id.edt_myaccount2_code);
        mEdtPhone = (EditText) findViewById(R.id.edt_myaccount2_mobile);
        // Drops the last four characters and appends XXXX, so "13812345678" shows as
        // "1381234XXXX"; the stored number needs at least four characters for substring.
        String str = AppCore.getInstance(this).getUserPrefs().getMobile();
        str = str.substring(0, str.length() - 4);
        mTvPhone.setText("当前手机号为：" + str + "XXXX");

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when some view holds focus, because its window token
                // is needed.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                finish();
            }
        });

        mTvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetCode();
            }
        });

        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePhone();
            }
        });

        mEdtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Disabled first and re-enabled below only when the text is exactly 11 characters
                // and passes isMobile.
                mTvCode.setEnabled(false);
                if (mEdtPhone.getText().toString().length() == 11) {
                    if (ValidatorUtils.isMobile(mEdtPhone.getText().toString())) {
                        mTvCode.setEnabled(true);
                        mTvCode.setBackgroundResource(R.drawable.selector_btn_login);
                    }
                } else {
                    mTvCode.setEnabled(false);
                    mTvCode.setBackgroundResource(R.drawable.ic_btn_noraml);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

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
                // Only lengths are checked here; the code's value is compared with mNetCode later
                // in updatePhone.
                if (s.toString().trim().length() == 6 && mEdtPhone.getText().toString().trim().length() == 11) {
                    mTvOk.setEnabled(true);
                    mTvOk.setBackgroundResource(R.drawable.btn_yellow_bg);
                } else {
                    mTvOk.setEnabled(false);
                    mTvOk.setBackgroundResource(R.drawable.ic_cannot);
                }
            }
        });
    }

    private void getNetCode() {
        // The raw untrimmed entry is compared with the stored number, and requesting a code for
        // the unchanged number is refused.
        if (mEdtPhone.getText().toString().equals(AppCore.getInstance(this).getUserPrefs().getMobile())) {
            TSnackbar.make(getWindow().getDecorView(), "请输入新手机号，新手机号不能与当前手机号一致", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
        } else {
            // Disabled before the request to block repeated taps; on a non-success reply it stays
            // disabled until the phone text changes again.
            mTvCode.setEnabled(false);
            mTvCode.setBackgroundResource(R.drawable.ic_btn_noraml);
            JSONObject object = new JSONObject();
            try {
                object.put("mobile", mEdtPhone.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new HttpUtils().postJsonData("/user/checkMobile", object, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject jsonObject) {
                    try {
                        // "200000" marks success; any other code shows the server's message
                        // instead.
                        if ("200000".equals(jsonObject.getString("code"))) {
                            // The expected code is kept on the client, and updatePhone checks the
                            // user's entry against it.
                            mNetCode = jsonObject.getJSONObject("data").getString("verifyCode");
                            // The post hands UI work to the main thread; mIvBack serves only as
                            // the view that carries the Runnable.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    mTvCode.setEnabled(false);
                                    mTvCode.setBackgroundResource(R.drawable.ic_btn_noraml);
                                    TSnackbar.make(getWindow().getDecorView(), "验证码已发送到您的手机!", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    // Starts the 60-second countdown that keeps the code button
                                    // locked.
                                    recordTime();
                                }
                            });
                        } else {
                            final String msg = jsonObject.getString("message");
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), msg, -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A reply missing code, data or verifyCode only logs here, with no message
                        // shown to the user.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        }
    }

    private void updatePhone() {
        // Compares the trimmed entry with mNetCode locally; no request is sent when they differ.
        if (!mEdtCode.getText().toString().trim().equals(mNetCode)) {
            TSnackbar.make(getWindow().getDecorView(), "请输入正确的验证码", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
        } else {
            // Disabled while the request is in flight to prevent a double submission.
            mTvOk.setEnabled(false);
            mTvOk.setBackgroundResource(R.drawable.ic_cannot);

            JSONObject object = new JSONObject();
            try {
                object.put("mobile", mEdtPhone.getText().toString().trim());
                object.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new HttpUtils().postJsonData("/user/updateMobile", object, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject jsonObject) {
                    try {
                        if ("200000".equals(jsonObject.getString("code"))) {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The new number is saved first so that a later getNetCode
                                    // compares against it rather than the old one.
                                    AppCore.getInstance(MyAccount2Activity.this).getUserPrefs().setMobile(mEdtPhone.getText().toString().trim());
                                    // Stops the countdown so that a late tick cannot overwrite the
                                    // reset label below.
                                    if (mTimer != null) {
                                        mTimer.cancel();
                                        mTimer = null;
                                    }
                                    mTvOk.setEnabled(false);
                                    mTvCode.setText("获取验证码");
                                    mTvCode.setEnabled(false);
                                    mTvCode.setBackgroundResource(R.drawable.ic_btn_noraml);
                                    mTvOk.setBackgroundResource(R.drawable.btn_yellow_bg);
                                    TSnackbar.make(getWindow().getDecorView(), "更换成功，你可以用新手机号登录了，原手机号可重新注册", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    // Masks the new number the same way as onCreate: "13912345678"
                                    // becomes "1391234XXXX".
                                    String edt_text = mEdtPhone.getText().toString().trim();
                                    edt_text = edt_text.substring(0, edt_text.length() - 4);
                                    mTvPhone.setText("当前手机号为：" + edt_text + "XXXX");
                                    // Clearing both fields fires the text watchers, which leave
                                    // the code button disabled and switch the confirm button to
                                    // disabled with the ic_cannot background.
                                    mEdtPhone.setText("");
                                    mEdtCode.setText("");
                                }
                            });
                        } else {
                            final String msg = jsonObject.getString("message");
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On a rejected update the countdown is stopped and both
                                    // buttons are re-enabled, so the user can retry at once.
                                    if (mTimer != null) {
                                        mTimer.cancel();
                                        mTimer = null;
                                    }
                                    mTvOk.setEnabled(true);
                                    mTvCode.setText("获取验证码");
                                    mTvCode.setEnabled(true);
                                    mTvCode.setBackgroundResource(R.drawable.selector_btn_login);
                                    mTvOk.setBackgroundResource(R.drawable.btn_yellow_bg);
                                    TSnackbar.make(getWindow().getDecorView(), msg, -1, 0).setPromptThemBackground(Prompt.ERROR).show();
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
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Creates the timer if none exists and schedules a task that runs immediately and then every
     * second. Calling this again while the timer runs schedules a second task on the same timer.
     */
    public void recordTime() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        TimerTask tt = new TimerTask() {
            // Each task keeps its own counter, so the first run sends 59 and the sixtieth run
            // sends 0.
            private int in = 60;

            @Override
            public void run() {
                in--;
                if (in < 0) {
                    // On the 61st run the counter reaches -1, after the 0 message has already been
                    // sent, so the timer stops itself and clears the field.
                    mTimer.cancel();
                    mTimer = null;
                } else {
                    if (countDownHandler != null) {
                        // arg1 carries the remaining seconds; the handler is created with the
                        // activity, so handleMessage runs on the main thread.
                        countDownHandler.obtainMessage(0, in, 0).sendToTarget();
                    }
                }
            }
        };
        // A delay of 0 makes the first tick, and the "59s" label, appear immediately.
        mTimer.schedule(tt, 0, 1000);
    }

    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 marks the end of the countdown, which restores the label and unlocks the button.
            if (msg.arg1 == 0) {
                mTvCode.setText("获取验证码");
                mTvCode.setEnabled(true);
                mTvCode.setBackgroundResource(R.drawable.selector_btn_login);
            } else {
                // For example, arg1 of 42 shows "42s后重试".
                mTvCode.setText(Integer.toString(msg.arg1) + "s" + "后重试");
                mTvCode.setEnabled(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from reaching the handler after the screen is gone; the
        // field itself is not cleared.
        if (mTimer != null)
            mTimer.cancel();
    }
}
