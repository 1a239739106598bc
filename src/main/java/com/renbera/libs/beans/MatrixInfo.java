package com.renbera.libs.beans;

import java.io.Serializable;

/**
 * A perspective warp of a template box, read from its "matrixAngle" text: eight numbers
 * "x1,y1,x2,y2,x3,y3,x4,y4", where the four box corners (left-top, right-top, right-bottom,
 * left-bottom) are moved to, in pixels relative to the box's own left-top corner (for
 * Matrix.setPolyToPoly).
 */
public class MatrixInfo implements Serializable {
	public float[] points;

	/**
	 * null for an empty text or one that does not hold exactly eight numbers (no warp).
	 */
	public static MatrixInfo getMatrixInfo(String text) {
		if (text == null) return null;
		String[] parts = text.trim().split("\\s*,\\s*");
		if (parts.length != 8) return null;
		MatrixInfo info = new MatrixInfo();
		info.points = new float[8];
		try {
			for (int i = 0; i < 8; i++) {
				info.points[i] = Float.parseFloat(parts[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return info;
	}

}
