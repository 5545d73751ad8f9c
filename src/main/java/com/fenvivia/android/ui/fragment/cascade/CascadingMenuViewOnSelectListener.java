/*
 * Callback through which a cascading menu reports the CascadeData item picked.
 */
package com.fenvivia.android.ui.fragment.cascade;

import com.fenvivia.android.entity.CascadeData;

public interface CascadingMenuViewOnSelectListener {
	public void getValue(CascadeData areaData);
}
