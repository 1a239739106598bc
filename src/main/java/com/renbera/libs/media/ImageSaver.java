/*
 * Writes a bitmap as a JPEG or PNG file into a directory, then registers it with the media store
 * and the media scanner so galleries list it. saveBitmap creates the directory and picks the
 * suffix and format. It compresses the image, calls addToGallery and returns the file path, or
 * null on an IOException.
 */
package com.renbera.libs.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

	public static String saveBitmap(Context context, Bitmap bitmap, String savePath, String fileName, boolean isPng) {

		File file = new File(savePath);

		// The result of mkdirs is not checked; if the directory can't be made, opening the stream
		// throws and the method returns null.
		if (!file.exists()) {
			file.mkdirs();
		}

		String suffix = ".jpg";
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

		if (isPng) {
			suffix = ".png";
			format = Bitmap.CompressFormat.PNG;
		} else {
			// Only JPEG output goes through flattenBitmap; PNG keeps the bitmap as given.
			bitmap = ImageUtils.flattenBitmap(bitmap);
		}

		// For example, "photo" with isPng false becomes "photo.jpg".
		fileName += suffix;
		file = new File(file, fileName);

		try (FileOutputStream fos = new FileOutputStream(file)) {
			// Quality 80 applies to JPEG; PNG is lossless and ignores it.
			bitmap.compress(format, 80, fos);
			fos.flush();
			fos.close();
			addToGallery(context, file);
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void addToGallery(Context context, File file) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues(5);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		// The media store wants seconds, so milliseconds are divided by 1000.
		values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		values.put(MediaStore.Images.Media.SIZE, file.length());
		// The MIME type follows the extension that saveBitmap added.
		values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");

		// From Android 10 the media store refuses a given file path (_data); scanFile below adds it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
	}
}
