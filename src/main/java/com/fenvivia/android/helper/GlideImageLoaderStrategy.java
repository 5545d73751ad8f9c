/*
 * Implements the image loading strategy with Glide 3. Both load methods take the url and ImageView
 * from an ImageLoader request, cache on disk and fade the image in. loadCircleImage also passes
 * the bitmap through CircleTransform, which crops the centred square of the decoded bitmap and
 * paints it as a circle into a pooled or newly created bitmap.
 */
package com.fenvivia.android.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 基于 Glide 3 的图片加载策略。
 */
public class GlideImageLoaderStrategy implements BaseImageLoaderStrategy {

    @Override
    public void loadImage(Context ctx, ImageLoader img) {
        // Glide.with(ctx) ties the request to that context's lifecycle. DiskCacheStrategy.ALL
        // stores both the source data and the transformed result.
        Glide.with(ctx)
                .load(img.getUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(img.getImgView());
    }

    @Override
    public void loadCircleImage(Context ctx, ImageLoader img) {
        Glide.with(ctx)
                .load(img.getUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new CircleTransform(ctx))
                .crossFade()
                .into(img.getImgView());
    }

    /**
     * 裁剪为居中的圆形。
     */
    private static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The square's side is the shorter edge. For example, a 400x300 bitmap gives size 300,
            // x = 50 and y = 0, so 50 columns are cut from each side.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;

            // Reuses a bitmap from Glide's pool when one of this size and config is free, and
            // allocates one otherwise. outWidth and outHeight are not used, so the result is size
            // by size.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The shader samples from the source origin. Shifting it by (-x, -y) places the
            // centred square under the circle, and the shift is skipped when the source is already
            // square.
            if (x != 0 || y != 0) {
                Matrix matrix = new Matrix();
                matrix.setTranslate(-x, -y);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            paint.setAntiAlias(true);
            // The circle's radius is size / 2, centred in the square, so it stays inside the
            // square and CLAMP tiling is never reached.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide 3 uses this id as part of the cache key, so it must stay distinct from other
            // transformations. Changing it makes previously cached circle images miss.
            return "com.fenvivia.android.helper.GlideImageLoaderStrategy.CircleTransform";
        }
    }
}
