/* Stand-in for the unserved com.github.why168 LoopViewPager library: OnLoadImageViewListener makes
 * the ImageView of a slide and loads a slide's image (from BannerInfo.url) into it. */
package com.github.why168.listener;

import android.content.Context;
import android.widget.ImageView;

public interface OnLoadImageViewListener {
    ImageView createImageView(Context context);

    void onLoadImageView(ImageView view, Object url);
}
