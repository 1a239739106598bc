/*
 * Stand-in for the custom widget library's PopupMenuHelper: a PopupWindow anchored to a view,
 * holding an inflated layout.
 */
package com.customer.controllers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class PopupMenuHelper {

	private PopupWindow window;
	private View anchor;

	/** Inflates the layout into a new popup of the given size and returns its content view. */
	public View createView(Activity activity, int layoutId, View anchor, PopupSize size) {
		dismiss();
		View content = LayoutInflater.from(activity).inflate(layoutId, null);
		window = new PopupWindow(content, size.width, size.height, true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.anchor = anchor;
		return content;
	}

	/** Shows the popup below the anchor, moved by the offsets (negative y lifts it over the anchor). */
	public void show(int xOffset, int yOffset) {
		if (window.isShowing()) {
			window.update(anchor, xOffset, yOffset, window.getWidth(), window.getHeight());
		} else {
			window.showAsDropDown(anchor, xOffset, yOffset);
		}
	}

	public void dismiss() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}
}
