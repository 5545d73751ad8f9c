/*
 * A RelativeLayout that watches touches passing through it for a rightward swipe and reports the
 * swipe to a listener. It leaves the interception decision to RelativeLayout, so child views still
 * receive the events.
 */
package com.fenvivia.android.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

    private float mPosX;
    private float mCurPosX;
    private OnRightSlipListening onRightSlipListening;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // getAction() is compared unmasked, so down and up actions of extra fingers match none of
        // these cases.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mPosX = mCurPosX = event.getX();

                break;

            case MotionEvent.ACTION_MOVE:

                mCurPosX = event.getX();

                break;
            // The threshold is 150 raw pixels, not dp, so on denser screens the same check needs a
            // shorter physical swipe.
            case MotionEvent.ACTION_UP:

                // Only the last MOVE position counts. A tap with no MOVE compares against its
                // own DOWN position. A listener must be set before the first
                // qualifying swipe.
                if (mCurPosX - mPosX > 0
                        && (Math.abs(mCurPosX - mPosX) > 150)) {
                    onRightSlipListening.onRightSlip();
                }

                break;

        }

        return super.onInterceptTouchEvent(event);
    }

    public void setOnRighSlipListening(OnRightSlipListening onRighSlipListening){
        this.onRightSlipListening=onRighSlipListening;
    }

    public interface OnRightSlipListening{
        public void onRightSlip();
    }
}
