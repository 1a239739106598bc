package com.renbera.libs;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/**
	 * Unzips an asset into destDir, or, when destDir is null, into the files folder under the zip's
	 * name without ".zip" (the same place every time; existing files are overwritten). Returns the
	 * folder's path ending in a separator, or null when the asset cannot be read.
	 */
	public static String unzipAsset(Context context, String assetZipPath, String destDir) {
		if (destDir == null) {
			String name = new File(assetZipPath).getName();
			if (name.endsWith(".zip")) name = name.substring(0, name.length() - 4);
			destDir = new File(context.getFilesDir(), name).getAbsolutePath();
		}
		if (!destDir.endsWith(File.separator)) destDir += File.separator;
		File root = new File(destDir);
		root.mkdirs();

		try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetZipPath))) {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(root, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					int read;
					while ((read = zip.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return destDir;
	}
}
