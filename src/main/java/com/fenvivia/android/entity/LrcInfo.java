/*
 * Holds a parsed script as its speed marker and a map of lines keyed by start time. setInfos
 * stores the caller's map itself, so line order depends on that map's type.
 */
package com.fenvivia.android.entity;

import java.util.Map;

/**
 * 解析后的视频脚本（lrc）：speed 为 [sp:] 的语速 "0"、"1"、"2"，
 * infos 以行开始时间（毫秒，字符串）为键、按文件中的顺序保存各行文字（如 LinkedHashMap）。
 */
public class LrcInfo {

    private String speed;
    private Map<String, String> infos;

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public Map<String, String> getInfos() {
        return infos;
    }

    public void setInfos(Map<String, String> infos) {
        this.infos = infos;
    }
}
