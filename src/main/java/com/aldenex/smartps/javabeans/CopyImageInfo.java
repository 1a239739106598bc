/*
 * Builds copy-image slots from a JSON array, scaling size and position by AppConfig.pictureLevel
 * and reading angle, shape, corner radius and copyIndex. Each slot gets a temp file named after
 * its array index. Parsing stops at the first element that throws, but the slots already added are
 * still returned.
 */
package com.aldenex.smartps.javabeans;

import com.renbera.libs.beans.MatrixInfo;
import com.aldenex.smartps.util.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyImageInfo extends ImageInfo implements Serializable {
    private static final long serialVersionUID = 6573354068153955953L;

    public int copyIndex;

    public static List<CopyImageInfo> getCopyImageList(JSONArray array) {
        List<CopyImageInfo> infos = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CopyImageInfo info = new CopyImageInfo();
                // Missing numbers become 0 before scaling. Example: width 100 at pictureLevel 2
                // gives 200.
                info.width = object.optInt("width") * AppConfig.pictureLevel;
                info.height = object.optInt("height") * AppConfig.pictureLevel;
                info.x = object.optInt("x") * AppConfig.pictureLevel;
                info.y = object.optInt("y") * AppConfig.pictureLevel;
                // A picAngle that is missing or not a number counts as 0.
                info.picAngle = (float) object.optDouble("picAngle", 0);
                info.matrixAngle = MatrixInfo.getMatrixInfo(object.optString("matrixAngle"));
                info.isTop = object.optBoolean("isTop");
                // A missing shape falls back to "square", which getShape maps to the square type.
                info.shape = getShape(object.optString("shape", "square"));
                info.radius = object.optInt("radius", 0);
                info.copyIndex = object.optInt("copyIndex", 0);
                info.placeholder = object.optString("placeholder");
                // The temp file name depends only on the index, e.g. "file0.jpg". This is the same
                // naming InputFileList uses.
                info.tmpPath = AppConfig.imagesDir + "file" + i + ".jpg";
                info.picPath = "";
                infos.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }
}
