/*
 * Carries one string, className, fixed in the constructor and read from the public field.
 */
package com.fenvivia.android.event;

public class NoticeEvent {

    public String className;

    public NoticeEvent(String className) {
        this.className = className;
    }
}
