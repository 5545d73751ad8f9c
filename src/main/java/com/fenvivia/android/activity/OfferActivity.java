/*
 * Shows one offer from an interview record and lets the candidate accept or reject it. postData
 * sends the user and record ids to one of three endpoints. On a success code it stores the
 * returned ViewRecord and forwards the request type to postDatahandler, which fills the views,
 * starts a per-second countdown or closes the screen. The countdown is one reused
 * TimerTaskRunnable that reposts itself on handlerTimer and reports back through postDatahandler
 * until its seconds run out. A RefreshEvent from EventBus triggers the same detail load as
 * startup.
 */
package com.fenvivia.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.Offer;
import com.fenvivia.android.entity.interview.CountDown;
import com.fenvivia.android.entity.interview.InterviewHisInfo;
import com.fenvivia.android.entity.interview.ViewRecord;
import com.fenvivia.android.event.RefreshEvent;
import com.fenvivia.android.helper.DateUtils;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.StringUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 查看Offer
 */
public class OfferActivity extends BaseAction implements View.OnClickListener {

    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private TextView tvUserName;
    private TextView tvCompanyName;
    private TextView tvJobName;
    private TextView tvEnteryTime;
    private TextView tvInvalidateTime;
    private TextView tvSalary;
    private TextView tvAddress;
    private TextView tvEnteryNote;
    private TextView tvWelfare;
    private TextView tvLabelText;
    private Button btnAccept;
    private Button btnReject;
    private ImageView ivUserAvatar;
    private LinearLayout llOperBtn;

    /**
     * Read from the "bundle" extra in onCreate and sent with every request.
     */
    private Long recordId;
    /**
     * Filled only by a detail load (message -1), and the accept and reject buttons are made
     * visible only in that same step, so an offer is always loaded before either action can send
     * this id.
     */
    private Long offerId;
    /**
     * Last successful response; replaced by every successful request, including accept and reject,
     * and cleared in onDestroy.
     */
    private ViewRecord viewRecord;

    /**
     * Runs on the main thread and turns results into UI changes: -11 updates the countdown label,
     * -1 renders the offer, 0 stops the timer, and 1 and 2 close the screen after accept or
     * reject.
     */
    private Handler postDatahandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -11://倒计时
                    String returnStr = msg.getData().getString("returnStr");
                    String text = msg.getData().getString("text");
                    // The label text from the server is used as a format pattern and filled with
                    // the remaining time as formatted by DateUtils.
                    tvLabelText.setText(String.format(text, returnStr));
                    break;
                case -1://查看offer
                    // Takes the last entry of the interview list as the current interview, so the
                    // response must carry at least one entry; an empty list would throw here.
                    InterviewHisInfo interviewInfo = viewRecord.getInterviewList().get(viewRecord.getInterviewList().size() - 1);
                    Offer offer = interviewInfo.getOffer();
                    // The plain label is set first; if a countdown follows, each tick overwrites
                    // it with the formatted version.
                    tvLabelText.setText(interviewInfo.getLableTxt().getTxt());
                    tvUserName.setText(viewRecord.getRencaiInfo().getUserName());
                    tvCompanyName.setText(viewRecord.getCompanyJobInfo().getCompanyName());
                    tvJobName.setText(offer.getPositionName());
                    tvEnteryTime.setText(offer.getEntryTime());
                    tvInvalidateTime.setText(offer.getInvalidTime());
                    tvSalary.setText(offer.getSalaryId());
                    tvWelfare.setText(offer.getWelfare());
                    tvAddress.setText(offer.getCompanyAddress());
                    tvEnteryNote.setText(offer.getEntryDesc());
                    // The avatar is loaded only when a path is given; the relative path is joined
                    // to Constant.PORTRAIT_URL and the image is cropped to a circle.
                    if (StringUtils.isNotBlank(viewRecord.getRencaiInfo().getAvatarUrl())) {
                        String avatarUrl = Constant.PORTRAIT_URL + viewRecord.getRencaiInfo().getAvatarUrl();
                        Glide.with(getBaseContext()).load(avatarUrl)
                                .bitmapTransform(new CropCircleTransformation(getBaseContext()))
                                .crossFade(1000).into(ivUserAvatar);
                    }

                    CountDown countDown = interviewInfo.getLableTxt().getCountDown();
                    // Cleared even when the new response has no countdown, so an older timer
                    // cannot keep rewriting the label.
                    cancelTimer();
                    if (countDown != null) {
                        Long second = countDown.getValue();
                        if (second != null) {
                            // The same runnable is reused on every refresh; the countdown of the
                            // earlier load was cancelled above.
                            runnable.setSecond(second);
                            runnable.setText(interviewInfo.getLableTxt().getTxt());
                            // The first tick comes after one second; from then on the runnable
                            // reposts itself.
                            handlerTimer.postDelayed(runnable, 1000);   //每隔1s执行
                        }
                    }

