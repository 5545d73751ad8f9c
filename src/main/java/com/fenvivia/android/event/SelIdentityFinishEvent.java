/*
 * Event posted so that screens in the identity-selection flow close. It carries one finish flag,
 * set at construction and readable through isFinish.
 */
package com.fenvivia.android.event;

/**
 * 身份选择结束，相关界面收到后关闭
 */
public class SelIdentityFinishEvent {
    private boolean finish;

    public SelIdentityFinishEvent(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
