/*
 * Carries one boolean flag, isRef, set at construction and changeable through setRef.
 */
package com.fenvivia.android.event;

public class ResumeRefEvent {
    private boolean isRef;

    public ResumeRefEvent(boolean isRef) {
        this.isRef = isRef;
    }

    public boolean isRef() {
        return isRef;
    }

    public void setRef(boolean ref) {
        isRef = ref;
    }
}
