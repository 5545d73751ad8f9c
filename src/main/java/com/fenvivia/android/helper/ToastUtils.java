/*
 * Shows a short toast using the application context from SeekingApp, so no Activity is needed. It
 * must be called on a thread with a Looper, such as the main thread.
 */
package com.fenvivia.android.helper;

import android.widget.Toast;

import com.fenvivia.android.app.SeekingApp;

/**
 * 用应用的 Context 显示短提示。
 */
public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(SeekingApp.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
