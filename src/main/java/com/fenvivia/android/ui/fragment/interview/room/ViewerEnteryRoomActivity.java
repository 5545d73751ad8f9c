/*
 * Runs the interviewer's side of a video interview room, then collects the verdict. The
 * interviewer can call or hang up on the candidate, and postHandleMessage reacts to room and call
 * status messages. It switches between the inherited room countdown, countDownValTimer, and
 * callDownValTimer during a call. Ending, either by the slide toggle or when theEnd10Timer runs
 * out, goes through onThenEnd, which swaps the video for the comment panel. On confirm the grade,
 * chosen Action and comment are checked. theEndSure then opens the invite or offer screen for the
 * HR user, or posts the result through postActions, whose success message finishes the activity.
 */
package com.fenvivia.android.ui.fragment.interview.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.Action;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.Room;
import com.fenvivia.android.event.CallStatusEvent;
import com.fenvivia.android.helper.DateUtils;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.ui.fragment.interview.InviteSelViewTimeActivity;
import com.fenvivia.android.ui.fragment.interview.RoomActivity;
import com.fenvivia.android.ui.fragment.interview.SendOfferActivity;
import com.fenvivia.android.ui.fragment.me.ResumePreviewActivity;
import com.fenvivia.android.weiget.CallToggleButton;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.RatingBar;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 面试官视频聊天室：呼叫人才，面试结束后填写评级、评语并选择面试结果
 */
public class ViewerEnteryRoomActivity extends RoomActivity {

    private TextView tvRencaiName;

    /**
     * Second source of grade alongside the five star checkboxes: whichever of the two changed last
     * decides the value that is submitted.
     */
    private RatingBar mRbGrade;

    /**
     * Slide control for ending the interview; sliding right asks for confirmation, and cancelling
     * slides it back to the left.
     */
    private CallToggleButton mCtb;
    private TextView tvCall;

    /**
     * Call button; postHandleMessage hides it while the remote side is in the room and shows it
     * again when they leave.
     */
    private LinearLayout llCall;
    /**
     * Comment panel; while it is visible, onBackPressed refuses to leave so the interviewer must
     * submit a verdict.
     */
    private LinearLayout llComment;
    private LinearLayout llTheEndHint;
    private TextView tvNextRound;
    private TextView tvSendOffer;
    private TextView tvNotPass;
    private TextView tvUndetermined;
    private Button btnSure;
    private CheckBox cbGrade1;
    private CheckBox cbGrade2;
    private CheckBox cbGrade3;
    private CheckBox cbGrade4;
    private CheckBox cbGrade5;
    private EditText etComment;
    private TextView tvViewTime;

    /**
     * Zero means no grade chosen yet, and the confirm button rejects it; otherwise it holds 1 to 5
     * from the stars or the truncated rating bar value.
     */
    private int grade = 0;//面试评级 如0-5级
    /**
     * Stays null until one of the four result buttons is tapped; the confirm check guarantees it
     * is set before theEndSure switches on it.
     */
    private Action action;

    /**
     * Matched by case OVER in postHandleMessage, which finishes the activity after a successful
     * submit.
     */
    private final int OVER = 999;

