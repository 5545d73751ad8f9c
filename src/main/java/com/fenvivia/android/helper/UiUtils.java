/*
 * Static helpers for pixel conversion, screen size and hiding the soft keyboard. The dp and sp
 * conversions read the system display metrics and round to the nearest pixel by adding 0.5. The
 * screen size helpers read the metrics of the given context.
 */
package com.fenvivia.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 界面工具：尺寸换算、屏幕尺寸、隐藏软键盘。
 */
public class UiUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(int dip) {
        // For example, 10 dp at density 2.75 is 27.5, and adding 0.5 and truncating gives 28 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * sp 转 px
     */
    public static int sp2px(int sp) {
        // scaledDensity includes the user's font size setting, so sp results grow when the system
        // text size is larger.
        float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 隐藏软键盘
     */
    public static void hintKb(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used, so the hide request still
        // targets this window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
