/*
 * Stand-in for the image picker library's ImageLoader: shows a thumbnail of an image file with Glide.
 */
package com.imagepicker;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImageLoader {

	public void displayImage(Context context, String path, ImageView imageView) {
		Glide.with(context).load(Uri.fromFile(new File(path))).into(imageView);
	}
}
