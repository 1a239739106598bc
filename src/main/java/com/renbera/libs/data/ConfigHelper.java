package com.renbera.libs.data;

import android.content.Context;

import com.renbera.libs.cache.DataCache;
import com.renbera.libs.net.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The startup config: {"conf": "tag=value#@#…", "titleList": [tabs]} from the content server's
 * "config" page, read from the data cache while a saved copy lasts.
 */
public class ConfigHelper {

	public static String getConfigKey(Context context) {
		DataCache.init(context);
		return "config_" + context.getPackageName();
	}

	/** The cached config under key unless refresh is set or none is kept; else the server's ("" on failure). */
	public static String getConfig(Context context, String key, boolean refresh) {
		DataCache.init(context);
		if (!refresh) {
			String cached = getCache().get(key);
			if (cached != null) return cached;
		}
		return HttpUtils.get(HttpUtils.getServerUrl(context) + "config");
	}

	/** A JSON object with a non-empty "conf" and a "titleList". */
	public static boolean isValidConfig(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			return jsonObject.optString("conf").length() > 0 && jsonObject.has("titleList");
		} catch (JSONException e) {
			return false;
		}
	}

	public static DataCache getCache() {
		return DataCache.getInstance();
	}
}
