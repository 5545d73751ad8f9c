/*
 * Carries a place and a message count as two ints.
 */
package com.fenvivia.android.event;

public class NetMessageEvent {
    private int messageCount;
    private int place;

    /**
     * Takes place first and the count second, the reverse of the field order, so swapped arguments
     * compile without error.
     */
    public NetMessageEvent(int place,int messageCount) {
        this.messageCount = messageCount;
        this.place = place;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }
}