                    offerId = offer.getOfferId();
                    boolean isRencai = offer.getUserId().equals(SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
                    // Only the user the offer was made to gets the accept and reject buttons, and
                    // only while the offer status is -1.
                    if (offer.getStatus() == -1 && isRencai) {
                        llOperBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0://定时完成
                    // Sent by the runnable once its seconds reach zero; this removes the callback
                    // it had already reposted for the next second.
                    cancelTimer();
                    break;
                case 1://操作offer:接受
                case 2://操作offer:拒绝
                    // Accept and reject close the screen only after a success code; a failed code
                    // sends no message, so the screen stays open.
                    finish();
                    break;
                default:
            }
        }
    };

    Handler handlerTimer = new Handler();//计时器
    TimerTaskRunnable runnable = new TimerTaskRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_offer);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.offer));
        mToolbar.setNavigationIcon(R.drawable.ic_return_noraml);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
        tvJobName = (TextView) findViewById(R.id.tv_job_name);
        tvEnteryTime = (TextView) findViewById(R.id.tv_entery_time);
        tvInvalidateTime = (TextView) findViewById(R.id.tv_invalidate_time);
        tvSalary = (TextView) findViewById(R.id.tv_salary);
        tvWelfare = (TextView) findViewById(R.id.tv_welfare);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvEnteryNote = (TextView) findViewById(R.id.tv_entery_note);
        ivUserAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        tvLabelText = (TextView) findViewById(R.id.tv_label_text);

        btnAccept = (Button) findViewById(R.id.btn_accept);
        btnReject = (Button) findViewById(R.id.btn_reject);
        llOperBtn = (LinearLayout) findViewById(R.id.ll_oper_btn);
        btnAccept.setOnClickListener(this);
        btnReject.setOnClickListener(this);

        // Requires a "bundle" extra in the starting intent; Bundle.getLong returns 0 when recordId
        // is absent.
        recordId = getIntent().getBundleExtra("bundle").getLong("recordId");

        // Registered before the first load so that a RefreshEvent can reload the details;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Initial detail load; the views are filled only when the response arrives.
        postData(-1);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_accept://接受offer
                postData(1);
                break;
            case R.id.btn_reject://拒绝offer
                postData(2);
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any pending countdown tick so the runnable stops reposting itself once the screen
        // is gone.
        cancelTimer();
        viewRecord = null;
    }

    /**
     * 请求网络
     *
     * @param what 1：接受offer，2：拒绝offer,-1：查看offer
     */
    private void postData(final int what) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            data.put("recordId", recordId);

            // Detail is the default endpoint. Cases 1 and 2 switch to accept or reject and add
            // offerId, and any other value keeps the detail request.
            String url = "/v3/interview/getInterviewDetail";
            switch (what) {
                case 1:
                    data.put("offerId", offerId);
                    url = "/v3/interview/acceptOffer";
                    break;
                case 2:
                    data.put("offerId", offerId);
                    url = "/v3/interview/rejectOffer";
                    break;
                default:
            }
            new HttpUtils().postJsonData(url, data,
                    new HttpUtils.HttpResultCallback() {
                        @Override
                        public void onCallbackDo(JSONObject result) {
                            Gson gson = new Gson();
                            CodeData<ViewRecord> codeData = gson.fromJson(result.toString(),
                                    new TypeToken<CodeData<ViewRecord>>() {
                                    }.getType());
                            // Only the code "200000" counts as success; any other code is dropped
                            // without a message, leaving the views unchanged.
                            if ("200000".equals(codeData.getCode())) {
                                viewRecord = codeData.getData();
                                // The request type becomes the message id, so the handler can tell
                                // which action finished.
                                postDatahandler.sendEmptyMessage(what);//查看，接受，拒绝
                            }
                        }

                        @Override
                        public void onTimeout() {
                            // Posted through a view so that the error snackbar is shown on the
                            // main thread.
                            tvAddress.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar
                                            .make(getWindow().getDecorView(), getString(R.string.net_error_time),
                                                    TSnackbar.LENGTH_SHORT, 0)
                                            .setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            // If building the JSON fails, the error is only printed and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * 取消计时器
     */
    private void cancelTimer() {
        handlerTimer.removeCallbacks(runnable);
    }

    /**
     * Any RefreshEvent reloads the offer details, which also restarts or clears the countdown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(RefreshEvent event) {
        postData(-1);
    }

    /**
     * Counts down one second per tick; the -1 handler case sets second and text before the first
     * post.
     */
    class TimerTaskRunnable implements Runnable {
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

        public TimerTaskRunnable() {
        }

        @Override
        public void run() {

            try {
                // Reposts itself before anything else, so the next tick is scheduled even if the
                // code below fails; only cancelTimer ends the loop.
                handlerTimer.postDelayed(this, 1000); //每隔1s执行

                String returnStr = DateUtils.formatSeconds(second);

                Message msg = new Message();
                msg.what = -11;
                // 判断秒是否大于0
                if (second > 0) {
                    // Example: starting at 3, the ticks send -11 showing 3, 2 and 1. The fourth
                    // tick finds 0 and sends 0 instead, which cancels the timer, so the label
                    // keeps the value 1.
                    second--;
                } else {// 否则取消定时
                    msg.what = 0;
                }

                Bundle bundle = new Bundle();
                bundle.putString("returnStr", returnStr);
                bundle.putString("text", text);
                msg.setData(bundle);
                postDatahandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
