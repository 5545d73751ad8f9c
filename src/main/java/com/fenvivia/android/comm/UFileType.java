package com.fenvivia.android.comm;

/**
 * 向 /ufile/getFileName 申请文件名时的文件类型，按 ordinal() 发送：
 * 0 头像/图片，1 视频，2 视频封面，3 视频脚本（lrc）。
 */
public enum UFileType {
    /**
     * ordinal() is the number sent to the server, so a new type must go at the end.
     */
    PORTRAIT,
    VIDEO,
    COVER,
    LRC
}
