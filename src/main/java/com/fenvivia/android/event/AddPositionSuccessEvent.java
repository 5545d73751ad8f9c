/*
 * Event posted so that listening screens reload. It carries only a finish flag, set in the
 * constructor and read through isFinish, and receivers may ignore its value.
 */
package com.fenvivia.android.event;

/**
 * 添加职位或面试官完成，职位管理、面试官管理界面收到后重新加载
 */
public class AddPositionSuccessEvent {
    private boolean finish;

    public AddPositionSuccessEvent(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
