package com.fenvivia.android.weiget.pmweiget;

import java.io.UnsupportedEncodingException;

/**
 * Turns a Chinese name into a sort key: each common Chinese character (GB2312 level 1, which is
 * ordered by pinyin) becomes the lower-case initial of its pinyin, found from the code range it
 * falls in; other characters are kept as they are. "java工程师" gives "javagcs".
 */
public class Cn2Spell {

    /** First GB2312 code (high byte * 256 + low byte) of each initial, in pinyin order. */
    private static final int[] RANGE_START = {
            45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896,
            50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481
    };
    /** One past the last code of GB2312 level 1. */
    private static final int RANGE_END = 55290;
    /**
     * Pairs with RANGE_START by index; both arrays must keep the same length (23).
     */
    private static final char[] INITIALS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'
    };

    /**
     * The pinyin initials of the Chinese characters in the text, other characters unchanged; ""
     * for null.
     */
    public static String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // ASCII passes through unchanged, so letters and digits keep their place in the key.
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(getFirstLetter(c));
            }
        }
        return sb.toString();
    }

    /**
     * The lower-case pinyin initial of a common Chinese character, or the character itself when
     * it is not in GB2312 level 1.
     */
    public static char getFirstLetter(char c) {
        byte[] bytes;
        try {
            // A character GB2312 cannot encode comes back as one byte and is returned unchanged
            // below.
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return c;
        }
        if (bytes.length != 2) {
            return c;
        }
        // Mask each byte to 0-255 before combining: bytes 0xB0 0xA1 give 176 * 256 + 161 = 45217.
        int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
        if (code < RANGE_START[0] || code >= RANGE_END) {
            return c;
        }
        // Searches from the highest start down, so the first start not above code marks the range
        // the code is in.
        for (int i = RANGE_START.length - 1; i >= 0; i--) {
            if (code >= RANGE_START[i]) {
                return INITIALS[i];
            }
        }
        return c;
    }
}
