/*
 * ImageComposer.shape treats a null shape as square, which leaves the picture unchanged.
 */
package com.aldenex.smartps.enums;

/**
 * How a picture layer is drawn: as it is, clipped to a circle or rounded corners, blurred or grey.
 */
public enum ShapeType {
    square, round, radius, blurry, grayScale
}
