/*
 * Event posted so that each screen of the mock interview flow closes. It carries one finish flag,
 * set in the constructor and read through isFinish.
 */
package com.fenvivia.android.event;

/**
 * 模拟面试结束，模拟面试的各个界面收到后关闭
 */
public class SimulateInterviewFinish {
    private boolean finish;

    public SimulateInterviewFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
