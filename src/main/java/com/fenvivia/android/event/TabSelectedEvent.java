/*
 * Carries one int position, set in the constructor, in a public field.
 */
package com.fenvivia.android.event;

public class TabSelectedEvent {
    public int position;

    public TabSelectedEvent(int position) {
        this.position = position;
    }
}
