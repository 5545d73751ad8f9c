/*
 * Event carrying a change code, which decides how the home screen refreshes, and an optional
 * source type.
 */
package com.fenvivia.android.event;

/**
 * 通知首页刷新。change 为 1 或 2 时首页重新加载统计数据，为 3 时只重新检查视频简历状态；
 * type 标明是哪里发出的（1 简历/分享，2 自荐职位），首页不区分。
 */
public class HomeEvent {
    private int change;
    private int type;

    /**
     * The one-argument form leaves type at 0, which is neither of the two source codes. This is
     * harmless because the home screen ignores type.
     */
    public HomeEvent(int change) {
        this.change = change;
    }

    public HomeEvent(int change, int type) {
        this.change = change;
        this.type = type;
    }

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
