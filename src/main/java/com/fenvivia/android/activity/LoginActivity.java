/*
 * Signs a user in with a mobile number and password, and links to registration, password reset and
 * code login. A shared TextWatcher enables the sign-in button only when both fields are non-blank.
 * It also warns about 11-character numbers that fail isMobile. attemptLogin validates the input,
 * posts it to "/user/login" and wraps the parsed reply in a UserLoginTask, whose onPostExecute
 * signs the user in and routes them, or shows the server message. A successful login posts
 * CodeLoginSuccessEvent(true), which this activity and other subscribers use to finish.
 */
package com.fenvivia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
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
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.event.CodeLoginSuccessEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.ui.fragment.me.ReSetPasswordActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity which displays a login screen to the user, offering registration as
 * well.
 *
 */
public class LoginActivity extends BaseAction {

    /**
     * Non-null while a login result is pending; attemptLogin returns early in that state to stop
     * duplicate submissions. It is only set once the server replies; mLoginPending blocks taps
     * made while the request is still in flight.
     */
    private UserLoginTask mAuthTask = null;
    private boolean mLoginPending = false;
    private EditText mAccountView;  //账号
    private EditText mPasswordView;  //密码
    private Button mSignInButton; //登录
    private ImageView ivIsvisiblePwd;   //是否可以知道密码
    private ImageButton ibReturn;
    /**
     * Starts true to match a masked password field; each tap on ivIsvisiblePwd flips it and
     * switches the input type.
     */
    private boolean gonePassword = true;  //false 知道密码 true 不知道

    private TextView ibToRegister;   //注册
    private TextView mTvReSet;       //重置密码
    private TextView mTvLoginCode;   //登录验证码
    private TSnackbar snackBar;

    /**
     * phone and pwd are only refreshed by getEditText from the TextWatcher; attemptLogin reads the
     * fields directly instead.
     */
    private String phone;
    private String pwd;
    private String mPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registration must be matched by the unregister in onDestroy, or EventBus keeps a
        // reference to the finished activity.
        EventBus.getDefault().register(this);


