/* Stand-in for the unserved com.umeng.message (Umeng push) SDK: its log helper, writing to
 * android.util.Log. */
package com.umeng.message.common;

import android.util.Log;

public class UmLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
