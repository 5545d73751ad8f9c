/*
 * Checks input strings; isMobile accepts only non-null strings that fully match the precompiled
 * mobile-number pattern.
 */
package com.fenvivia.android.helper;

import java.util.regex.Pattern;

/**
 * 输入校验。
 */
public class ValidatorUtils {

    /** 手机号：1 开头的 11 位数字，第二位 3-9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String mobile) {
        // A null input gives false.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
