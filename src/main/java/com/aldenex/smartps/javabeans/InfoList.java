/*
 * Holds the attributes of a text slot and maps the JSON alignment name to an Android
 * Layout.Alignment.
 */
package com.aldenex.smartps.javabeans;

import android.text.Layout.Alignment;

import com.renbera.libs.beans.MatrixInfo;

import java.io.Serializable;

/**
 * 文字属性
 */
public class InfoList implements Serializable {
    public int width, height, x, y, length;
    public String object, font, placeholder, text, template, append, fontColor, fontStyle;
    public Alignment alignment;
    public float fontSize, fontAngle;   //文字旋转角度
    public MatrixInfo matrixAngle;

    /**
     * "right" maps to ALIGN_OPPOSITE, which is the right edge for left-to-right text. Unknown
     * values stay ALIGN_NORMAL.
     */
    public static Alignment getAlignment(String value) {
        Alignment alignment = Alignment.ALIGN_NORMAL;
        if (value.equals("left")) {
            alignment = Alignment.ALIGN_NORMAL;
        } else if (value.equals("center")) {
            alignment = Alignment.ALIGN_CENTER;
        } else if (value.equals("right")) {
            alignment = Alignment.ALIGN_OPPOSITE;
        }
        return alignment;
    }
}
