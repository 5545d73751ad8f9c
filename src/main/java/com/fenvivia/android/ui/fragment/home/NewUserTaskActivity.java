/*
 * Shows the new-user task checklist. On creation it starts a loading indicator, registers with
 * EventBus and fetches the task status from /resume/noviceTask. The parsed NewUserTaskBean fills
 * three counter texts and sets one status button per task. Each button is either a grey, disabled
 * "已完成" or an active yellow "去完成" that opens the matching editing activity through onClick. A
 * ResumeRefEvent with isRef() true runs the same load again, and the EventBus registration is
 * dropped in onDestroy.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.entity.NewUserTaskBean;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.ui.ShareAcitvity;
import com.fenvivia.android.ui.fragment.me.EduActivity;
import com.fenvivia.android.ui.fragment.me.InformationActivity;
import com.fenvivia.android.ui.fragment.me.ProjectActivity;
import com.fenvivia.android.ui.fragment.me.ShowProductionActivity;
import com.fenvivia.android.ui.fragment.me.SkillActivity;
import com.fenvivia.android.ui.fragment.me.WorkExperienceActivity;
import com.fenvivia.android.ui.fragment.me.WorkIntentionActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 新手任务
 */

public class NewUserTaskActivity extends BaseAction implements View.OnClickListener{
    private ImageView mIvBack;
    /**
     * Status buttons, one per task row, plus the three counter texts that are filled from the
     * response.
     */
    private TextView mTvIcon,mTvInfo,mTvWork,mTvEdu,
            mTvYiX,mTvJiN,mTvProject,mTvZuoP,mTvShare,mTvCount,mTvScount,mTvShareCount;

