/*
 * Parses a JSON array into fixed text layers whose content is resolved once, at parse time, from
 * an "object" kind and a "template". Geometry and font size are scaled by AppConfig.pictureLevel
 * as in the other lists. The kind selects literal text, the current time or weekday, a fixed app
 * name, or a date or time shifted by a count taken from the kind itself.
 */
package com.aldenex.smartps.javabeans;

import com.renbera.libs.RandomUtils;
import com.renbera.libs.beans.MatrixInfo;
import com.aldenex.smartps.util.AppConfig;
import com.aldenex.smartps.util.Formatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextInfoList extends InfoList implements Serializable {

	private static final long serialVersionUID = 6573354068153955951L;
	
	public static List<TextInfoList> getTextInfoList(JSONArray jsonArray) {
		List<TextInfoList> textInfoLists = new ArrayList<TextInfoList>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				TextInfoList textInfoList = new TextInfoList();
				textInfoList.width = json.optInt("width") * AppConfig.pictureLevel;
				textInfoList.height = json.optInt("height") * AppConfig.pictureLevel;
				textInfoList.x = json.optInt("x") * AppConfig.pictureLevel;
				textInfoList.y = json.optInt("y") * AppConfig.pictureLevel;
				textInfoList.length = json.optInt("length");
				textInfoList.font = RandomUtils.parseFont(json.optString("font"));
				textInfoList.fontSize = json.optInt("fontSize") * AppConfig.pictureLevel * 1.3f;
				textInfoList.fontColor = json.optString("fontColor");
				textInfoList.fontStyle = json.optString("fontStyle");
				textInfoList.fontAngle = (float) json.optDouble("fontAngle", 0);
                textInfoList.matrixAngle = MatrixInfo.getMatrixInfo(json.optString("matrixAngle"));
				textInfoList.alignment = getAlignment(json.optString("alignment"));
				String object = json.optString("object");
				String template = json.optString("template");
				// Exact kinds are tested first, then substring kinds in the order addDay,
				// minusDay, addSecond, minusSecond. For example, "addDay3" passes the template and
				// "3" to formatDateAfterDays. An unmatched kind leaves the text empty.
				if (object.equals("text")) {
					textInfoList.text = template;
				} else if (object.equals("time")) {
					textInfoList.text = RandomUtils.currentTime(template);
				} else if (object.equals("week")) {
					textInfoList.text = RandomUtils.getWeekday();
				} else if (object.equals("appName")) {
					textInfoList.text = "一键设计斗图表情";
				} else if (object.contains("addDay")) {
					String interval = RandomUtils.getMatch(object, "addDay(\\d+)", 1);
					textInfoList.text = Formatter.formatDateAfterDays(template, interval);
				} else if (object.contains("minusDay")) {
					String interval = RandomUtils.getMatch(object, "minusDay(\\d+)", 1);
					textInfoList.text = Formatter.formatDateBeforeDays(template, interval);
				} else if (object.contains("addSecond")) {
					String interval = RandomUtils.getMatch(object, "addSecond(\\d+)", 1);
					textInfoList.text = Formatter.formatTimeAfterSeconds(template, interval);
				} else if (object.contains("minusSecond")) {
					String interval = RandomUtils.getMatch(object, "minusSecond(\\d+)", 1);
					textInfoList.text = Formatter.formatTimeBeforeSeconds(template, interval);
				} else {
					textInfoList.text = "";
				}
				// append is kept as a raw string here, whereas the text boxes and pickers pass
				// theirs through RandomUtils.parseAppend.
				textInfoList.append = json.optString("append");
				textInfoLists.add(textInfoList);
			}
		} catch (Exception e) {
			// A null array, or the first bad entry, ends parsing with the earlier entries kept.
			e.printStackTrace();
		}
		return textInfoLists;
	}
}
