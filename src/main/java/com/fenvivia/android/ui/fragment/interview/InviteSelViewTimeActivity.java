/*
 * Lets the user choose an interview date and time and submit it for an existing interview record.
 * onCreate reads every input from the launching intent's "bundle" extra. Tapping the date row
 * opens TimeSelectActivity, and its result fills tvViewDate and enables the submit button.
 * Submitting goes to /v3/interview/acceptInvite when the bundle's invitation flag is set;
 * otherwise it goes to bAcceptInvite, or to nextround when next_round is set. Success calls
 * SeekingApp's finAll and finishes this activity, an error enables the button again and shows the
 * server message, and a timeout runs restoreAfterTimeout.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CascadeElementData;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.InterviewInfo;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.ui.fragment.home.TimeSelectActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteSelViewTimeActivity extends BaseAction
        implements View.OnClickListener {
    private Toolbar mToolbar;
    private TextView mTitleName;
    private Long  companyId;
    private TextView tvViewDate;
    private Button btnNextStep;
    private Long recordId;
    /**
     * Kept after onCreate because viewerId is read from it again when the time picker opens and
     * when postData builds its payload.
     */
    private Bundle mBundle;
    /**
     * Picks the endpoint in postData: false sends to bAcceptInvite and true sends to nextround. It
     * has no effect when invitation is true.
     */
    private boolean nextRound;
    private Long processId;
    private int grade;
    private String comment;
    /**
     * When true, submitting takes the acceptInvite path instead of postData.
     */
    private boolean  invitation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_sel_view_time);
        // The intent must carry a Bundle extra named "bundle". Absent keys read as 0 or false, or
        // as null for comment.
        mBundle = getIntent().getBundleExtra("bundle");
        recordId =mBundle.getLong("recordId");
        processId =mBundle.getLong("processId");
        companyId=mBundle.getLong("companyId");
        nextRound=mBundle.getBoolean("next_round");
        invitation=mBundle.getBoolean("invitation");
        grade=mBundle.getInt("grade");
        comment=mBundle.getString("comment");
        initView();

    }
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitleName = (TextView) findViewById(R.id.toolbar_title);
        mTitleName.setText(R.string.sel_time);
        tvViewDate= (TextView) findViewById(R.id.tv_view_date);

        findViewById(R.id.ll_view_date).setOnClickListener(this);
        btnNextStep= (Button) findViewById(R.id.btn_next);
        btnNextStep.setOnClickListener(this);

        mToolbar.setNavigationIcon(R.drawable.ic_return_noraml);


        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteSelViewTimeActivity.this.finish();
            }
        });
        btnNextStep.setText("提交");

    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_view_date:
                Intent intentTime =new Intent(this, TimeSelectActivity.class);
                intentTime.putExtra("viewerId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
                intentTime.putExtra("companyId",companyId);
                intentTime.putExtra("recordId", recordId);
                intentTime.putExtra("viewerId",mBundle.getLong("viewerId"));

                // Request code 3 pairs with result code 3 in onActivityResult.
                startActivityForResult(intentTime,3);
                break;
            case R.id.btn_next:
                btnNext();
                break;
            case R.id.iv_close_video:
                finish();
                break;
        }
    }
    private void btnNext() {
        // Both submit paths are asynchronous, so the button is disabled right after the request
        // starts. Only the callbacks enable it again, and they reach the UI thread through
        // View.post or the handler.
        if(invitation){
           acceptInvite();

        }else{
            postData();
         }
        btnNextStep.setEnabled(false);
        btnNextStep.setBackgroundResource(R.drawable.ic_btn_noraml);
    }

    private void postData() {
        // tvViewDate must hold a date and a time separated by a space, as the picker returns it,
        // so that times[1] exists. For the text "D T", times[0] is "D" and is sent as date, and
        // times[1] is "T" and is sent as time.
        String[] times = tvViewDate.getText().toString().trim().split(" ");

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("recordId",recordId);
            paramObject.put("processId",processId);
            paramObject.put("viewerUserId", mBundle.getLong("viewerId"));
            paramObject.put("companyId", companyId);
            paramObject.put("time", times[1]);
            paramObject.put("date", times[0]);
            // The current user's id is sent both as userId and as hrUserId.
            paramObject.put("userId",SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
             paramObject.put("hrUserId",SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            paramObject.put("grade", grade);
            // A null comment removes the key under Android's org.json instead of sending null, and
            // grade is 0 when the bundle lacks it.
            paramObject.put("comment", comment);
          } catch (JSONException e) {
            e.printStackTrace();
         }
        String url;
        if (!nextRound) {
            url = "/v3/interview/bAcceptInvite";
        } else {
            url = "/v3/interview/nextround";
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.postJsonData(url, paramObject, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject obj) {
                Gson gson = new Gson();
                LogUtils.d(obj.toString());
                // The reply is parsed with CascadeElementData as the data type, but only its code
                // and message are read here.
                final CodeData<CascadeElementData> codeData = gson.fromJson(obj.toString(), new TypeToken<CodeData<CascadeElementData>>() {
                }.getType());

                    btnNextStep.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 200000 calls SeekingApp's finAll and then finishes this
                            // activity. Any other code enables the button again and shows the
                            // server message in a snackbar.
                            if ("200000".equals(codeData.getCode())) {
                                SeekingApp.getInstance().finAll();
                                InviteSelViewTimeActivity.this.finish();
                            } else {
                                btnNextStep.setEnabled(true);
                                btnNextStep.setBackgroundResource(R.drawable.selector_btn_login);
                                TSnackbar.make(InviteSelViewTimeActivity.this.getWindow().getDecorView(),
                                        codeData.getMessage(), -1,0)
                                        .setPromptThemBackground(Prompt.ERROR)
                                        .show();
                            }
                        }
                    });
               }

            @Override
            public void onTimeout() {
                btnNextStep.post(restoreAfterTimeout);
            }
        });
        }
    /**
     * 接受邀约
     */
    private Handler postDatahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the success signal from acceptInvite and ends the flow the same way as
            // postData's success branch. Message 2 carries the server text under "message" in its
            // data Bundle, shows it as a Toast and enables the button again. The Handler is
            // created along with the activity, so it handles messages on the main thread's Looper.
            switch (msg.what) {
                case 1:
                    SeekingApp.getInstance().finAll();
                    InviteSelViewTimeActivity.this.finish();
                    break;
                case 2:
                    String message = msg.getData().getString("message");
                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                    btnNextStep.setEnabled(true);
                    btnNextStep.setBackgroundResource(R.drawable.selector_btn_login);
                    break;
                default:
                    break;
            }
        }
    };

    private void acceptInvite() {
        JSONObject paramObject = new JSONObject();
        // Same date and time split as in postData, with the same rule that the text must contain a
        // space.
        String[] times = tvViewDate.getText().toString().trim().split(" ");

            try {
                    paramObject.put("recordId",recordId);
                    paramObject.put("processId",processId);
                    paramObject.put("date",tvViewDate.getText().toString());
                    paramObject.put("time", times[1]);
                    paramObject.put("date", times[0]);
                paramObject.put("companyId", companyId);
                // Unlike postData, this request sends no viewer, grade, comment or hrUserId.
                paramObject.put("userId",SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());

                } catch (JSONException e) {
                  e.printStackTrace();
                }
              HttpUtils httpUtils = new HttpUtils();
        httpUtils.postJsonData("/v3/interview/acceptInvite", paramObject, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject obj) {
                Gson gson = new Gson();
                LogUtils.d(obj.toString());

                final CodeData<InterviewInfo> codeData = gson.fromJson(obj.toString(), new TypeToken<CodeData<InterviewInfo>>() {
                }.getType());

                        if ("200000".equals(codeData.getCode())) {
                            // Results reach the UI through postDatahandler rather than View.post:
                            // what 1 means success, and what 2 carries the failure message.
                            postDatahandler.sendEmptyMessage(1);
                        } else {
                            Message msg =new Message();
                            Bundle bundle =new Bundle();
                            bundle.putString("message",codeData.getMessage());
                            msg.setData(bundle);
                            msg.what=2;
                            postDatahandler.sendMessage(msg);
                        }
                    }



            @Override
            public void onTimeout() {
                // Uses the same restoreAfterTimeout as postData, so both paths recover from a
                // timeout the same way.
                btnNextStep.post(restoreAfterTimeout);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Both the request code and TimeSelectActivity's result code must be 3. The "time"
            // extra becomes the text that is later split into date and time, and a valid pick
            // enables submit.
            if(resultCode ==3&&requestCode==3){
                tvViewDate.setText(data.getStringExtra("time"));
                btnNextStep .setEnabled(true);
                btnNextStep .setBackgroundResource(R.drawable.selector_btn_login);
            }
    }


    /** A timed-out request lets the user tap the submit button again. */
    private final Runnable restoreAfterTimeout = new Runnable() {
        @Override
        public void run() {
            btnNextStep.setEnabled(true);
            btnNextStep.setBackgroundResource(R.drawable.selector_btn_login);
            TSnackbar.make(InviteSelViewTimeActivity.this.getWindow().getDecorView(),
                    getString(R.string.net_error_time), -1,0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
        }
    };
}
