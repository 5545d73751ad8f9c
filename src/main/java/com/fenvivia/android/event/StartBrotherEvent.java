/*
 * Carries a reference to one SupportFragment, stored as given in a public field.
 */
package com.fenvivia.android.event;

import com.fenvivia.fragmentation.SupportFragment;

public class StartBrotherEvent {
    public SupportFragment targetFragment;

    public StartBrotherEvent(SupportFragment targetFragment) {
        this.targetFragment = targetFragment;
    }
}
