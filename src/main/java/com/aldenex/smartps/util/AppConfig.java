/*
 * Holds app-wide storage paths and a few static settings, and reads or writes the rating flag and
 * the picture quality. The paths are built once when the class loads, each nested under appDir or
 * the external Pictures folder. The rating flag is kept in two places, a marker file in the conf
 * folder and a VersionStore boolean. saveRating writes the file only outside debug builds and
 * always writes the boolean, while isRated reports true if either one says true, and only outside
 * debug.
 */
package com.aldenex.smartps.util;

import android.content.Context;
import android.os.Environment;

import com.renbera.libs.LogUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.VersionStore;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    public static final String appDir = Environment.getExternalStorageDirectory() + "/YXApps/";//sdcard目录
    public static final String tmpDir = AppConfig.appDir + "tmp/";
    public static final String imagesDir = AppConfig.tmpDir + "images/";
    public static final String psDir = AppConfig.tmpDir + "ps/";
    public static final String cropPhotoFile = AppConfig.tmpDir + "cropPhoto.jpg";

    public static final String takePhotoFile = AppConfig.tmpDir + "takePhoto.png";
    public static final String favoriteDir = AppConfig.appDir+"Favorite/";

    /**
     * Defaults to 3; loadPictureLevel sets it to 5 when the stored quality is "hd" and to 3 for
     * any other value.
     */
    public static int pictureLevel = 3;

    public static final String picturesPsDir = Environment.getExternalStorageDirectory() + "/Pictures/PS/";
    public static final String doodleDir = Environment.getExternalStorageDirectory() + "/Pictures/Doodle/";

    public static int unusedFlag;

    public static Map<String, String> valueCache = new HashMap<>();

    public static void saveRating(Context context, boolean rated) {
        if (!LogUtils.debug) {
            // The marker name is built from the package name's hash, so each package gets its own
            // file in the shared folder. isRated builds the same path and must stay in step with
            // it.
            String rateSignFile = Environment.getExternalStorageDirectory().getPath() + "/YXApps/conf/" + context.getPackageName().hashCode() + "sur.bl";
            RandomUtils.writeFile(rateSignFile, String.valueOf(rated));
        }
        VersionStore.putBoolean(context, "rating", rated);
    }

    public static boolean isTrustedChannel(Context context) {
        String channel = RandomUtils.getMetaData(context, "UMENG_CHANNEL");
        String[] channels = {"yixiang", "guanwang", "debug1"};
        for (int i = 0; i < channels.length; i++) {
            // Matches by substring, so a channel such as "yixiang_02" passes as well as "yixiang".
            if (channel.contains(channels[i])) {
                return true;
            }
        }
        return false;
    }

    public static void loadPictureLevel(Context context) {
        String quality = VersionStore.getString(context, "pictureLevel");
        AppConfig.pictureLevel = quality.equals("hd") ? 5 : 3;
    }

    public static boolean isRated(Context context) {
        boolean rated = false;
        // In debug builds this returns false without reading either store.
        if (!LogUtils.debug) {
            String rateSignFile = Environment.getExternalStorageDirectory().getPath() + "/YXApps/conf/" + context.getPackageName().hashCode() + "sur.bl";
            String xxx = RandomUtils.readFile(rateSignFile);
            // The marker text must be exactly "true", as written by String.valueOf in saveRating.
            boolean val2 = xxx.equals("true");
            boolean val1 = VersionStore.getBoolean(context, "rating");
            if (val1 || val2) {
                rated = true;
            }
        }
        return rated;
    }
}
