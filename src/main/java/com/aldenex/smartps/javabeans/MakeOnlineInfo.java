/*
 * Parses a tag-delimited text block, where each value sits between <name> and </name>, into the
 * request settings of an online template. getItem builds the capture pattern, and
 * getMakeOnlineInfo pulls each field through it, converting the booleans, the length and the HTTP
 * method.
 */
package com.aldenex.smartps.javabeans;

import com.renbera.libs.RandomUtils;
import com.aldenex.smartps.enums.HttpMethod;

public class MakeOnlineInfo {
	public String title;
	public boolean isCookies;
	public String domain;
	public String referer;
	public String url;
	public String parameter;
	public String id;
	public int length;
	public HttpMethod method;
	public Mosaic mosaic;
	public String target;
	public String matchPic;
	public boolean isTransparent;
	
	private static String getItem(String source, String flag) {
		return RandomUtils.getMatch(source, "\\<" + flag + "\\>(.*?)\\</" + flag + "\\>", 1);
	}
	
	public static MakeOnlineInfo getMakeOnlineInfo(String source) {
		
		MakeOnlineInfo model = new MakeOnlineInfo();
		model.title = getItem(source, "title");
		// Boolean.valueOf gives true only for "true" in any letter case; anything else, including
		// null, is false.
		model.isCookies = Boolean.valueOf(getItem(source, "cookies"));
		model.domain = getItem(source, "domain");
		model.referer = getItem(source, "referer");
		model.url = getItem(source, "url");
		model.parameter = getItem(source, "parameter");
		model.id = getItem(source, "id");
		// A non-numeric length throws NumberFormatException, which this method does not catch.
		model.length = Integer.valueOf(getItem(source, "length"));
		String methodString = getItem(source, "method");
		// Defaults to get; only the exact text "post" selects post.
		model.method = HttpMethod.get;
		if (methodString.equals("post")) {
			model.method = HttpMethod.post;
		}
		model.mosaic = Mosaic.getMosaic(getItem(source, "mosaic"));
		model.target = getItem(source, "target");
		model.matchPic = getItem(source, "matchPic");
		model.isTransparent = Boolean.valueOf(getItem(source, "transparent"));
		
		return model;
	}

	@Override
	public String toString() {
		return "MakeOnlineInfo{" +
				"title='" + title + '\'' +
				", isCookies=" + isCookies +
				", domain='" + domain + '\'' +
				", referer='" + referer + '\'' +
				", url='" + url + '\'' +
				", parameter='" + parameter + '\'' +
				", id='" + id + '\'' +
				", length=" + length +
				", method=" + method +
				", mosaic=" + mosaic +
				", target='" + target + '\'' +
				", matchPic='" + matchPic + '\'' +
				", isTransparent=" + isTransparent +
				'}';
	}
}
