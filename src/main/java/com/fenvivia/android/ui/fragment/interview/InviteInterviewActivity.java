/*
 * Lets an HR user invite a candidate to an interview. The candidate and company ids come from the
 * launching intent's "bundle" extra, and the user picks a position and an interviewer in two
 * management screens started for a result. Those picks fill rencaiJobId and viewerId and two
 * TextViews, and a TextWatcher shared by both TextViews enables the invite button only when both
 * are filled. Tapping invite disables the button and posts the ids to /v3/interview/sendInvite.
 * The response handling is posted onto the button so it runs on the UI thread: success opens
 * InterviewInfoActivity, and an error shows a snackbar and enables the button again.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.InterviewInfo;
import com.fenvivia.android.entity.InterviewerBean;
import com.fenvivia.android.entity.PositionBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.ui.fragment.me.InterviewerManagementActivity;
import com.fenvivia.android.ui.fragment.me.PositionManagementActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteInterviewActivity extends BaseAction
        implements View.OnClickListener{
    private Toolbar mToolbar;
    private TextView mTitleName;
    private TextView mtvViewer;
    private TextView tvRecruitJob;

    private Button btnInvite;
    /**
     * Id of the candidate being invited, read in initData and sent as userId.
     */
    private Long rencaiId;
    private Long companyId;
    /**
     * Stays null until PositionManagementActivity returns a PositionBean through onActivityResult,
     * then holds that bean's id.
     */
    private Long rencaiJobId;
    /**
     * Stays null until InterviewerManagementActivity returns an InterviewerBean, then holds that
     * bean's user id rather than a bean id.
     */
    private Long viewerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_interview);
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Request code 1 is the position picker and 2 is the interviewer picker. onActivityResult
        // tells them apart by these codes together with the result codes 20 and 10 that the
        // pickers answer with.
        switch (v.getId()){
            case R.id.tv_viewer:
                intent =new Intent(this,InterviewerManagementActivity.class);
                intent.putExtra("other","other");
                startActivityForResult(intent,2);
                break;
            case R.id.tv_recruit_job:
                intent =new Intent(this,PositionManagementActivity.class);
                intent.putExtra("other","other");

                startActivityForResult(intent,1);
                break;
            case R.id.btn_invite:
                // Disabling before the request stops a second tap from sending a duplicate invite.
                // The button is enabled again only when the server answers with an error.
                btnInvite.setEnabled(false);
                btnInvite.setBackgroundResource(R.drawable.ic_btn_noraml);

                postData();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is used only when both codes match, so any other result code leaves the earlier
        // choice as it was. When they match, data is expected to carry a parcelable "content"
        // extra.
        if(resultCode ==20&&requestCode==1){
            PositionBean bean=data.getParcelableExtra("content");
            rencaiJobId=bean.getId();
            // setText fires the shared TextWatcher, which checks again whether the invite button
            // may be enabled.
            tvRecruitJob.setText(bean.getPositionName());
        }
        if(resultCode ==10&&requestCode==2){
            InterviewerBean bean=data.getParcelableExtra("content");
            viewerId=bean.getUserId();
            mtvViewer.setText(bean.getUserName());
        }
    }
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitleName = (TextView) findViewById(R.id.toolbar_title);
        mTitleName.setText(R.string.invite_rencai);
        mtvViewer = (TextView) findViewById(R.id.tv_viewer);
        tvRecruitJob= (TextView) findViewById(R.id.tv_recruit_job);

        mToolbar.setNavigationIcon(R.drawable.ic_return_noraml);
        btnInvite =(Button)findViewById(R.id.btn_invite);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteInterviewActivity.this.finish();
            }
        });
        mtvViewer.setOnClickListener(this);
        tvRecruitJob.setOnClickListener(this);
        btnInvite.setOnClickListener(this);

        // One watcher serves both TextViews, so a change to either one checks both. The button is
        // usable only when neither text is blank; for example, with an interviewer chosen but no
        // position it stays disabled.
        TextWatcher txtWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("TAG","beforeTextChanged--------------->");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("TAG","onTextChanged--------------->");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNotBlank(mtvViewer.getText().toString())
                        && StringUtils.isNotBlank(tvRecruitJob.getText().toString())) {
                    btnInvite.setEnabled(true);
                    btnInvite.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
                } else {
                    btnInvite.setEnabled(false);
                    btnInvite.setBackground(getResources().getDrawable(R.drawable.ic_btn_noraml));
                }
            }
        };
        mtvViewer.addTextChangedListener(txtWatcher);
        tvRecruitJob.addTextChangedListener(txtWatcher);
      }

    private void initData() {
        Intent intent=getIntent();
        // The launching intent must carry a Bundle extra named "bundle". A key missing inside it
        // reads as 0 from getLong, not null.
        rencaiId=intent.getBundleExtra("bundle").getLong("rencaiId");
        companyId=intent.getBundleExtra("bundle").getLong("companyId");
    }

    private void postData() {
        JSONObject paramObject = new JSONObject();
        try {
            // With Android's org.json, put with a null value removes the key, so an id that was
            // never picked is left out of the payload.
            paramObject.put("userId", rencaiId);
            paramObject.put("positionId", rencaiJobId);
            paramObject.put("viewerUserId", viewerId);
            paramObject.put("companyId", companyId);
            // The logged-in user's id from the app's preferences is sent as the inviting HR user.
            paramObject.put("hrUserId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
          } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.postJsonData("/v3/interview/sendInvite", paramObject, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject obj) {
                Gson gson = new Gson();
                // Gson parses the whole JSON reply again into a CodeData wrapper, and its code
                // string decides the outcome.
                final CodeData<InterviewInfo> codeData = gson.fromJson(obj.toString(), new TypeToken<CodeData<InterviewInfo>>() {
                }.getType());

                // Code 200000 means the invite went through: the activity opens
                // InterviewInfoActivity with tab 1 and closes itself.
                if ("200000".equals(codeData.getCode())) {
                    // View.post runs the Runnable on the UI thread, so the activity and view calls
                    // inside happen there whichever thread delivers the callback.
                    btnInvite.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent it = new Intent(InviteInterviewActivity.this, InterviewInfoActivity.class);
                            it.putExtra("tab",1);
                            startActivity(it);
                            InviteInterviewActivity.this.finish();
                        }

                    });
                }else{
                    btnInvite.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 400208 gets a snackbar with a 查看 action that opens
                            // InterviewDetailActivity for the recordId in the reply's data, with
                            // isponsor false. Any other code only shows the server message.
                            if ("400208".equals(codeData.getCode())) {
                                TSnackbar.make(InviteInterviewActivity.this.getWindow().getDecorView(),
                                        codeData.getMessage(),0,0)
                                        .setPromptThemBackground(Prompt.ERROR)
                                        .setAction("查看", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(InviteInterviewActivity.this , InterviewDetailActivity.class);
                                                Bundle bd = new Bundle();
                                                bd.putLong("recordId", codeData.getData().getRecordId());
                                                bd.putBoolean("isponsor", false);
                                                intent.putExtras(bd);
                                                startActivity(intent);
                                            }
                                        })
                                        .show();
                            } else {
                                TSnackbar.make(InviteInterviewActivity.this.getWindow().getDecorView(),
                                        codeData.getMessage(), -1,0)
                                        .setPromptThemBackground(Prompt.ERROR)
                                        .show();
                            }

                            // After either error snackbar the button is enabled and restyled so
                            // the user can send again.
                            btnInvite.setEnabled(true);
                            btnInvite.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
                        }

                    });
                }
            }

            @Override
            public void onTimeout() {
                // A timeout shows the network-error snackbar on the UI thread.
                btnInvite.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(InviteInterviewActivity.this.getWindow().getDecorView(), getString(R.string.net_error_time),
                                -1,0)
                                .setPromptThemBackground(Prompt.ERROR)
                                .show();

                    }
                });
            }
        });
    }

 }
