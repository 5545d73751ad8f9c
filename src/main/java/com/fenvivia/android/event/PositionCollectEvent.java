/*
 * Event posted when the user leaves to find positions, so that screens such as settings close. The
 * finish flag is its only payload, and it is set in the constructor.
 */
package com.fenvivia.android.event;

/**
 * 没有自荐职位时去首页找职位，设置等界面收到后关闭
 */
public class PositionCollectEvent {
    private boolean finish;

    public PositionCollectEvent(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
