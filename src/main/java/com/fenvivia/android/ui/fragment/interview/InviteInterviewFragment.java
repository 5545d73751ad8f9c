/*
 * Fragment version of the invite screen. It reads candidate, company and position ids from its
 * arguments, shows a toolbar titled for inviting a candidate, and fills in the logged-in user as
 * interviewer. It sets the host window to full screen on create, uses adjust-resize soft input
 * while shown and returns to adjust-pan when its view is destroyed. The view handed to the host is
 * wrapped by attachToSwipeBack.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseBackFragment;

public class InviteInterviewFragment extends BaseBackFragment
        implements View.OnClickListener{
    private Toolbar mToolbar;
    private TextView mTitleName;
    private TextView mtvViewer;
    private TextView mtvRecruitJob;

    private Long rencaiId;
    private Long companyId;
    private Long recruitJobId;
    private static final String ARG_MSG = "arg_msg_rencaiId";
    private Long rencaiJobId;
    private Long viewerId;

    /**
     * Each id is stored with Bundle.putLong, which takes a primitive, so a null Long argument
     * throws on unboxing. The candidate id goes under ARG_MSG and the other two under their own
     * names.
     */
    public static InviteInterviewFragment newInstance(Long rencaiId,Long companyId,Long rencaiJobId) {
        Bundle args = new Bundle();
        args.putLong(ARG_MSG, rencaiId);
        args.putLong("companyId", companyId);
        args.putLong("rencaiJobId", rencaiJobId);
        InviteInterviewFragment fragment = new InviteInterviewFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The full-screen flag is set on the host window before super.onCreate runs.
        _mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // getArguments is expected to be the Bundle built by newInstance. A key missing from it
        // reads as 0.
        companyId=getArguments().getLong("companyId");
        rencaiId=getArguments().getLong(ARG_MSG);
        rencaiJobId=getArguments().getLong("rencaiJobId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_interview, container, false);
        initView(view);
        initData();
        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTitleName = (TextView) view.findViewById(R.id.toolbar_title);
        mTitleName.setText(R.string.invite_rencai);
        mtvViewer = (TextView) view.findViewById(R.id.tv_viewer);
        mtvRecruitJob= (TextView) view.findViewById(R.id.tv_recruit_job);
        initToolbarNav(mToolbar);
    }
    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Adjust-resize lets the window shrink above the soft keyboard once the enter animation
        // has finished, and onDestroyView puts adjust-pan back.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void initData() {
        // The current user is taken as the interviewer: viewerId gets the id from user
        // preferences, and the TextView gets the name from the stored user info.
        viewerId= SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
        mtvViewer.setText(SeekingApp.getInstance().getAppCore().getUserInfo().getUserName());
      }

    @Override
    public void onClick(View v) {
        Toast.makeText(getContext(),"onClick: ",Toast.LENGTH_SHORT).show();

        switch (v.getId()){
            case R.id.iv_close_video:
                _mActivity.onBackPressed();
                break;
        }
    }


 }
