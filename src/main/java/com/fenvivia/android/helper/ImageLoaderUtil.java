/*
 * Forwards each ImageLoader request to a strategy object. The constructor always installs
 * GlideImageLoaderStrategy, so switching the image library means changing only that assignment.
 */
package com.fenvivia.android.helper;

import android.content.Context;

/**
 * 图片加载入口：把 ImageLoader 请求交给加载策略（默认 Glide）。
 */
public class ImageLoaderUtil {

    private BaseImageLoaderStrategy mStrategy;

    public ImageLoaderUtil() {
        mStrategy = new GlideImageLoaderStrategy();
    }

    public void loadImage(Context context, ImageLoader img) {
        mStrategy.loadImage(context, img);
    }

    //加载圆形图片（头像）
    public void loadCircleImage(Context context, ImageLoader img) {
        mStrategy.loadCircleImage(context, img);
    }
}
