package com.fenvivia.android.base;

import com.fenvivia.fragmentation.SupportFragment;

/**
 * Base of the fragments that build their own view in onCreateView: MainFragment and the pager
 * pages (company introduction, hot jobs, interview invitations). Unlike
 * ui.fragment.home.BaseFragment it asks for no layout id.
 */
public class BaseFragment extends SupportFragment {
}
