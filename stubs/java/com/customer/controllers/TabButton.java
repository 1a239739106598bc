/*
 * Stand-in for the custom widget library's TabButton: a label with a compound icon whose text
 * colour and icon switch between a normal and an active look. The view tag is left to callers.
 */
package com.customer.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class TabButton extends TextView {

	private static final int ACTIVE_TEXT_COLOR = 0xFF1976D2;
	private static final int NORMAL_TEXT_COLOR = 0xFF9E9E9E;

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextColorStatus(boolean active) {
		setTextColor(active ? ACTIVE_TEXT_COLOR : NORMAL_TEXT_COLOR);
	}

	/** The active icon is drawn at full strength, the normal one faded. */
	public void setIconStatus(boolean active) {
		for (Drawable icon : getCompoundDrawables()) {
			if (icon != null) {
				icon.mutate().setAlpha(active ? 255 : 90);
			}
		}
		invalidate();
	}
}
