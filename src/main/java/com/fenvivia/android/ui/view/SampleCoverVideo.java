/*
 * Customizes the GSY standard video player with its own cover layout. The cover is shown while
 * preparing, and the start button is hidden while playing and in the normal state. Landscape video
 * is rotated 90 degrees. Owners can register two callbacks: one fired after playback completes on
 * its own, one fired when the player surface is tapped. Double-tap pause is turned off.
 */
package com.fenvivia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvivia.android.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import moe.codeest.enviews.ENPlayView;

public class SampleCoverVideo extends StandardGSYVideoPlayer {

    public ENPlayView mEv;

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Looked up after super.init, because the base class inflates the layout from getLayoutId
        // first.
        mEv = (ENPlayView) findViewById(R.id.start);
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        // Fires only after the base completion handling and only if a listener was set.
        if (onVideoFinishListener!=null){
            onVideoFinishListener.onFinish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_cover;
    }

    @Override
    public void onPrepared() {
        // Does not call super.onPrepared; instead it hides the cover and forces the playing state
        // after 200 ms.
        int h = GSYVideoManager.instance().getCurrentVideoHeight();
        int w = GSYVideoManager.instance().getCurrentVideoWidth();
        //横屏视频旋转90度显示
        if (w > h) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTextureView.setRotation(90);
                    mTextureView.requestLayout();
                }
            }, 500);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setViewShowState(mThumbImageViewLayout, GONE);
                setStateAndUi(CURRENT_STATE_PLAYING);
            }
        }, 200);

    }

    /**
     * 准备时显示封面
     */
    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        setViewShowState(mThumbImageViewLayout, VISIBLE);
    }

    /**
     * 播放时隐藏开始按钮
     */
    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        setViewShowState(mStartButton, INVISIBLE);
    }

    /**
     * 正常状态隐藏开始按钮
     */
    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        setViewShowState(mStartButton, INVISIBLE);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        return super.startWindowFullscreen(context, actionBar, statusBar);
    }


    @Override
    public void startPlayLogic() {
        // Notifies the thumb-start callback when one is set, then prepares the video directly.
        if (mStandardVideoAllCallBack != null) {
            Debuger.printfLog("onClickStartThumb");
            mStandardVideoAllCallBack.onClickStartThumb(mOriginUrl, mTitle, this);
        }
        prepareVideo();
    }


    private OnOperatorPanlCallback onOperatorPanlCallback;

    public void setOnOperatorPanlCallback(OnOperatorPanlCallback onOperatorPanlCallback) {
        this.onOperatorPanlCallback = onOperatorPanlCallback;
    }

    @Override
    protected void touchDoubleUp() {
        //不需要双击暂停
    }

    public interface OnOperatorPanlCallback {
        void panl();
    }

    @Override
    protected void onClickUiToggle() {
        mTopContainer.setVisibility(GONE);
        if (onOperatorPanlCallback!=null){
            onOperatorPanlCallback.panl();
        }
    }

    public interface OnVideoFinishListener{
        void onFinish();
    }

    private OnVideoFinishListener onVideoFinishListener;

    public void setOnVideoFinishListener(OnVideoFinishListener onVideoFinishListener) {
        this.onVideoFinishListener = onVideoFinishListener;
    }
}
