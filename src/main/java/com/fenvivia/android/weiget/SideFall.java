/*
 * An entrance effect that plays four changes together: a scale from 2 to 1, a 25-degree rotation
 * back to 0, an 80-pixel slide back to 0, and a fade-in that lasts 1.5 times as long as the rest
 * (1050 ms against 700 ms).
 */
package com.fenvivia.android.weiget;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SideFall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "rotation", 25, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "translationX", 80, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3/2)
				
		);
	}

}
