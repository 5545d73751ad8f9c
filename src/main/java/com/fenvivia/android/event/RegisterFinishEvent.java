/*
 * Event posted so that earlier registration screens close. It carries one finish flag, set at
 * construction and read through isFinish.
 */
package com.fenvivia.android.event;

/**
 * 注册流程完成，前面的注册界面收到后关闭
 */
public class RegisterFinishEvent {
    private boolean finish;

    public RegisterFinishEvent(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
