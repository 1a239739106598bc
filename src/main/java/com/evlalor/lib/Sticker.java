package com.evlalor.lib;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * A picture or text laid over the StickerView's background. Its matrix places the sticker's own
 * width x height box in the view (moved, scaled and rotated).
 */
public abstract class Sticker {

	final Matrix matrix = new Matrix();

	public abstract int getWidth();

	public abstract int getHeight();

	/** Draws the sticker in its own coordinates, 0..width by 0..height. */
	protected abstract void drawContent(Canvas canvas);

	void draw(Canvas canvas) {
		canvas.save();
		canvas.concat(matrix);
		drawContent(canvas);
		canvas.restore();
	}

	/** The view point of a point of the sticker's box. */
	PointF map(float x, float y) {
		float[] point = {x, y};
		matrix.mapPoints(point);
		return new PointF(point[0], point[1]);
	}

	PointF center() {
		return map(getWidth() / 2f, getHeight() / 2f);
	}

	boolean contains(float x, float y) {
		Matrix inverse = new Matrix();
		if (!matrix.invert(inverse)) {
			return false;
		}
		float[] point = {x, y};
		inverse.mapPoints(point);
		return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
	}
}
