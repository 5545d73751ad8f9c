package com.fenvivia.android.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenvivia.fragmentation.SupportActivity;

/**
 * Base activity of the app's screens: a SupportActivity, so a back press reaches the screen's
 * onBackPressedSupport (which closes it unless the screen overrides that) after any fragment it
 * hosts has had its turn. A touch down outside the focused text field closes the soft keyboard.
 * Each screen sets its own layout and registers with EventBus itself.
 */
public class BaseAction extends SupportActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN and before dispatch, so the touch still reaches its
        // target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here, because isShouldHideInput returns true only for an
                    // EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** True when v is a text field and the touch of event falls outside it. */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            // Touch coordinates of the activity's dispatch are window-relative, like this
            // location. Example: a 200×50 field at (20,100) keeps the keyboard only for 20<x<220
            // and 100<y<150; its edges count as outside.
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
