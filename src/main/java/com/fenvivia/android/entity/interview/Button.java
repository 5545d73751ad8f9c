/*
 * Pairs a button's display text with an int action code. The class gives the code no meaning, so
 * callers interpret it.
 */
package com.fenvivia.android.entity.interview;

/**
 * 面试详情中的操作按钮：文字及操作数值（见 comm.Action）。
 */
public class Button {

    private String txt;
    private int action;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
