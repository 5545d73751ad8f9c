/*
 * Carries a single success flag given at construction. The setter lets a receiver change it
 * afterwards on the same instance.
 */
package com.fenvivia.android.event;

public class CodeLoginSuccessEvent {
    private boolean mIsSuccess;

    public CodeLoginSuccessEvent(boolean isSuccess) {
        mIsSuccess = isSuccess;
    }

    public boolean ismIsSuccess() {
        return mIsSuccess;
    }

    public void setmIsSuccess(boolean mIsSuccess) {
        this.mIsSuccess = mIsSuccess;
    }
}
