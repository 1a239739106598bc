/*
 * A plain holder set once by its constructor; its fields stay public and writable.
 */
package com.aldenex.smartps.javabeans;

/**
 * One row of the settings list: title, description and icon.
 */
public class AboutSettingsInfo {
	public String title;
	public String description;
	public int icon;

	public AboutSettingsInfo(String title, String description, int icon) {
		this.title = title;
		this.description = description;
		this.icon = icon;
	}
}
