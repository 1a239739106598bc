/*
 * Stand-in for the custom widget library's PopupSize: the pixel size of a popup window, given in dp.
 */
package com.customer.controllers;

import android.content.Context;

public class PopupSize {

	public int width;
	public int height;

	public PopupSize(Context context, int widthDp, int heightDp) {
		float density = context.getResources().getDisplayMetrics().density;
		this.width = Math.round(widthDp * density);
		this.height = Math.round(heightDp * density);
	}

	public int getWidth() {
		return width;
	}
}
