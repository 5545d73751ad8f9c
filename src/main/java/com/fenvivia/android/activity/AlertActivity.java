/*
 * Shows a dialog-styled notice built from the intent extras "content", "params", "cmd" and
 * "startup", with an ignore button and an optional view-now button. onCreate sizes the window,
 * parses the JSON in "params" into a page index and user/record ids, and picks the button labels.
 * initAlertViews binds the views and click handlers, and initData then fills in the text. When
 * there are no params, or cmd is "rejectCall", destructive stays null, so initData hides the OK
 * button and only a single confirm button remains. The OK button calls onItemClick, which maps
 * pageIndex through GoUIPage to the screen to open; both buttons finish the activity.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.GoUIPage;
import com.fenvivia.android.event.RefreshEvent;
import com.fenvivia.android.ui.fragment.interview.InterviewDetailActivity;
import com.fenvivia.android.ui.fragment.interview.room.RencaiEnteryRoomActivity;
import com.fenvivia.android.ui.fragment.interview.room.ViewerEnteryRoomActivity;
import com.fenvivia.android.ui.fragment.me.CompanyInfoActivity;
import com.fenvivia.android.ui.fragment.me.MyResumeActivity;
import com.fenvivia.android.ui.fragment.me.PositionManagementActivity;
import com.fenvivia.android.ui.fragment.me.VideoResumeActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 主动弹框提示
 */
public class AlertActivity extends AppCompatActivity {
    private OnClickListening mOnClickListening;
    private OnClickListening mOnCancalClickListening;
    private LinearLayout mLlBtn;
    private TextView mTvHint;
    private TextView mTvOk;
    private TextView mTvCancal;
    private TextView mTvTitle;
    private String title;
    private String msg;
    private String cancel;
    private String destructive;

    /**
     * Parsed from the "params" JSON; pageIndex falls back to 0 and the ids to null when their keys
     * are absent.
     */
    private int pageIndex;
    private Long recordId;
    private Long viewerUserId;
    private Long rencaiId;
    private Long curUserId;

    private String cmd;
    private boolean startup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        Window window=getWindow();
        WindowManager.LayoutParams lparams=window.getAttributes();
        DisplayMetrics metrics=getResources().getDisplayMetrics();
        // The dialog takes 70% of the screen width, e.g. 1080 px becomes 756 px, and sits centred.
        lparams.width=(int)(metrics.widthPixels*0.7);
        lparams.gravity= Gravity.CENTER;
        window.setAttributes(lparams);

