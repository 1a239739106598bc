/*
 * Rebuilds a saved favorite from its file name. After RandomUtils.decodeFileName, the name holds
 * the title, image URL and size separated by "$". Equality uses path, name and URL only.
 */
package com.aldenex.smartps.javabeans;

import com.renbera.libs.beans.Size;
import com.renbera.libs.RandomUtils;
import com.aldenex.smartps.util.AppConfig;

import java.util.Objects;

/**
 * 保存我的收藏信息
 */
public class FavoriteInfo {
    public Size size;
    public String name, imageUrl, filePath;

    public static FavoriteInfo getFavoriteInfo(final String fileName) {
        FavoriteInfo info = new FavoriteInfo();
        info.filePath = AppConfig.favoriteDir + fileName;
        String base64 = RandomUtils.decodeFileName(fileName);
        // "$" is escaped because split takes a regex. Example: "a$b$100*200" gives name "a", URL
        // "b" and size 100 by 200.
        String[] base64Array = base64.split("\\$");
        // A decoded name with fewer than three parts yields null instead of a half-filled
        // favorite.
        if (base64Array.length >= 3) {
            info.name = base64Array[0];
            info.imageUrl = base64Array[1];
            // The size part has the form "W*H".
            String[] sizeStr = base64Array[2].split("\\*");
            info.size = new Size(sizeStr[0], sizeStr[1]);
        } else {
            return null;
        }
        return info;
    }

    /**
     * Size is ignored: two favorites with the same path, name and URL are equal, and hashCode
     * agrees.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (!(obj instanceof FavoriteInfo)) return false;
        FavoriteInfo favoriteInfo = (FavoriteInfo) obj;
        return favoriteInfo.filePath.equals(filePath)
            && favoriteInfo.name.equals(name)
            && favoriteInfo.imageUrl.equals(imageUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, name, imageUrl);
    }
}
