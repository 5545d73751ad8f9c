/* Stand-in for the unserved com.umeng.message (Umeng push) SDK: click / dismiss statistics of
 * messages, kept in memory and logged (nothing leaves the machine). */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

    private static final String TAG = "UTrack";
    private static UTrack instance;

    private final List<String> clicked = new ArrayList<String>();
    private final List<String> dismissed = new ArrayList<String>();

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        clicked.add(msg.msg_id);
        UmLog.i(TAG, "click " + msg.msg_id + " (" + clicked.size() + " clicked)");
    }

    public synchronized void trackMsgDismissed(UMessage msg) {
        dismissed.add(msg.msg_id);
        UmLog.i(TAG, "dismissed " + msg.msg_id + " (" + dismissed.size() + " dismissed)");
    }
}
