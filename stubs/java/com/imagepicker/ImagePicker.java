/*
 * Stand-in for the image picker library's ImagePicker: the settings of the next pick and the intent
 * that opens the picker screen, which answers RESULT_OK with the chosen paths under "selectItems".
 */
package com.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

	private static final ImagePicker INSTANCE = new ImagePicker();

	String title;
	boolean showCamera;
	ImageLoader imageLoader = new ImageLoader();

	public static ImagePicker getInstance() {
		return INSTANCE;
	}

	public ImagePicker title(String title) {
		this.title = title;
		return this;
	}

	public ImagePicker showCamera(boolean showCamera) {
		this.showCamera = showCamera;
		return this;
	}

	/** The picker screen picks one image at a time, the only way the callers use it. */
	public ImagePicker singleSelect(boolean singleSelect) {
		return this;
	}

	/** Cropping inside the picker; the callers crop with their own screen, so it stays off. */
	public ImagePicker crop(boolean crop) {
		return this;
	}

	public ImagePicker imageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		return this;
	}

	public Intent createIntent(Activity activity) {
		return new Intent(activity, ImagePickerActivity.class);
	}
}
