/*
 * Stand-in for the sliding-menu library's helper that builds a SlidingMenu from a layout and
 * attaches it to an activity.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenuBuilder {

	private final Activity activity;

	private SlidingMenuBuilder(Activity activity) {
		this.activity = activity;
	}

	public static SlidingMenuBuilder with(Activity activity) {
		return new SlidingMenuBuilder(activity);
	}

	/**
	 * @param menuLayout   the menu's content
	 * @param mode         SlidingMenu.LEFT or SlidingMenu.RIGHT
	 * @param touchMode    0: opened by a swipe from the screen's edge (the only mode)
	 * @param behindOffset dp of content left visible beside the open menu
	 * @param slideStyle   0: over the whole window content (the only style)
	 */
	public SlidingMenu create(int menuLayout, int mode, int touchMode, int behindOffset, int slideStyle) {
		View menu = LayoutInflater.from(activity).inflate(menuLayout, null);
		int offsetPx = Math.round(behindOffset * activity.getResources().getDisplayMetrics().density);
		SlidingMenu slidingMenu = new SlidingMenu(activity, menu, mode, offsetPx);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return slidingMenu;
	}
}
