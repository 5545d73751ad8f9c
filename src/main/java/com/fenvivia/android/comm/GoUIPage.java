/*
 * Maps a numeric page index to a constant. getNameByCode scans the values in order and falls back
 * to NONE, so 7 gives PROFILE_POSITION and 9 gives NONE.
 */
package com.fenvivia.android.comm;

/**
 * 推送提醒中 pageIndex 对应要打开的界面。没有对应界面的值得到 NONE。
 */
public enum GoUIPage {
    NONE(0),
    VIEWER_DETAIL(1),       //面试详情
    VIEWER_ROOM(2),         //进入房间
    VIEWER_OFFER(3),        //查看offer
    PROFILE_VIDEORESUME(4), //录制视频简历
    PROFILE_TEXTRESUME(5),  //编辑文本简历
    PROFILE_COMPANY(6),     //公司信息
    PROFILE_POSITION(7);    //管理职位

    private final int code;

    GoUIPage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static GoUIPage getNameByCode(int code) {
        for (GoUIPage page : values()) {
            if (page.code == code) {
                return page;
            }
        }
        return NONE;
    }
}
