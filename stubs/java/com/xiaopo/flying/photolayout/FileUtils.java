/*
 * Stand-in for wuapnjie PhotoLayout's FileUtils: new picture files in the gallery's folder.
 */
package com.xiaopo.flying.photolayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class FileUtils {

	/** A new file such as Pictures/Sticker_1700000000000.jpg (.png for PNG), its folder made. */
	public static File createImageFile(Context context, String prefix, Bitmap.CompressFormat format) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		String extension = format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
		return new File(dir, prefix + "_" + System.currentTimeMillis() + extension);
	}
}