        // The activity must be started with extras, since getExtras is dereferenced right away.
        Bundle bd=getIntent().getExtras();
        String params=bd.getString("params");
        this.startup=bd.getBoolean("startup");
        this.cmd=bd.getString("cmd");
        Gson gson=new Gson();
        if(params!=null && !"rejectCall".equals(cmd)){
            // Gson maps JSON numbers in an untyped Map to Double, which is why each value is cast
            // to Double and then narrowed; "pageIndex": 3 arrives as 3.0 and becomes 3.
            Map<String,Object> map=gson.fromJson(params,Map.class);

            this.pageIndex=map.get("pageIndex")!=null?((Double)map.get("pageIndex")).intValue():0;
            this.recordId=map.get("recordId")!=null?((Double)map.get("recordId")).longValue():null;
            this.viewerUserId=map.get("viewerUserId")!=null?((Double)map.get("viewerUserId")).longValue():null;
            // The "userId" key is kept as rencaiId and compared with the signed-in user when
            // choosing a room screen.
            this.rencaiId=map.get("userId")!=null?((Double)map.get("userId")).longValue():null;
            curUserId=SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
            // Only this branch sets destructive, so only alerts that carry params and are not
            // "rejectCall" get the OK button.
            this.cancel = "忽略";
            this.destructive = "立即查看";
            //更改视频面试状态
            if("audtingVideo".equals(cmd)){
                AppCore.getInstance(this).getUserPrefs().getUserInfo().setVideoStatus(1);
            }
        }else{
            this.cancel="确定";
        }
        title="温馨提示";
        this.msg=bd.getString("content");
        loadView();
        initData();
    }
    private void onItemClick(){
        // For enter-room pushes the app is launched before the target screen is chosen.
        if("push_cmd_enter_room".equals(cmd)){
            SeekingApp.getInstance().launchApp();
        }
        // An alert without pageIndex routes with code 0.
        switch (GoUIPage.getNameByCode(pageIndex)){
            case VIEWER_DETAIL:     //面试详情
                // The interview detail opens only when the "startup" extra was true; otherwise
                // this case just closes the dialog.
                if(startup){
                    Intent intent = new Intent(this, InterviewDetailActivity.class);
                    intent.putExtra("recordId", recordId);
                    startActivity(intent);
                }
                break;
            case VIEWER_ROOM:       //进入房间
                if(viewerUserId!=null){
                    Intent intent;
                    // A signed-in user who differs from the params' userId enters as a viewer, and
                    // an equal one enters as the candidate; e.g. current 5 and userId 7 open
                    // ViewerEnteryRoomActivity.
                    if(!curUserId.equals(rencaiId)){
                        intent = new Intent(this, ViewerEnteryRoomActivity.class);
                    }else{
                        intent = new Intent(this, RencaiEnteryRoomActivity.class);
                    }
                    Bundle bd = new Bundle();
                    // The record id travels inside a nested Bundle under the "bundle" extra, the
                    // same shape used for the offer screen below.
                    bd.putLong("recordId", recordId);
                    intent.putExtra("bundle",bd);
                    startActivity(intent);
                }
                break;
            case VIEWER_OFFER:
                Intent roomdetailIntent=new Intent(this,OfferActivity.class);
                Bundle rdBundle=new Bundle();
                rdBundle.putLong("recordId",recordId);
                roomdetailIntent.putExtra("bundle",rdBundle);
                startActivity(roomdetailIntent);
                break;
            case PROFILE_VIDEORESUME:   //录制视频简历
                Intent resumeIntent = new Intent(this, VideoResumeActivity.class);
                startActivity(resumeIntent);
                break;
            case PROFILE_TEXTRESUME:    //编辑文本简历
                Intent textIntent = new Intent(this, MyResumeActivity.class);
                startActivity(textIntent);
                break;
            case PROFILE_COMPANY:   //公司信息
                Intent company = new Intent(this, CompanyInfoActivity.class);
                startActivity(company);
                break;
            case PROFILE_POSITION:  //管理职位
                Intent position = new Intent(this, PositionManagementActivity.class);
                startActivity(position);
                break;
        }
    }
    public void loadView() {
        initAlertViews();
    }
    private void initData() {
        mTvTitle.setText(title);
        mTvHint.setText(msg);
        // An empty or null destructive label hides the OK button entirely.
        if(!TextUtils.isEmpty(destructive)){
            mTvOk.setText(destructive);
        }else{
            mTvOk.setVisibility(View.GONE);
        }
        mTvCancal.setText(cancel);
    }

    protected void initAlertViews() {
        mLlBtn=(LinearLayout)findViewById(R.id.ll_dialog_comment_btn);
        mTvHint=(TextView)findViewById(R.id.tv_dialog_comment_hint);
        mTvOk=(TextView)findViewById(R.id.tv_dialog_comment_ok);
        mTvCancal=(TextView)findViewById(R.id.tv_dialog_comment_cancal);
        mTvTitle=(TextView)findViewById(R.id.tv_dialog_comment_title);

        // Cancel posts a RefreshEvent before closing so EventBus subscribers can reload their
        // data.
        mTvCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnCancalClickListening!=null){
                    mOnCancalClickListening.onClick();
                }
                //通知刷新
                EventBus.getDefault().post(new RefreshEvent());
                dismiss();
            }
        });
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnCancalClickListening!=null){
                    mOnCancalClickListening.onClick();
                }
                // The target screen is started before finish, so the user lands there once the
                // dialog closes.
                onItemClick();
                dismiss();
            }
        });
    }

    private void dismiss() {
        finish();
    }

    public interface OnClickListening{
        void onClick();
    }
}
