/*
 * Collects a candidate's mobile number, name, recruiting position and interviewer, then either
 * sends an interview invite at once or hands the details to OutsideInviteTimeActivity to pick a
 * time. Typing an 11-character mobile number starts a lookup by mobile that fills in the
 * registered name and sets mUtype, which decides whether the invite button may be enabled and what
 * it does. Position and interviewer are chosen in separate picker screens and come back through
 * onActivityResult, which stores their ids and updates the labels. The screen registers with
 * EventBus so it closes when a RegisterFinishEvent reports completion, such as the one
 * OutsideInviteTimeActivity posts after a successful invite.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CascadeElementData;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.InterviewInfo;
import com.fenvivia.android.entity.InterviewerBean;
import com.fenvivia.android.entity.PositionBean;
import com.fenvivia.android.event.RegisterFinishEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.ui.fragment.me.InterviewerManagementActivity;
import com.fenvivia.android.ui.fragment.me.PositionManagementActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 召人才
 *
 */
public class OutsideInviteActivity extends BaseAction implements View.OnClickListener {

    private EditText etRencaiMobile;
    private EditText etRencaiUserName;
    private TextView mtvRecruitJob;
    private TextView mtvViewer;
    private Button btnOutInvite;
    private LinearLayout mLlJob;
    private ImageView mIvBack;
    /**
     * Id of the chosen position; stays null until the position picker returns, and is sent as
     * positionId in every request.
     */
    private Long recruitJobId;
    /**
     * User id of the chosen interviewer; null until the interviewer picker returns.
     */
    private Long viewerId;
    /**
     * Read from the launching intent; -1 when the extra is missing.
     */
    private Long companyId;
    private TextView mTvJobContent;
    private TextView mTvHint;
    /**
     * Result of the mobile lookup: -1 before any lookup or after the number drops below 11
     * characters, 1 for a number registered as an enterprise account (invite blocked), 2 when the
     * lookup code is not success, otherwise the userType the server returned; onClick sends the
     * invite directly only for 0.
     */
    private int mUtype = -1;
    /**
     * Registered user id from the lookup, reset to 0 when the mobile number is edited below 11
     * characters; postData sends it as userId.
     */
    private long userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_outside_invite_interview);
        // Registered here and unregistered in onDestroy so onMoonEvent can close this screen.
        EventBus.getDefault().register(this);
        companyId = getIntent().getLongExtra("companyId", -1);
        initView();
    }

    private void initView() {
        mLlJob = (LinearLayout) findViewById(R.id.ll_recruit_job);
        mTvJobContent = (TextView) findViewById(R.id.tv_recruit_jobcontent);
        mTvHint = (TextView) findViewById(R.id.tv_rencai_hint);
        mIvBack = (ImageView) findViewById(R.id.iv_rencai_back);
        mtvViewer = (TextView) findViewById(R.id.tv_viewer);
        mtvRecruitJob = (TextView) findViewById(R.id.tv_recruit_job);
        etRencaiUserName = (EditText) findViewById(R.id.et_rencai_name);
        etRencaiMobile = (EditText) findViewById(R.id.et_rencai_mobile);
        btnOutInvite = (Button) findViewById(R.id.btn_out_invite);
        btnOutInvite.setOnClickListener(this);
        mtvViewer.setOnClickListener(this);
        mLlJob.setOnClickListener(this);
        mIvBack.setOnClickListener(this);

        // Shared by the name field and both picker labels, so the button state is rechecked
        // whenever any of them changes, including when onActivityResult sets a label.
        TextWatcher txtWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("TAG", "beforeTextChanged--------------->");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("TAG", "onTextChanged--------------->");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when name, position, interviewer and mobile are all
                // non-blank and the number is not an enterprise account (mUtype 1).
                if (StringUtils.isNotBlank(etRencaiUserName.getText().toString().trim()) && StringUtils.isNotBlank(mtvRecruitJob.getText().toString().trim())
                        && StringUtils.isNotBlank(mtvViewer.getText().toString().trim()) && StringUtils.isNotBlank(etRencaiMobile.getText().toString().trim()) && mUtype != 1) {
                    btnOutInvite.setEnabled(true);
                    btnOutInvite.setBackgroundResource(R.drawable.selector_btn_login);
                } else {
                    btnOutInvite.setEnabled(false);
                    btnOutInvite.setBackgroundResource(R.drawable.ic_btn_noraml);
                }
                checkInfo();
            }
        };

        etRencaiMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                /**
                 * 根据手机号检测是否已注册
                 */
                if (s.toString().trim().length() == 11) {
                    checkRegisterInfo(s.toString());
                } else {
                    mUtype = -1;
                    userId = 0;
                    etRencaiUserName.setEnabled(true);
                    btnOutInvite.setText("下一步");
                }
                checkInfo();
            }
        });

        etRencaiUserName.addTextChangedListener(txtWatcher);
        mtvViewer.addTextChangedListener(txtWatcher);
        mtvRecruitJob.addTextChangedListener(txtWatcher);

    }

    /**
     * Looks up a mobile number and records the user's id and type; for a known user it fills in
     * and locks the name field and switches the button label to invite, while an enterprise
     * account disables the button and shows a blocking hint instead.
     */
    private void checkRegisterInfo(String phone) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/user/findByMobile", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(final JSONObject result) {
                try {
                    if (result.getString("code").equals("200000")) {
                        JSONObject data = result.getJSONObject("data");
                        final String name = data.getString("userName");
                        // userId and mUtype are set before the UI post, so they already hold the
                        // lookup result when the posted runnable reads mUtype.
                        userId = data.getLong("userId");
                        mUtype = data.getInt("userType");
                        // The view changes are posted to a view so they run on the main thread
                        // whatever thread delivers the callback.
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mUtype == 1) {
                                    btnOutInvite.setEnabled(false);
                                    btnOutInvite.setBackgroundResource(R.drawable.ic_btn_noraml);
                                    mTvHint.setText("该号码已注册企业端账户，不可进行邀约");
                                    TSnackbar.make(getWindow().getDecorView(), "该号码已注册企业端账户，不可进行邀约", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                } else {
                                    btnOutInvite.setText("邀约");
                                    etRencaiUserName.setText(name);
                                    etRencaiUserName.setEnabled(false);
                                    TSnackbar.make(getWindow().getDecorView(), "该手机号已注册，用户名为" + name, -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            }
                        });
                    } else {
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                etRencaiUserName.setEnabled(true);
                                btnOutInvite.setText("下一步");
                                // A non-success code is treated as an unregistered number, so
                                // mUtype 2 routes the button to the time-selection screen.
                                mUtype = 2;
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onTimeout() {
                etRencaiMobile.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }
        });
    }

    /**
     * Shows the first missing item as a hint, checked in the order mobile, name, interviewer,
     * position; for example an 11-digit number with an empty name shows the name prompt even if
     * both pickers are also empty, and the hint clears once all four are present.
     */
    private void checkInfo() {
        if (etRencaiMobile.getText().toString().trim().length() < 11) {
            mTvHint.setText("请填写手机号码");
        } else if (etRencaiUserName.getText().toString().trim().length() == 0) {
            mTvHint.setText("请填写候选人姓名");
        } else if (mtvViewer.getText().toString().trim().length() == 0) {
            mTvHint.setText("选择面试官");
        } else if (mtvRecruitJob.getText().toString().trim().length() == 0) {
            mTvHint.setText("选择招聘职位");
        } else {
            mTvHint.setText("");
        }
    }

    @Override
    public void onClick(View v) {

        // Pickers use request codes 1 (position) and 2 (interviewer), which onActivityResult
        // matches; both receive the extra "other".
        switch (v.getId()) {
            case R.id.tv_viewer:
                Intent intentViewer = new Intent(this, InterviewerManagementActivity.class);
                intentViewer.putExtra("other", "other");
                startActivityForResult(intentViewer, 2);
                break;
            case R.id.iv_rencai_back:
                finish();
                break;
            case R.id.ll_recruit_job:
                Intent intentJobManger = new Intent(this, PositionManagementActivity.class);
                intentJobManger.putExtra("other", "other");
                startActivityForResult(intentJobManger, 1);
                break;
            case R.id.btn_out_invite:
                // mUtype 0, a registered user of that type, has the invite sent now by postData;
                // every other value, including -1 and 2, continues to the time screen with the
                // typed name and mobile instead of a user id.
                if (mUtype == 0) {
                    postData();
                } else {
                    Intent intent = new Intent(this, OutsideInviteTimeActivity.class);
                    intent.putExtra("userName", etRencaiUserName.getText().toString());
                    intent.putExtra("mobile", etRencaiMobile.getText().toString());
                    // positionId and viewerUserId are boxed Longs; if still unset they are stored
                    // as null and the time screen's getLongExtra falls back to -1.
                    intent.putExtra("positionId", recruitJobId);
                    intent.putExtra("companyId", companyId);
                    intent.putExtra("viewerUserId", viewerId);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * Created with the activity, so it handles messages on the main thread: what -2 carries a
     * server message in its data bundle, which is shown as hint and error snackbar and re-enables
     * the button; what -1 shows the success snackbar.
     */
    private Handler postDatahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    String message = msg.getData().getString("message");
                    mTvHint.setText(message);
                    TSnackbar.make(getWindow().getDecorView(), message, -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                    btnOutInvite.setEnabled(true);
                    btnOutInvite.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
                    break;
                case -1:
                    TSnackbar.make(getWindow().getDecorView(), "您的人才邀约已发送成功", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                    break;
            }
        }
    };

    /**
     * Sends the invite for a user found by the lookup, identified by userId rather than name and
     * mobile, together with position, interviewer, company and the logged-in HR user id.
     */
    private void postData() {

        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("positionId", recruitJobId);
            params.put("viewerUserId", viewerId);
            params.put("companyId", companyId);
            params.put("hrUserId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/v3/interview/sendInvite", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(final JSONObject result) {
                Gson gson = new Gson();
                final CodeData<InterviewInfo> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<InterviewInfo>>() {
                }.getType());
                // On success the screen closes 2000 ms after the snackbar is posted, leaving time
                // for it to be seen.
                if ("200000".equals(codeData.getCode())) {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), "您的邀约面试发送成功", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();

                        }
                    });
                    mIvBack.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                } else {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 400208 offers a view action that opens the interview record
                            // whose recordId comes back in the response data; other failures only
                            // show the server message.
                            if ("400208".equals(codeData.getCode())) {
                                TSnackbar.make(getWindow().getDecorView(), codeData.getMessage(), 0, 0).setPromptThemBackground(Prompt.ERROR).setAction("查看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(OutsideInviteActivity.this, InterviewDetailActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putLong("recordId", codeData.getData().getRecordId());
                                        bundle.putBoolean("isponsor", false);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }).show();
                            } else {
                                TSnackbar.make(getWindow().getDecorView(), codeData.getMessage(), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                            // Failures re-enable the button so the user can retry.
                            btnOutInvite.setEnabled(true);
                            btnOutInvite.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
                        }
                    });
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

    //邀约面试
    private void inviteTalents() {

        // Builds the invite by name and mobile rather than user id; its outcome reaches the UI
        // through postDatahandler messages instead of a view post.
        JSONObject params = new JSONObject();
        try {
            params.put("userName", etRencaiUserName.getText().toString());
            params.put("mobile", etRencaiMobile.getText().toString());
            params.put("positionId", recruitJobId);
            params.put("companyId", companyId);
            params.put("viewerUserId", viewerId);
            params.put("hrUserId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/v3/interview/inviteTalents", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {
                Gson gson = new Gson();
                LogUtils.d(result.toString());
                CodeData<CascadeElementData> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<CascadeElementData>>() {
                }.getType());
                if ("200000".equals(codeData.getCode())) {
                    postDatahandler.sendEmptyMessage(-1);
                } else {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", codeData.getMessage());
                    msg.setData(bundle);
                    msg.what = -2;
                    postDatahandler.sendMessage(msg);
                }
            }

            @Override
            public void onTimeout() {

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches the picker request codes from onClick together with result codes 20 for a
        // position and 10 for an interviewer; any other combination, such as a cancelled picker,
        // leaves data untouched and only rechecks the button.
        if (resultCode == 20 && requestCode == 1) {

            PositionBean positionBean = data.getParcelableExtra("content");
            recruitJobId = positionBean.getId();
            mtvRecruitJob.setText(positionBean.getPositionName());
            // The summary line joins the position's work property, city and salary text with " |
            // ".
            mTvJobContent.setText(positionBean.getWproperty() + " | " + positionBean.getCityName() + " | " + positionBean.getSalaryDesc());
            // Choosing a position asks the server for interviewers matching it; recruitJobId is
            // set just above, as that request needs it.
            findPositionMatchViewer();
        } else if (resultCode == 10 && requestCode == 2) {

            InterviewerBean interviewerBean = data.getParcelableExtra("content");
            viewerId = interviewerBean.getUserId();
            mtvViewer.setText(interviewerBean.getUserName());
        }

        // Same enable rule as the shared TextWatcher, repeated here so it also runs when no label
        // changed.
        if (StringUtils.isNotBlank(etRencaiUserName.getText().toString().trim()) && StringUtils.isNotBlank(mtvRecruitJob.getText().toString().trim())
                && StringUtils.isNotBlank(mtvViewer.getText().toString().trim()) && StringUtils.isNotBlank(etRencaiMobile.getText().toString().trim()) && mUtype != 1) {
            btnOutInvite.setEnabled(true);
            btnOutInvite.setBackgroundResource(R.drawable.selector_btn_login);
        } else {
            btnOutInvite.setEnabled(false);
            btnOutInvite.setBackgroundResource(R.drawable.ic_btn_noraml);
        }

    }

    //根据职位条件匹配面试官
    private void findPositionMatchViewer() {

        JSONObject params = new JSONObject();
        try {

            params.put("companyId", companyId);
            params.put("positionId", recruitJobId);
            System.err.println("findPositionMatchViewer params:" + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/company/findPositionMatchViewer", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {
                Gson gson = new Gson();
                LogUtils.d(result.toString());
                CodeData<InterviewInfo> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<InterviewInfo>>() {
                }.getType());
                if ("200000".equals(codeData.getCode())) {

                }
            }

            @Override
            public void onTimeout() {

            }
        });


    }


    /**
     * Runs on the main thread; a RegisterFinishEvent whose finish flag is true closes this screen,
     * for instance after OutsideInviteTimeActivity reports a successful invite.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(RegisterFinishEvent event) {
        if (event.isFinish()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep delivering to,
        // and referencing, the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
