/*
 * Pairs status text with an optional CountDown. Callers must null-check countDown, and the
 * CountDown's own value can also be null.
 */
package com.fenvivia.android.entity.interview;

/**
 * 状态文字，有倒计时时 countDown 不为 null。
 */
public class LableTxt {

    private String txt;
    private CountDown countDown;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public CountDown getCountDown() {
        return countDown;
    }

    public void setCountDown(CountDown countDown) {
        this.countDown = countDown;
    }
}
