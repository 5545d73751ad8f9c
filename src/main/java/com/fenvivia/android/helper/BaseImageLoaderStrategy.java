/*
 * Declares two image loading operations, plain and circular, each taking a Context and an
 * ImageLoader.
 */
package com.fenvivia.android.helper;

import android.content.Context;

public interface  BaseImageLoaderStrategy{
    void loadImage(Context ctx, ImageLoader img);

    void loadCircleImage(Context ctx, ImageLoader img);
}
