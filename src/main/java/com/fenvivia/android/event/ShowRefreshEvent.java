/*
 * Event whose show flag, set at construction, tells the receiver whether to show or hide the
 * refresh button.
 */
package com.fenvivia.android.event;

/**
 * 是否显示“我的”界面上的刷新按钮
 */
public class ShowRefreshEvent {
    private boolean show;

    public ShowRefreshEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
