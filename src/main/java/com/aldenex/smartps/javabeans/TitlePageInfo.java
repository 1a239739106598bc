/*
 * Loads title-page entries from the bundled titlePage.xml asset. Each <item> block, which may span
 * several lines because the pattern matches any character, yields one entry. getItem takes the
 * entry's title, type, picture and xml tag values from that block.
 */
package com.aldenex.smartps.javabeans;

import android.content.Context;

import com.renbera.libs.RandomUtils;

import java.util.ArrayList;
import java.util.List;

public class TitlePageInfo {

	public String title;
	public String type;
	public String picture;
	public String xml;
	
	private static String getItem(String source, String flag) {
		return RandomUtils.getMatch(source, "<" + flag + ">(.*?)</" + flag + ">", 1);
	}
	
	public static List<TitlePageInfo> getTitlePageInfoList(Context context) {
		
		List<TitlePageInfo> titlePageInfos = new ArrayList<TitlePageInfo>();
		
		String content = RandomUtils.readAsset(context, "titlePage.xml");
		List<String> items = RandomUtils.matchAll(content, "<item>([\\s\\S]*?)</item>", 1);
		
		for (int i = 0; i < items.size(); i++) {
			String item = items.get(i);
			String title = getItem(item, "title");
			String type = getItem(item, "type");
			String picture = getItem(item, "picture");
			String xml = getItem(item, "xml");
			
			TitlePageInfo titlePageInfo = new TitlePageInfo();
			titlePageInfo.title = title;
			titlePageInfo.type = type;
			titlePageInfo.picture = picture;
			titlePageInfo.xml = xml;
			
			titlePageInfos.add(titlePageInfo);
		}
		return titlePageInfos;
	}
}
