/*
 * Runs a three-question timed mock interview: a 3-second countdown, then 90 seconds per question
 * tracked by a Runnable that reposts itself. The timer and the toggle button's RightEvent share
 * mTimes and mIndex. Either a timeout or a button press advances mIndex from 0 to 1 to 2. A
 * further advance posts SimulateInterviewFinish, opens SimulateInterviewActivity4 and finishes.
 * The same finish event, when posted by another screen, also closes this activity.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.event.SimulateInterviewFinish;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.weiget.CallToggleButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimulateInterviewActivity3 extends BaseAction {
    private TextView mTvClose;
    private TextView mTvPproblem;
    private TextView mTvTime;
    private TextView mTvJishi;
    private CallToggleButton mCtb;
    private RelativeLayout mRl1;
    private RelativeLayout mRl2;
    private ImageView mIv;
    /**
     * Zero-based index of the question on screen; 0 and 1 mean another question follows, 2 means
     * the last one is showing.
     */
    private int mIndex = 0;
    /**
     * Seconds left for the current question, counted down from 90 by timeRunnable.
     */
    private int mTimes = 90;
    private RelativeLayout.LayoutParams mLayoutParams;

    /**
     * Full travel of the progress image in pixels, set from 230dp in onCreate; it is the left
     * margin when all 90 seconds remain.
     */
    private float margin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulate_interview3);
        EventBus.getDefault().register(this);
        margin = UiUtils.dip2px(230);
        mIv = (ImageView) findViewById(R.id.iv_mn3);
        // The same LayoutParams object is edited and reassigned on every tick to move mIv.
        mLayoutParams = (RelativeLayout.LayoutParams) mIv.getLayoutParams();
        mTvClose = (TextView) findViewById(R.id.tv_mn3_close);
        mTvPproblem = (TextView) findViewById(R.id.tv_mn3_problem);
        mTvTime = (TextView) findViewById(R.id.tv_mn3_time);
        mTvJishi = (TextView) findViewById(R.id.tv_mn3_jishi);
        mCtb = (CallToggleButton) findViewById(R.id.ctb_mn3);
        mRl1 = (RelativeLayout) findViewById(R.id.rl_mn3_1);
        mRl2 = (RelativeLayout) findViewById(R.id.rl_mn3_2);
        mTvClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EventBus.getDefault().post(new SimulateInterviewFinish(true));
                                            finish();
                                        }
                                    }
        );

        mCtb.setOnEvent(new CallToggleButton.myOnEventListener() {
            @Override
            public void RightEvent() {
                // Each branch cancels any pending tick before posting a new one, so only one timer
                // chain runs and the new question gets the full 90 seconds.
                if (mIndex == 0) {
                    mTvPproblem.setText("2.在工作中，你善于扮演哪个角色？");
                    mTimes = 90;
                    mTvTime.removeCallbacks(timeRunnable);
                    mTvTime.postDelayed(timeRunnable, 1000);
                    mCtb.doToLelf();
                    mIndex++;
                } else if (mIndex == 1) {
                    mTvPproblem.setText("3.给我一个聘用你的理由？");
                    mTimes = 90;
                    mTvTime.removeCallbacks(timeRunnable);
                    mTvTime.postDelayed(timeRunnable, 1000);
                    mCtb.doToLelf();
                    // The index is about to go from 1 to 2, so the label changes because the next
                    // press ends the interview.
                    mCtb.setCTBText("结束面试");
                    mIndex++;
                } else {
                    mTvTime.removeCallbacks(timeRunnable);
                    EventBus.getDefault().post(new SimulateInterviewFinish(true));
                    Intent intent = new Intent(SimulateInterviewActivity3.this, SimulateInterviewActivity4.class);
                    startActivity(intent);
                    finish();
                }
                // The button is hidden after every press; timeRunnable shows it again only after
                // 30 seconds of the new question have passed.
                mCtb.setVisibility(View.GONE);
            }
        });
        mTvJishi.setText("3");
        // The first run one second later shows 2; the question timer starts only when this
        // countdown reaches zero.
        mTvJishi.postDelayed(jishiRunnable, 1000);
    }

    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Worked example: starting from 90, the tick that sets mTimes to 45 places the image
            // at half of margin, and at 59, 31 seconds in, the button appears.
            if (mTimes > 0) {
                mTimes--;
                mTvTime.setText(mTimes + "``");
                // Dividing by 90.0 keeps the ratio a double; dividing by the integer 90 would give
                // 0 for every value below 90.
                mLayoutParams.leftMargin = (int) (margin * (mTimes / 90.0));
                mIv.setLayoutParams(mLayoutParams);
                if (mTimes < 60) {
                    mCtb.setVisibility(View.VISIBLE);
                } else {
                    mCtb.setVisibility(View.GONE);
                }
            } else {
                // Time ran out, so the question advances the same way a button press would, with
                // the time reset to 90 but without calling doToLelf.
                mTimes = 90;
                mCtb.setVisibility(View.GONE);
                mTvTime.removeCallbacks(timeRunnable);
                if (mIndex == 0) {
                    mIndex++;
                    mTvPproblem.setText("2.在工作中，你善于扮演哪个角色？");
                } else if (mIndex == 1) {
                    mIndex++;
                    mTvPproblem.setText("3.给我一个聘用你的理由？");
                    mCtb.setCTBText("结束面试");
                } else {
                    EventBus.getDefault().post(new SimulateInterviewFinish(true));
                    Intent intent = new Intent(SimulateInterviewActivity3.this, SimulateInterviewActivity4.class);
                    startActivity(intent);
                    finish();
                }

            }
            // Both branches reach this line, so after a timeout the chain keeps running and the
            // next question's countdown starts one second later.
            mTvTime.postDelayed(timeRunnable, 1000);

        }
    };
    /**
     * Pre-interview countdown value, decremented once per second by jishiRunnable.
     */
    private int jishi = 3;
    Runnable jishiRunnable = new Runnable() {
        @Override
        public void run() {
            jishi--;
            // With jishi starting at 3, the text reads 3, 2 and 1 at one-second steps, and the
            // panel switch happens on the third run.
            if (jishi == 0) {
                mRl1.setVisibility(View.VISIBLE);
                mRl2.setVisibility(View.GONE);
                mTvTime.postDelayed(timeRunnable, 1000);
            } else {
                mTvJishi.setText("" + jishi);
                mTvJishi.postDelayed(jishiRunnable, 1000);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(SimulateInterviewFinish event) {
        if (event.isFinish()) {
            finish();
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Posting the finish event also closes the earlier interview screens, so back leaves the
        // whole flow.
        EventBus.getDefault().post(new SimulateInterviewFinish(true));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mTvTime.removeCallbacks(jishiRunnable);
        mTvTime.removeCallbacks(timeRunnable);
    }
}
