package com.fenvivia.android.weiget;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

/**
 * Base of the dialog entry effects (SideFall). A subclass adds its animators to the shared
 * AnimatorSet in setupAnimation, using mDuration; start() resets the view to its resting state,
 * builds the animation and runs it.
 */
public abstract class BaseEffects {

    /**
     * Default length of one effect in ms; a dialog builder's withDuration replaces it.
     */
    private static final int DURATION = 700;

    protected long mDuration = DURATION;

    /**
     * One set per effect object, reused by every start().
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void setupAnimation(View view);

    public void start(View view) {
        // Reset first, so values left by an earlier run or another effect do not carry into this
        // one.
        reset(view);
        setupAnimation(view);
        mAnimatorSet.start();
    }

    /**
     * Puts the view back to no scale, rotation, translation or transparency, pivoting on its
     * centre, so an effect always starts from the same place.
     */
    protected void reset(View view) {
        // The pivot uses the measured size, so it is only the centre once the view has been
        // measured; before that it is 0,0.
        ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0f);
        ViewHelper.setScaleX(view, 1);
        ViewHelper.setScaleY(view, 1);
        ViewHelper.setRotation(view, 0);
        ViewHelper.setRotationX(view, 0);
        ViewHelper.setRotationY(view, 0);
        ViewHelper.setTranslationX(view, 0);
        ViewHelper.setTranslationY(view, 0);
        ViewHelper.setAlpha(view, 1);
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    /**
     * Returns this for chaining. It applies from the next start(), since setupAnimation reads
     * mDuration then.
     */
    public BaseEffects setDuration(long duration) {
        this.mDuration = duration;
        return this;
    }
}
