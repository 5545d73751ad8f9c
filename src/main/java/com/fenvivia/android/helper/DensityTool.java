/*
 * Converts dp to pixels with the given context's screen density, adding 0.5 before truncating so
 * that, for example, 1.5 px becomes 2.
 */
package com.fenvivia.android.helper;

import android.content.Context;

/**
 * 尺寸换算。
 */
public class DensityTool {

    /** dp 换算为 px，四舍五入 */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
