/*
 * Request that pairs an image address with the ImageView that shows it. Only Builder can create
 * one, because the constructor is private, and the copied values have no setters, so they cannot
 * change afterwards.
 */
package com.fenvivia.android.helper;

import android.widget.ImageView;

/**
 * 图片加载请求：图片地址（网络地址或本地路径）与显示它的 ImageView，用 Builder 构建，
 * 交给 ImageLoaderUtil 加载。
 */
public class ImageLoader {

    private String url;
    private ImageView imgView;

    private ImageLoader(Builder builder) {
        this.url = builder.url;
        this.imgView = builder.imgView;
    }

    public String getUrl() {
        return url;
    }

    public ImageView getImgView() {
        return imgView;
    }

    /**
     * Each setter returns the builder so that calls can be chained. A builder can be reused, and a
     * later build copies whatever values it holds at that moment.
     */
    public static class Builder {
        private String url;
        private ImageView imgView;

        public Builder() {
        }

        //设置图片URL[必设]
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        //设置ImageView[必设]
        public Builder imgView(ImageView imgView) {
            this.imgView = imgView;
            return this;
        }

        /**
         * build does not check that url and imgView were set. A missing one reaches the loading
         * strategy as null.
         */
        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }
}
