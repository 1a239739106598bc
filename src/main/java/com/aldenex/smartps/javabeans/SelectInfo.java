/*
 * Parses a JSON array into option pickers, each with a title, a choice list and the same scaled
 * geometry and font fields as the text boxes. The choices are either generated from a numeric
 * range or split from a "|"-separated string. A trailing free-input choice clears isDefault.
 * getKey, readRecord and saveRecord keep the last choice in VersionStore, keyed by the title plus
 * the first option.
 */
package com.aldenex.smartps.javabeans;

import android.content.Context;

import com.renbera.libs.RandomUtils;
import com.renbera.libs.VersionStore;
import com.renbera.libs.beans.MatrixInfo;
import com.aldenex.smartps.util.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectInfo extends InfoList implements Serializable {

	private static final long serialVersionUID = 6573354068153955955L;
	public String selectTitle;
	public String[] selectList;
	public boolean isDefault;
	
	public static List<SelectInfo> getSelectInfoList(JSONArray jsonArray) {
        List<SelectInfo> selectInfos = new ArrayList<SelectInfo>();
        try {
        	for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				SelectInfo selectInfo = new SelectInfo();
				selectInfo.width = json.optInt("width") * AppConfig.pictureLevel;
				selectInfo.height = json.optInt("height") * AppConfig.pictureLevel;
				selectInfo.x = json.optInt("x") * AppConfig.pictureLevel;
				selectInfo.y = json.optInt("y") * AppConfig.pictureLevel;
				selectInfo.length = json.optInt("length");
				selectInfo.font = RandomUtils.parseFont(json.optString("font"));
				selectInfo.fontSize = json.optInt("fontSize") * AppConfig.pictureLevel * 1.3f;
				selectInfo.fontColor = json.optString("fontColor");
				selectInfo.fontStyle = json.optString("fontStyle");
				selectInfo.fontAngle = (float) json.optDouble("fontAngle", 0);
                selectInfo.matrixAngle = MatrixInfo.getMatrixInfo(json.optString("matrixAngle"));
				selectInfo.alignment = getAlignment(json.optString("alignment"));
				selectInfo.selectTitle = json.optString("selectTitle");
				String s = json.optString("selectList");
				// Range form, e.g. "start=1&end=3&append=No.%s&input=null&". append and input need
				// a trailing "&" to match, and %s becomes each number, giving "No.1", "No.2" and
				// "No.3".
				if (s.contains("start=") && s.contains("end=")) {		//自增数字
					int start = Integer.valueOf(RandomUtils.getMatch(s, "start=(\\d+)", 1));
					int end = Integer.valueOf(RandomUtils.getMatch(s, "end=(\\d+)", 1));
					String append = RandomUtils.getMatch(s, "append=(.*?)&", 1);
					String input = RandomUtils.getMatch(s, "input=(.*?)&", 1);
					boolean isInput = !input.equals("null");
					selectInfo.isDefault = !isInput;
					int length = end - start + 1;
					// An input other than "null" adds one slot: start 1 and end 3 make four
					// entries, and the last one, first filled as "No.4", is overwritten with the
					// fixed prefix plus the input text. A negative computed length throws and ends
					// the parse.
					if (isInput) {
						length++;
					}
					String[] selectList = new String[length];
					for (int j = 0; j < length; j++) {
						selectList[j] = append.replace("%s", String.valueOf(start + j));
					}
					if (isInput) {
						selectList[selectList.length - 1] = "自定义内容" + input;
					}
					selectInfo.selectList = selectList;
				} else {											//普通类型
					selectInfo.isDefault = true;
					// Plain form, e.g. "red|blue|input=green". A last entry containing "input"
					// becomes the prefix plus the text after "=", here "green", or plus the whole
					// entry when there is no "=".
					String[] selectList = s.split("\\|");
					// A string made only of separators splits to an empty array, which leaves
					// selectList null.
					if (selectList.length > 0) {
						String value = selectList[selectList.length - 1];
						if (value.contains("input")) {
							selectInfo.isDefault = false;
							if (value.contains("=")) {
								value = RandomUtils.getMatch(value, "=(.*)", 1);
							}
							selectList[selectList.length - 1] = "自定义内容" + value;
						}
						selectInfo.selectList = selectList;
					}
				}
				selectInfo.append = RandomUtils.parseAppend(json.optString("append"));
				selectInfo.text = "";
				selectInfos.add(selectInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return selectInfos;
	}
	
	/**
	 * Joins the title and the first option, so "Size" and "No.1" give "SizeNo.1". An empty title
	 * turns off storing.
	 */
	public String getKey() {
    	if (selectTitle.length() == 0) {
    		return "";
    	}
    	String key = String.valueOf(selectTitle);
    	if (selectList.length > 0) {
    		key += selectList[0];
    	}
    	return key;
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
		return "SelectInfo{" +
				"selectTitle='" + selectTitle + '\'' +
				", selectList=" + selectList +
				'}';
	}
}
