package com.renbera.libs.data;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's settings: the asset "settings.properties", where a Java system property of the same key
 * is read first. "${key}" inside a value is replaced by that key's value. A missing key gives "".
 */
public class DataStore {
	private static final String SETTINGS_FILE = "settings.properties";
	private static final Pattern REFERENCE = Pattern.compile("\\$\\{(.+?)\\}");
	private static Properties settings;

	public static String getString(Context context, String key) {
		String value = System.getProperty(key);
		if (value == null) value = load(context).getProperty(key, "");
		Matcher matcher = REFERENCE.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, Matcher.quoteReplacement(getString(context, matcher.group(1))));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	private static synchronized Properties load(Context context) {
		if (settings == null) {
			Properties properties = new Properties();
			try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
			}
			settings = properties;
		}
		return settings;
	}
}
