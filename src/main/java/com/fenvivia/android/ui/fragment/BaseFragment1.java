package com.fenvivia.android.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvivia.android.weiget.ScrollableHelper;

/**
 * Base of the list pages that HomeJobFragment shows under its header (RecyclerViewSimpleFragment):
 * each one names the view that scrolls, so the home page's ScrollableLayout can tell whether
 * the list is at its top, and takes part in the home page's pull-to-refresh.
 */
public abstract class BaseFragment1 extends Fragment implements ScrollableHelper.ScrollableContainer {

    /** The view of this page that scrolls. */
    @Override
    public abstract View getScrollableView();

    /** The home page was pulled to refresh. */
    public abstract void pullToRefresh();

    /** Ends the home page's refresh indicator. */
    public abstract void refreshComplete();
}
