package com.evlalor.lib;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A control drawn at one corner of the selected sticker; touches on it go to its listener.
 */
public class StickerIcon {

	public static final int LEFT_TOP = 0;
	public static final int RIGHT_TOP = 1;
	public static final int LEFT_BOTTOM = 2;
	public static final int RIGHT_BOTTOM = 3;

	final Drawable drawable;
	/** One of LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM. */
	final int position;
	StickerIconListener iconEvent;
	/** Where the icon was last drawn (its centre). */
	float x, y;

	public StickerIcon(Drawable drawable, int position) {
		this.drawable = drawable;
		this.position = position;
	}

	public void setIconEvent(StickerIconListener iconEvent) {
		this.iconEvent = iconEvent;
	}

	void draw(Canvas canvas, float centerX, float centerY) {
		x = centerX;
		y = centerY;
		int halfWidth = drawable.getIntrinsicWidth() / 2;
		int halfHeight = drawable.getIntrinsicHeight() / 2;
		drawable.setBounds((int) x - halfWidth, (int) y - halfHeight, (int) x + halfWidth, (int) y + halfHeight);
		drawable.draw(canvas);
	}

	boolean isHit(float touchX, float touchY, float minimumRadius) {
		float radius = Math.max(minimumRadius, Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2f);
		float dx = touchX - x, dy = touchY - y;
		return dx * dx + dy * dy <= radius * radius;
	}
}
