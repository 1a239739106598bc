package com.renbera.libs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of files and folders, and their display text.
 */
public class FileSizeUtils {

	/**
	 * Bytes in the file, or in every file under the folder; 0 when the path does not exist.
	 */
	public static long getSize(String path) {
		return getSize(new File(path));
	}

	private static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	/**
	 * At most two decimals and no space before the unit: 0 gives "0KB", 1536 gives "1.5KB",
	 * 3 MB gives "3MB". Sizes below 1 MB are in KB.
	 */
	public static String formatSize(long bytes) {
		DecimalFormat format = new DecimalFormat("0.##");
		double kb = bytes / 1024.0;
		if (kb < 1024) {
			return format.format(kb) + "KB";
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return format.format(mb) + "MB";
		}
		return format.format(mb / 1024) + "GB";
	}
}
