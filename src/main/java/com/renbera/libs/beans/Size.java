package com.renbera.libs.beans;

import android.content.Context;

import com.renbera.libs.DensityUtils;

import java.io.Serializable;

/**
 * A width and height in pixels, written as "W*H".
 */
public class Size implements Serializable {
	public int width;
	public int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The two parts of a "W*H" text; surrounding spaces are ignored.
	 */
	public Size(String width, String height) {
		this(Integer.parseInt(width.trim()), Integer.parseInt(height.trim()));
	}

	/**
	 * "W*H", the form StorageInfo and FavoriteInfo split on "*".
	 */
	public String toSize() {
		return width + "*" + height;
	}

	/**
	 * src fitted to the screen width less marginDp on each side, keeping its aspect ratio.
	 */
	public static Size getSize(Context context, Size src, float marginDp) {
		return getSize(context, src, marginDp, 1f);
	}

	/**
	 * src fitted, keeping its aspect ratio, into a box of screenPart of the screen width (less
	 * marginDp on each side) by screenPart of the screen height. Each side is at least 1.
	 */
	public static Size getSize(Context context, Size src, float marginDp, float screenPart) {
		Size screen = DensityUtils.getScreenSize(context);
		float boxWidth = (screen.width - 2 * DensityUtils.dp2px(context, marginDp)) * screenPart;
		float boxHeight = screen.height * screenPart;
		float scale = Math.min(boxWidth / src.width, boxHeight / src.height);
		return new Size(Math.max(1, Math.round(src.width * scale)), Math.max(1, Math.round(src.height * scale)));
	}

	@Override
	public String toString() {
		return toSize();
	}
}
