/*
 * Tests blankness one character at a time with Character.isWhitespace and stops at the first
 * non-whitespace character. isNotBlank is simply its negation.
 */
package com.fenvivia.android.helper;

/**
 * 字符串判断：null、空串或只有空白字符都算空白。
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
