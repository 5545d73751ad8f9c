/*
 * Shows who will run an interview and lets the user change it before moving on to time selection.
 * onCreate reads the ids, grade, comment and next-round flag from the "bundle" extra, then asks
 * the server for the interviewer matched to the company and position. The field is filled either
 * from that reply or from a pick returned by InterviewerManagementActivity. Both paths store the
 * user id under "viewerId" in the same Bundle. The invitation button starts disabled and is
 * enabled once a viewer is set; tapping it forwards the Bundle to InviteSelViewTimeActivity.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.InterviewerBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.ui.fragment.me.InterviewerManagementActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteSelViewerActivity extends AppCompatActivity implements View.OnClickListener {
    private Long recordId;
    private TextView tvViewer;
    private Toolbar mToolbar;
    private TextView mTitleName;
    private Button btnInvitation;
    private Long processId;
    private Bundle mBundle;
    private Long companyId;
    private boolean nextRound;
    private int grade;
    private String comment;
    private Long positionId;
    private Long viewerUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_sel_viewer);
        // The "bundle" extra must be present, or the next line throws. Absent keys read as 0,
        // false or null; processId, grade, comment and nextRound are only stored here, while the
        // Bundle itself travels on.
        mBundle = getIntent().getBundleExtra("bundle");
        recordId = mBundle.getLong("recordId");
        processId = mBundle.getLong("processId");
        companyId = mBundle.getLong("companyId");
        nextRound = mBundle.getBoolean("next_round");
        grade = mBundle.getInt("grade");
        comment = mBundle.getString("comment");
        positionId = mBundle.getLong("positionId");
        initView();
        initData();
    }

    private void initView() {
        mToolbar = ((Toolbar) findViewById(R.id.toolbar));
        mTitleName = ((TextView) findViewById(R.id.toolbar_title));
        mTitleName.setText("面试官选择");
        tvViewer = ((TextView) findViewById(R.id.tv_viewer));
        btnInvitation = ((Button) findViewById(R.id.btn_invitation));
        tvViewer.setOnClickListener(this);
        btnInvitation.setOnClickListener(this);
        mToolbar.setNavigationIcon(R.drawable.ic_return_noraml);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts disabled, so the flow cannot go on until one of the two viewer paths has set an
        // interviewer.
        btnInvitation.setEnabled(false);
        btnInvitation.setBackgroundResource(R.drawable.ic_btn_noraml);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_viewer:
                Intent intentViewer = new Intent(this, InterviewerManagementActivity.class);
                intentViewer.putExtra("other", "other");
                // Request code 2 is the only one onActivityResult handles.
                startActivityForResult(intentViewer, 2);
                break;
            case R.id.btn_invitation:
                // Disabled before the next activity starts, so a second tap cannot launch it
                // twice.
                btnInvitation.setEnabled(false);
                btnInvitation.setBackgroundResource(R.drawable.ic_btn_noraml);
                Intent intent = new Intent(this, InviteSelViewTimeActivity.class);
                // Passes the same Bundle object, which now also carries "viewerId".
                intent.putExtra("bundle", mBundle);
                startActivity(intent);
                SeekingApp.getInstance().addActivity(this);
                break;
            case R.id.iv_close_video:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on result code 10 for request 2. The returned Intent must carry an
        // InterviewerBean under "content", or the next lines throw.
        if (resultCode == 10) {
            switch (requestCode) {
                case 2:
                    InterviewerBean interviewerBean = data.getParcelableExtra("content");
                    viewerUserId = interviewerBean.getUserId();
                    // Overwrites any viewerId set earlier by findPositionMatchViewer, so a manual
                    // pick wins over the server match.
                    mBundle.putLong("viewerId", interviewerBean.getUserId());
                    tvViewer.setText(interviewerBean.getUserName());
                    btnInvitation.setEnabled(true);
                    btnInvitation.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
                    break;
            }
        }
    }

    private void initData() {
        findPositionMatchViewer();
    }

    private void findPositionMatchViewer() {
        JSONObject params = new JSONObject();
        try {
            // Both ids come from the Bundle, so a missing key is sent as 0.
            params.put("companyId", companyId);
            params.put("positionId", positionId);
            System.err.println("findPositionMatchViewer params:" + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/company/v3/findPositionMatchViewer", params,
                new HttpUtils.HttpResultCallback() {
                    @Override
                    public void onCallbackDo(JSONObject result) {
                        Gson gs = new Gson();
                        LogUtils.d("/company/findPositionMatchViewer");
                        LogUtils.d(result.toString());
                        // Parsing into Map<String, Object> makes Gson turn nested objects into
                        // maps and every JSON number into a Double.
                        CodeData<Map<String, Object>> response = gs.fromJson(result.toString(), new TypeToken<CodeData<Map<String, Object>>>() {
                        }.getType());
                        // Fills the field only for code "200000" with a non-null "staff" entry;
                        // otherwise the user must pick an interviewer by hand.
                        if ("200000".equals(response.getCode()) && response.getData() != null && response.getData().get("staff") != null) {
                            final Map staff = (Map) response.getData().get("staff");
                            // Posting through the view runs the UI changes on the main thread.
                            tvViewer.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Gson's Double is narrowed with longValue, so a userId parsed
                                    // as 42.0 becomes 42.
                                    viewerUserId = ((Double) staff.get("userId")).longValue();
                                    mBundle.putLong("viewerId", viewerUserId);
                                    tvViewer.setText((String) staff.get("userName"));
                                    btnInvitation.setEnabled(true);
                                    btnInvitation.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
                                }
                            });
                        }

                    }

                    @Override
                    public void onTimeout() {

                    }

                });
    }
}
