package com.fenvivia.android.comm;

/**
 * 面试进程状态，按 ordinal() 与面试信息的 status 比较：
 * 0 等待接受，1 等待面试，2 面试中，3 面试结束。
 */
public enum ProessStatus {
    /**
     * Declaration order is the status number compared; inserting or reordering constants changes
     * every comparison.
     */
    WAIT_ACCEPT,
    WAIT_INTERVIEW,
    INTERVIEWING,
    END
}
