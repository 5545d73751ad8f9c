/*
 * Carries one int set in the constructor. The public field, the getter and the setter all act on
 * the same value.
 */
package com.fenvivia.android.event;

public class HomeFragmentEvent {
    public int baseMainFragment;


    public int getBaseMainFragment() {
        return baseMainFragment;
    }

    public void setBaseMainFragment(int baseMainFragment) {
        this.baseMainFragment = baseMainFragment;
    }

    public HomeFragmentEvent(int baseMainFragment) {
        this.baseMainFragment = baseMainFragment;
    }
}
