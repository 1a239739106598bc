package com.evlalor.transform.model;

/**
 * 图片样式。
 *
 */
public enum ShapeType {
    Rectangle,   // 矩形。
    /**
     * applyShape clips Round as a circle and Circle as a rounded rectangle.
     */
    Round,
    Oval,        // 椭圆。
    Circle
}
