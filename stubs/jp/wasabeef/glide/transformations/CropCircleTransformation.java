/* Stand-in for the unserved jp.wasabeef glide-transformations library: CropCircleTransformation,
 * a Glide 3 BitmapTransformation that cuts the largest centred circle out of the image; outside
 * it the result is transparent, with a one-pixel soft edge. Works on the pixels directly. */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CropCircleTransformation extends BitmapTransformation {

    public CropCircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int dx = (source.getWidth() - size) / 2;
        int dy = (source.getHeight() - size) / 2;
        int[] pixels = new int[size * size];
        source.getPixels(pixels, 0, size, dx, dy, size, size);

        float r = size / 2f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float fx = x + 0.5f - r;
                float fy = y + 0.5f - r;
                float coverage = r - (float) Math.sqrt(fx * fx + fy * fy) + 0.5f;
                int i = y * size + x;
                pixels[i] = withCoverage(pixels[i], coverage);
            }
        }

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        result.setHasAlpha(true);
        result.setPixels(pixels, 0, size, 0, 0, size, size);
        return result;
    }

    /** The colour with its alpha scaled by coverage (0 = outside, 1 = inside). */
    static int withCoverage(int color, float coverage) {
        if (coverage >= 1f) {
            return color;
        }
        if (coverage <= 0f) {
            return 0;
        }
        int alpha = Math.round((color >>> 24) * coverage);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    @Override
    public String getId() {
        return "CropCircleTransformation()";
    }
}
