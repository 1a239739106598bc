package com.renbera.libs.media;

import android.graphics.Bitmap;

public class BitmapCompressor {

	/**
	 * The bitmap scaled down, keeping its aspect ratio, so its longer side is at most maxSide
	 * pixels; a bitmap already that small is returned as it is.
	 */
	public static Bitmap compress(Bitmap bitmap, int maxSide) {
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= maxSide) {
			return bitmap;
		}
		float scale = (float) maxSide / longer;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
