/*
 * Second step of an outside invite: it receives the candidate's name, mobile, position, company
 * and interviewer from the launching intent, lets the user pick an interview time, then posts the
 * invite. The time comes back from TimeSelectActivity through onActivityResult and is kept only as
 * the text of mTvTime, which inviteTalents later splits into date and time. After a successful
 * invite it posts a RegisterFinishEvent so subscribed screens, such as the form that launched it,
 * close too, and then finishes itself.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CascadeElementData;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.event.RegisterFinishEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.ui.fragment.home.TimeSelectActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OutsideInviteTimeActivity extends BaseAction {

    private TextView mTvSub;
    private TextView mTvTime;
    private long viewerUserId;
    private long positionId;
    private long companyId;
    private String userName;
    private String mobile;
    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outside_invite_time);
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        mobile = intent.getStringExtra("mobile");
        // Missing ids default to -1, as do ids the first screen passed as null.
        viewerUserId = intent.getLongExtra("viewerUserId", -1);
        positionId = intent.getLongExtra("positionId", -1);
        companyId = intent.getLongExtra("companyId", -1);

        mIvBack = (ImageView) findViewById(R.id.iv_interviewtime_back);
        mTvSub = (TextView) findViewById(R.id.tv_interviewtime_sub);
        mTvTime = (TextView) findViewById(R.id.tv_interviewtime_time);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentTime = new Intent(OutsideInviteTimeActivity.this, TimeSelectActivity.class);
                // The interviewer id goes to the time picker; request code 3 is matched in
                // onActivityResult.
                intentTime.putExtra("viewerId", viewerUserId);
                startActivityForResult(intentTime, 3);
            }
        });
        mTvSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteTalents();
            }
        });
    }

    private void inviteTalents() {
        JSONObject params = new JSONObject();
        try {
            // Expects the time text as a date and a time separated by one space: text "D T" gives
            // date "D" and time "T".
            String[] times = mTvTime.getText().toString().trim().split(" ");
            params.put("userName", userName);
            params.put("mobile", mobile);
            params.put("positionId", positionId);
            params.put("companyId", companyId);
            params.put("viewerUserId", viewerUserId);
            params.put("hrUserId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            params.put("time", times[1]);
            params.put("date", times[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/v3/interview/inviteTalents", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(final JSONObject result) {
                Gson gson = new Gson();
                final CodeData<CascadeElementData> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<CascadeElementData>>() {
                }.getType());
                // Both outcomes are handled in a runnable posted to the view so the snackbars run
                // on the main thread.
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("200000".equals(codeData.getCode())) {
                            TSnackbar.make(getWindow().getDecorView(), "您的邀约面试发送成功", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                            // Closes OutsideInviteActivity through its EventBus subscriber; this
                            // screen itself finishes 2000 ms later so the snackbar can be seen.
                            EventBus.getDefault().post(new RegisterFinishEvent(true));
                            mIvBack.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                        } else {
                            TSnackbar.make(getWindow().getDecorView(), codeData.getMessage(), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    }
                });
            }

            @Override
            public void onTimeout() {

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 3 for request 3 is accepted; the returned text is shown as the chosen
        // time and the submit view is enabled with the active background.
        if (resultCode == 3 && requestCode == 3) {

            mTvTime.setText(data.getStringExtra("time"));
            mTvSub.setEnabled(true);
            mTvSub.setBackgroundResource(R.drawable.selector_btn_login);
        }

    }
}
