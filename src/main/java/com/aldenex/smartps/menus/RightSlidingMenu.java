/*
 * Wraps a SlidingMenu that show builds from the right-panel layout; hide and isShowing use that
 * menu, so show must be called first.
 */
package com.aldenex.smartps.menus;

import android.app.Activity;

import com.slidingmenu.lib.SlidingMenu;
import com.aldenex.smartps.R;

/**
 * 
 * @Description:ps编辑页面右侧菜单
 * 
 */
public class RightSlidingMenu {

	private Activity activity;
	private SlidingMenu menu;
	
	public RightSlidingMenu(Activity activity) {
		super();
		this.activity = activity;
	}
	
	public void show(){
		menu = com.slidingmenu.lib.SlidingMenuBuilder.with(activity).create(R.layout.ps_edit_right_layout, 
				1, 0, 200, 0);
	}
	
	public void hide(){
		menu.showContent();
	}
	
	public boolean isShowing(){
		return menu.isMenuShowing();
	}
}
