/*
 * Event posted so that the recording screen closes and the video resume screen reloads. Its only
 * field is a finish flag, set in the constructor.
 */
package com.fenvivia.android.event;

/**
 * 录制的视频保存完成，录制界面关闭、视频简历界面重新加载
 */
public class SaveVideoFinishEvent {
    private boolean finish;

    public SaveVideoFinishEvent(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
