/*
 * Shows and hides a loading overlay made of the views ll_dialog_loading and iv_dialog_loading.
 * start finds them in the constructor's activity, and startInFragment finds them in a given view.
 * Both make the layout visible and run the image's frame animation. stop fades the layout out,
 * hides it, and stops the frame animation when the fade ends. stop needs one of the start methods
 * called first, because the views are looked up only there.
 */
package com.fenvivia.android.helper;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvivia.android.R;

public class LoaddingUtils {

    private FragmentActivity mContext;
    private LinearLayout mLlLoadding; // 加载动画布局
    private ImageView mIvLoadding; // 加载动画imageview
    private AnimationDrawable animation;
    private AlphaAnimation mHideAnimation = null;
    private AlphaAnimation mShowAnimation = null;

    /**
     * 带参数构造函数，用于Activity中调用，可以进行自动查找LoadingView布局
     *
     * @param mContext
     */
    public LoaddingUtils(FragmentActivity mContext) {
        this.mContext = mContext;
    }

    /**
     * 不带参数构造函数，用于Fragment中调用
     */
    public LoaddingUtils() {
    }

    /**
     * Needs the activity constructor. With the no-argument constructor, mContext is null and this
     * throws NullPointerException.
     */
    public void start() {
        mLlLoadding = (LinearLayout) mContext.findViewById(R.id.ll_dialog_loading);
        mLlLoadding.setVisibility(View.VISIBLE);
        mIvLoadding = (ImageView) mContext.findViewById(R.id.iv_dialog_loading);
        // The ImageView's drawable must be an AnimationDrawable, or the cast throws
        // ClassCastException.
        animation = (AnimationDrawable) mIvLoadding.getDrawable();
        animation.start();
    }

    public void startInFragment(View mView) {
        mLlLoadding = (LinearLayout) mView.findViewById(R.id.ll_dialog_loading);
        mLlLoadding.setVisibility(View.VISIBLE);
        mIvLoadding = (ImageView) mView.findViewById(R.id.iv_dialog_loading);
        animation = (AnimationDrawable) mIvLoadding.getDrawable();
        animation.start();
    }

    public void stop() {
        // Skips the fade when the layout is already hidden, so repeated stop calls do nothing.
        if (mLlLoadding.getVisibility() == View.VISIBLE) {
            setHideAnimation(mLlLoadding, 1000);
            mLlLoadding.setVisibility(View.GONE);
        }
    }

    /**
     * 动画效果设置
     */
    private void setHideAnimation(View view, int duration) {
        if (null == view || duration < 0) {
            return;
        }

        // Cancels a fade that is still running before a new one replaces it.
        if (mHideAnimation != null) {
            mHideAnimation.cancel();
        }

        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        // 保持动画执行结束后的效果
        mHideAnimation.setFillAfter(true);

        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Names the outer field explicitly because the parameter called animation shadows
                // it.
                LoaddingUtils.this.animation.stop();
            }
        });
        view.startAnimation(mHideAnimation);

    }

    /**
     * Fades a view from transparent to opaque and keeps the final alpha. A null view or a negative
     * duration returns without any change.
     */
    private void setShowAnimation(View view, int duration) {
        if (null == view || duration < 0) {
            return;
        }
        // 如果正在执行显示动画，则取消
        if (mShowAnimation != null) {
            mShowAnimation.cancel();
        }

        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(duration);

        // 保持动画执行结束后的效果
        mShowAnimation.setFillAfter(true);
        view.startAnimation(mShowAnimation);
    }

}
