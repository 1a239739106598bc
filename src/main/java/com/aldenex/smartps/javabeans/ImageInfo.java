/*
 * Holds the fields shared by image slots (size, position, corner radius, rotation, layering,
 * shape, file paths) and is extended by InputFileList and CopyImageInfo. getShape turns the JSON
 * shape name into a ShapeType.
 */
package com.aldenex.smartps.javabeans;

import com.renbera.libs.beans.MatrixInfo;
import com.aldenex.smartps.enums.ShapeType;

import java.io.Serializable;

/**
 * 图片属性
 */
public class ImageInfo implements Serializable {
    //input_file
    //copy_image
    public int width, height, x, y, radius;
    public String placeholder, tmpPath, picPath;
    public float picAngle;  //图片旋转角度
    public boolean isTop;

    public ShapeType shape;

    public MatrixInfo matrixAngle;

    /**
     * Any unrecognized name yields square.
     */
    public static ShapeType getShape(String value) {
        ShapeType shape = ShapeType.square;
        if (value.equals("shuare")) shape = ShapeType.square;
        else if (value.equals("round")) shape = ShapeType.round;
        else if (value.equals("radius")) shape = ShapeType.radius;
        else if (value.equals("blurry")) shape = ShapeType.blurry;
        else if (value.equals("grayScale")) shape = ShapeType.grayScale;
        return shape;
    }

    @Override
    public String toString() {
        return "InputFileList{" +
            "width=" + width +
            ", height=" + height +
            ", x=" + x +
            ", y=" + y +
            ", picAngle=" + picAngle +
            ", isTop=" + isTop +
            ", placeholder='" + placeholder + '\'' +
            ", picPath='" + picPath + '\'' +
            '}';
    }
}