        mPhone = getIntent().getStringExtra("phone");
        ibToRegister = (TextView) findViewById(R.id.ib_to_register);
        ibReturn = (ImageButton) findViewById(R.id.ib_return);
        mTvReSet = (TextView) findViewById(R.id.tv_sign_reset);
        mTvLoginCode = (TextView) findViewById(R.id.tv_sign_codelogin);
        mAccountView = (EditText) findViewById(R.id.et_account);
        ivIsvisiblePwd = (ImageView) findViewById(R.id.iv_isvisible_pwd);
        mPasswordView = (EditText) findViewById(R.id.et_password);
        mSignInButton = (Button) findViewById(R.id.btn_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        ibReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard using the focused view's window token before closing. If
                // nothing has focus, the screen just finishes.
                View v = getCurrentFocus();
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                finish();
            }
        });


        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Numbers of exactly 11 characters that fail isMobile only get a warning, and the
                // button keeps its previous state. Shorter or longer input skips the check and
                // only affects the enable rule.
                getEditText();
                //验证是不是手机号
                if (phone.length() == 11 && !isMobile(phone)) {
                    snackBar = TSnackbar.make(getWindow().getDecorView(), "该手机号无效", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                    snackBar.setPromptThemBackground(Prompt.ERROR).show();  //错误提示

                } else {
                    //账号和密码不为空
                    if (StringUtils.isNotBlank(phone) && StringUtils.isNotBlank(pwd)) {
                        // Enabling here is only a UI hint; attemptLogin still runs the full
                        // validation.
                        mSignInButton.setEnabled(true);
                        mSignInButton.setBackgroundResource(R.drawable.btn_yellow_bg);
                    } else {
                        mSignInButton.setEnabled(false);
                        mSignInButton.setBackgroundResource(R.drawable.ic_cannot);
                    }
                }
            }
        };
        mAccountView.addTextChangedListener(textWatcher);
        mPasswordView.addTextChangedListener(textWatcher);
        ivIsvisiblePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true gives TYPE_CLASS_TEXT with the password variation, which masks the text.
                // false gives the visible-password variation.
                gonePassword = !gonePassword;
                if (gonePassword) {

                    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ivIsvisiblePwd.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_visible));
                } else {
                    mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivIsvisiblePwd.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_masked));
                }
                Editable etable = mPasswordView.getText();
                // Puts the cursor back at the end of the password after the input type switch.
                Selection.setSelection(etable, etable.length());
            }
        });
        ibToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen finishes when going to registration, but stays in the back stack for
                // reset and code login.
                Intent intent = new Intent(LoginActivity.this.getBaseContext(), RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mTvReSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(LoginActivity.this.getBaseContext(), ReSetPasswordActivity.class);
                startActivity(intent1);
            }
        });
        mTvLoginCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentCode = new Intent(LoginActivity.this, LoginCodeActivity.class);
                startActivity(intentCode);
            }
        });

        // Pre-fills the account from the "phone" extra; setText also fires the TextWatcher.
        if (mPhone != null) {
            mAccountView.setText(mPhone);
        }

    }

    /**
     * 得到phone  password
     */
    private void getEditText() {
        phone = mAccountView.getText().toString();
        pwd = mPasswordView.getText().toString();
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid phone number, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Blocks taps while a request is in flight (mLoginPending) and while a reply is being
        // delivered (mAuthTask).
        if (mAuthTask != null || mLoginPending) {
            return;
        }

        // Reset errors.
        mAccountView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String account = mAccountView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Checks run in order and the first failure wins. An empty field is checked before
        // isMobile, and an empty password before its length. For example, "abc12" fails the length
        // rule and "abc123!" fails the alphanumeric rule.
        if (TextUtils.isEmpty(account)) {
            snackBar = TSnackbar.make(getWindow().getDecorView(), "请输入手机号码", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackBar.setPromptThemBackground(Prompt.ERROR).show();

        } else if (!isMobile(account)) {

            snackBar = TSnackbar.make(getWindow().getDecorView(), "您输入的手机号无效", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackBar.setPromptThemBackground(Prompt.ERROR).show();

        } else if (TextUtils.isEmpty(password)) {
            snackBar = TSnackbar.make(getWindow().getDecorView(), "请输密码", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackBar.setPromptThemBackground(Prompt.ERROR).show();

        } else if (!isPasswordValid(password)) {
            snackBar = TSnackbar.make(getWindow().getDecorView(), "密码不能少于六位", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackBar.setPromptThemBackground(Prompt.ERROR).show();

        } else if (!password.matches("[A-Za-z0-9]+")) {

            // Only letters and digits are accepted, so a password with symbols or spaces is
            // rejected before any request is made.
            snackBar = TSnackbar.make(getWindow().getDecorView(), "密码格式输入错误", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackBar.setPromptThemBackground(Prompt.ERROR).show();

        } else {
            snackBar = TSnackbar.make(getWindow().getDecorView(), "正在登录中.....", TSnackbar.LENGTH_INDEFINITE, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
            snackBar.setPromptThemBackground(Prompt.SUCCESS).addIconProgressLoading(0, true, false).show();

            String url = "/user/login";
            JSONObject data = new JSONObject();
            try {
                data.put("mobile", account);
                data.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set just before the request and cleared by the reply or the timeout handler. Those
            // are the only places that release the guard.
            mLoginPending = true;
            new HttpUtils().postJsonData(url, data,
                    new HttpUtils.HttpResultCallback() {

                        @Override
                        public void onCallbackDo(JSONObject result) {
                            // Defaults describe a failure with an empty message. Only code
                            // "200000" sets online and takes the user from the reply data.
                            boolean online = false;
                            String message = "";
                            UserInfoBean user = null;
                            if (result != null) {
                                Gson gson = new Gson();
                                CodeData<UserInfoBean> codeData = gson.fromJson(result.toString(),
                                        new TypeToken<CodeData<UserInfoBean>>() {
                                        }.getType());
                                String code = codeData.getCode();
                                if ("200000".equals(code)) {
                                    online = true;
                                    user = codeData.getData();
                                } else {
                                    message = codeData.getMessage();
                                    Log.e("info", "message" +
                                            message);
                                }
                            } else {
                                // A null result is reported with the sign-in timeout string,
                                // through the same failure path as a server error.
                                message = getString(R.string.action_sign_in_timeout);
                            }
                            // mAuthTask is set before mLoginPending is cleared, so the guard in
                            // attemptLogin stays closed until onPostExecute resets mAuthTask.
                            mAuthTask = new UserLoginTask(online, message, user);
                            mLoginPending = false;
                            mAuthTask.execute((Void) null);
                            // Reports "user_login", built from the path by dropping the first
                            // slash and turning the rest into underscores. It is sent after every
                            // reply, whether the login succeeded or not.
                            SeekingApp.getInstance().umengOnEvent(LoginActivity.this.getBaseContext(), ("/user/login").replaceFirst("/", "").replaceAll("/", "_"));

                        }

                        @Override
                        public void onTimeout() {
                            mTvLoginCode.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared on the UI thread together with the prompt, so the
                                    // button works again after a timeout.
                                    mLoginPending = false;
                                    snackBar = TSnackbar.make(getWindow().getDecorView(), "登录超时.....", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                                    snackBar.setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 手机号验证
     *
     * @param mobile
     * @return 验证通过返回true
     */
    private boolean isMobile(String mobile) {
        // Accepts exactly 11 digits whose first two are 13 through 19. For example, "13812345678"
        // matches, while "12812345678" and a 10-digit number do not.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    private boolean isPasswordValid(String password) {
        // Only the minimum length is checked; the character rule is applied separately in
        // attemptLogin.
        return password.length() >= 6;
    }

    /**
     * Represents an asynchronous task that delivers the login result and
     * finishes signing in the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the outcome already parsed from the server reply; the task does no network work.
         */
        private final boolean online;
        private final String message;
        private final UserInfoBean user;

        UserLoginTask(boolean online, String message, UserInfoBean user) {
            this.online = online;
            this.message = message;
            this.user = user;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns the flag as it is; the task is used so that onPostExecute delivers the
            // result on the main thread.
            return online;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before anything else so attemptLogin accepts taps again, for example after a
            // failed attempt.
            mAuthTask = null;

            Log.e("info", "message" + message);
            if (success) {
                snackBar = TSnackbar.make(getWindow().getDecorView(), "登录成功", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                snackBar.setPromptThemBackground(Prompt.SUCCESS).show();

                // The current password field text is passed with the user. The route below depends
                // on the stored preferences after this call.
                SeekingApp.getInstance().getAppCore().signin(user, mPasswordView.getText().toString());
                // A role value of 0 goes to SelIdentityActivity. Otherwise a non-empty stored
                // avatar URL goes to MainActivity, and an empty or missing one goes to
                // Register2Activity.
                if (AppCore.getInstance(LoginActivity.this).getUserPrefs().getRoleSelected() == 0) {
                    Intent intent = new Intent(LoginActivity.this, SelIdentityActivity.class);
                    startActivity(intent);
                } else {
                    if ((AppCore.getInstance(LoginActivity.this).getUserPrefs().getAvatarUrl() != null) && !"".equals(AppCore.getInstance(LoginActivity.this).getUserPrefs().getAvatarUrl())) {
                        Intent intentM = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intentM);
                    } else {

                        Intent intent = new Intent(LoginActivity.this, Register2Activity.class);
                        startActivity(intent);
                    }
                }
                // Subscribers such as the invite-code screen finish when they receive this event;
                // this activity also receives it and finishes.
                EventBus.getDefault().post(new CodeLoginSuccessEvent(true));

                finish();
            } else {

                snackBar = TSnackbar.make(getWindow().getDecorView(), message, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
                snackBar.setPromptThemBackground(Prompt.ERROR).show();
                // Focuses the password field so it can be retyped at once.
                mPasswordView.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the guard so a cancelled task does not block later login attempts.
            mAuthTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadingEvent(CodeLoginSuccessEvent event) {
        // Only successful events close the screen; an event carrying false is ignored.
        if (event.ismIsSuccess()) {
            finish();
        }
    }
}
