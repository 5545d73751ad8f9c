/* Stand-in for the unserved com.shuyu.gsyvideoplayer (GSYVideoPlayer) library: the play state of
 * a player, without decoding. prepareVideo() makes it the manager's current player (releasing the
 * previous one), goes to "preparing" and calls onPrepared() shortly after; "playing" runs a timer
 * that advances the position, tells the GSYVideoProgressListener and calls onAutoCompletion() at
 * the end. The duration of every video is the system property video.duration (ms, default 15000).
 * onVideoPause/onVideoResume pause and resume; releaseAllVideos() releases the current player. */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

import java.io.File;

/**
 * Every state change goes through setStateAndUi, which cancels the progress timer and calls
 * exactly one changeUiTo hook. Unlike the library, no media player is ever created, so there is no
 * buffering or seeking, and the only error state comes from an empty url.
 */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final long PREPARE_DELAY = 100;
    private static final long PROGRESS_INTERVAL = 300;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mOriginUrl;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    /**
     * Only stored, as is mCache: this stub caches nothing, while the library plays through a local
     * caching proxy when cacheWithPlay is true.
     */
    protected File mCachePath;
    protected String mPlayTag = "";
    protected int mPlayPosition = -1;
    protected boolean mIsTouchWiget = true;
    protected int mCurrentPosition;
    protected int mDuration;

    private GSYVideoProgressListener mGSYVideoProgressListener;
    private final Handler mPlayHandler = new Handler(Looper.getMainLooper());
    private long mLastTick;

    private final Runnable mPreparedRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PREPAREING) {
                onPrepared();
            }
        }
    };

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_PLAYING) {
                return;
            }
            advancePosition();
            boolean ended = mCurrentPosition >= mDuration;
            if (mGSYVideoProgressListener != null) {
                int percent = mDuration > 0 ? (int) (mCurrentPosition * 100L / mDuration) : 0;
                // The buffered percent is fixed at 100 here, where the library reports the real
                // buffering percentage of the stream.
                mGSYVideoProgressListener.onProgress(percent, 100, mCurrentPosition, mDuration);
            }
            if (ended) {
                onAutoCompletion();
            } else {
                mPlayHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases the player that is playing now, if any. */
    public static void releaseAllVideos() {
        GSYVideoManager.instance().releaseCurrentPlayer();
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mOriginUrl = url;
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        mCurrentPosition = 0;
        mPlayHandler.removeCallbacks(mPreparedRunnable);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    /** Starts "loading" the url: preparing, then onPrepared(); an empty url goes to the error state. */
    protected void prepareVideo() {
        GSYVideoManager.instance().setCurrentPlayer(this);
        mPlayHandler.removeCallbacks(mPreparedRunnable);
        if (mUrl == null || mUrl.length() == 0) {
            setStateAndUi(CURRENT_STATE_ERROR);
            return;
        }
        mCurrentPosition = 0;
        mDuration = Integer.parseInt(System.getProperty("video.duration", "15000"));
        setStateAndUi(CURRENT_STATE_PREPAREING);
        mPlayHandler.postDelayed(mPreparedRunnable, PREPARE_DELAY);
    }

    public void onPrepared() {
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void onAutoCompletion() {
        mCurrentPosition = mDuration;
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        GSYVideoManager.instance().clearCurrentPlayer(this);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            advancePosition();
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPlayHandler.removeCallbacks(mPreparedRunnable);
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Stops playing and goes back to the normal (not started) state. */
    public void release() {
        mPlayHandler.removeCallbacks(mPreparedRunnable);
        mCurrentPosition = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
        GSYVideoManager.instance().clearCurrentPlayer(this);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        mPlayHandler.removeCallbacks(mProgressRunnable);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                mLastTick = SystemClock.uptimeMillis();
                mPlayHandler.postDelayed(mProgressRunnable, PROGRESS_INTERVAL);
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            default:
                break;
        }
    }

    private void advancePosition() {
        long now = SystemClock.uptimeMillis();
        mCurrentPosition = (int) Math.min((long) mDuration, mCurrentPosition + (now - mLastTick));
        mLastTick = now;
    }

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPauseShow();

    protected abstract void changeUiToCompleteShow();

    protected abstract void changeUiToError();
}
