/*
 * Shows the second simulated-interview screen, which either leads into the interview room or
 * closes the flow. The activity listens on the EventBus for its whole lifetime: it registers in
 * onCreate and unregisters in onDestroy. Any interview screen can therefore close it by posting a
 * SimulateInterviewFinish event. The close button broadcasts that event before finishing, while
 * the back image finishes only this screen.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.event.SimulateInterviewFinish;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimulateInterviewActivity2 extends BaseAction {
    private TextView mTvClose;
    private TextView mTvInRoom;
    private ImageView mIvlast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulate_interview2);
        // Registration is paired with the unregister in onDestroy, so each instance is registered
        // exactly once; registering the same subscriber twice makes EventBus throw.
        EventBus.getDefault().register(this);
        mTvClose = (TextView) findViewById(R.id.tv_mn2_close);
        mTvInRoom = (TextView) findViewById(R.id.tv_mn2_inroom);
        mIvlast = (ImageView) findViewById(R.id.iv_mn2_up);
        mTvClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Posting before finish lets every registered
                                            // interview screen close on a single tap, not only
                                            // this one.
                                            EventBus.getDefault().post(new SimulateInterviewFinish(true));
                                            finish();
                                        }
                                    }
        );
        mTvInRoom.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Opening the room keeps this screen on the back
                                             // stack; it closes later when the room posts the
                                             // finish event.
                                             Intent intent = new Intent(SimulateInterviewActivity2.this, SimulateInterviewActivity3.class);
                                             startActivity(intent);
                                         }
                                     }
        );
        mIvlast.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // Unlike the close button, no event is posted here, so
                                           // the screens opened earlier stay open.
                                           finish();
                                       }
                                   }
        );

    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so finish() runs there whichever
     * thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(SimulateInterviewFinish event) {
        if (event.isFinish()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
