/*
 * Builds copy-text slots from a JSON array. Geometry and font size are scaled by
 * AppConfig.pictureLevel, and font, color, style, angle, alignment and copyIndex are read
 * alongside. The text starts empty, with the append value kept separately. On an exception the
 * slots parsed so far are returned.
 */
package com.aldenex.smartps.javabeans;

import com.renbera.libs.beans.MatrixInfo;
import com.renbera.libs.RandomUtils;
import com.aldenex.smartps.util.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyTextInfo extends InfoList implements Serializable {
    private static final long serialVersionUID = 6573354068153955952L;

    public int copyIndex;

    public static List<CopyTextInfo> getCopyTextInfoList(JSONArray array) {
        List<CopyTextInfo> infos = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CopyTextInfo info = new CopyTextInfo();
                info.width = object.optInt("width") * AppConfig.pictureLevel;
                info.height = object.optInt("height") * AppConfig.pictureLevel;
                info.x = object.optInt("x") * AppConfig.pictureLevel;
                info.y = object.optInt("y") * AppConfig.pictureLevel;
                // The length is kept unscaled, unlike the geometry above.
                info.length = object.optInt("length");
                info.font = RandomUtils.parseFont(object.optString("font"));
                // The font size also gets a 1.3 factor: size 10 at pictureLevel 2 gives 10 × 2 ×
                // 1.3 = 26.0.
                info.fontSize = object.optInt("fontSize") * AppConfig.pictureLevel * 1.3f;
                info.fontColor = object.optString("fontColor");
                info.fontStyle = object.optString("fontStyle");
                info.fontAngle = (float) object.optDouble("fontAngle", 0);
                info.matrixAngle = MatrixInfo.getMatrixInfo(object.optString("matrixAngle"));
                // A missing alignment arrives as an empty string and maps to ALIGN_NORMAL.
                info.alignment = getAlignment(object.optString("alignment"));
                info.copyIndex = object.optInt("copyIndex", 0);
                // The text starts empty and is filled in later; only the append value comes from
                // the JSON.
                info.text = "";
                info.append = object.optString("append");
                infos.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }
}
