package com.fenvivia.fragmentation;

import android.support.v7.app.AppCompatActivity;

/**
 * The maker's fragment-stack library (no registry serves it), written from this project's callers.
 * Host activity of a SupportFragment stack on the support FragmentManager. A back press goes to
 * the top fragment's onBackPressedSupport first (its top child before it); when no fragment takes
 * it, onBackPressedSupport pops the top fragment if it was started over another one, otherwise it
 * closes the activity.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Fragments see the press first, the deepest stack before the outer ones.
        if (SupportFragment.dispatchBackPressed(getSupportFragmentManager())) {
            return;
        }
        onBackPressedSupport();
    }

    /** Back press that no fragment consumed. */
    public void onBackPressedSupport() {
        // Only a fragment started over another can pop. A root fragment, or none at all, closes
        // the activity.
        if (SupportFragment.canPop(getSupportFragmentManager())) {
            pop();
        } else {
            finish();
        }
    }

    /** Adds the root fragment of the activity's stack into containerId. */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        // commitAllowingStateLoss also commits after the state has been saved. The transaction is
        // then not kept if the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, SupportFragment.makeTag(toFragment))
                .commitAllowingStateLoss();
    }

    /** Adds several root fragments into containerId and shows only the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        SupportFragment.loadMultiple(getSupportFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        SupportFragment.showHide(showFragment, hideFragment);
    }

    /** Adds toFragment over the top fragment of the activity's stack and hides that one. */
    public void start(SupportFragment toFragment) {
        SupportFragment top = getTopFragment();
        // startFrom puts the new fragment into the container of the top fragment it finds.
        SupportFragment.startFrom(getSupportFragmentManager(), top == null ? 0 : top.getId(), top, toFragment,
                SupportFragment.NO_REQUEST);
    }

    /** Removes the top fragment of the activity's stack and shows the one below it. */
    public void pop() {
        SupportFragment.popOf(getSupportFragmentManager());
    }

    public SupportFragment getTopFragment() {
        return SupportFragment.topOf(getSupportFragmentManager());
    }

    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportFragment.find(getSupportFragmentManager(), fragmentClass);
    }
}
