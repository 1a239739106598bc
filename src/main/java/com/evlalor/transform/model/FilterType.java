package com.evlalor.transform.model;

/**
 * 滤镜类别。
 *
 */
public enum FilterType {
    /**
     * Order matters: buildMappings pairs each constant with the name at the same index.
     */
    None,
    Grayscale,       // 灰色，黑白效果。
    Toon,            // 卡通风格。
    ColorFilte,
    Sepia,           // 褐色
    Contrast,        // 对比度
    Invert,          // 反色。
    Pixelation,      // 像素化。
    Sketch,          // 素描。
    Swirl,           // 漩涡
    Brightness,      // 亮度
    Kuwahara,       // 油画
    Vignette         // 晕影
}
