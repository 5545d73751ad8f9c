/*
 * Last step of the fragment-based invite flow: it shows the interviewer and sends the
 * accept-invite request. newInstance passes in recordId, companyId, the date and the time-period
 * id, and the interviewer defaults to the logged-in user from SeekingApp's app core. Tapping the
 * invitation button posts all of these, plus the current user id, to the server. Replies come back
 * through a Handler; a reply with any code other than "200000" shows the server's message in a
 * Toast and re-enables the button.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseBackFragment;
import com.fenvivia.android.data.CascadeElementData;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteSelViewerFragment extends BaseBackFragment implements View.OnClickListener {
    /**
     * Same key string as in InviteSelViewTimeFragment, so both fragments read the record id under
     * one key.
     */
    private static final String ARG_RECORD_ID = "arg_msg_rencaiId";
    private Long recordId;
    private TextView tvViewer;
    private Toolbar mToolbar;
    private TextView mTitleName;
    private Button btnInvitation;
    private Long companyId;
    private Long viewerUserId;
    private String time;
    private String date;

    /**
     * time is the period id chosen in the time fragment, not a clock time. The two Long arguments
     * are unboxed, so a null one throws NullPointerException here.
     */
    public static InviteSelViewerFragment newInstance(Long recordId, Long companyId, String date, String time) {
        Bundle args = new Bundle();
        args.putLong(ARG_RECORD_ID, recordId);
        args.putLong("companyId", companyId);
        args.putString("date", date);
        args.putString("time", time);
        InviteSelViewerFragment fragment = new InviteSelViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        companyId = getArguments().getLong("companyId");
        recordId = getArguments().getLong(ARG_RECORD_ID);
        // getString gives null for an absent key; date and time go into the request unchanged.
        time = getArguments().getString("time");
        date = getArguments().getString("date");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_sel_viewer, container, false);
        initView(view);
        initData();
        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        mToolbar = ((Toolbar) view.findViewById(R.id.toolbar));
        mTitleName = ((TextView) view.findViewById(R.id.toolbar_title));
        mTitleName.setText(R.string.sel_time);
        tvViewer = ((TextView) view.findViewById(R.id.tv_viewer));
        btnInvitation = ((Button) view.findViewById(R.id.btn_invitation));
        tvViewer.setOnClickListener(this);
        btnInvitation.setOnClickListener(this);
        initToolbarNav(mToolbar);
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_invitation:
                // The button is disabled before the request, so repeated taps cannot send
                // duplicate invites; it is turned back on only when the Handler gets a -2 message.
                btnInvitation.setEnabled(false);
                btnInvitation.setBackgroundResource(R.drawable.ic_btn_noraml);
                postData();
                break;
            case R.id.iv_close_video:
                _mActivity.onBackPressed();
                break;
            default:
                break;
        }
    }

    private void initData() {
        // Comes from the same prefs call used for "userId" in postData, so the two request fields
        // carry the same id.
        viewerUserId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
        tvViewer.setText(SeekingApp.getInstance().getAppCore().getUserInfo().getUserName());
    }

    /**
     * A JSONException is only printed, so the request still goes out with the fields put before
     * it.
     */
    private void postData() {
        JSONObject params = new JSONObject();
        try {
            params.put("recordId", recordId);
            params.put("viewerUserId", viewerUserId);
            params.put("date", date);
            params.put("companyId", companyId);
            params.put("time", time);
            params.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/v3/interview/bAcceptInvite", params,
                new HttpUtils.HttpResultCallback() {
                    @Override
                    public void onCallbackDo(JSONObject result) {
                        Gson gs = new Gson();
                        LogUtils.d(result.toString());
                        CodeData<CascadeElementData> response = gs.fromJson(result.toString(), new TypeToken<CodeData<CascadeElementData>>() {
                        }.getType());
                        if ("200000".equals(response.getCode())) {
                            postDatahandler.sendEmptyMessage(-1);
                        } else {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("message", response.getMessage());
                            msg.setData(b);
                            msg.what = -2;
                            postDatahandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onTimeout() {

                    }

                });
    }

    /**
     * The no-arg Handler runs handleMessage on the looper of the thread that created the fragment.
     * The getActivity() check drops replies that arrive after the fragment is detached.
     */
    private Handler postDatahandler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case -2:
                    // Shows the server's text as-is and restores the enabled look, so the user can
                    // try the invite again.
                    String message = msg.getData().getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    btnInvitation.setEnabled(true);
                    btnInvitation.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
                    break;
            }
        }
    };
}
