/*
 * Builds the home tab list from a JSON array of tab descriptors, always putting a local "hot.xml"
 * tab in waterfall layout first. Each entry's layout comes from getShowType. Tabs flagged free are
 * dropped when the app itself is flagged free.
 */
package com.aldenex.smartps.javabeans;

import com.aldenex.smartps.enums.AdType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabTitleInfo implements Serializable {
	
	public String xml;
	public String name;
	public boolean isHideTitle;
	public boolean isFree;
	public AdType type;
	
	public TabTitleInfo() {
		super();
	}
	
	public TabTitleInfo(String xml, String name, AdType type, boolean isFree) {
		super();
		this.xml = xml;
		this.name = name;
		this.type = type;
		this.isFree = isFree;
	}

	/**
	 * Only the exact string "typeWaterfall" selects the waterfall layout; every other value uses
	 * the default.
	 */
	public static AdType getShowType(String type) {
		AdType showType = AdType.typeDefault;
		if (type.equals("typeWaterfall")) {
			showType = AdType.typeWaterfall;
		}
		return showType;
	}
	
	public static List<TabTitleInfo> getTabTitleInfoList(String source) {
		
		List<TabTitleInfo> tabTitleInfoList = new ArrayList<TabTitleInfo>();
		
		//首先添加本地的推荐项目
		TabTitleInfo hotTabTitleInfo = new TabTitleInfo("hot.xml", "推荐", AdType.typeWaterfall, true);
		tabTitleInfoList.add(hotTabTitleInfo);
		
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(source);
			for (int i = 0; i < jsonArray.length(); i++) {
				TabTitleInfo tabTitleInfo = new TabTitleInfo();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				tabTitleInfo.xml = jsonObject.optString("xml");
				tabTitleInfo.name = jsonObject.optString("name");
				tabTitleInfo.type = getShowType(jsonObject.optString("type"));
				tabTitleInfo.isHideTitle = Boolean.valueOf(jsonObject.optString("hideTitle"));
				tabTitleInfo.isFree = Boolean.parseBoolean(jsonObject.optString("isFree"));
				// A tab is skipped only when both the app and the tab are free; every other
				// combination keeps it.
				if (!AppInfo.getAppInfo().isFree || !tabTitleInfo.isFree) {
				    tabTitleInfoList.add(tabTitleInfo);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON keeps the tabs added so far, so the result always holds at least the
			// local tab.
			e.printStackTrace();
		}
		
		return tabTitleInfoList;
	}

	@Override
	public String toString() {
		return "TabTitleInfo{" +
				"xml='" + xml + '\'' +
				", name='" + name + '\'' +
				'}';
	}
}