    /**
     * True while this side has an outgoing call; onDestroy uses it to send a hang-up, and
     * entering, reloading or hanging up resets it to false.
     */
    private boolean iscall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_room_company);
        super.onCreate(savedInstanceState);

        mRbGrade = (RatingBar) findViewById(R.id.rb_grade);
        mCtb = (CallToggleButton) findViewById(R.id.ctb_call_finish);
        llCall = (LinearLayout) findViewById(R.id.ll_call);
        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        llTheEndHint = (LinearLayout) findViewById(R.id.ll_the_end_hint);
        tvRencaiName = (TextView) findViewById(R.id.tv_rencai_name);
        tvCall = (TextView) findViewById(R.id.tv_call);
        mCtb.setOnEvent(new CallToggleButton.myOnEventListener() {
            @Override
            public void RightEvent() {
                // Confirming runs onThenEnd; cancelling only moves the toggle back, so the
                // interview carries on.
                HintDialog dialog1 = new HintDialog(ViewerEnteryRoomActivity.this);
                dialog1.setmTvTitle("温馨提示");
                dialog1.setmTvHint("是否结束?");
                dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                    @Override
                    public void onClick() {
                        onThenEnd();
                    }
                });
                dialog1.setCancalOnClickListening(new HintDialog.OnClickListening() {
                    @Override
                    public void onClick() {
                        mCtb.doToLelf();
                    }
                });
                dialog1.show();
            }
        });
        // The launching intent must carry a "bundle" extra; without it getBundleExtra returns null
        // and onCreate throws.
        recordId = getIntent().getBundleExtra("bundle").getLong("recordId");
        tvNextRound = (TextView) findViewById(R.id.tv_next_round);
        tvSendOffer = (TextView) findViewById(R.id.tv_send_offer);
        tvNotPass = (TextView) findViewById(R.id.tv_not_pass);
        tvUndetermined = (TextView) findViewById(R.id.tv_undetermined);
        btnSure = (Button) findViewById(R.id.btn_sure);
        cbGrade1 = (CheckBox) findViewById(R.id.cb_grade1);
        cbGrade2 = (CheckBox) findViewById(R.id.cb_grade2);
        cbGrade3 = (CheckBox) findViewById(R.id.cb_grade3);
        cbGrade4 = (CheckBox) findViewById(R.id.cb_grade4);
        cbGrade5 = (CheckBox) findViewById(R.id.cb_grade5);
        etComment = (EditText) findViewById(R.id.et_comment);
        tvViewTime = (TextView) findViewById(R.id.tv_view_time);

        // The activity itself handles every click, so each of these views needs its own case in
        // onClick below.
        llCall.setOnClickListener(this);
        tvNextRound.setOnClickListener(this);
        tvSendOffer.setOnClickListener(this);
        tvNotPass.setOnClickListener(this);
        tvUndetermined.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        cbGrade1.setOnClickListener(this);
        cbGrade2.setOnClickListener(this);
        cbGrade3.setOnClickListener(this);
        cbGrade4.setOnClickListener(this);
        cbGrade5.setOnClickListener(this);

        mRbGrade.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                // The rating is cut to an int, so 3.5 becomes grade 3.
                grade = (int) ratingCount;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // theEndSure disables the button before opening the invite or offer screen; re-enabling it
        // on return lets the interviewer submit again.
        btnSure.setEnabled(true);

        transfer("push_cmd_home_comeback");
    }

    @Override
    protected void onDestroy() {
        // Leaving during an active call sends a hang-up first, so the other side is not left
        // ringing.
        if (iscall) postData(STATUS_HANG_UP);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_call:
                // Each tap flips the state. Starting a call stops the room countdown, and postData
                // then reports the new state.
                iscall = !iscall;
                if (iscall) {
                    tvCall.setText(R.string.hangoff);
                    handlerTimer.removeCallbacks(countDownValTimer);
                } else {
                    tvCall.setText(R.string.call);
                }
                postData(iscall ? STATUS_CALL : STATUS_HANG_UP);
                break;
            // Opens the candidate's resume using the interview's userId.
            case R.id.iv_rencai_avatar:
                Intent intent = new Intent(this, ResumePreviewActivity.class);
                intent.putExtra("userId", interviewInfo.getUserId());
                startActivity(intent);
                break;
            // The five checkboxes act as stars that must stay contiguous. Unchecking a star while
            // the next one is still checked re-checks it, so no gap appears. For example, with
            // stars 1-3 checked, tapping star 2 leaves it checked and grade stays 3. Unchecking
            // the top star lowers grade by one; a star past the checked ones stays unchecked and
            // leaves grade as it is.
            case R.id.cb_grade1:
                // A checkbox has already toggled itself when the click arrives, so these tests
                // read the state after the tap.
                if (cbGrade1.isChecked()) {
                    grade = 1;
                    cbGrade1.setBackgroundResource(R.drawable.ic_favorite_sel);
                } else if (!cbGrade1.isChecked() && cbGrade2.isChecked()) {
                    cbGrade1.setChecked(true);
                } else {
                    // Star 1 unchecked with star 2 empty clears the grade entirely.
                    grade = 0;
                    cbGrade1.setChecked(false);
                    cbGrade1.setBackgroundResource(R.drawable.ic_favorite_noraml);
                }
                break;
            case R.id.cb_grade2:
                if (cbGrade1.isChecked() && cbGrade2.isChecked()) {
                    grade = 2;
                    cbGrade2.setBackgroundResource(R.drawable.ic_favorite_sel);
                } else if (cbGrade1.isChecked() && !cbGrade2.isChecked() && cbGrade3.isChecked()) {
                    cbGrade2.setChecked(true);
                } else {
                    // Math.min keeps a lower grade set elsewhere, for example grade 1 stays 1 when
                    // an empty star 2 is tapped without star 1.
                    grade = Math.min(grade, 1);
                    cbGrade2.setChecked(false);
                    cbGrade2.setBackgroundResource(R.drawable.ic_favorite_noraml);
                }
                break;
            case R.id.cb_grade3:
                if (cbGrade2.isChecked() && cbGrade3.isChecked()) {
                    grade = 3;
                    cbGrade3.setBackgroundResource(R.drawable.ic_favorite_sel);
                } else if (!cbGrade3.isChecked() && cbGrade4.isChecked() && cbGrade2.isChecked()) {
                    cbGrade3.setChecked(true);
                } else {
                    grade = Math.min(grade, 2);
                    cbGrade3.setChecked(false);
                    cbGrade3.setBackgroundResource(R.drawable.ic_favorite_noraml);
                }
                break;
            case R.id.cb_grade4:
                if (cbGrade3.isChecked() && cbGrade4.isChecked()) {
                    grade = 4;
                    cbGrade4.setBackgroundResource(R.drawable.ic_favorite_sel);
                } else if (cbGrade3.isChecked() && cbGrade5.isChecked()) {
                    cbGrade4.setChecked(true);
                } else {
                    // With stars 1-2 checked and grade 2, tapping star 4 checks it briefly, star 3
                    // is empty, so it is unchecked again and grade stays min(2, 3) = 2.
                    grade = Math.min(grade, 3);
                    cbGrade4.setChecked(false);
                    cbGrade4.setBackgroundResource(R.drawable.ic_favorite_noraml);
                }
                break;
            case R.id.cb_grade5:
                if (cbGrade4.isChecked() && cbGrade5.isChecked()) {
                    grade = 5;
                    cbGrade5.setBackgroundResource(R.drawable.ic_favorite_sel);
                } else {
                    grade = Math.min(grade, 4);
                    cbGrade5.setChecked(false);
                    cbGrade5.setBackgroundResource(R.drawable.ic_favorite_noraml);
                }
                break;

            // The four result buttons act as one radio group: each sets action, highlights itself
            // and resets the other three, so only the last tap counts.
            case R.id.tv_next_round:
                action = Action.NEXT_ROUND;   //进入下一轮
                tvNextRound.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvNextRound.setBackgroundResource(R.drawable.circle_btn_shape);
                tvSendOffer.setTextColor(getResources().getColor(R.color.color_69));
                tvSendOffer.setBackgroundResource(R.drawable.btn_selector);
                tvNotPass.setTextColor(getResources().getColor(R.color.color_69));
                tvNotPass.setBackgroundResource(R.drawable.btn_selector);
                tvUndetermined.setTextColor(getResources().getColor(R.color.color_69));
                tvUndetermined.setBackgroundResource(R.drawable.btn_selector);
                break;
            case R.id.tv_send_offer:
                action = Action.SEND_OFFER; //发出offer
                tvSendOffer.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvSendOffer.setBackgroundResource(R.drawable.circle_btn_shape);
                tvNextRound.setTextColor(getResources().getColor(R.color.color_69));
                tvNextRound.setBackgroundResource(R.drawable.btn_selector);
                tvNotPass.setTextColor(getResources().getColor(R.color.color_69));
                tvNotPass.setBackgroundResource(R.drawable.btn_selector);
                tvUndetermined.setTextColor(getResources().getColor(R.color.color_69));
                tvUndetermined.setBackgroundResource(R.drawable.btn_selector);
                break;
            case R.id.tv_not_pass:
                action = Action.NOT_PASS;   //面试未通过
                tvNotPass.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvNotPass.setBackgroundResource(R.drawable.circle_btn_shape);
                tvNextRound.setTextColor(getResources().getColor(R.color.color_69));
                tvNextRound.setBackgroundResource(R.drawable.btn_selector);
                tvSendOffer.setTextColor(getResources().getColor(R.color.color_69));
                tvSendOffer.setBackgroundResource(R.drawable.btn_selector);
                tvUndetermined.setTextColor(getResources().getColor(R.color.color_69));
                tvUndetermined.setBackgroundResource(R.drawable.btn_selector);
                break;
            case R.id.tv_undetermined:
                action = Action.ROUND_PENDING;    //面试结果待定
                tvUndetermined.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvUndetermined.setBackgroundResource(R.drawable.circle_btn_shape);
                tvNextRound.setTextColor(getResources().getColor(R.color.color_69));
                tvNextRound.setBackgroundResource(R.drawable.btn_selector);
                tvSendOffer.setTextColor(getResources().getColor(R.color.color_69));
                tvSendOffer.setBackgroundResource(R.drawable.btn_selector);
                tvNotPass.setTextColor(getResources().getColor(R.color.color_69));
                tvNotPass.setBackgroundResource(R.drawable.btn_selector);
                break;
            case R.id.btn_sure:
                // Checks run in order: grade, then result, then a non-blank comment of at least
                // six chars. For example, a two-char comment is rejected even with grade and
                // result set.
                if (grade == 0) {
                    Toast.makeText(this, "请在此留下您的评级", Toast.LENGTH_SHORT).show();
                } else if (action == null) {
                    Toast.makeText(this, "请选择面试结果", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isBlank(etComment.getText().toString())) {
                    Toast.makeText(this, "请在此留下您的评语", Toast.LENGTH_SHORT).show();
                } else if (etComment.getText().toString().length() < 6) {
                    Toast.makeText(this, "输入的评语不能少于6个字", Toast.LENGTH_SHORT).show();
                } else {
                    System.out.println("grade:" + grade + " action:" + action + " content:" + etComment.getText().toString());
                    theEndSure();
                }
                break;
        }
    }

    @Override
    protected void postHandleMessage(Message msg) {
        switch (msg.what) {
            // The room has reached its end time, so the ten-second leave countdown starts.
            case MSG_VIEWER_THE_END://面试结束，开始离开房间的倒计时
                Log.e("呼叫倒时 theEnd10Timer", "theEnd10Timer....");
                handlerTimer.post(theEnd10Timer);
                break;
            // Sent by CallTimerRunnable on each tick; text is the format pattern and returnStr the
            // remaining time.
            case -15:
                String returnStr = msg.getData().getString("returnStr");
                String text = msg.getData().getString("text");
                // Skips the update when either value is empty, so a null pattern never reaches
                // String.format. If text holds no format specifier, returnStr is ignored.
                if (TextUtils.isEmpty(returnStr) || TextUtils.isEmpty(text)) {
                    return;
                }
                tvLableMsg.setText(String.format(text, returnStr));
                break;
            // Sent by CallTimerRunnable when its count reaches zero, which ends the unanswered
            // call.
            case -13: //呼叫倒时 时间为0
                postData(STATUS_HANG_UP);
                break;
            case MSG_REMOTE_IN_ROOM://隐藏呼叫按钮
                llCall.setVisibility(View.GONE);
                break;
            case MSG_REMOTE_LEFT://显示呼叫按钮
                llCall.setVisibility(View.VISIBLE);
                break;
            case OVER:
                finish();
                break;
            // Entering and reloading share one branch that rebuilds room state from interviewInfo
            // and does nothing while it is null.
            case STATUS_RELOAD:
            case STATUS_ENTER:
                if (interviewInfo != null) {
                    Log.e("RoomActivity", " userId:" + interviewInfo.getUserId() + "=== viewerUserId=" + interviewInfo.getViewerUserId());

                    Room room = interviewInfo.getRoom();

                    //链接WebSocket 房间,主叫
                    if (!remoteInRoom) {
                        // Joins as the calling side, with the candidate's userId on one end and
                        // companyId_viewerUserId on the other, only when the candidate is not
                        // already in the room.
                        connectToWS(room.getId(), String.valueOf(interviewInfo.getUserId()), interviewInfo.getCompanyId() + "_" + interviewInfo.getViewerUserId(), true);
                        transfer("push_cmd_mediacall_b2c");
                    }

                    processId = interviewInfo.getProcessId();
                    tvRencaiName.setText(interviewInfo.getUserName() + "  " + interviewInfo.getPositionName());

                    //非空字符串 就会显示蒙层在用户视频上
                    if (!TextUtils.isEmpty(room.getViewerPrompt()) && room.getUserStatus() != 1 && room.getViewerStatus() == 1) {
                        tvTitleMsg.setText(room.getViewerPrompt().replaceAll("\r", "\n"));
                        llMsg.setVisibility(View.VISIBLE);
                        llCall.setVisibility(View.VISIBLE);
                    } else {
                        llMsg.setVisibility(View.GONE);
                    }

                    //开启呼叫倒时
                    if (0 < room.getCountDownVal() && room.getCountDownTxt() != null) {
                        countDownValTimer.setSecond(room.getCountDownVal());
                        countDownValTimer.setText(room.getCountDownTxt());
                        handlerTimer.postDelayed(countDownValTimer, 1000);
                    } else {
                        tvLableMsg.setText(room.getCountDownTxt());
                    }

                    // Long.parseLong throws when the room's videoTime is null or not numeric.
                    videoTime = Long.parseLong(interviewInfo.getRoom().getVideoTime());
                    // A fresh room state always starts with no call in progress and the call
                    // button enabled.
                    iscall = false;
                    tvCall.setText(R.string.call);
                    llCall.setEnabled(true);
                    llCall.setBackgroundResource(R.drawable.selector_btn_login);
                }
                break;
            // Starts the call countdown from the same room values the room countdown uses.
            case STATUS_CALL:
                if (interviewInfo != null) {
                    Room room = interviewInfo.getRoom();
                    tvTitleMsg.setText(room.getViewerPrompt().replaceAll("\r", "\n"));
                    callDownValTimer.setSecond(room.getCountDownVal());
                    callDownValTimer.setText(room.getCountDownTxt());
                    handlerTimer.postDelayed(callDownValTimer, 1000);
                }
                break;
            // Hanging up stops the call countdown and restarts the room countdown from the room's
            // values.
            case STATUS_HANG_UP: {
                handlerTimer.removeCallbacks(callDownValTimer);
                Room room = interviewInfo.getRoom();
                tvTitleMsg.setText(room.getViewerPrompt().replaceAll("\r", "\n"));
                countDownValTimer.setSecond(room.getCountDownVal());
                countDownValTimer.setText(room.getCountDownTxt());
                handlerTimer.postDelayed(countDownValTimer, 1000);
                // Only flipped while still true, since a hang-up the user tapped has already
                // flipped it in onClick.
                if (iscall) {
                    iscall = !iscall;
                    tvCall.setText(R.string.call);
                }
            }
            break;
        }
    }

    /**
     * The bundle with grade and comment reaches the next screen only on the HR branches; the other
     * branches send them through postActions instead.
     */
    private void theEndSure() {
        Bundle bundle = new Bundle();
        bundle.putInt("grade", grade);
        bundle.putString("comment", etComment.getText().toString());
        // Disabled to stop a second submit; onResume and failed or timed-out posts enable it
        // again.
        btnSure.setEnabled(false);
        int userType = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserType();
        Long curUserId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
        switch (action) {
            case NEXT_ROUND:
                // HR user means userType 1 whose id matches the interview's hrUserId; only that
                // user picks the next round time themselves.
                if (userType == 1 && curUserId.equals(interviewInfo.getHrUserId())) {
                    Intent intent = new Intent(getBaseContext(), InviteSelViewTimeActivity.class);
                    bundle.putBoolean("next_round", true);
                    bundle.putLong("recordId", recordId);
                    bundle.putLong("processId", processId);
                    bundle.putLong("companyId", interviewInfo.getCompanyId());
                    bundle.putLong("positionId", interviewInfo.getPositionId());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    // This activity is not finished here but handed to SeekingApp.addActivity
                    // before the invite screen takes over.
                    SeekingApp.getInstance().addActivity(this);
                } else {
                    postActions("/v3/interview/nextround");
                }
                break;
            case SEND_OFFER:
                // The same HR test as next round; that user fills in the offer, and anyone else
                // only posts the choice.
                if (userType == 1 && curUserId.equals(interviewInfo.getHrUserId())) {
                    Intent intent4 = new Intent(this, SendOfferActivity.class);
                    bundle.putLong("recordId", recordId);
                    bundle.putLong("processId", processId);
                    bundle.putString("userName", interviewInfo.getUserName());
                    bundle.putLong("positionId", interviewInfo.getPositionId());
                    bundle.putString("jobName", interviewInfo.getPositionName());
                    bundle.putString("address", interviewInfo.getCompanyAddress());
                    bundle.putLong("rencaiId", interviewInfo.getUserId());
                    intent4.putExtra("bundle", bundle);
                    startActivity(intent4);
                    SeekingApp.getInstance().addActivity(this);
                } else {
                    postActions("/v3/interview/sendOffer");
                }
                break;
            case NOT_PASS:
                // Not-pass and pending results post straight away for every user.
                postActions("/v3/interview/notpass");
                break;
            case ROUND_PENDING:
                postActions("/v3/interview/undetermined");
                break;
        }
    }

    /**
     * Sends the verdict as JSON. userId and viewerUserId both carry the current user's id.
     */
    private void postActions(String url) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("recordId", recordId);
            data.put("processId", processId);
            data.put("viewerUserId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("grade", grade);
            data.put("comment", etComment.getText().toString());
            new HttpUtils().postJsonData(url, data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    CodeData<Object> data = gson.fromJson(result.toString(), new TypeToken<CodeData<Object>>() {
                    }.getType());
                    // Only the code string "200000" counts as success and leads to OVER, which
                    // finishes the activity. Any other code is passed on as MSG_ERROR with the
                    // server's message.
                    if ("200000".equals(data.getCode())) {
                        postDatahandler.sendEmptyMessage(OVER);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("message", data.getMessage());
                        msg.setData(bundle);
                        msg.what = MSG_ERROR;
                        postDatahandler.sendMessage(msg);
                        btnSure.setEnabled(true);
                    }
                }

                @Override
                public void onTimeout() {
                    btnSure.setEnabled(true);
                    TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHangOffEvent(CallStatusEvent event) {
        // Only status 1 is handled. It reloads the room state through postData(STATUS_RELOAD) and
        // stops any running call countdown.
        if (event.status == 1) {
            postData(STATUS_RELOAD);
            handlerTimer.removeCallbacks(callDownValTimer);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is refused while the comment panel is shown; before the interview ends it simply
        // closes.
        if (llComment.getVisibility() == View.VISIBLE) {
            TSnackbar.make(getWindow().getDecorView(), "请填写面试评语", -1, 0).setPromptThemBackground(Prompt.WARNING).show();
        } else {
            finish();
        }
    }

    /**
     * Reached from the toggle's confirm dialog and from theEnd10Timer at zero. It freezes the
     * elapsed time into tvViewTime, shows the comment panel, hides the small video, toggle and
     * close button, and then reports STATUS_END.
     */
    private void onThenEnd() {
        cancelVideoTimer();
        tvViewTime.setText(tvVideoTiming.getText());
        llMsg.setVisibility(View.GONE);
        llComment.setVisibility(View.VISIBLE);
        pipRenderer.setVisibility(View.GONE);
        mCtb.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        postData(STATUS_END);
    }

    /**
     * One shared instance: STATUS_CALL resets its seconds and text and posts it, while hang-up
     * removes it from handlerTimer.
     */
    protected CallTimerRunnable callDownValTimer = new CallTimerRunnable();

    /**
     * Call countdown holding the seconds left and a format pattern; it reports through
     * postDatahandler so postHandleMessage updates the label.
     */
    protected class CallTimerRunnable implements Runnable {
        private long second;
        private String text;

        public long getSecond() {
            return second;
        }

        public void setSecond(long second) {
            this.second = second;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Each tick reposts itself before decrementing, so it sends -15 with the remaining time.
         * With second = 3 it shows 2, 1 and 0 a second apart. The next run finds 0, sends -13 and
         * stops, and -13 leads to postData(STATUS_HANG_UP).
         */
        @Override
        public void run() {
            try {
                Message msg = new Message();
                if (second > 0) {
                    handlerTimer.postDelayed(this, 1000);
                    second--;
                    // Formats the already-decremented value, so the first tick from 3 shows 2.
                    String returnStr = DateUtils.formatSeconds(second);
                    msg.what = -15;
                    Bundle bundle = new Bundle();
                    bundle.putString("returnStr", returnStr);
                    bundle.putString("text", text);
                    msg.setData(bundle);
                    Log.e("呼叫倒时", text + " = " + returnStr);
                } else {
                    msg.what = -13;
                    // Removing pending posts makes this the last run even if a copy was queued
                    // twice.
                    handlerTimer.removeCallbacks(callDownValTimer);
                    Log.e("呼叫倒时", "removeCallbacks....");
                }
                postDatahandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ten-second leave countdown. second starts at 10 and is never reset, so a later post finds 0
     * at once and opens the comment panel after one second.
     */
    Runnable theEnd10Timer = new Runnable() {
        private int second = 10;

        @Override
        public void run() {
            if (second > 0) {
                // Each tick shows the seconds left, reposts itself and decrements, all inside one
                // post on tvLableMsg. With 10 it shows 10 down to 1, and the next run finds 0.
                tvLableMsg.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), "已到达面试结束时间,房间已失效," + second + "秒后将离开房间", 0, 0).setPromptThemBackground(Prompt.WARNING).show();
                        handlerTimer.postDelayed(theEnd10Timer, 1000);
                        second--;
                    }
                });
            } else {
                // Stops further ticks, then opens the comment panel one second later.
                handlerTimer.removeCallbacks(theEnd10Timer);
                tvLableMsg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //显示评语面板
                        onThenEnd();
                    }
                }, 1000);
            }
        }
    };
}
