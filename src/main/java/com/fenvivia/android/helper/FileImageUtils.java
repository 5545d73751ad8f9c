/*
 * Identifies an image file by its first bytes, not by its extension. getFormatName reads up to 12
 * bytes and closes the file. It then tests the JPEG, PNG, GIF, BMP and WebP signatures in that
 * order and returns the MIME type of the first match, or null.
 */
package com.fenvivia.android.helper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片文件工具
 */
public class FileImageUtils {

    /**
     * 按文件头识别图片格式，返回其 MIME 类型（如 "image/jpeg"）；不是能识别的图片时返回 null。
     */
    public static String getFormatName(String path) {
        byte[] head = new byte[12];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int r;
            // read may return fewer bytes than requested, so the loop continues until 12 bytes are
            // read or the end of the file is reached. n ends as the real count, and each check
            // below requires enough bytes, so a short file cannot match on unfilled zero bytes.
            while (n < head.length && (r = in.read(head, n, head.length - n)) != -1) {
                n += r;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "image/jpeg";
        }
        if (n >= 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G'
                && head[4] == 0x0D && head[5] == 0x0A && head[6] == 0x1A && head[7] == 0x0A) {
            return "image/png";
        }
        if (n >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8'
                && (head[4] == '7' || head[4] == '9') && head[5] == 'a') {
            return "image/gif";
        }
        // Only two bytes are compared, so any file that happens to start with them is reported as
        // BMP.
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "image/bmp";
        }
        // Bytes 4 to 7 hold the RIFF chunk size and are skipped. Only the RIFF tag and the WEBP
        // tag at offset 8 are compared.
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "image/webp";
        }
        return null;
    }
}
