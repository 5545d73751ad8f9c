/*
 * Sends debug and warning messages under one fixed tag. String.valueOf turns a null message into
 * the text null instead of failing.
 */
package com.fenvivia.android.helper;

import android.util.Log;

/**
 * 日志，统一的 tag。
 */
public class LogUtils {

    private static final String TAG = "Seeking";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
