package com.renbera.libs;

/**
 * When alwaysOpaque is set, every design is saved opaque, even when its picture is a ".png".
 */
public class LibFlags {
	public static boolean alwaysOpaque = false;
}
