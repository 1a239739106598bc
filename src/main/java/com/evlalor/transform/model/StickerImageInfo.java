/*
 * Image settings of a PsInfo: the source file path, the filter and the clip shape.
 */
package com.evlalor.transform.model;

import java.io.Serializable;

/**
 * 描述：贴图图片信息。
 */
public class StickerImageInfo implements Serializable{
    public String path;
    public FilterType filterType;
    public ShapeType shape;
}
