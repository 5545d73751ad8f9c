/* Stand-in for the unserved com.github.why168 LoopViewPager library: OnBannerItemClickListener is
 * told the index of the tapped slide, with the banner's list of slides. */
package com.github.why168.listener;

import com.github.why168.modle.BannerInfo;

import java.util.ArrayList;

public interface OnBannerItemClickListener {
    void onBannerClick(int index, ArrayList<BannerInfo> banner);
}
