/*
 * Carries one boolean flag, fixed at construction, readable through isGoHome and changeable
 * through setGoHome.
 */
package com.fenvivia.android.event;

public class GoHomeEvent {
    private boolean isGoHome;

    public GoHomeEvent(boolean isGoHome) {
        this.isGoHome = isGoHome;
    }

    public boolean isGoHome() {
        return isGoHome;
    }

    public void setGoHome(boolean goHome) {
        isGoHome = goHome;
    }
}
