package com.renbera.libs.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers. Each returns a new bitmap and leaves its arguments unchanged; the savers write
 * synchronously.
 */
public class ImageUtils {

	/** A colour at or above this in each of red, green and blue counts as white background. */
	private static final int WHITE_LEVEL = 240;

	public static Bitmap createColorBitmap(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The bitmap drawn over white, so no pixel stays transparent (for JPEG output).
	 */
	public static Bitmap flattenBitmap(Bitmap bitmap) {
		Bitmap result = createColorBitmap(Color.WHITE, bitmap.getWidth(), bitmap.getHeight());
		new Canvas(result).drawBitmap(bitmap, 0, 0, null);
		return result;
	}

	/**
	 * base with overlay drawn over it, overlay's left-top corner at position.
	 */
	public static Bitmap overlayAt(Bitmap base, Bitmap overlay, Point position) {
		Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(result).drawBitmap(overlay, position.x, position.y, null);
		return result;
	}

	/**
	 * Near-white pixels (each of red, green and blue at least 240) become transparent; the rest
	 * keep their colour.
	 */
	public static Bitmap removeBackground(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			if (Color.red(p) >= WHITE_LEVEL && Color.green(p) >= WHITE_LEVEL && Color.blue(p) >= WHITE_LEVEL) {
				pixels[i] = Color.TRANSPARENT;
			}
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Writes PNG whatever the path's extension; the folder is created if missing.
	 */
	public static void saveAsPng(Bitmap bitmap, String path) {
		save(bitmap, path, Bitmap.CompressFormat.PNG);
	}

	/**
	 * Writes JPEG whatever the path's extension; the folder is created if missing.
	 */
	public static void saveAsJpg(Bitmap bitmap, String path) {
		save(bitmap, path, Bitmap.CompressFormat.JPEG);
	}

	private static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		File file = new File(path);
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
