/*
 * Carries one int status, set in the constructor and read from the public field.
 */
package com.fenvivia.android.event;

public class CallStatusEvent {
    public int status;

    public CallStatusEvent(int status) {
        this.status = status;
    }
}
