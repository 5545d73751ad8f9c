/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters, two per
 * byte.
 */
package com.fenvivia.android.helper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：字符串按 UTF-8 取字节，结果为 32 位小写十六进制。
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null text throws NullPointerException here, because getBytes is called on it.
            byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The high nibble is written first, and the mask strips sign extension. For
                // example, byte 0xAF (-81) gives index 10, then 15, written as a then f.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run. It is
            // rethrown unchecked so that callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
