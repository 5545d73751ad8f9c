/*
 * Carries either an int or a boolean, depending on the constructor used. The int form leaves
 * isExit false, and the boolean form leaves isFinish at -1.
 */
package com.fenvivia.android.event;

public class ForceToExitEvent {
    private int isFinish = -1;
    private boolean isExit;

    public ForceToExitEvent(int isFinish) {
        this.isFinish = isFinish;
    }
    public ForceToExitEvent(boolean isExit) {
        this.isExit = isExit;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public boolean isExit() {
        return isExit;
    }

    public void setExit(boolean exit) {
        isExit = exit;
    }
}
