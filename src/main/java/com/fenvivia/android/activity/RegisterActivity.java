/*
 * Runs the first registration step: the user enters a mobile number, requests a verification code,
 * then types the code and a password. One text watcher copies the three fields into mobile,
 * validate and pwd through getEditText and enables or disables the get-code and continue buttons.
 * Requesting a code starts a one-second Timer countdown and posts /user/checkMobile. Both the
 * timer thread and the HTTP callback report back through mHandler with what codes -2 to 2.
 * register1 checks the password length and compares the typed code with the saved one, then
 * doRegister posts /user/register, stores the user id and posts RegisterFinishEvent.
 */
package com.fenvivia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.event.RegisterFinishEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.helper.ValidatorUtils;
import com.fenvivia.android.ui.fragment.me.HelpActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:注册页面
 */
public class RegisterActivity extends BaseAction implements View.OnClickListener {
    private TextView tvGoLogin;
    private ImageButton ibReturn;
    private EditText etMobile;
    private EditText etValidate;
    private EditText etPassword;
    private ImageView ivIsvisiblePwd;
    private Button btnGetValidateCode;
    private TextView btnRegisterContinue1;
    private TextView tvReadMe;
    private Bundle bundleData;
    /**
     * Snapshots of the three input fields, refreshed by getEditText. register1 reads pwd and
     * validate from the last refresh, which the text watcher must have done for the continue
     * button to be enabled.
     */
    private String mobile;
    private String validate;
    private String pwd;
    //服务器下发的验证码
    private String validateCode;
    //是否显示密码
    private boolean gonePassword = true;
    //进度点View
    private View dot0, dot1, dot2, dot3;
    //进度点集合
    private List<View> dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBundleExtra returns null when the starting intent carries no "bundle" extra.
        bundleData = this.getIntent().getBundleExtra("bundle");
        this.setContentView(R.layout.activity_register);
        tvGoLogin = (TextView) this.findViewById(R.id.tv_gologin);

        dot0 = findViewById(R.id.v_dot0);
        dot1 = findViewById(R.id.v_dot1);
        dot2 = findViewById(R.id.v_dot2);
        dot3 = findViewById(R.id.v_dot3);
        //把第0个点添加到集合中
        dots = new ArrayList<View>();
        // The four progress dots are kept in order in dots so that addDynamicView can walk them.
        dots.add(dot0);
        dots.add(dot1);
        dots.add(dot2);
        dots.add(dot3);
        //在进度条中添加点View
        addDynamicView();

