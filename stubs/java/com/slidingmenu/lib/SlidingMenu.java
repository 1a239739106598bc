/*
 * Stand-in for jfeinstein10's SlidingMenu: a menu panel over the activity's content, opened by a
 * swipe from the menu's edge of the screen and closed by showContent() or a tap beside the panel.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private final FrameLayout panel;
	private final int mode;
	private final int edgeMargin;
	private final int swipeDistance;
	private float downX;
	private boolean tracking;
	private boolean downWhileShowing;

	SlidingMenu(Context context, View menu, int mode, int behindOffset) {
		super(context);
		this.mode = mode;
		float density = getResources().getDisplayMetrics().density;
		edgeMargin = Math.round(20 * density);
		swipeDistance = Math.round(30 * density);
		panel = new FrameLayout(context);
		panel.setBackgroundColor(0xFFF5F5F5);
		panel.setClickable(true);
		panel.addView(menu);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		params.leftMargin = mode == RIGHT ? behindOffset : 0;
		params.rightMargin = mode == RIGHT ? 0 : behindOffset;
		addView(panel, params);
		panel.setVisibility(GONE);
	}

	public boolean isMenuShowing() {
		return panel.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		// The panel appears at once over the content, with no movement. The library's showMenu()
		// animates the menu into view and slides the content aside.
		panel.setVisibility(VISIBLE);
	}

	/** Closes the menu and shows the content again. */
	public void showContent() {
		panel.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// a touch beside the open panel closes it when it ends; one at the edge may open it
				downWhileShowing = isMenuShowing();
				downX = event.getX();
				tracking = !downWhileShowing && (mode == RIGHT ? downX > getWidth() - edgeMargin : downX < edgeMargin);
				return downWhileShowing || tracking;
			case MotionEvent.ACTION_MOVE:
				float moved = mode == RIGHT ? downX - event.getX() : event.getX() - downX;
				if (tracking && moved > swipeDistance) {
					tracking = false;
					showMenu();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (downWhileShowing) {
					showContent();
				}
				return true;
			default:
				return true;
		}
	}
}
