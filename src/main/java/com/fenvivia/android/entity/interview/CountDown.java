/*
 * Holds one boxed Long, so an absent value stays null rather than 0. Check it before unboxing.
 */
package com.fenvivia.android.entity.interview;

/**
 * 倒计时，value 为剩余秒数。
 */
public class CountDown {

    private Long value;

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
