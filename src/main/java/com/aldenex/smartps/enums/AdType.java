/*
 * Set on TopicInfo.type through TabTitleInfo.getShowType from a type string.
 */
package com.aldenex.smartps.enums;

/**
 * How a tab or topic lists its templates: typeDefault as a plain list, typeWaterfall as a waterfall.
 */
public enum AdType {
    typeDefault, typeWaterfall
}
