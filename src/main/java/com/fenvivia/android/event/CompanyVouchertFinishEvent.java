/*
 * Event posted so that the company information screen reloads. It carries only a boolean finish
 * flag, which is set at construction and can be changed later.
 */
package com.fenvivia.android.event;

/**
 * 企业凭证提交完成，企业信息界面收到后重新加载
 */
public class CompanyVouchertFinishEvent {
    private boolean finish;

    public CompanyVouchertFinishEvent(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
