/*
 * Carries one boolean flag, isFef, set at construction and changeable through setFef.
 */
package com.fenvivia.android.event;

public class MeFrementRefEvent {
    private boolean isFef;

    public MeFrementRefEvent(boolean isFef) {
        this.isFef = isFef;
    }

    public boolean isFef() {
        return isFef;
    }

    public void setFef(boolean fef) {
        isFef = fef;
    }
}
