/*
 * Stand-in for the custom widget library's PopupSize: the pixel size of a popup window, given in dp.
 */
package com.customer.controllers;

import android.content.Context;

public class PopupSize {

	public int width;
	public int height;

	/** A size already in pixels (the settings and warehouse popups take their row's size). */
	public PopupSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public PopupSize(Context context, int widthDp, int heightDp) {
		float density = context.getResources().getDisplayMetrics().density;
		this.width = Math.round(widthDp * density);
		this.height = Math.round(heightDp * density);
	}

	public int getWidth() {
		return width;
	}
}
