/*
 * Runs an invite-code sign-in screen in two server calls: onClick validates the typed code and
 * calls postData(-1), which posts it to a check endpoint. The check reply goes to postDatahandler
 * as a Message. A positive check shows the loading snackbar and calls postData(0), which posts the
 * code to a login endpoint. On success, the returned user is signed in on the UI thread and the
 * next screen is picked from the user type, the stored avatar URL and the acceptView flag. If a
 * mobile number is already stored, that session is logged out and local data cleared before the
 * check starts.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeDirectActivity2 extends BaseAction implements View.OnClickListener {

    private TextView mTvGo;     //登录
    private ImageView ibReturn;      //返回
    private EditText mEdtCode;      //邀请码EditText
    /**
     * Filled from the "mInviteCode" extra, then overwritten by postData with the trimmed field
     * text, so the login call, signin and the extras passed on all use the trimmed value.
     */
    private String inviteCode;  //邀请码
    private TSnackbar tSnackbar;
    /**
     * Set inside the login callback and read by the Runnable posted to mTvGo, which runs later on
     * the UI thread.
     */
    private UserInfoBean user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code_direct2);
        // Paired with the unregister in onDestroy so onMoonEvent can close this screen when
        // another screen posts a successful login event.
        EventBus.getDefault().register(this);

        // Built once here but not shown; only a positive check result shows it, and both the
        // handler's -2 branch and the login callbacks dismiss it.
        tSnackbar = TSnackbar.make(getWindow().getDecorView(), "正在进入中.....", TSnackbar.LENGTH_INDEFINITE, TSnackbar.APPEAR_FROM_TOP_TO_DOWN);
        tSnackbar.setPromptThemBackground(Prompt.SUCCESS).addIconProgressLoading(0, true, false);
        mTvGo = (TextView) findViewById(R.id.tv_invitecode_go);
        ibReturn = (ImageView) findViewById(R.id.ib_return);
        mEdtCode = (EditText) findViewById(R.id.edt_invitecode);
        inviteCode = getIntent().getStringExtra("mInviteCode");
        if (inviteCode != null && inviteCode.length() > 0) {
            mEdtCode.setText(inviteCode);
            // Puts the cursor after the pre-filled code, e.g. index 6 for a 6-character code.
            mEdtCode.setSelection(inviteCode.length());
        }
        ibReturn.setOnClickListener(this);
        mTvGo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_return:
                finish();
                break;

            case R.id.tv_invitecode_go:
                // The length checks use the untrimmed text, while postData sends the trimmed text.
                // For example "  abcd " has length 7 and passes, but "abcd" is what gets sent.
                if (mEdtCode.getText().toString().length() == 0) {
                    TSnackbar.make(getWindow().getDecorView(), "请输入邀约码", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                            .setPromptThemBackground(Prompt.ERROR).show();
                }  else if (mEdtCode.getText().toString().length() < 6) {

                    // Only codes shorter than 6 are rejected here; longer ones pass through to the
                    // server check.
                    TSnackbar.make(getWindow().getDecorView(), "请输入正确的6位邀约码", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                            .setPromptThemBackground(Prompt.ERROR).show();

                } else {
                    // An existing login is detected by a stored, non-empty mobile number. logout()
                    // reads that number into its request body synchronously, before clearData and
                    // signout run, so the request still carries it.
                    if (SeekingApp.getInstance().getAppCore().getUserPrefs().getMobile() != null && !SeekingApp.getInstance().getAppCore().getUserPrefs().getMobile().equals("")) {
                        logout();
                        PreferenceUtils.getInstance().clearData();
                        SeekingApp.getInstance().getAppCore().signout();
                    }
                    // -1 selects the check endpoint; the login request is only made later from the
                    // handler.
                    postData(-1);
                }
                break;
        }

    }

    /**
     * Sends a logout request and does not wait for it. The only follow-up is an analytics event on
     * code "200000", plus a timeout prompt.
     */
    private void logout() {
        String url = "/user/logout";
        JSONObject data = new JSONObject();
        try {
            data.put("mobile", SeekingApp.getInstance().getAppCore().getUserPrefs().getMobile());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData(url, data, new HttpUtils.HttpResultCallback() {

            @Override
            public void onCallbackDo(JSONObject result) {
                Gson gson = new Gson();
                CodeData<Boolean> codeData = gson.fromJson(result.toString(),
                        new TypeToken<CodeData<Boolean>>() {
                        }.getType());
                String code = codeData.getCode();
                if ("200000".equals(code)) {
                    // The event name comes from the path: "/user/logout" loses its first slash to
                    // give "user/logout", then the remaining slashes become underscores, giving
                    // "user_logout".
                    SeekingApp.getInstance().umengOnEvent(
                            InviteCodeDirectActivity2.this.getBaseContext(),
                            ("/user/logout").replaceFirst("/", "").replaceAll("/", "_"));
                }
            }

            @Override
            public void onTimeout() {
                // Posting through a view runs the snackbar code on the UI thread, whichever thread
                // delivered the timeout.
                ibReturn.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                .setPromptThemBackground(Prompt.ERROR).show();
                    }

                });
            }
        });
    }


    /**
     * Moves check results and server messages onto the UI thread. what -1 carries the "ischeck"
     * boolean and what -2 carries a "message" string.
     */
    private Handler postDatahandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:  //错误提示
                    String message = msg.getData().getString("message");
                    // Dismissing the loading snackbar before showing the message keeps the two
                    // from overlapping when a login attempt fails.
                    tSnackbar.dismiss();
                    TSnackbar.make(getWindow().getDecorView(), message, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                            .setPromptThemBackground(Prompt.SUCCESS).show();
                    break;
                case -1:   //进入下一页面
                    boolean ischeck = msg.getData().getBoolean("ischeck");
                    // A false check result does nothing: no prompt is shown, and the loading
                    // snackbar stays hidden because it was never shown.
                    if (ischeck) {
                        tSnackbar.show();
                        postData(0);
                    }
                    break;
            }
        }
    };

    /**
     * action -1 posts the code to the check endpoint; any other value, 0 in practice, posts it to
     * the login endpoint. Both requests carry the same single "inviteCode" field.
     */
    private void postData(final int action) {

        String url;
        JSONObject params = new JSONObject();
        inviteCode = mEdtCode.getText().toString().trim();
        if (action == -1) {
            url = "/user/v3/invite/checkInviteCode";
        } else {
            url = "/user/v3/invite/login";
        }
        try {
            params.put("inviteCode", inviteCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData(url, params, new HttpUtils.HttpResultCallback() {

            @Override
            public void onCallbackDo(JSONObject result) {
                Gson gson = new Gson();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Check replies are parsed as CodeData<Boolean>. Code "200000" forwards the data
                // flag as what -1; any other code forwards the server message as what -2.
                if (action == -1) {
                    CodeData<Boolean> codeData = gson.fromJson(result.toString(),
                            new TypeToken<CodeData<Boolean>>() {
                            }.getType());
                    String code = codeData.getCode();
                    if ("200000".equals(code)) {
                        bundle.putBoolean("ischeck", codeData.getData());
                        msg.what = action;
                    } else {
                        bundle.putString("message", codeData.getMessage());
                        msg.what = -2;
                    }
                    msg.setData(bundle);
                    postDatahandler.sendMessage(msg);
                } else {
                    try {
                        // The login reply is read with raw JSONObject calls, so a missing "code",
                        // "data" or "acceptView" key throws JSONException. That exception is only
                        // printed, no message is sent, and the loading snackbar stays up.
                        if (result.getString("code").equals("200000")) {
                            JSONObject jobj = result.getJSONObject("data");
                            // Read before the Runnable is posted, because the Runnable captures it
                            // as a final local.
                            boolean isAcceptView = jobj.getBoolean("acceptView");
                            user = gson.fromJson(jobj.toString(),
                                    new TypeToken<UserInfoBean>() {
                                    }.getType());
                            // signin, dismissing the snackbar and starting activities all run on
                            // the UI thread through mTvGo.post.
                            mTvGo.post(new Runnable() {
                                @Override
                                public void run() {
                                    SeekingApp.getInstance().getAppCore().signin(user, inviteCode);
                                    tSnackbar.dismiss();
                                    // Users of type 2 go to InterviewDetailActivity with the code.
                                    // Otherwise a stored non-empty avatar URL goes to
                                    // MainActivity; if there is none, acceptView true goes to
                                    // Register2Activity and false goes to MainActivity with the
                                    // code.
                                    if (user.getUserType() == 2) {
                                        Intent intent = new Intent(InviteCodeDirectActivity2.this, InterviewDetailActivity.class);
                                        intent.putExtra("inviteCode", inviteCode);
                                        startActivity(intent);

                                    } else {
                                        // The avatar URL is read after signin on the line above,
                                        // so it reflects the user just signed in.
                                        if ((AppCore.getInstance(InviteCodeDirectActivity2.this).getUserPrefs().getAvatarUrl() != null) && !"".equals(AppCore.getInstance(InviteCodeDirectActivity2.this).getUserPrefs().getAvatarUrl())) {

                                            Intent intent = new Intent(InviteCodeDirectActivity2.this, MainActivity.class);
                                            startActivity(intent);
                                        } else {
                                            if (isAcceptView) {
                                                Intent intent = new Intent(InviteCodeDirectActivity2.this, Register2Activity.class);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(InviteCodeDirectActivity2.this, MainActivity.class);
                                                intent.putExtra("inviteCode", inviteCode);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // A failed login reuses the -2 path, so the handler dismisses the
                            // loading snackbar and shows the server text.
                            bundle.putString("message", result.getString("message"));
                            msg.what = -2;
                            msg.setData(bundle);
                            postDatahandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTimeout() {
                ibReturn.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loading snackbar must be dismissed first, because LENGTH_INDEFINITE
                        // would otherwise keep it on screen after a timeout.
                        tSnackbar.dismiss();
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                                .setPromptThemBackground(Prompt.ERROR).show();
                    }

                });
            }
        });
    }

    /**
     * Runs on the main thread. Finishes this screen when LoginActivity posts
     * CodeLoginSuccessEvent(true) after a password login, so the user does not return here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(CodeLoginSuccessEvent event) {
        Log.e("info", "InviteCode  onMoonEvent" + event.ismIsSuccess());
        if (event.ismIsSuccess()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed so EventBus stops delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);

    }
}
