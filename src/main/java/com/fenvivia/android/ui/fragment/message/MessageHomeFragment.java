/*
 * Message home tab. onCreateView inflates the layout, registers the fragment on the default
 * EventBus and builds the views; onDestroyView unregisters it, so each view instance is registered
 * exactly once. initView shows today's day of month and picks visible rows by user type.
 * NetMessageEvent posts switch the four red dots on or off by place. Every click goes through
 * redirectToLogin, which sends offline users to login and otherwise opens the screen for the
 * clicked view id.
 */
package com.fenvivia.android.ui.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseMainFragment;
import com.fenvivia.android.comm.CompanyStatus;
import com.fenvivia.android.event.NetMessageEvent;
import com.fenvivia.android.ui.fragment.home.InterviewDateActivity;
import com.fenvivia.android.ui.fragment.home.WorkDateActivity;
import com.fenvivia.android.ui.fragment.interview.InterviewInfoActivity;
import com.fenvivia.android.ui.fragment.me.CompanyInfoActivity;
import com.fenvivia.android.ui.fragment.me.EditCompanyInfoActivity;
import com.fenvivia.android.ui.fragment.me.UserCollectActivity;
import com.fenvivia.android.weiget.DotImageView;
import com.fenvivia.android.weiget.HintDialog;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageHomeFragment extends BaseMainFragment implements View.OnClickListener {

    private TextView mTvTime;
    private Toolbar mToolbar;
    private RelativeLayout rlInterviewStatus,rlWhoSeeMe,rlWhoSeeMeB,rlEnteryRecord,rlLookResume;
    private DotImageView mDIvIStatus,mDivSeenMe,mDivMassgae,mDivERecord;

    /**
     * Returns a new fragment with an empty argument bundle attached.
     */
    public static MessageHomeFragment newInstance() {
        Bundle args = new Bundle();
        MessageHomeFragment fragment = new MessageHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_home, container, false);
        // EventBus rejects registering a subscriber that is already registered, so this call stays
        // paired with unregister in onDestroyView. That pairing covers a recreated view, which
        // otherwise would register the same fragment again.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }
    private void initView(View view){
        mTvTime = (TextView) view.findViewById(R.id.tv_message_time);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        rlInterviewStatus = (RelativeLayout)view.findViewById(R.id.rl_interview_status);
        rlWhoSeeMe = (RelativeLayout)view.findViewById(R.id.rl_who_see_me);
        rlWhoSeeMeB = (RelativeLayout)view.findViewById(R.id.rl_who_see_me_b);
        rlEnteryRecord = (RelativeLayout)view.findViewById(R.id.rl_entery_record);
        rlLookResume = (RelativeLayout)view.findViewById(R.id.rl_look_resume);
        mDIvIStatus = (DotImageView) view.findViewById(R.id.iv_interview_status);
        mDivSeenMe = (DotImageView) view.findViewById(R.id.iv_who_seen_me);
        mDivMassgae = (DotImageView) view.findViewById(R.id.ib_message_list);
        mDivERecord = (DotImageView) view.findViewById(R.id.iv_entry_record);
        mDivMassgae.setOnClickListener(this);
        rlInterviewStatus.setOnClickListener(this);
        rlWhoSeeMe.setOnClickListener(this);
        rlWhoSeeMeB.setOnClickListener(this);
        rlEnteryRecord.setOnClickListener(this);
        rlLookResume.setOnClickListener(this);
        mTvTime.setOnClickListener(this);

        // The pattern "dd" gives a two-digit day in the device's default time zone, so the 5th of
        // a month shows "05".
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
        String date2 = sdf2.format(new Date());
        mTvTime.setText(date2);
        // User type 0 shows only the personal "who saw me" row. Any other value shows the three
        // company rows, entry record, interested people and viewed resumes, and hides the personal
        // one.
        if(AppCore.getInstance(getActivity()).getUserPrefs().getUserType() == 0){
            //个人账号
            rlWhoSeeMe.setVisibility(View.VISIBLE);
            rlLookResume.setVisibility(View.GONE);
            rlEnteryRecord.setVisibility(View.GONE);
            rlWhoSeeMeB.setVisibility(View.GONE);
        }else{
            rlEnteryRecord.setVisibility(View.VISIBLE);
            rlWhoSeeMeB.setVisibility(View.VISIBLE);
            rlLookResume.setVisibility(View.VISIBLE);
            rlWhoSeeMe.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Routing every click through redirectToLogin applies the online check before any screen
        // opens.
        redirectToLogin(v.getId());
    }
    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the dot views can be changed
     * directly. A count above 0 shows the dot and 0 or less hides it. Places other than 1 to 4 are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(NetMessageEvent event) {
        if(event.getPlace()==1){
            //用户面试状态
            if(event.getMessageCount()>0){
                mDIvIStatus.setIsShow(true);
            }else{
                mDIvIStatus.setIsShow(false);
            }
        }else if(event.getPlace()==2){
            //系统通知
            if(event.getMessageCount()>0){
                mDivMassgae.setIsShow(true);
            }else{
                mDivMassgae.setIsShow(false);
            }
        }else if(event.getPlace()==3) {
            //谁看过我
            if(event.getMessageCount()>0){
                mDivSeenMe.setIsShow(true);
            }else{
                mDivSeenMe.setIsShow(false);
            }
        }else if(event.getPlace()==4) {
            //入职记录
            if(event.getMessageCount()>0){
                mDivERecord.setIsShow(true);
            }else{
                mDivERecord.setIsShow(false);
            }
        }
    }
    private void redirectToLogin(int id) {
        boolean online=SeekingApp.getInstance().getAppCore().isOnline();
        // When offline, the clicked id is ignored and the login screen opens in a new task.
        if(!online){
            Intent intent=new Intent(getActivity(), LoginMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else{
            switch (id){
                // The calendar screen depends on user type: type 0 opens the interview calendar,
                // and any other type opens the work calendar.
                case R.id.tv_message_time:
                    //面试日历
                    if(AppCore.getInstance(getActivity()).getUserPrefs().getUserType() == 0){
                Intent intentU=new Intent(getActivity(), InterviewDateActivity.class);
                startActivity(intentU);
            }else{
                Intent intentB=new Intent(getActivity(), WorkDateActivity.class);
                startActivity(intentB);
            }break;
                case R.id.ib_message_list:
                    //系统消息
                    Intent intent=new Intent(getActivity(), SysMessageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_interview_status:
                    //面试进度
                    Intent intent1=new Intent(getContext(), InterviewInfoActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.rl_who_see_me:
                    //谁看过我
                    Intent intentSeeMe=new Intent(getActivity(), WhoSeeMeActivity.class);
                    startActivity(intentSeeMe);
                    break;
                // UserCollectActivity is opened with a title extra and isLookResume set to true.
                case R.id.rl_look_resume:
                    //看过的简历
                    Intent intentSeeResume=new Intent(getActivity(), UserCollectActivity.class);
                    intentSeeResume.putExtra("title","看过的简历");
                    intentSeeResume.putExtra("isLookResume",true);
                    startActivity(intentSeeResume);

                    break;
                // Three outcomes: a company status equal to CompanyStatus.PASSED's ordinal opens
                // the interested-people list. Otherwise a stored company id above 0 shows an error
                // bar whose action opens company info. Otherwise, with no id or an id of 0 or
                // less, a dialog offers to edit company info. The status check matches by enum
                // position, so reordering CompanyStatus constants changes which stored number
                // counts as passed.
                case R.id.rl_who_see_me_b:
                    //感兴趣的人
                    if(CompanyStatus.PASSED.ordinal() == SeekingApp.getInstance().getAppCore().getUserInfo().getCompanyStatus()){
                    Intent intentSeeMeB=new Intent(getActivity(), BeInterestedForMeActivity.class);
                    startActivity(intentSeeMeB);
                    }else  if(AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() != null
                        && AppCore.getInstance(getContext()).getUserPrefs().getCompanyId() > 0){
                    TSnackbar snackbar = TSnackbar.make(getActivity().getWindow().getDecorView(), "企业认证通过后才能进行该操作", 0, 0);
                    snackbar.setPromptThemBackground(Prompt.ERROR).setAction("查看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), CompanyInfoActivity.class);
                            startActivity(intent);
                        }
                    }).show();
                    }else {
                    // The dialog's confirm callback opens EditCompanyInfoActivity. No listener is
                    // set for the cancel text.
                    HintDialog dialog1 = new HintDialog(getActivity());
                    dialog1.setmTvTitle("企业未认证");
                    dialog1.setmTvHint("您未认证去企业信息");
                    dialog1.setmTvOk("去认证");
                    dialog1.setmTvCancal("下次吧");
                    dialog1.setOnClickListening(new HintDialog.OnClickListening(){
                        @Override
                        public void onClick() {
                            Intent intentRZ = new Intent(getContext(), EditCompanyInfoActivity.class);
                            startActivity(intentRZ);
                        }
                    });
                    dialog1.show();
                }
                    break;
                // The entry-record list opens from here for any user type once online, although
                // initView only shows this row for non-personal accounts.
                case R.id.rl_entery_record:
                    //入职记录
                    Intent intentEntry=new Intent(getActivity(), EnteryRecordActivity.class);
                    startActivity(intentEntry);

                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering when the view goes away stops events from reaching dot views that no
        // longer exist and allows the next onCreateView to register again.
        EventBus.getDefault().unregister(this);
    }

}
