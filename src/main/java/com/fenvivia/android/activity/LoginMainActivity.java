/*
 * Serves as the entry screen for login, registration and invite codes, opening the matching
 * activity when its button is tapped. It registers with EventBus for its whole lifetime and
 * finishes itself when a code login succeeds or a registration completes. Intent extras can show a
 * notice that the account was signed in on another device, or forward an invite code straight on.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.event.CodeLoginSuccessEvent;
import com.fenvivia.android.event.RegisterFinishEvent;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginMainActivity extends BaseAction implements View.OnClickListener {

    private TextView btnLogin;
    private TextView btnRegister;
    private RelativeLayout RlInviteCodeDirect;
    private String mInviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        // Registered here and unregistered in onDestroy, so the two subscriber methods receive
        // events only while this activity exists.
        EventBus.getDefault().register(this);

        mInviteCode = getIntent().getStringExtra("mInviteCode");
        btnLogin = (TextView) findViewById(R.id.btn_login);
        btnRegister = (TextView) findViewById(R.id.btn_register);
        RlInviteCodeDirect = (RelativeLayout) findViewById(R.id.rl_invitation_code_direct);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        RlInviteCodeDirect.setOnClickListener(this);

        // Delayed 1000 ms before showing the snackbar when the "isPassivity" extra is true.
        if (getIntent().getBooleanExtra("isPassivity", false)) {
            btnLogin.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TSnackbar.make(getWindow().getDecorView(), "您的账号在别的设备登录了", -1, 0)
                            .setPromptThemBackground(Prompt.SUCCESS).show();
                }
            }, 1000);
        }
        // A non-empty invite code opens InviteCodeDirectActivity2 with that code at once, leaving
        // this screen underneath.
        if (mInviteCode != null && mInviteCode.length() > 0) {
            Intent intent = new Intent(LoginMainActivity.this, InviteCodeDirectActivity2.class);
            intent.putExtra("mInviteCode", mInviteCode);
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                //跳转登陆页面
                Intent intent = new Intent(LoginMainActivity.this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_register:
                //跳转注册界面
                Intent intent1 = new Intent(LoginMainActivity.this, RegisterActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_invitation_code_direct:
                Intent intent2 = new Intent(LoginMainActivity.this, InviteCodeDirectActivity2.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * 验证码登录成功后关闭本界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadingEvent(CodeLoginSuccessEvent event) {
        // Fired by LoginCodeActivity after a successful code login; ThreadMode.MAIN lets finish
        // run on the main thread.
        if (event.ismIsSuccess()) {
            finish();
        }
    }

    /**
     * 注册完成后关闭本界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(RegisterFinishEvent event) {
        // Closes this screen when a RegisterFinishEvent reports that registration has finished.
        if (event.isFinish()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
