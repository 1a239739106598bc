/*
 * Serializable so a topic can travel in an Intent bundle; getTopicInfo builds a whole page of
 * topics from a server JSON response.
 */
package com.aldenex.smartps.javabeans;

import com.aldenex.smartps.enums.AdType;
import com.renbera.libs.beans.Size;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A topic: a named list of templates (xml) shown in the layout its type names.
 */
public class TopicInfo implements Serializable {
	public String name;
	public String xml;
	public AdType type;
	public boolean isFree;
	public boolean isHideTitle;
	/** Cover size; a topic without one gets no header above its list. */
	public Size size;
	public String titlePage;
	public String description;

	/**
	 * Reads one topic page: {"total":N,"info":"noMore"|…,"list":[{"name","titlePage","description",
	 * "xml","type","isFree","hideTitle","size":"W*H"}]}. A page that says "not find" or does not
	 * parse gives an empty list.
	 */
	public static ResultTopic getTopicInfo(String response) {
		ResultTopic result = new ResultTopic();
		// Any response that contains "not find" anywhere counts as an empty page, and no JSON
		// parsing is attempted.
		if (response == null || response.contains("not find")) {
			return result;
		}
		try {
			JSONObject page = new JSONObject(response);
			result.total = page.optInt("total");
			// isNoMore is true only when info is exactly "noMore"; a missing info field reads as
			// "" and gives false.
			result.isNoMore = "noMore".equals(page.optString("info"));
			JSONArray list = page.optJSONArray("list");
			// A missing list leaves the topic list empty but keeps the total and isNoMore already
			// read.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				TopicInfo topicInfo = new TopicInfo();
				topicInfo.name = item.optString("name");
				topicInfo.titlePage = item.optString("titlePage");
				topicInfo.description = item.optString("description");
				topicInfo.xml = item.optString("xml");
				topicInfo.type = TabTitleInfo.getShowType(item.optString("type"));
				// parseBoolean accepts "true" in any case, and a JSON true also comes through
				// optString as "true"; anything else, including a missing field, gives false.
				topicInfo.isFree = Boolean.parseBoolean(item.optString("isFree"));
				topicInfo.isHideTitle = Boolean.parseBoolean(item.optString("hideTitle"));
				// "750*300" splits into two parts; a missing size gives a single empty part and
				// leaves size null.
				String[] size = item.optString("size").split("\\*");
				if (size.length == 2) {
					// A non-numeric part throws NumberFormatException, which is caught below; that
					// drops this item and all later ones but keeps those already added.
					topicInfo.size = new Size(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim()));
				}
				result.topicInfoList.add(topicInfo);
			}
		} catch (Exception e) {
			// The error is only logged, and the partly filled result is still returned.
			e.printStackTrace();
		}
		return result;
	}
}
