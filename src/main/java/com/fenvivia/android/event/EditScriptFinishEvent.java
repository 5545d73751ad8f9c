/*
 * Event posted so that the script list reloads. Its only payload is a finish flag, set in the
 * constructor and read through isFinish by receivers.
 */
package com.fenvivia.android.event;

/**
 * 视频脚本编辑完成，脚本列表收到后重新加载
 */
public class EditScriptFinishEvent {
    private boolean finish;

    public EditScriptFinishEvent(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
