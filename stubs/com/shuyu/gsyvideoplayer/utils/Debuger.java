/* Stand-in for the unserved com.shuyu.gsyvideoplayer (GSYVideoPlayer) library: its debug log,
 * written to android.util.Log. */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    public static void printfLog(String log) {
        Log.i("GSYVideo", String.valueOf(log));
    }
}