    /**
     * Loading indicator started once in onCreate and stopped when a response or a timeout arrives.
     */
    private LoaddingUtils loaddingUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_task);
        loaddingUtils=new LoaddingUtils(this);
        loaddingUtils.start();
        // Registration here is paired with the unregister in onDestroy; onMoonEvent only receives
        // events between the two.
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * Binds the views, routes their clicks to onClick and then starts the first load; loadData
     * must come after the lookups because its callback writes to these fields.
     */
    private void initView() {
        mIvBack=findViewById(R.id.iv_newutask_back);
        mTvIcon=findViewById(R.id.tv_newutask_img);
        mTvScount=findViewById(R.id.tv_newutask_scount);
        mTvCount=findViewById(R.id.tv_newutask_count);
        mTvInfo=findViewById(R.id.tv_newutask_info);
        mTvWork=findViewById(R.id.tv_newutask_work);
        mTvEdu=findViewById(R.id.tv_newutask_edu);
        mTvYiX=findViewById(R.id.tv_newutask_yixiang);
        mTvJiN=findViewById(R.id.tv_newutask_jineng);
        mTvProject=findViewById(R.id.tv_newutask_project);
        mTvZuoP=findViewById(R.id.tv_newutask_zuop);
        mTvShare=findViewById(R.id.tv_newutask_share);
        mTvShareCount=findViewById(R.id.tv_newutask_sharecount);
        // mTvShareCount gets no listener. mTvScount and mTvCount do, but onClick has no case for
        // them, so tapping them does nothing.
        mIvBack.setOnClickListener(this);
        mTvIcon.setOnClickListener(this);
        mTvScount.setOnClickListener(this);
        mTvCount.setOnClickListener(this);
        mTvInfo.setOnClickListener(this);
        mTvEdu.setOnClickListener(this);
        mTvYiX.setOnClickListener(this);
        mTvJiN.setOnClickListener(this);
        mTvProject.setOnClickListener(this);
        mTvZuoP.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
        mTvWork.setOnClickListener(this);
        loadData();
    }

    @Override
    public void onClick(View view) {
       // Each task row opens its editing screen; rows marked done were disabled in loadData, so
       // their taps no longer reach this switch.
       switch (view.getId()){
           case R.id.iv_newutask_back:
               finish();
               break;
           // The avatar row and the basic-info row both open InformationActivity.
           case R.id.tv_newutask_img:
               Intent intent1=new Intent(this,InformationActivity.class);
               startActivity(intent1);
               break;
           case R.id.tv_newutask_info:
               Intent intentInfo=new Intent(this,InformationActivity.class);
               startActivity(intentInfo);
               break;
           case R.id.tv_newutask_work:
               Intent intentWork=new Intent(this,WorkExperienceActivity.class);
               startActivity(intentWork);
               break;
           case R.id.tv_newutask_edu:
               Intent intentEdu=new Intent(this,EduActivity.class);
               startActivity(intentEdu);
               break;
           case R.id.tv_newutask_yixiang:
               Intent intentyx=new Intent(this,WorkIntentionActivity.class);
               startActivity(intentyx);
               break;
           case R.id.tv_newutask_jineng:
               Intent intentjn=new Intent(this,SkillActivity.class);
               startActivity(intentjn);
               break;
           case R.id.tv_newutask_project:
               Intent intentPr=new Intent(this,ProjectActivity.class);
               startActivity(intentPr);
               break;
           case R.id.tv_newutask_zuop:
               Intent intentZp=new Intent(this,ShowProductionActivity.class);
               startActivity(intentZp);
               break;
           // Sharing passes a fixed title and tagline, plus a share URL ending in the current
           // user's id, which is read through AppCore.
           case R.id.tv_newutask_share:
               Intent intentShare=new Intent(this, ShareAcitvity.class);
               intentShare.putExtra("title","【干脆面】让面试更干脆");
               intentShare.putExtra("content","线上预约视频面试，24小时极速反馈");
               intentShare.putExtra("url", "http://api.share.example/api/share/app/"+AppCore.getInstance(NewUserTaskActivity.this).getUserPrefs().getUserId());
               startActivity(intentShare);
               break;
       }
    }
    /**
     * Posts the user id to /resume/noviceTask and applies the result on the main thread; it runs
     * once at start-up and again on each refresh event.
     */
    private void loadData(){
        JSONObject data = new JSONObject();
        try {
            Long userId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
            // A null or non-positive id is left out, so the request is then sent with an empty
            // JSON body.
            if (userId != null && userId > 0) {
                data.put("userId", userId);
            }
            new HttpUtils().postJsonData("/resume/noviceTask", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                        // Parsing happens in the callback before posting, so only the finished
                        // bean is handed to the main thread.
                        Gson gson=new Gson();
                    final NewUserTaskBean newUserTaskBean=gson.fromJson(result.toString(), new TypeToken<NewUserTaskBean>(){}.getType());
                    // Posting through a view runs the UI updates on the main thread, whichever
                    // thread delivered the callback.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            loaddingUtils.stop();
                            // Only code "200000" counts as success. Any other code shows the
                            // server's message and leaves the rows as they were.
                            if(newUserTaskBean.getCode().equals("200000")){
                                SpannableString ssb=new SpannableString(newUserTaskBean.getData().getUpperLimitNum()+"次");
                                // The span covers every character except the final "次", so the
                                // number is drawn 2.2 times larger. For upperLimitNum 5 the text
                                // is "5次" and the span is 0..1.
                                ssb.setSpan(new RelativeSizeSpan(2.2f),0,ssb.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                mTvCount.setText(ssb);

                                SpannableString ssb1=new SpannableString("今日还可以自荐 "+newUserTaskBean.getData().getCurNum()+" 次");
                                // The red span starts at the length minus the digit count minus 2
                                // and ends one character before the end. For curNum 3 the text has
                                // 11 characters, giving 11-1-2=8 to 10, which colours the "3" and
                                // the space after it but not "次".
                                ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),ssb1.length()-(newUserTaskBean.getData().getCurNum()+"").length()-2,ssb1.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                mTvScount.setText(ssb1);

                                SpannableString sss1=new SpannableString("邀请好友成功注册"+newUserTaskBean.getData().getInviteNum()+"/"+newUserTaskBean.getData().getInviteLimitNum());
                                // The red span starts after the 8-character prefix and stops 3
                                // characters before the end. For 2 of 10 the text "邀请好友成功注册2/10"
                                // has 12 characters, so 8..9 colours only the "2".
                                sss1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),8,sss1.length()-3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                mTvShareCount.setText(sss1);
                                // Each task row follows the same pattern. A completed task gets
                                // grey text and no background, and is disabled so it can no longer
                                // be tapped. An open task gets the yellow finish_bg button that
                                // leads to its editing screen.
                                if(newUserTaskBean.getData().isAvatar()){
                                    mTvIcon.setText("已完成");
                                    mTvIcon.setTextColor(Color.parseColor("#666666"));
                                    mTvIcon.setBackground(null);
                                    mTvIcon.setEnabled(false);
                                }else {
                                    mTvIcon.setText("去完成");
                                    mTvIcon.setBackgroundResource(R.drawable.finish_bg);
                                    mTvIcon.setTextColor(Color.parseColor("#FFCA00"));
                                }
                                if(newUserTaskBean.getData().isBaseInfo()){
                                    mTvInfo.setText("已完成");
                                    mTvInfo.setTextColor(Color.parseColor("#666666"));
                                    mTvInfo.setBackground(null);
                                    mTvInfo.setEnabled(false);
                                }else {
                                    mTvInfo.setText("去完成");
                                    mTvInfo.setBackgroundResource(R.drawable.finish_bg);
                                    mTvInfo.setTextColor(Color.parseColor("#FFCA00"));
                                }
                                if(newUserTaskBean.getData().isWorks()){
                                    mTvWork.setText("已完成");
                                    mTvWork.setTextColor(Color.parseColor("#666666"));
                                    mTvWork.setBackground(null);
                                    mTvWork.setEnabled(false);
                                }else {
                                    mTvWork.setText("去完成");
                                    mTvWork.setBackgroundResource(R.drawable.finish_bg);
                                    mTvWork.setTextColor(Color.parseColor("#FFCA00"));
                                }
                                if(newUserTaskBean.getData().isEdu()){
                                    mTvEdu.setText("已完成");
                                    mTvEdu.setTextColor(Color.parseColor("#666666"));
                                    mTvEdu.setBackground(null);
                                    mTvEdu.setEnabled(false);
                                }else {
                                    mTvEdu.setText("去完成");
                                    mTvEdu.setBackgroundResource(R.drawable.finish_bg);
                                    mTvEdu.setTextColor(Color.parseColor("#FFCA00"));
                                }
                                if(newUserTaskBean.getData().isIntention()){
                                    mTvYiX.setText("已完成");
                                    mTvYiX.setTextColor(Color.parseColor("#666666"));
                                    mTvYiX.setBackground(null);
                                    mTvYiX.setEnabled(false);
                                }else {
                                    mTvYiX.setText("去完成");
                                    mTvYiX.setBackgroundResource(R.drawable.finish_bg);
                                    mTvYiX.setTextColor(Color.parseColor("#FFCA00"));
                                }
                                if(newUserTaskBean.getData().isSkill()){
                                    mTvJiN.setText("已完成");
                                    mTvJiN.setTextColor(Color.parseColor("#666666"));
                                    mTvJiN.setBackground(null);
                                    mTvJiN.setEnabled(false);
                                }else {
                                    mTvJiN.setText("去完成");
                                    mTvJiN.setBackgroundResource(R.drawable.finish_bg);
                                    mTvJiN.setTextColor(Color.parseColor("#FFCA00"));
                                }
                                if(newUserTaskBean.getData().isProjectExp()){
                                    mTvProject.setText("已完成");
                                    mTvProject.setTextColor(Color.parseColor("#666666"));
                                    mTvProject.setBackground(null);
                                    mTvProject.setEnabled(false);
                                }else {
                                    mTvProject.setText("去完成");
                                    mTvProject.setBackgroundResource(R.drawable.finish_bg);
                                    mTvProject.setTextColor(Color.parseColor("#FFCA00"));
                                }
                                if(newUserTaskBean.getData().isWorksShow()){
                                    mTvZuoP.setText("已完成");
                                    mTvZuoP.setTextColor(Color.parseColor("#666666"));
                                    mTvZuoP.setBackground(null);
                                    mTvZuoP.setEnabled(false);
                                }else {
                                    mTvZuoP.setText("去完成");
                                    mTvZuoP.setBackgroundResource(R.drawable.finish_bg);
                                    mTvZuoP.setTextColor(Color.parseColor("#FFCA00"));
                                }
                                // Unlike the other rows, sharing is judged by a count rather than
                                // a flag. It shows as done once inviteNum reaches 10, regardless
                                // of inviteLimitNum, and its branches come in the reverse order.
                                if(newUserTaskBean.getData().getInviteNum()<10){
                                    mTvShare.setText("去完成");
                                    mTvShare.setBackgroundResource(R.drawable.finish_bg);
                                    mTvShare.setTextColor(Color.parseColor("#FFCA00"));
                                }else {
                                    mTvShare.setText("已完成");
                                    mTvShare.setTextColor(Color.parseColor("#666666"));
                                    mTvShare.setBackground(null);
                                    mTvShare.setEnabled(false);
                                }

                            }else {
                                TSnackbar.make(getWindow().getDecorView(), newUserTaskBean.getMessage(), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                            }

                        }
                    });
                }

                @Override
                public void onTimeout() {
                    // A timeout also stops the loader, so the spinner does not stay up after a
                    // timed-out load, and it shows the generic network error.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            loaddingUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Only errors from building the body or starting the request land here; exceptions
            // thrown inside the asynchronous callbacks are not caught by this block.
            e.printStackTrace();
        }
    }
    /**
     * Runs on the main thread. A refresh event with isRef() false is ignored; a true one reloads
     * the data without restarting the loading indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(ResumeRefEvent event) {
        if (event.isRef()) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so no further ResumeRefEvent reaches this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
