/* Stand-in for the unserved com.github.why168 LoopViewPager library: BannerInfo, one slide of a
 * banner: the object its image is loaded from (handed to OnLoadImageViewListener as it is) and its
 * title. */
package com.github.why168.modle;

public class BannerInfo {

    public Object url;
    public String title;

    public BannerInfo(Object url, String title) {
        this.url = url;
        this.title = title;
    }
}
