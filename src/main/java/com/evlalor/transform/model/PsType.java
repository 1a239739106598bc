package com.evlalor.transform.model;

/**
 * 贴图类型。
 *
 */
public enum PsType {
    picture,  // 图片。
    text,     // 文字。
    shape,    // 形状。
    /**
     * Every PsInfo built by AccessoriesActivity carries this type.
     */
    art       // 饰品。
}
