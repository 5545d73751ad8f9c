/*
 * Activates an account from a six-character invite code that the user types either into six
 * single-character fields or into a VerificationCodeView. A complete code is first sent to a check
 * endpoint, and the JSON reply is decoded in the HTTP callback and handed to postDatahandler. A
 * positive check shows a progress snackbar and sends the same code to a login endpoint. A
 * successful login signs the user in and opens InterviewDetailActivity or MainActivity depending
 * on user type, while failures show a centered toast and timeouts an error snackbar. The fields
 * inviteCode and user carry state between these steps.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.fenvivia.android.weiget.VerificationCodeView;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeDirectActivity extends BaseAction implements View.OnClickListener, View.OnKeyListener {
    private EditText etInvite1;
    private EditText etInvite2;
    private EditText etInvite3;
    private EditText etInvite4;
    private EditText etInvite5;
    private EditText etInvite6;
    private TextView btnActivateAccount;
    /**
     * Set when the delete key reaches a field, so the forward focus chain in afterTextChanged is
     * skipped; cleared again whenever any of the six fields is blank.
     */
    private boolean keyCodeDel = false;
    /**
     * Code sent by postData; filled from the six fields, from the VerificationCodeView, and read
     * again later by the login request and navigation.
     */
    private String inviteCode;
    /**
     * Filled from the login response data and passed to signin before navigation.
     */
    private UserInfoBean user;
    private TextView mTvGo;
    private ImageButton ibReturn;
    private VerificationCodeView mVcv;
    private TSnackbar tSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code_direct);
        mVcv = findViewById(R.id.vcv_invite);
        mTvGo = findViewById(R.id.tv_invite_go);
        ibReturn = findViewById(R.id.ib_return);
        btnActivateAccount = findViewById(R.id.tv_activate_account);
        etInvite1 = findViewById(R.id.et_invite1);
        etInvite2 = findViewById(R.id.et_invite2);
        etInvite3 = findViewById(R.id.et_invite3);
        etInvite4 = findViewById(R.id.et_invite4);
        etInvite5 = findViewById(R.id.et_invite5);
        etInvite6 = findViewById(R.id.et_invite6);
        ibReturn.setOnClickListener(this);
        btnActivateAccount.setOnClickListener(this);
        mVcv.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                Log.e("info","输入完了"+mVcv.getEtNumber());
                Log.e("info",mVcv.getInputContent());
                // The go button is enabled only when the entered length equals the expected count,
                // e.g. with a count of 6, only after the sixth character.
                if (mVcv.getEtNumber()==mVcv.getInputContent().length()){
                    //输入完了
                    mTvGo.setBackgroundResource(R.drawable.btn_yellow_bg);
                    mTvGo.setEnabled(true);
                }
            }

            @Override
            public void deleteContent() {
                //不能操作
                mTvGo.setBackgroundResource(R.drawable.ic_cannot);
                mTvGo.setEnabled(false);
            }
        });
        //模拟服务器返回的验证码
        mVcv.setVCVText("987654321");
        // One watcher is shared by all six fields, so every edit re-reads all of them rather than
        // only the field that changed.
        final TextWatcher txtWatcher = new TextWatcher() {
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
                // Only when all six fields hold non-blank text is the code assembled and checked,
                // so each completed edit after that point sends another check request.
                if (StringUtils.isNotBlank(etInvite1.getText().toString())
                        && StringUtils.isNotBlank(etInvite2.getText().toString())
                        && StringUtils.isNotBlank(etInvite3.getText().toString())
                        && StringUtils.isNotBlank(etInvite4.getText().toString())
                        && StringUtils.isNotBlank(etInvite5.getText().toString())
                        && StringUtils.isNotBlank(etInvite6.getText().toString())) {

                    // Concatenation follows field order, e.g. fields "A","B","C","1","2","3" give
                    // "ABC123".
                    inviteCode = etInvite1.getText().toString() + etInvite2.getText().toString() + etInvite3.getText().toString() + etInvite4.getText().toString() + etInvite5.getText().toString() + etInvite6.getText().toString();
                    postData(-1);
                } else {
                    keyCodeDel = false;
                    // Any blank field resets the activate button to its normal background and
                    // clears the delete flag.
                    btnActivateAccount.setBackground(getResources().getDrawable(R.drawable.ic_btn_noraml));
                }

                // These checks run in order and each later request overrides the earlier one, so
                // focus lands on the field after the highest-numbered filled one among the first
                // five; with fields 1 and 2 filled, focus ends on field 3.
                if (!keyCodeDel && StringUtils.isNotBlank(etInvite1.getText().toString())) {
                    etInvite2.requestFocus();
                    keyCodeDel = false;
                }
                if (!keyCodeDel && StringUtils.isNotBlank(etInvite2.getText().toString())) {
                    etInvite3.requestFocus();
                    keyCodeDel = false;
                }
                if (!keyCodeDel && StringUtils.isNotBlank(etInvite3.getText().toString())) {
                    etInvite4.requestFocus();
                    keyCodeDel = false;
                }
                if (!keyCodeDel && StringUtils.isNotBlank(etInvite4.getText().toString())) {
                    etInvite5.requestFocus();
                    keyCodeDel = false;
                }
                if (!keyCodeDel && StringUtils.isNotBlank(etInvite5.getText().toString())) {
                    etInvite6.requestFocus();
                    keyCodeDel = false;
                }
                System.out.println("==keyCodeDel:" + keyCodeDel);
            }
        };


        etInvite1.addTextChangedListener(txtWatcher);
        etInvite2.addTextChangedListener(txtWatcher);
        etInvite3.addTextChangedListener(txtWatcher);
        etInvite4.addTextChangedListener(txtWatcher);
        etInvite5.addTextChangedListener(txtWatcher);
        etInvite6.addTextChangedListener(txtWatcher);


        // The activity's onKey handles the delete key for all six fields, moving focus one field
        // back.
        etInvite1.setOnKeyListener(this);
        etInvite2.setOnKeyListener(this);
        etInvite3.setOnKeyListener(this);
        etInvite4.setOnKeyListener(this);
        etInvite5.setOnKeyListener(this);
        etInvite6.setOnKeyListener(this);

        mTvGo.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ib_return:
                // The "init" extra decides the return target: MainActivity when true,
                // LoginMainActivity when it is false or absent.
                if (getIntent().getBooleanExtra("init", false)) {
                    intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginMainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            // Opens SimulateInterviewActivity without finishing this screen, so back returns here.
            case R.id.tv_activate_account:
                Intent intent1 = new Intent(this, SimulateInterviewActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_invite_go:
                // Takes the code from the VerificationCodeView instead of the six fields, then
                // follows the same check-then-login path.
                inviteCode = mVcv.getInputContent();
                postData(-1);
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        if (getIntent().getBooleanExtra("init", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginMainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        System.out.println(v);
        System.out.println(event.getKeyCode());
        // The key action is not checked, so any key event carrying the delete code sets the flag
        // and moves focus.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            System.out.println("keyCodeDel:" + keyCodeDel);
            keyCodeDel = true;
            switch (v.getId()) {

                // The first field has no field before it, so focus stays and the flag is cleared
                // at once.
                case R.id.et_invite1:
                    etInvite1.requestFocus();
                    keyCodeDel = false;
                    break;
                case R.id.et_invite2:
                    etInvite1.requestFocus();
                    break;
                case R.id.et_invite3:
                    etInvite2.requestFocus();
                    break;
                case R.id.et_invite4:
                    etInvite3.requestFocus();
                    break;
                case R.id.et_invite5:
                    etInvite4.requestFocus();
                    break;
                case R.id.et_invite6:
                    etInvite5.requestFocus();
                    break;
            }

        }
        // Returning false leaves the event unconsumed, so the EditText still performs the deletion
        // itself.
        return false;
    }

    /**
     * Created as the activity is constructed, so it runs on the main thread and lets the HTTP
     * callback touch views; the what codes are -1 for a check result, -2 for a server error
     * message and 0 for a login.
     */
    private Handler postDatahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message;
            switch (msg.what) {
                case 0:
                    String inviteCode = msg.getData().getString("inviteCode");
                    SeekingApp.getInstance().getAppCore().signin(user, inviteCode);
                    EventBus.getDefault().post(user);
                    Intent intent = new Intent(getBaseContext(), InterviewDetailActivity.class);
                    intent.putExtra("inviteCode", inviteCode);
                    startActivity(intent);
                    finish();
                    break;
                case -1:
                    // A false check result does nothing visible: no snackbar, no toast and no
                    // login request.
                    boolean ischeck = msg.getData().getBoolean("ischeck");
                    if (ischeck) {
                        // The indefinite snackbar stays up while the login request runs. Leaving
                        // the screen on success removes it; a failure message dismisses it.
                        tSnackbar = TSnackbar.make(getWindow().getDecorView(), "正在进入中.....", TSnackbar.LENGTH_INDEFINITE, 0).setPromptThemBackground(Prompt.SUCCESS).addIconProgressLoading(0, true, false);
                        tSnackbar.show();
                        // The login request reuses the inviteCode field, so the code must not
                        // change between the check and this call.
                        postData(0);
                    }
                    break;
                case -2:
                    // Shows the server's message; any progress snackbar from an earlier check is
                    // dismissed first so it does not stay up behind the toast.
                    message = msg.getData().getString("message");
                    if (tSnackbar != null) {
                        tSnackbar.dismiss();
                    }
                    Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
            }
        }
    };

    /**
     * An action of -1 calls the check endpoint; any other value calls the login endpoint. Both
     * send the same body, a JSON object whose only key is inviteCode.
     */
    private void postData(int action) {
        String url;
        JSONObject params = new JSONObject();
        if (action == -1) {
            url = "/user/v3/invite/checkInviteCode";
        } else {
            url = "/user/v3/invite/login";
        }
        try {
            // put only fails on invalid values such as a non-finite number, so for a string this
            // branch is effectively not reached.
            params.put("inviteCode", inviteCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The callback reads the captured action to pick the decoding path; because it runs
        // outside the main thread, every UI change goes through postDatahandler or a View.post.
        new HttpUtils().postJsonData(url, params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject res) {
                Gson gson = new Gson();
                LogUtils.d(res.toString());
                Message msg = new Message();
                Bundle bundle = new Bundle();
                if (action == -1) {
                    // The check reply is decoded into CodeData with a Boolean payload; a matching
                    // code forwards that Boolean as "ischeck" with what -1, and anything else
                    // forwards the server message with what -2.
                    CodeData<Boolean> result = gson.fromJson(res.toString(), new TypeToken<CodeData<Boolean>>() {
                    }.getType());
                    if ("200000".equals(result.getCode())) {
                        bundle.putBoolean("ischeck", result.getData());
                        msg.what = action;

                    } else {
                        bundle.putString("message", result.getMessage());
                        msg.what = -2;
                    }
                    msg.setData(bundle);
                    postDatahandler.sendMessage(msg);


                } else {
                    try {
                        // Login replies are read straight from the JSONObject rather than through
                        // CodeData; a missing code or data key throws JSONException, which is only
                        // printed, so no message reaches the user.
                        if (res.getString("code").equals("200000")) {
                            JSONObject data = res.getJSONObject("data");
                            // user is assigned here on the callback thread and read by the
                            // Runnable that the handler posts next.
                            user = gson.fromJson(data.toString(), new TypeToken<UserInfoBean>() {
                            }.getType());
                            // Posting a Runnable rather than a Message runs sign-in and navigation
                            // on the main thread without going through handleMessage.
                            postDatahandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SeekingApp.getInstance().getAppCore().signin(user, inviteCode);
                                    // A user type of 2 opens InterviewDetailActivity and any other
                                    // type opens MainActivity; both receive the code as an extra
                                    // and this screen finishes.
                                    if (user.getUserType() == 2) {
                                        Intent intent = new Intent(InviteCodeDirectActivity.this, InterviewDetailActivity.class);
                                        intent.putExtra("inviteCode", inviteCode);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent(InviteCodeDirectActivity.this, com.fenvivia.android.activity.MainActivity.class);
                                        intent.putExtra("inviteCode", inviteCode);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });


                        } else {

                            // A rejected login reuses the -2 path, which dismisses the progress
                            // snackbar and shows the server message.
                            bundle.putString("message", res.getString("message"));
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
                // Posting through a view of this activity puts the timeout snackbar on the main
                // thread.
                ibReturn.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }
        });
    }
}
