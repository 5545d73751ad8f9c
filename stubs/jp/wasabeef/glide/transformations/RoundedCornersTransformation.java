/* Stand-in for the unserved jp.wasabeef glide-transformations library:
 * RoundedCornersTransformation, a Glide 3 BitmapTransformation that keeps the image inside a
 * rectangle inset by margin pixels whose corners are rounded with the given radius; the rest is
 * transparent, with a one-pixel soft edge. Works on the pixels directly. */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {

    /** Which corners are rounded. */
    public enum CornerType {
        ALL
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this(context, radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        float left = margin;
        float top = margin;
        float right = width - margin;
        float bottom = height - margin;
        float r = Math.min(radius, Math.min(right - left, bottom - top) / 2f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float px = x + 0.5f;
                float py = y + 0.5f;
                float coverage;
                if (px < left || px > right || py < top || py > bottom) {
                    coverage = 0f;
                } else if ((px < left + r || px > right - r) && (py < top + r || py > bottom - r)) {
                    // in a corner square: inside the arc around the corner's centre
                    float ddx = px - (px < left + r ? left + r : right - r);
                    float ddy = py - (py < top + r ? top + r : bottom - r);
                    coverage = r - (float) Math.sqrt(ddx * ddx + ddy * ddy) + 0.5f;
                } else {
                    coverage = 1f;
                }
                int i = y * width + x;
                pixels[i] = CropCircleTransformation.withCoverage(pixels[i], coverage);
            }
        }

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setHasAlpha(true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ", cornerType="
                + cornerType.name() + ")";
    }
}
