/*
 * Tracks phone call state and reports it on the default EventBus as a PhoneRingStateEvent.
 * Outgoing-call broadcasts only reset the ringing flag and log the dialled number. Any other
 * broadcast queries TelephonyManager's current call state and maps ringing, off-hook and idle to
 * 0, 1 and 2. The ringing number is kept in a static field so a later off-hook broadcast can log
 * it.
 */
package com.fenvivia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvivia.android.event.PhoneRingStateEvent;

import org.greenrobot.eventbus.EventBus;

public class PhoneBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneBroadcastReceiver";
    /**
     * Static because each broadcast may be handled by a new receiver object, so the number
     * captured while ringing must outlive it.
     */
    private static String mIncomingNumber = null;// 来电号码
    private static boolean mIncomingFlag = false;// 是否响铃状态

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("info", "我收到广播了");
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {// 去电
            mIncomingFlag = false;
            String phoneNumber = intent
                    .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.i(TAG, "call OUT:" + phoneNumber);
        } else {// 来电
            // 如果是来电
            TelephonyManager tManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Stays -1 if the call state matches none of the three cases, and then no event is
            // posted.
            int state = -1;

            switch (tManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // The number comes from the broadcast's incoming_number extra and is null if
                    // that extra is absent.
                    mIncomingNumber = intent.getStringExtra("incoming_number");
                    Log.e(TAG, "RINGING :" + mIncomingNumber);
                    state = 0;
                    break;
                // Off-hook still logs the number saved during ringing, or null if the phone never
                // rang since the process started.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 取消手机响铃状态：来电接通 或者 去电 均会进入此状态
                    state = 1;
                    Log.e(TAG, "incoming ACCEPT :" + mIncomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // 挂断 或者 不接，都会进入此状态
                    state = 2;
                    Log.e(TAG, "incoming IDLE");
                    break;
            }

            // 回调一次事件
            if (-1 != state) {
                EventBus.getDefault().post(new PhoneRingStateEvent(state));
            }
        }
    }
}
