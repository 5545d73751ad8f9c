/*
 * Bundles an Offer, an InterviewProcess record, a Room, a LableTxt and a list of buttons into one
 * object with plain getters and setters.
 */
package com.fenvivia.android.entity.interview;

import com.fenvivia.android.entity.Offer;
import com.fenvivia.android.entity.Room;

import java.util.List;

public class InterviewHisInfo {

    private Offer offer;
    private InterviewProcess processRecord;
    /**
     * Null until setButtonList is called. The setter keeps the caller's list itself, so later
     * changes to that list show through here.
     */
    private List<Button> buttonList;
    private Room room;
    private LableTxt lableTxt;

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public InterviewProcess getProcessRecord() {
        return processRecord;
    }

    public void setProcessRecord(InterviewProcess processRecord) {
        this.processRecord = processRecord;
    }

    public List<Button> getButtonList() {
        return buttonList;
    }

    public void setButtonList(List<Button> buttonList) {
        this.buttonList = buttonList;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public LableTxt getLableTxt() {
        return lableTxt;
    }

    public void setLableTxt(LableTxt lableTxt) {
        this.lableTxt = lableTxt;
    }
}
