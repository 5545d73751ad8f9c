/* Stand-in for the unserved com.shuyu.gsyvideoplayer (GSYVideoPlayer) library: the process-wide
 * manager that knows the one player currently playing (starting another player releases it) and
 * the size of the current video, which stays 0 x 0 since nothing is decoded. */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class GSYVideoManager {

    private static GSYVideoManager instance;

    private GSYVideoPlayer current;
    private int currentVideoWidth;
    private int currentVideoHeight;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    public int getCurrentVideoWidth() {
        return currentVideoWidth;
    }

    public int getCurrentVideoHeight() {
        return currentVideoHeight;
    }

    /** Makes player the current one; the previous current player is released. */
    public void setCurrentPlayer(GSYVideoPlayer player) {
        GSYVideoPlayer previous = current;
        current = player;
        currentVideoWidth = 0;
        currentVideoHeight = 0;
        if (previous != null && previous != player) {
            previous.release();
        }
    }

    /** Forgets player if it is the current one (it finished or was released). */
    public void clearCurrentPlayer(GSYVideoPlayer player) {
        if (current == player) {
            current = null;
        }
    }

    /** Releases the current player, if any. */
    public void releaseCurrentPlayer() {
        GSYVideoPlayer previous = current;
        current = null;
        if (previous != null) {
            previous.release();
        }
    }
}
