/*
 * Shows an interview invitation screen for a company and a position, and asks the server for
 * matching viewers as soon as the views exist. newInstance packs three ids into the arguments, and
 * onCreate reads them back before onCreateView runs. onCreateView then looks up the views, posts
 * companyId and rencaiJobId, and fills the viewer field with the signed-in user's name. The
 * window's soft input mode is set to resize after the enter animation and reset to pan when the
 * view is destroyed.
 */
package com.fenvivia.android.ui.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseBackFragment;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.InterviewInfo;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteInterviewFragment extends BaseBackFragment implements View.OnClickListener {

    /**
     * Key for rencaiId only; the other two ids use the literal keys "companyId" and "rencaiJobId",
     * which onCreate must spell the same way.
     */
    private static final String ARG_MSG = "arg_msg_rencaiId";
    private TextView mTitleName;
    private Toolbar mToolbar;
    private Long rencaiId;
    private Long companyId;
    private Long rencaiJobId;
    private TextView mtvViewer;
    private Long viewerId;
    private Long recruitJobId;
    private TextView mtvRecruitJob;

    /**
     * putLong takes a primitive long, so passing a null Long here throws a NullPointerException on
     * unboxing.
     */
    public static InviteInterviewFragment newInstance(Long rencaiId,Long companyId,Long rencaiJobId) {
        Bundle args = new Bundle();
        args.putLong(ARG_MSG,rencaiId);
        args.putLong("companyId",companyId);
        args.putLong("rencaiJobId",rencaiJobId);
        InviteInterviewFragment fragment = new InviteInterviewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is set on the host activity's window, so it affects the whole
        // activity, not only this fragment.
        _mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // getLong returns 0 for an absent key. These reads must come before onCreateView, because
        // initView sends the request using these fields.
        companyId = getArguments().getLong("companyId");
        rencaiId = getArguments().getLong(ARG_MSG);
        rencaiJobId = getArguments().getLong("rencaiJobId");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_interview, container, false);
        // initView must run before initData, since initData writes into mtvViewer, which initView
        // looks up.
        initView(view);
        initData();
        return attachToSwipeBack(view);
    }


    private void initView(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTitleName = (TextView) view.findViewById(R.id.toolbar_title);
        mTitleName.setText(R.string.invite_rencai);
        mtvViewer=(TextView)view.findViewById(R.id.tv_viewer);
        mtvRecruitJob=(TextView) view.findViewById(R.id.tv_recruit_job);
        // The request is sent here with companyId and rencaiJobId, so it depends on onCreate
        // having already read the arguments.
        findPositionMatchViewer();
        initToolbarNav(mToolbar);
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Resize mode is applied only after the enter animation ends, so the layout is not resized
        // while the transition runs.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Puts the activity back into pan mode once this fragment's views are gone.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void initData(){
        // The viewer id comes from stored user preferences, while the displayed name comes from
        // the cached user info.
        viewerId= SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
        mtvViewer.setText(SeekingApp.getInstance().getAppCore().getUserInfo().getUserName());
    }


    @Override
    public void onClick(View v) {

        Toast.makeText(getContext(), "onClick: ",Toast.LENGTH_SHORT).show();


        // Only the close button is handled, and it leaves the screen through the activity's back
        // handling.
        switch (v.getId()) {
            case R.id.iv_close_video:
                _mActivity.onBackPressed();
                break;
        }
    }

    private void findPositionMatchViewer(){
        HttpUtils http = new HttpUtils();
        JSONObject params = new JSONObject();
        try {
            params.put("companyId",companyId);
            params.put("positionId",rencaiJobId);
            System.err.println("findPositionMatchViewer params:"+params);
        }catch (JSONException e){
            e.printStackTrace();
        }
        http.postJsonData("/company/findPositionMatchViewer", params, new HttpUtils.HttpResultCallback() {

            @Override
            public void onCallbackDo(JSONObject jsonObject) {
                Gson gson = new Gson();
                LogUtils.d(jsonObject.toString());
                // The whole response is parsed as a CodeData carrying InterviewInfo, and success
                // is checked as the string code "200000".
                CodeData info = gson.fromJson(jsonObject.toString(), new TypeToken<CodeData<InterviewInfo>>() {}.getType());
                if("200000".equals(info.getCode())){
                }
            }

            @Override
            public void onTimeout() {
                // Posting through the title view puts the snackbar work on the main thread's
                // message queue.
                mTitleName.post(new Runnable() {

                    @Override
                    public void run() {
                        // By the time the runnable runs, the fragment may already be detached, so
                        // getActivity can be null; the method returns early in that case.
                        if (getActivity() == null) {
                            return;
                        }
                        TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                    }
                });

            }
        });
    }


}
