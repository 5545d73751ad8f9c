package com.fenvivia.android.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvivia.android.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Player of a video resume: the standard start button is replaced by {@link #mIvStart}, a
 * pause/play button in the middle whose tag is 0 while playing and 1 while paused; a tap on the
 * video hides the top bar and tells the {@link OnOperatorPanlCallback}, which shows or hides the
 * page's own controls. A double tap does nothing.
 */
public class SampleLayoutVideo extends StandardGSYVideoPlayer {

    /** Pause (tag 0, playing) / play (tag 1, paused) button. */
    public ImageView mIvStart;

    private OnOperatorPanlCallback onOperatorPanlCallback;

    public SampleLayoutVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The base start button is hidden. Each changeUiTo* override below hides it again after
        // calling super, so the base cannot bring it back.
        setViewShowState(mStartButton, GONE);
        mIvStart = new ImageView(context);
        mIvStart.setImageResource(R.drawable.ic_pause);
        // Tag 0 matches the pause icon set just above.
        mIvStart.setTag(0);
        addView(mIvStart, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mIvStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preparing counts as playing, so a tap pauses. Any state other than playing,
                // preparing or pause starts playback through startPlayLogic.
                switch (mCurrentState) {
                    case CURRENT_STATE_PLAYING:
                    case CURRENT_STATE_PREPAREING:
                        onVideoPause();
                        break;
                    case CURRENT_STATE_PAUSE:
                        onVideoResume();
                        break;
                    default:
                        startPlayLogic();
                        break;
                }
            }
        });
    }

    public void setOnOperatorPanlCallback(OnOperatorPanlCallback onOperatorPanlCallback) {
        this.onOperatorPanlCallback = onOperatorPanlCallback;
    }

    /** Shows the pause button (tag 0) while playing, the play button (tag 1) otherwise. */
    private void showPlaying(boolean playing) {
        // Skips calls that arrive before init has created the button.
        if (mIvStart == null) {
            return;
        }
        mIvStart.setTag(playing ? 0 : 1);
        mIvStart.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_paly);
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        setViewShowState(mStartButton, GONE);
        showPlaying(false);
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        setViewShowState(mStartButton, GONE);
        showPlaying(true);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        setViewShowState(mStartButton, GONE);
        showPlaying(true);
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        setViewShowState(mStartButton, GONE);
        showPlaying(false);
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        setViewShowState(mStartButton, GONE);
        showPlaying(false);
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        setViewShowState(mStartButton, GONE);
        showPlaying(false);
    }

    @Override
    protected void touchDoubleUp() {
        // 不需要双击暂停
    }

    @Override
    protected void onClickUiToggle() {
        // Every tap hides the top bar rather than toggling it. Showing or hiding the page's own
        // controls is left to the callback.
        mTopContainer.setVisibility(GONE);
        if (onOperatorPanlCallback != null) {
            onOperatorPanlCallback.panl();
        }
    }

    public interface OnOperatorPanlCallback {
        void panl();
    }
}
