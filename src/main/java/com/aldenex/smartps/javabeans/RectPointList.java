/*
 * Parses a JSON array into editable text boxes for a template and remembers what was last typed
 * into each one. getRectPointList scales box geometry and font size by AppConfig.pictureLevel and
 * maps the inputType name to an Android input type. getKey, readRecord and saveRecord then store
 * and restore text in VersionStore under the box's placeholder.
 */
package com.aldenex.smartps.javabeans;

import android.content.Context;
import android.text.InputType;

import com.renbera.libs.RandomUtils;
import com.renbera.libs.VersionStore;
import com.renbera.libs.beans.MatrixInfo;
import com.aldenex.smartps.util.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RectPointList extends InfoList implements Serializable {

	private static final long serialVersionUID = 6573354068153955949L;
	public int inputType;

    /**
     * Only "number" and "float" change the result; "text" and any other or empty mode keep the
     * default 96. "float" adds the decimal flag to TYPE_CLASS_NUMBER so a decimal point can be
     * typed.
     */
    public static int getInputType(String inputMode) {
    	int type = 96;
    	if (inputMode.equals("text")) {
    		type = 96;
    	} else  if (inputMode.equals("number")) {
            type = InputType.TYPE_CLASS_NUMBER;
        } else  if (inputMode.equals("float")) {
            type = InputType.TYPE_CLASS_NUMBER |
                   InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        return type;
    }
    
    /**
     * A null array, or the first malformed entry, jumps into the catch, so the list holds only the
     * entries parsed before that point.
     */
    public static List<RectPointList> getRectPointList(JSONArray jsonArray) {
        List<RectPointList> rectPointLists = new ArrayList<RectPointList>();
        try {
        	for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				RectPointList rectPointList = new RectPointList();
				rectPointList.width = json.optInt("width") * AppConfig.pictureLevel;
				rectPointList.height = json.optInt("height") * AppConfig.pictureLevel;
				rectPointList.x = json.optInt("x") * AppConfig.pictureLevel;
				rectPointList.y = json.optInt("y") * AppConfig.pictureLevel;
				rectPointList.length = json.optInt("length");
				rectPointList.font = RandomUtils.parseFont(json.optString("font"));
				// Font size gets an extra 1.3 factor, so fontSize 20 with pictureLevel 2 gives
				// 52.0.
				rectPointList.fontSize = json.optInt("fontSize") * AppConfig.pictureLevel * 1.3f;
				rectPointList.inputType = getInputType(json.optString("inputType"));
				rectPointList.fontColor = json.optString("fontColor");
				rectPointList.fontStyle = json.optString("fontStyle");
				// A missing or non-numeric fontAngle counts as 0.
				rectPointList.fontAngle = (float) json.optDouble("fontAngle", 0);
				rectPointList.matrixAngle = MatrixInfo.getMatrixInfo(json.optString("matrixAngle"));
				rectPointList.alignment = getAlignment(json.optString("alignment"));
				rectPointList.placeholder = json.optString("placeholder");
				rectPointList.append = RandomUtils.parseAppend(json.optString("append"));
				rectPointList.text = "";
				rectPointLists.add(rectPointList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return rectPointLists;
    }

    /**
     * The parser fills placeholder through optString, so it is never null here. Boxes with an
     * empty placeholder get an empty key and are never stored, while boxes that share a
     * placeholder share one stored value.
     */
    public String getKey() {
    	if (placeholder.length() == 0) {
    		return "";
    	}
    	return String.valueOf(placeholder);
    }

    public String readRecord(Context context) {
    	if (getKey().length() > 0) {
    		return VersionStore.getString(context, getKey());
    	}
    	return "";
    }

    public void saveRecord(Context context, String text) {
    	if (getKey().length() > 0) {
    		VersionStore.putString(context, getKey(), text);
    	}
    }

	@Override
	public String toString() {
		return "RectPointList{" +
				"inputType=" + inputType +
				", width=" + width +
				", height=" + height +
				", x=" + x +
				", y=" + y +
				", length=" + length +
				", font='" + font + '\'' +
				", fontSize=" + fontSize +
				", fontColor='" + fontColor + '\'' +
				", fontStyle='" + fontStyle + '\'' +
				", fontAngle=" + fontAngle +
				", alignment=" + alignment +
				", object='" + object + '\'' +
				", template='" + template + '\'' +
				", placeholder='" + placeholder + '\'' +
				", append='" + append + '\'' +
				", text='" + text + '\'' +
				'}';
	}
}
