/* Stand-in for the unserved com.shuyu.gsyvideoplayer (GSYVideoPlayer) library: progress of the
 * playing video (percent, buffered percent, position and duration in ms), called on the main
 * thread while a player is in the playing state. */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {

    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
