/* Stand-in for the unserved com.shuyu.gsyvideoplayer (GSYVideoPlayer) library: the global
 * display (scaling) type of the players. Kept only: the stand-in players draw no frames. */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    private static int showType;

    /**
     * Stored only: nothing is scaled, unlike the library.
     */
    public static void setShowType(int type) {
        showType = type;
    }
}
