/*
 * Runs sign-in by SMS code: the user enters an 11-digit phone number, requests a code, then types
 * a 6-digit code and submits both. Two text watchers enable or disable the request button and the
 * next button as the inputs pass or fail their checks. When the server accepts a code request,
 * recordTime starts a Timer that counts down through countDownHandler. While mTimer is non-null,
 * the phone watcher leaves the request button alone. UI changes in the HTTP callbacks go through
 * mIvBack.post. After a successful login, codeLogin signs the user in, opens MainActivity,
 * broadcasts CodeLoginSuccessEvent and finishes.
 */
package com.fenvivia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.UserInfoBean;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeActivity extends AppCompatActivity {

    private EditText mEdtPhone;
    private EditText mEdtCode;
    private Button mBtnCode;
    private TextView mTvNext;
    private ImageView mIvBack;

    private Timer mTimer;
    /**
     * Read from the "mFromOnLine" intent extra; when true, the phone number comes from the "phone"
     * extra and its field cannot be edited.
     */
    private boolean mFromOnLine;

    private String mNetCode = "";
    /**
     * Holds the number passed in by intent, or the trimmed number last sent to /sms/getVerifyCode.
     */
    private String mPhone = "";

    /**
     * Gets the seconds left in arg1 from the task in recordTime. Above zero it shows "Ns后重试" and
     * keeps the button disabled; zero restores the label, enables the button and resets its
     * background. The handler is created with the activity on the main thread, so these view
     * changes run there even though the Timer thread sends the messages.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);

        mEdtPhone = (EditText) findViewById(R.id.edt_resetp_mobile);
        mEdtCode = (EditText) findViewById(R.id.edt_resetp_validate);
        mBtnCode = (Button) findViewById(R.id.btn_resetp_code);
        mTvNext = (TextView) findViewById(R.id.tv_resetp_next);
        mIvBack = (ImageView) findViewById(R.id.iv_resetp_back);
        mBtnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNetCode();
            }
        });


        // 获取 布尔值 判断 是否 是从在线设置
        mFromOnLine = getIntent().getBooleanExtra("mFromOnLine", false);
        // The phone watcher is attached later in onCreate, so this setText does not run its
        // checks; the request button is enabled directly instead.
        if (mFromOnLine) {
            // 在线获取 手机号码
            // 并且 不允许编辑手机号码
            mEdtPhone.setEnabled(false);
            mPhone = getIntent().getStringExtra("phone");
            mEdtPhone.setText(mPhone);
            // 激活按钮
            mBtnCode.setEnabled(true);
            mBtnCode.setBackgroundResource(R.drawable.selector_btn_login);
        }

        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeLogin();
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏键盘
                View v = getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                finish();
            }
        });


        // Only acts at exactly 11 characters. An invalid number shows an error and disables the
        // request button, while any other length disables both buttons. For example, 10 digits
        // leaves both buttons off, and "13000000000" passes isMobile.
        mEdtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 11) {
                    //验证判断
                    if (!isMobile(editable.toString())) {
                        TSnackbar.make(getWindow().getDecorView(), "该手机号无效", -1, 0)
                                .setPromptThemBackground(Prompt.ERROR).show();
                        mBtnCode.setEnabled(false);
                        mBtnCode.setBackgroundResource(R.drawable.ic_btn_noraml);
                    } else {
                        // Covers a code that was typed before the phone number was complete.
                        if (mEdtCode.getText().toString().length() == 6) {
                            mTvNext.setBackgroundResource(R.drawable.btn_yellow_bg);
                            mTvNext.setEnabled(true);
                        }
                        // A non-null mTimer means a countdown is running, so the button stays
                        // disabled and keeps showing the remaining seconds.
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

        // Next is enabled only for a 6-character code that Utils.isNumeric accepts, and only if
        // the phone field also holds a valid 11-digit number. Any other length disables it without
        // a message.
        mEdtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 6) {
                    if (Utils.isNumeric(editable.toString())) {
                        // Rechecks the phone so that a valid code alone cannot enable next.
                        if (mEdtPhone.getText().toString().length() == 11 && isMobile(mEdtPhone.getText().toString())) {
                            mTvNext.setEnabled(true);
                            mTvNext.setBackgroundResource(R.drawable.btn_yellow_bg);
                        }
                    } else {
                        mTvNext.setBackgroundResource(R.drawable.ic_cannot);
                        mTvNext.setEnabled(false);
                        TSnackbar.make(getWindow().getDecorView(), "验证码格式错误", -1, 0)
                                .setPromptThemBackground(Prompt.ERROR).show();
                    }
                } else {
                    mTvNext.setBackgroundResource(R.drawable.ic_cannot);
                    mTvNext.setEnabled(false);
                }
            }
        });

    }

    /**
     * 验证手机格式
     */
    private boolean isMobile(String mobiles) {
        // Accepts exactly 11 digits whose first two are 13, 14, 15, 17, 18 or 19. For example,
        // "13000000000" matches, while "16000000000" and a 12-digit string do not.
        Pattern p = Pattern.compile("^(13[0-9]|14[0-9]|15[0-9]|17[0-9]|18[0-9]|19[0-9])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    // 获取验证码
    private void getNetCode() {
        // Disabled before the request so repeated taps cannot send several SMS requests; the
        // countdown end, a failed request or a new valid phone input enables it again.
        mBtnCode.setEnabled(false);//发送按钮失效，防止重复点击
        mBtnCode.setBackgroundResource(R.drawable.ic_btn_noraml);
        // In online mode the field is disabled but still holds the intent's phone, so that number
        // is what gets sent.
        mPhone = mEdtPhone.getText().toString().trim();
        //登陆的相关信息
        JSONObject data = new JSONObject();
        try {
            data.put("mobile", mPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        // Posts {"mobile": phone}; the response's "code" string decides which branch updates the
        // button.
        httpUtils.postJsonData("/sms/getVerifyCode", data, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {

                try {
                    // "200000" is treated as success; only "400005" gets its own message, and any
                    // other code enables the button again without notice.
                    if ("200000".equals(result.getString("code"))) {
                        // View.post runs the Runnable on the main thread, where TSnackbar and the
                        // button can be touched.
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                mBtnCode.setEnabled(false);//发送按钮失效，防止重复点击
                                mBtnCode.setBackgroundResource(R.drawable.ic_btn_noraml);
                                TSnackbar.make(getWindow().getDecorView(), "验证码已发送到您的手机", -1, 0)
                                        .setPromptThemBackground(Prompt.SUCCESS).show();
                                // 执行定时器
                                recordTime();
                            }
                        });


                    } else if ("400005".equals(result.getString("code"))) {

                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                TSnackbar.make(getWindow().getDecorView(), "该手机号未注册", -1, 0)
                                        .setPromptThemBackground(Prompt.SUCCESS).show();
                                mBtnCode.setEnabled(false);
                                mBtnCode.setText("获取验证码");
                                mBtnCode.setBackgroundResource(R.drawable.ic_btn_noraml);
                            }
                        });

                    } else {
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

                // Re-enables the request button after a timeout so the user can try again.
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                .setPromptThemBackground(Prompt.ERROR).show();
                        mBtnCode.setEnabled(true);
                        mBtnCode.setBackgroundResource(R.drawable.selector_btn_login);
                    }
                });

            }
        });

    }

    // post 验证码登陆
    private void codeLogin() {
        // Reads both fields again instead of using mPhone, so whatever the phone field holds at
        // submit time is what gets sent.
        JSONObject data = new JSONObject();
        try {
            data.put("mobile", mEdtPhone.getText().toString().trim());
            data.put("verifyCode",mEdtCode.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.postJsonData("/user/verifyCodeLogin", data, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {
                try {
                    if ("200000".equals(result.getString("code"))) {

                        Gson gson = new Gson();
                        // 获取 CodeData类 对象
                        CodeData<UserInfoBean> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<UserInfoBean>>() {
                        }.getType());
                        final UserInfoBean user = codeData.getData();

                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {

                                // Signs in through the app core with the parsed user before
                                // MainActivity starts.
                                SeekingApp.getInstance().getAppCore().signin(user, "");
                                Intent intent = new Intent(LoginCodeActivity.this, MainActivity.class);
                                startActivity(intent);
                                // LoginMainActivity subscribes to this event and finishes, so both
                                // login screens close behind MainActivity.
                                EventBus.getDefault().post(new CodeLoginSuccessEvent(true));
                                finish();
                            }
                        });

                    } else {
                        // On any non-success code, the server's "message" field is shown as it is.
                        final String mgs = result.getString("message");
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                TSnackbar.make(getWindow().getDecorView(), mgs, -1, 0)
                                        .setPromptThemBackground(Prompt.SUCCESS).show();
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
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                .setPromptThemBackground(Prompt.ERROR).show();
                    }
                });

            }
        });

    }

    //验证码发送后60秒再重新发送
    public void recordTime() {
        // Reuses the timer if one already exists; the new task is scheduled on it either way.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        TimerTask tt = new TimerTask() {
            // The first run fires at once and each later one after 1000 ms. The runs send 59, 58 …
            // 0, and the run after 0 cancels the timer.
            private int in = 60;

            @Override
            public void run() {
                // Trace: run 1 sets in to 59 and sends it; run 60 sends 0, which resets the
                // button; run 61 takes in to -1 and clears mTimer, so the phone watcher may manage
                // the button again.
                if (--in < 0) {
                    mTimer.cancel();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 判断验证码定时器不为空
        // 取消 定时器 释放内存
        if (mTimer != null) {
            // Stops the task so no more countdown messages reach countDownHandler after the
            // activity is destroyed.
            mTimer.cancel();
            mTimer = null;
        }
    }

}
