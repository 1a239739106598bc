package com.renbera.libs.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The data cache ("清空数据" clears it): text values kept as files in the folder "data" of the app's
 * cache folder, each until its save time runs out. Before init, the folder lies in java.io.tmpdir,
 * which Android sets to the app's cache folder.
 */
public class DataCache {
	private static DataCache instance;
	private File dir;

	private DataCache(File dir) {
		this.dir = dir;
	}

	public static synchronized void init(Context context) {
		getInstance().dir = new File(context.getCacheDir(), "data");
	}

	public static synchronized DataCache getInstance() {
		if (instance == null) instance = new DataCache(new File(System.getProperty("java.io.tmpdir"), "data"));
		return instance;
	}

	public String getCacheDir() {
		return dir.getAbsolutePath();
	}

	/** Keeps value under key for saveTimeSeconds seconds. */
	public synchronized void put(String key, String value, int saveTimeSeconds) {
		long expiry = System.currentTimeMillis() + saveTimeSeconds * 1000L;
		try {
			dir.mkdirs();
			Files.write(fileOf(key).toPath(), (expiry + "\n" + value).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The value kept under key, or null when there is none or its save time has run out. */
	public synchronized String get(String key) {
		File file = fileOf(key);
		if (!file.isFile()) return null;
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			int newline = text.indexOf('\n');
			if (newline > 0 && Long.parseLong(text.substring(0, newline)) > System.currentTimeMillis()) {
				return text.substring(newline + 1);
			}
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
		file.delete();
		return null;
	}

	public synchronized void clear() {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File file : files) {
			file.delete();
		}
	}

	private File fileOf(String key) {
		try {
			return new File(dir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
