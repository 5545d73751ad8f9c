/* Stand-in for the unserved com.shuyu.gsyvideoplayer (GSYVideoPlayer) library: the type of
 * StandardGSYVideoPlayer.mStandardVideoAllCallBack, told when playback is started from the
 * cover (url, title, player). */
package com.shuyu.gsyvideoplayer.listener;

public interface StandardVideoAllCallBack {

    /**
     * Only one of the library's callbacks.
     */
    void onClickStartThumb(String url, Object... objects);
}
