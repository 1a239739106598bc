/*
 * Serializable state of one placed item, sent between screens as an intent extra, so its nested
 * textInfo and imageInfo are Serializable too. BitmapShaper.applyShape reads opacity as a
 * percentage from 0 to 100. toString leaves out opacity, stroke, corner, mirror and layer.
 */
package com.evlalor.transform.model;

import java.io.Serializable;

/**
 * 描述：贴图信息。
 */
public class PsInfo implements Serializable {
    public PsType psType;
    public PsTextInfo textInfo;
    public StickerImageInfo imageInfo;
    public float x;
    public float y;
    public float degree;
    public float scale;
    public int width;
    public int height;
    public int opacity;
    public int strokeWidth;
    public float cornerRadius;
    public int strokeColor;
    public boolean mirrored;
    public int layer;

    @Override
    public String toString() {
        return "PsInfo{" +
                "x=" + x +
                ", y=" + y +
                ", degree=" + degree +
                ", scale=" + scale +
                ", width=" + width +
                ", height=" + height +
                ", psType=" + psType +
                ", psImageInfo=" + imageInfo +
                ", psTextInfo=" + textInfo +
                '}';
    }
}
