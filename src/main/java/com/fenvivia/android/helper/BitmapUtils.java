/*
 * Produces a frosted-glass background. blur draws the part of a source bitmap that lies under a
 * view into a bitmap one-eighth the view's size, box-blurs it with boxBlur, and sets the result as
 * the view's background, which stretches it back to full size. boxBlur runs blurPass twice, first
 * horizontally from src into tmp, then vertically from tmp back into src. The two arrays swap
 * roles, so the final pixels end up in src.
 */
package com.fenvivia.android.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 位图工具
 */
public class BitmapUtils {

    /** 先缩小再模糊，既快又更柔和 */
    private static final float SCALE_FACTOR = 8f;
    /**
     * Box radius in overlay pixels. At scale 8, one pass averages 5 overlay pixels, which covers
     * about 40 source pixels.
     */
    private static final int RADIUS = 2;

    /**
     * 高斯模糊：取 bkg 中位于 view 之下的那部分（按 view 在父布局中的位置），模糊后设为 view 的背景。
     * bkg 为空（图片尚未绘制）或 view 尚无尺寸时不做处理。
     */
    public static void blur(Bitmap bkg, View view) {
        if (bkg == null || view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {
            return;
        }
        // The overlay is the view's size divided by 8, with at least 1 pixel per side. For
        // example, a 1080x300 view gives a 135x37 overlay, and a 5-pixel-wide view still gets
        // width 1.
        int width = Math.max(1, (int) (view.getMeasuredWidth() / SCALE_FACTOR));
        int height = Math.max(1, (int) (view.getMeasuredHeight() / SCALE_FACTOR));
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Translating first and then scaling maps a bkg point (x, y) to ((x - left) / 8, (y - top)
        // / 8). The bkg pixel at the view's left and top corner therefore lands at the overlay
        // origin, which assumes bkg shares the coordinates of the view's parent.
        canvas.translate(-view.getLeft() / SCALE_FACTOR, -view.getTop() / SCALE_FACTOR);
        canvas.scale(1 / SCALE_FACTOR, 1 / SCALE_FACTOR);
        Paint paint = new Paint();
        // Bilinear filtering while shrinking blends neighbouring pixels instead of dropping them,
        // which already softens the image before the box blur.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        boxBlur(overlay, RADIUS);
        // The BitmapDrawable stretches the small overlay to the view's bounds. That enlargement
        // smooths the result further.
        view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), overlay));
    }

    /**
     * 对 bitmap 做两遍（横、竖）均值模糊，结果写回 bitmap。
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two full-size arrays: one pass reads one array and writes the other, so the pass never
        // reads a pixel it has already blurred.
        int[] src = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        blurPass(src, tmp, w, h, radius, true);
        blurPass(tmp, src, w, h, radius, false);
        bitmap.setPixels(src, 0, w, 0, 0, w, h);
    }

    private static void blurPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is 2 * radius + 1 = 5 samples. Indexes beyond either end clamp to the
                // edge pixel, so the edge colour repeats and count stays at 5 instead of shrinking
                // near borders.
                for (int k = i - radius; k <= i + radius; k++) {
                    int j = Math.min(len - 1, Math.max(0, k));
                    int p = horizontal ? in[line * w + j] : in[j * w + line];
                    // The unsigned shift keeps the alpha byte from sign-extending. The other
                    // channels mask after the signed shift, so sign extension does not affect
                    // them.
                    a += (p >>> 24) & 0xFF;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    count++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // Integer division truncates each channel's average. The channels are packed back
                // in ARGB order, the same layout getPixels returned.
                out[idx] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