        //初始化页面用到的控件
        initView();
    }

    private void addDynamicView() {
        // Makes every dot in dots visible; with the four dots added in onCreate, all four show.
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        ibReturn = (ImageButton) findViewById(R.id.ib_return);
        etMobile = (EditText) this.findViewById(R.id.et_mobile);
        etValidate = (EditText) this.findViewById(R.id.et_validate);
        etPassword = (EditText) this.findViewById(R.id.et_password);

        ivIsvisiblePwd = (ImageView) this.findViewById(R.id.iv_isvisible_pwd);
        btnGetValidateCode = (Button) this.findViewById(R.id.btn_get_validate_code);
        btnRegisterContinue1 = (TextView) this.findViewById(R.id.btn_register_continue1);
        tvReadMe = (TextView) this.findViewById(R.id.tv_readme);

        // A single listener, onClick, handles all six clickable views by their id.
        ibReturn.setOnClickListener(this);
        tvReadMe.setOnClickListener(this);
        ivIsvisiblePwd.setOnClickListener(this);
        btnGetValidateCode.setOnClickListener(this);
        btnRegisterContinue1.setOnClickListener(this);
        tvGoLogin.setOnClickListener(this);
        /********************************************************************************************/
        //给没写完的信息添加文本监听器
        TextWatcher txtWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Log.d("TAG", "beforeTextChanged--------------->");

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d("TAG", "onTextChanged--------------->");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The same watcher serves all three fields and any of them may have changed, so
                // all three snapshots are refreshed.
                getEditText();

                // Exactly 11 characters enables the get-code button, but only while no Timer
                // exists. timer is null before the first request and again after cancelTimer, so
                // an edit during the countdown cannot re-enable it. Any other length leaves the
                // button as it was.
                if (mobile.length() == 11) {
                    if (timer == null) {
                        btnGetValidateCode.setEnabled(true);
                        btnGetValidateCode.setBackgroundResource(R.drawable.ic_btn_login_normal);
                        btnGetValidateCode.setText("获取验证码");
                    }


                }

                // Continue is enabled only when all three fields are non-blank; for example, a
                // filled number and code with an empty password keeps it disabled.
                if (StringUtils.isNotBlank(mobile) && (StringUtils.isNotBlank(validate)) && (StringUtils.isNotBlank(pwd))) {
                    btnRegisterContinue1.setEnabled(true);
                    btnRegisterContinue1.setBackgroundResource(R.drawable.btn_yellow_bg);
                } else {
                    btnRegisterContinue1.setEnabled(false);
                    btnRegisterContinue1.setBackgroundResource(R.drawable.ic_cannot);
                }
            }
        };
        // The same watcher instance is attached to all three fields.
        etMobile.addTextChangedListener(txtWatcher);
        etPassword.addTextChangedListener(txtWatcher);
        etValidate.addTextChangedListener(txtWatcher);
        /***********************************************************************************************/
    }

    @Override
    public void onClick(View view) {
        //关闭软键盘
        InputMethodManager imm;
        switch (view.getId()) {
            case R.id.ib_return://返回
                //把键盘给关了
                View v = getCurrentFocus();
                // Hides the soft keyboard from the focused view before finishing. With no focused
                // view there is no window token, so the call is skipped.
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.iv_isvisible_pwd:
                //主要用于控制是否显示密码
                if (gonePassword) {
                    gonePassword = false;
                } else {
                    gonePassword = true;
                }
                if (gonePassword) {
                    // Masked mode needs the text class plus the password variation, while visible
                    // mode sets only the visible-password variation.
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
                    ivIsvisiblePwd.setImageResource(R.drawable.ic_password_visible);
                } else {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
                    ivIsvisiblePwd.setImageResource(R.drawable.ic_password_masked);
                }
                //设置光标在密码的末尾
                Editable etable = etPassword.getText();
                // Changing the input type can move the cursor, so it is put back after the last
                // character.
                Selection.setSelection(etable, etable.length());
                break;
            case R.id.tv_gologin:
                // /跳到登陆页面
                Intent intentLogin = new Intent(this, LoginActivity.class);
                this.startActivity(intentLogin);
                this.finish();
                break;
            case R.id.btn_get_validate_code://点击获取验证码
                getEditText();
                // Only checks that a number was typed; sendValidateCode does the format check.
                if (mobile != null && !"".equals(mobile.trim())) {//判断是否输入了手机号
                    sendValidateCode();
                } else {//未输入手机号则提示
                    TSnackbar.make(getWindow().getDecorView(), getResources().getString(R.string.error_mobile), -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                }
                break;
            case R.id.btn_register_continue1://填写完账号密码点击下一步带参数
                // The password and code that register1 checks come from the watcher's last
                // refresh, not from a fresh read.
                register1();
                break;
            case R.id.tv_readme://服务条款
                Intent intent2 = new Intent(this, HelpActivity.class);
                // HelpActivity receives the page title and the address of the terms page as
                // extras.
                intent2.putExtra("title", "干脆面服务条款");
                intent2.putExtra("url", "http://www.app-terms.example/protocol.html");
                startActivity(intent2);
                break;

        }
    }

    /**
     * Function:返回各个输入框的值
     */
    private void getEditText() {
        // getText().toString() yields an empty string for an empty field, so the three snapshots
        // are never null after this runs.
        mobile = etMobile.getText().toString();
        validate = etValidate.getText().toString();
        pwd = etPassword.getText().toString();
    }

    /**
     * Function:校验手机号并请求下发验证码
     */
    private void sendValidateCode() {
        //判断是否是手机号
        if (ValidatorUtils.isMobile(mobile)) {//手机号正确，则请求验证码
            // Reached only when ValidatorUtils accepts the number. The button is disabled and the
            // countdown started before the request is sent, so a slow or failed request still
            // leaves the button locked until the countdown ends.
            Log.d("sendValidateCode", "下发验证码:" + mobile);
            btnGetValidateCode.setEnabled(false);
            btnGetValidateCode.setBackgroundResource(R.drawable.ic_btn_login_normal);
            startCount();//开启定时器备用
            //去请求验证码
            JSONObject data = new JSONObject();
            try {
                data.put("mobile", mobile);// 手机号
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback does no view work itself; its outcome is packed into a Message for
            // mHandler.
            new HttpUtils().postJsonData("/user/checkMobile", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    System.out.println(result);
                    Gson gson = new Gson();
                    // Parses the whole response into CodeData with a raw Map payload, so the code,
                    // message and data can be read.
                    CodeData<Map> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<Map>>() {
                    }.getType());
                    System.out.println(codeData.getData());
                    int what;
                    String message;
                    // Maps the response code to a handler what value: "200000" gives 2 with the
                    // server's verifyCode as text, "400012" gives -2 with the server message, and
                    // any other code gives -1 with the message.
                    if ("200000".equals(codeData.getCode())) {
                        what = 2;
                        Map map = codeData.getData();
                        // A missing verifyCode key yields null here, which register1 can then
                        // never match.
                        message = (String) map.get("verifyCode");
                    } else {
                        if ("400012".equals(codeData.getCode())) {
                            what = -2;
                            message = codeData.getMessage();
                        } else {
                            what = -1;
                            message = codeData.getMessage();
                        }
                    }
                    //同时将信息交给handle处理
                    Message msg = new Message();
                    msg.what = what;
                    Bundle bundle = new Bundle();
                    bundle.putString("data", message);
                    msg.setData(bundle);
                    // sendMessage queues the Message for handleMessage on the handler's thread.
                    mHandler.sendMessage(msg);

                }

                @Override
                public void onTimeout() {
                    // The timeout snackbar is posted through mHandler, so the handler's thread
                    // shows it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } else {//不是手机号则提示
            // An invalid format shows an error and neither starts the countdown nor sends a
            // request.
            TSnackbar.make(getWindow().getDecorView(), getResources().getString(R.string.error_invalid_mobile), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
        }
    }

    /******************************************************************************************/
    /************************************
     * 定时器的处理的类
     ******************************************/
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown. The timer thread decrements it and cancelTimer resets it to
     * 60.
     */
    int count = 60;//重新获取验证码的倒计时秒数

    /**
     * Function:开启定时器
     */
    public void startCount() {
        //实例化定时器
        timer = new Timer();
        //初始化 timer
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // Each tick sends what 1 while count is positive and what 0 once it reaches zero,
                // then decrements. Starting from 60, the ticks at 0 s through 59 s send what 1 and
                // bring count down to 0. The tick at about 60 s sends what 0, and handleMessage
                // then stops the timer.
                if (count > 0) {//当计数到非0时，将时间数量传给handler
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } else {//计数结束，通知handler
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
                count--;
            }
        };
        //参数   TimerTask task 要安排的任务
        //long delay  执行任务前的延迟时间，单位是毫秒
        //long period 执行任务的时间间隔，单位是毫秒
        timer.schedule(timerTask, 0, 1 * 1000);
    }

    private void cancelTimer() {
        if (timer != null) {
            // Cancelling stops further ticks, and setting timer to null is what lets the text
            // watcher enable the get-code button again.
            timer.cancel();
            timer = null;
        }
        // Resets the countdown even when no timer was running, so the next startCount begins from
        // 60.
        count = 60;
    }

    /******************************************************************************************/
    /**
     * Function:处理定时器和网络请求传来的消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what values: -2 means the number is already registered, -1 another server error, 0
            // the countdown is over, 1 a countdown tick, 2 a code was received.
            switch (msg.what) {
                case -2://手机号已注册
                    //手机号已注册
                    TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), msg.getData().getString("data"), -1, 0);
                    snackbar.setPromptThemBackground(Prompt.SUCCESS).show();
                    // The snackbar stays up for 1500 ms. Then the login page opens with the
                    // entered number as the "phone" extra and this page closes.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //手机号已注册，跳到登录页
                            Intent intentLogin = new Intent(RegisterActivity.this, LoginActivity.class);
                            intentLogin.putExtra("phone", etMobile.getText().toString().trim());
                            startActivity(intentLogin);
                            finish();
                        }
                    },1500);
                    break;
                case -1:
                    TSnackbar snackbar1 = TSnackbar.make(getWindow().getDecorView(), msg.getData().getString("data"), -1, 0);
                    snackbar1.setPromptThemBackground(Prompt.SUCCESS).show();
                    break;
                case 0:
                    // Stops and clears the timer before re-enabling the button, so the watcher and
                    // a new request both see timer as null.
                    cancelTimer();
                    btnGetValidateCode.setEnabled(true);
                    btnGetValidateCode.setBackgroundResource(R.drawable.ic_btn_login_normal);
                    btnGetValidateCode.setText(getResources().getString(R.string.regain));
                    break;
                case 1:
                    // count is read when the message is handled, and the timer thread may already
                    // have decremented it after sending.
                    btnGetValidateCode.setText(count + "");
                    break;
                case 2://验证码下发成功
                    // Stores the server's code so register1 can compare it with what the user
                    // types.
                    validateCode = msg.getData().getString("data");
                    TSnackbar snackbar2 = TSnackbar.make(getWindow().getDecorView(), "验证码发送成功", -1, 0);
                    snackbar2.setPromptThemBackground(Prompt.SUCCESS).show();

                    break;
            }
        }
    };

    private void register1() {
        // Passwords shorter than 6 characters are rejected before the code check; for example,
        // "abc12" stops here.
        if (pwd.length() < 6) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getResources().getString(R.string.error_invalid_pwd_length), -1, 0);
            snackbar.setPromptThemBackground(Prompt.SUCCESS).show();
            return;
        }
        // If no code has arrived yet, validateCode is null and equals returns false, so
        // registration is refused.
        if (!validate.equals(validateCode)) {
            TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), getResources().getString(R.string.error_invalid_validate_code), -1, 0);
            snackbar.setPromptThemBackground(Prompt.SUCCESS).show();
            return;
        }
        //请求注册，成功后跳到选择身份页面

        doRegister();

    }

    //注册页面1请求服务器
    private void doRegister() {
        // Disables continue while the request runs. Only the text watcher re-enables it, so after
        // a failure the user must edit a field to try again.
        btnRegisterContinue1.setEnabled(false);
        btnRegisterContinue1.setBackgroundResource(R.drawable.ic_cannot);
        //去请求注册
        JSONObject data = new JSONObject();
        try {
            data.put("mobile", mobile);// 手机号
            // The password and code are read from the fields again and trimmed, while mobile uses
            // the untrimmed snapshot.
            data.put("password", etPassword.getText().toString().trim());//注册密码必填
            data.put("verifyCode", etValidate.getText().toString().trim());//手机验证码

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/user/register", data, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {
                try {
                    // getString throws JSONException when code or message is absent; the catch
                    // below then only logs and nothing is shown.
                    if (result.getString("code").equals("200000")) {
                        JSONObject jsonObject = result.getJSONObject("data");
                        //保存用户ID 到用户首选项文件
                        SeekingApp mAPP = SeekingApp.getInstance();
                        // Saves the returned userId before switching pages.
                        mAPP.getAppCore().getUserPrefs().setUserId(jsonObject.getLong("userId"));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Starts identity selection, then posts RegisterFinishEvent(true)
                                // to subscribers, then closes this page.
                                Intent intent = new Intent(RegisterActivity.this, SelIdentityActivity.class);
                                startActivity(intent);
                                EventBus.getDefault().post(new RegisterFinishEvent(true));
                                finish();
                            }
                        });
                    } else {
                        final String message = result.getString("message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), message, -1, 0);
                                snackbar.setPromptThemBackground(Prompt.SUCCESS).show();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so the timer thread does not keep posting to mHandler after the
        // activity is gone.
        cancelTimer();
    }

}
