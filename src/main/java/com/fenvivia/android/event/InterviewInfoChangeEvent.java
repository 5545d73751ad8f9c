/*
 * Event posted so that the interview status screen refreshes. Its only payload is a change flag,
 * set at construction and read through isChange.
 */
package com.fenvivia.android.event;

/**
 * 面试信息有变化，面试状态界面收到后刷新
 */
public class InterviewInfoChangeEvent {
    private boolean change;

    public InterviewInfoChangeEvent(boolean change) {
        this.change = change;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }
}
