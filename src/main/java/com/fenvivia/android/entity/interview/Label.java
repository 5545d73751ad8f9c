/*
 * Describes one piece of text with a color value and a flag for a countdown.
 */
package com.fenvivia.android.entity.interview;

/**
 * 单个标签
 */
public class Label {

    private String txt;
    /**
     * A plain int, so it reads 0 until setTxtColor is called.
     */
    private int txtColor;
    private boolean countDown = false;//是否有倒计时功能,默认false

    public boolean isCountDown() {
        return countDown;
    }

    public void setCountDown(boolean countDown) {
        this.countDown = countDown;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public int getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
    }
}
