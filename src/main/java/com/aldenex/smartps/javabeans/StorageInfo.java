/*
 * Describes a saved picture by its file name: the decoded name carries a name, a title and a size
 * separated by "$". equals treats two entries as the same when both path and name match.
 */
package com.aldenex.smartps.javabeans;

import com.renbera.libs.RandomUtils;
import com.renbera.libs.beans.Size;
import com.aldenex.smartps.util.AppConfig;

public class StorageInfo {

	public String filePath;
	public String name;
	public String title;
	public Size size;
	
	public static StorageInfo getStorageInfo(String fileName) {
		StorageInfo storageInfo = new StorageInfo();
        storageInfo.filePath = AppConfig.picturesPsDir + fileName;
        String fileString = RandomUtils.decodeFileName(fileName);
        String[] arrays = fileString.split("\\$");
        // Exactly four "$" parts are required. For example, "a$b$640*480$c" gives name a, title b
        // and a 640 by 480 size; any other count returns null.
        if (arrays.length == 4) {
        	storageInfo.name = arrays[0];
        	storageInfo.title = arrays[1];
        	String[] sizeArray = arrays[2].split("\\*");
        	storageInfo.size = new Size(sizeArray[0], sizeArray[1]);
        	return storageInfo;
        } else {
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (this == o) {
			return true;
		} else if (o instanceof StorageInfo) {
			StorageInfo storageInfo = (StorageInfo) o;
			if (storageInfo.filePath.equals(this.filePath) && storageInfo.name.equals(this.name)) {
				return true;
			}
			return false;
		}
		return false;
	}
}
