/*
 * Shows a CascadingMenuView in a popup window and passes the user's pick outward. init builds the
 * view from the list and level given to the constructor and sizes the window from the given
 * height. A selection in the view goes through an inner listener to the one set from outside,
 * after which the window closes.
 */
package com.fenvivia.android.ui.fragment.cascade;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenvivia.android.entity.CascadeData;

import java.util.List;

public class CascadingMenuPopWindow extends PopupWindow {
	private CascadingMenuView cascadingMenuView;
	private CascadingMenuViewOnSelectListener menuViewOnSelectListener;
	private List<CascadeData> areas = null;
	private Context context;
	private int level;
	private int height;

	public CascadingMenuPopWindow(Context context, List<CascadeData> areas, int level, int height) {
		super(context);
		this.context = context;
		this.areas = areas;
		this.level = level;
		this.height = height;
		init();
	}
	
	/**
	 * Only replaces the field; the menu view was already built in init, so it keeps showing the
	 * old list.
	 */
	public void setMenuItems(List<CascadeData> areas){
		this.areas = areas;
	}

	/**
	 * 设置子项的点击监听器
	 * @param menuViewOnSelectListener
	 */
	public void setMenuViewOnSelectListener(CascadingMenuViewOnSelectListener menuViewOnSelectListener) {
		this.menuViewOnSelectListener = menuViewOnSelectListener;
	}

	public void init(){
		cascadingMenuView = new CascadingMenuView(context, areas, level);
		setContentView(cascadingMenuView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(height-137);
		setFocusable(true);
		
		cascadingMenuView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
	}
	
	class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener{

		@Override
		public void getValue(CascadeData areaData) {
			// Without an outside listener the pick is dropped and the window stays open.
			if(menuViewOnSelectListener != null){
				menuViewOnSelectListener.getValue(areaData);
				dismiss();
			}
		}

	}
}
