package com.fenvivia.android.base;

import com.fenvivia.fragmentation.SupportFragment;

/**
 * Base of the fragments that MainFragment shows as its tabs (home, message, me): root fragments
 * of MainFragment's child stack, switched with showHideFragment.
 */
public class BaseMainFragment extends SupportFragment {
}
