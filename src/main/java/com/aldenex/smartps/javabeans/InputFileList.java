/*
 * Builds the user's input-image slots from a JSON array. Size and position are scaled by
 * AppConfig.pictureLevel; angle, shape, radius and placeholder are read as given. Each slot gets a
 * temp file named after its index and an empty picture path. If an element throws, the slots built
 * so far are returned.
 */
package com.aldenex.smartps.javabeans;

import com.renbera.libs.beans.MatrixInfo;
import com.aldenex.smartps.util.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 输入图片属性
 */
public class InputFileList extends ImageInfo implements Serializable {
    private static final long serialVersionUID = 6573354068153955950L;

    public static List<InputFileList> getInputFileList(JSONArray array) {
        List<InputFileList> infos = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                InputFileList info = new InputFileList();
                // Missing numbers become 0 before scaling: x 30 at pictureLevel 3 gives 90.
                info.width = object.optInt("width") * AppConfig.pictureLevel;
                info.height = object.optInt("height") * AppConfig.pictureLevel;
                info.x = object.optInt("x") * AppConfig.pictureLevel;
                info.y = object.optInt("y") * AppConfig.pictureLevel;
                // A missing or non-numeric angle counts as 0 degrees.
                info.picAngle = (float) object.optDouble("picAngle", 0);
                info.matrixAngle = MatrixInfo.getMatrixInfo(object.optString("matrixAngle"));
                info.isTop = object.optBoolean("isTop");
                // A missing shape falls back to "square", which getShape maps to the square type.
                info.shape = getShape(object.optString("shape", "square"));
                info.radius = object.optInt("radius", 0);
                info.placeholder = object.optString("placeholder");
                // One temp file per index, e.g. the third slot uses "file2.jpg"; picPath stays
                // empty until a picture is chosen.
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
