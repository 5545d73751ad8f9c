package com.fenvivia.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * The maker's fragment-stack library (no registry serves it), written from this project's callers.
 * A fragment of a stack kept on the support FragmentManager: start() adds a fragment over the top
 * one in the same container and hides that one, pop() removes the top one and shows the fragment
 * it was started from. The fragment is "support visible" while it is resumed, not hidden, the
 * current page of its pager and its parent is visible; onLazyInitView runs once, before the first
 * onSupportVisible.
 */
public class SupportFragment extends Fragment {
    private static final String KEY_PRE_TAG = "fragmentation_pre_tag";
    private static final String KEY_REQUEST_CODE = "fragmentation_request_code";
    /**
     * MIN_VALUE marks "no result wanted", so 0 and negative request codes remain usable.
     */
    static final int NO_REQUEST = Integer.MIN_VALUE;

    protected SupportActivity _mActivity;

    /** Tag of the fragment this one was started over; null for a root fragment. */
    private String mPreTag;
    /**
     * A cache that is not saved. After recreation, preOf finds the fragment again through mPreTag.
     */
    private SupportFragment mPreFragment;
    private int mRequestCode = NO_REQUEST;
    private int mResultCode = Activity.RESULT_CANCELED;
    private Bundle mResultData;

    private boolean mResumed;
    private boolean mSupportVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SupportActivity, or this cast throws.
        _mActivity = (SupportActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for onLazyInitView, which may run much later than onCreate.
        mSavedState = savedInstanceState;
        if (savedInstanceState != null) {
            // Restored so pop and result delivery still work after recreation. The result code and
            // data are not saved.
            mPreTag = savedInstanceState.getString(KEY_PRE_TAG);
            mRequestCode = savedInstanceState.getInt(KEY_REQUEST_CODE, NO_REQUEST);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No transition animations are run, so the enter "animation" ends as soon as the view is
        // in place.
        onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PRE_TAG, mPreTag);
        outState.putInt(KEY_REQUEST_CODE, mRequestCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        updateSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisible();
    }

    // ---------------------------------------------------------------- callbacks for subclasses

    /** Called once, when the fragment becomes visible for the first time. */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /** Called once the view is created and the fragment has entered. */
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    /**
     * Back press handed to this fragment (the top one) before the activity handles it.
     *
     * @return true when the fragment consumed it
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Receives what a fragment started with startForResult set before it was popped. */
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    // ---------------------------------------------------------------- stack operations

    /** Adds toFragment over the top fragment of this fragment's stack and hides that one. */
    public void start(SupportFragment toFragment) {
        startFrom(getFragmentManager(), getId(), this, toFragment, NO_REQUEST);
    }

    /** As start; the result that toFragment sets comes back to onFragmentResult when it pops. */
    public void startForResult(SupportFragment toFragment, int requestCode) {
        startFrom(getFragmentManager(), getId(), this, toFragment, requestCode);
    }

    /** Sets the result handed to the starting fragment when this one pops. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    /** Removes the top fragment of this fragment's stack and shows the one below it. */
    public void pop() {
        popOf(getFragmentManager());
    }

    /** Adds several root fragments into containerId and shows only the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        loadMultiple(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows showFragment and hides hideFragment (fragments of the same manager). */
    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        showHide(showFragment, hideFragment);
    }

    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return find(getChildFragmentManager(), fragmentClass);
    }

    /** Hides the soft keyboard of the host window. */
    protected void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token still lets the keyboard be
            // hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses view and opens the soft keyboard for it once it is laid out. */
    protected void showSoftInput(final View view) {
        if (view == null || getActivity() == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        // Posted so the keyboard is requested after the focus change and layout have taken effect.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    // ---------------------------------------------------------------- visibility

    private void updateSupportVisible() {
        boolean visible = mResumed && !isHidden() && getUserVisibleHint() && isParentSupportVisible();
        // Callbacks fire only on a change, so repeated resume, hide or hint calls do not repeat
        // them.
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            // The lazy init runs exactly once and always before the first onSupportVisible.
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        // Children are re-evaluated because their visibility depends on this fragment's
        // mSupportVisible. The child manager is read only while added.
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateSupportVisible();
                }
            }
        }
    }

    private boolean isParentSupportVisible() {
        Fragment parent = getParentFragment();
        if (parent instanceof SupportFragment) {
            return ((SupportFragment) parent).mSupportVisible;
        }
        // A parent that is not a SupportFragment counts as visible while it is resumed and not
        // hidden; having no parent counts as visible.
        return parent == null || (parent.isResumed() && !parent.isHidden());
    }

    // ---------------------------------------------------------------- stack helpers (shared with SupportActivity)

    static String makeTag(Fragment fragment) {
        // The tag is unique per instance and independent of the container, e.g. the class name
        // followed by "@" and the identity hash in hex.
        return fragment.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(fragment));
    }

    /** The fragment on top of the stack of fm: the last added one that is shown. */
    static SupportFragment topOf(FragmentManager fm) {
        if (fm == null) {
            return null;
        }
        List<Fragment> fragments = fm.getFragments();
        // The scan runs from the newest fragment. The user-visible hint skips pager pages that are
        // not current.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isRemoving() && !f.isHidden()
                    && f.getUserVisibleHint()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    static SupportFragment preOf(FragmentManager fm, SupportFragment fragment) {
        // The cached fragment is used only while it is still added; otherwise it is looked up by
        // tag.
        if (fragment.mPreFragment != null && fragment.mPreFragment.isAdded()) {
            return fragment.mPreFragment;
        }
        if (fragment.mPreTag != null && fm != null) {
            Fragment f = fm.findFragmentByTag(fragment.mPreTag);
            if (f instanceof SupportFragment) {
                fragment.mPreFragment = (SupportFragment) f;
                return fragment.mPreFragment;
            }
        }
        return null;
    }

    /** True when the top fragment of fm was started over another one and so can be popped. */
    static boolean canPop(FragmentManager fm) {
        SupportFragment top = topOf(fm);
        return top != null && top.mPreTag != null;
    }

    static void startFrom(FragmentManager fm, int containerId, SupportFragment caller, SupportFragment to,
                          int requestCode) {
        // The new fragment goes over the current top of the manager, not necessarily over the
        // caller. The caller is used only when no fragment is shown.
        SupportFragment from = topOf(fm);
        if (from == null) {
            from = caller;
        }
        if (from != null) {
            containerId = from.getId();
            // The pre tag is what later makes the new fragment poppable. A fragment added with no
            // "from" stays a root.
            to.mPreTag = from.getTag();
            to.mPreFragment = from;
        }
        to.mRequestCode = requestCode;
        FragmentTransaction ft = fm.beginTransaction().add(containerId, to, makeTag(to));
        if (from != null) {
            ft.hide(from);
        }
        ft.commitAllowingStateLoss();
    }

    static void popOf(FragmentManager fm) {
        SupportFragment top = topOf(fm);
        // A root fragment is never popped here; the activity decides what to do instead.
        if (top == null || top.mPreTag == null) {
            return;
        }
        SupportFragment pre = preOf(fm, top);
        FragmentTransaction ft = fm.beginTransaction().remove(top);
        if (pre != null) {
            ft.show(pre);
        }
        ft.commitAllowingStateLoss();
        // The transaction is only scheduled, so onFragmentResult runs before pre is actually shown
        // again.
        if (pre != null && top.mRequestCode != NO_REQUEST) {
            pre.onFragmentResult(top.mRequestCode, top.mResultCode, top.mResultData);
        }
    }

    static void loadMultiple(FragmentManager fm, int containerId, int showPosition, SupportFragment... fragments) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.add(containerId, fragments[i], makeTag(fragments[i]));
            // A showPosition outside the array leaves every fragment hidden.
            if (i != showPosition) {
                ft.hide(fragments[i]);
            }
        }
        ft.commitAllowingStateLoss();
    }

    static void showHide(SupportFragment show, SupportFragment hide) {
        FragmentManager fm = show.getFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction().show(show);
        // If hide were the same fragment as show, it would undo the show within the same
        // transaction.
        if (hide != null && hide != show) {
            ft.hide(hide);
        }
        ft.commitAllowingStateLoss();
    }

    static <T extends SupportFragment> T find(FragmentManager fm, Class<T> fragmentClass) {
        if (fm == null) {
            return null;
        }
        for (Fragment f : fm.getFragments()) {
            // This matches the exact class only, not subclasses, and returns the first match in
            // the manager's order.
            if (f != null && f.getClass() == fragmentClass) {
                return fragmentClass.cast(f);
            }
        }
        return null;
    }

    /**
     * Gives the back press to the top fragment of fm, its top child first.
     *
     * @return true when a fragment consumed it
     */
    static boolean dispatchBackPressed(FragmentManager fm) {
        SupportFragment top = topOf(fm);
        if (top == null) {
            return false;
        }
        // The top child stack gets the press first, so the innermost fragment decides before its
        // parent.
        if (dispatchBackPressed(top.getChildFragmentManager())) {
            return true;
        }
        if (top.onBackPressedSupport()) {
            return true;
        }
        // A stack started inside a fragment pops before the press goes further up.
        if (top.getParentFragment() != null && canPop(fm)) {
            popOf(fm);
            return true;
        }
        return false;
    }
}
