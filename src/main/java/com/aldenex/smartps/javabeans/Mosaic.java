/*
 * Parses one mosaic spec into a top-left point and a size.
 */
package com.aldenex.smartps.javabeans;

import android.graphics.Point;

/**
 * A white patch painted over the online result, written in the template as "x*y*width*height".
 */
public class Mosaic {
    public Point position;
    public int width;
    public int height;

    /**
     * Empty or malformed text gives null, so the result is left unpatched.
     */
    public static Mosaic getMosaic(String text) {
        // Splits on a literal '*', escaped for the regex: " 10 * 20 * 100*40" gives four parts,
        // and each is trimmed before parsing, so spaces around the numbers are allowed.
        String[] parts = text.trim().split("\\*");
        // An empty string splits into one part, so it returns null here, as do three or five
        // parts.
        if (parts.length != 4) return null;
        try {
            Mosaic mosaic = new Mosaic();
            mosaic.position = new Point(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
            mosaic.width = Integer.parseInt(parts[2].trim());
            mosaic.height = Integer.parseInt(parts[3].trim());
            return mosaic;
        } catch (NumberFormatException e) {
            // Any part that is not an integer, such as "1.5", also gives null.
            return null;
        }
    }

    @Override
    public String toString() {
        return "Mosaic{" + position + ", " + width + "*" + height + '}';
    }
}
