package com.renbera.libs;

/**
 * flag set keeps every design opaque, even when its picture is a ".png".
 */
public class LibFlags {
	public static boolean flag = false;
}
