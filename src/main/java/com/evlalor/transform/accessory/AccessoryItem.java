/*
 * Holds the file path of one unpacked accessory image shown in the grid.
 */
package com.evlalor.transform.accessory;

public class AccessoryItem {
    // 资源路径
    public String path;
}
