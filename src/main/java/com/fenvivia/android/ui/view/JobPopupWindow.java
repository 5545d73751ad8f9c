/*
 * Popup window whose content is the layout view given to its constructor.
 */
package com.fenvivia.android.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

public class JobPopupWindow extends PopupWindow {
    private View layoutView;

    public JobPopupWindow(Activity mContext, View layoutView) {
        super(mContext);
        setContentView(layoutView);
    }
}
