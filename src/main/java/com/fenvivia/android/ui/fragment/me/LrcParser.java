/*
 * Reads a UTF-8 script file line by line and builds an LrcInfo. parser strips any byte-order mark
 * and skips blank lines, takes a whole-line speed tag, and hands every other line to
 * parseTimedLine, which adds entries only for lines that begin with time tags.
 */
package com.fenvivia.android.ui.fragment.me;

import com.fenvivia.android.entity.LrcInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析视频脚本（AddVideoScriptActivity.editFile 写出的 lrc 文本）：
 * <pre>
 * [ti:名字]
 * [ar:作者]
 * [by:...]
 * [sp:1]
 * [00:00.00]第一句
 * [00:04.50]第二句
 * </pre>
 * [sp:] 的值成为 speed；带时间标签 [mm:ss.xx] 的每一行按文件中的顺序放进 infos，
 * 键为该行开始的毫秒数（字符串，如 "4500"），值为该行文字。其余标签忽略。
 */
public class LrcParser {

    /**
     * The fraction may follow a dot, colon or comma; [01:02.5] gives 60000 + 2000 + 500 = 62500.
     * Seconds are not bounded, so [00:75] gives 75000.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:,](\\d+))?\\]");
    /**
     * Anchored to the whole line, so a speed tag followed by text is not taken; a later [sp:] line
     * overrides an earlier one.
     */
    private static final Pattern SPEED_TAG = Pattern.compile("^\\[sp:(.*)\\]$");

    public LrcInfo parser(File file) throws IOException {
        LrcInfo lrcInfo = new LrcInfo();
        LinkedHashMap<String, String> infos = new LinkedHashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                if (line.length() == 0) {
                    continue;
                }
                Matcher sp = SPEED_TAG.matcher(line);
                if (sp.matches()) {
                    lrcInfo.setSpeed(sp.group(1).trim());
                    continue;
                }
                parseTimedLine(line, infos);
            }
        } finally {
            reader.close();
        }
        lrcInfo.setInfos(infos);
        return lrcInfo;
    }

    /**
     * 一行开头可有一个或多个时间标签，它们共用其后的文字。
     */
    private void parseTimedLine(String line, LinkedHashMap<String, String> infos) {
        Matcher m = TIME_TAG.matcher(line);
        int end = 0;
        List<String> keys = new ArrayList<>();
        // Requiring each match to start where the last ended keeps only tags at the very start; in
        // [00:01]a[00:02]b the second tag stays inside the text "a[00:02]b".
        while (m.find(end) && m.start() == end) {
            long minutes = Long.parseLong(m.group(1));
            long seconds = Long.parseLong(m.group(2));
            long millis = 0;
            String fraction = m.group(3);
            if (fraction != null) {
                // 小数部分是秒的小数："5" 为 500 毫秒，"50" 为 500，"505" 为 505
                String ms = (fraction + "000").substring(0, 3);
                millis = Long.parseLong(ms);
            }
            keys.add(String.valueOf(minutes * 60000 + seconds * 1000 + millis));
            end = m.end();
        }
        if (keys.isEmpty()) {
            return;
        }
        // Putting an existing key replaces its text but keeps its first position in the
        // LinkedHashMap.
        String text = line.substring(end);
        for (String key : keys) {
            infos.put(key, text);
        }
    }
}
