package com.renbera.libs.net;

import android.content.Context;

import com.renbera.libs.data.DataStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Blocking HTTP calls to the content server and to the online-picture services; call them on a
 * worker thread. Every call that returns text returns "" when the request fails. The server's base
 * URL is the setting "server.url" (DataStore).
 */
public class HttpUtils {
	private static final int TIMEOUT = 15000;
	private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);
	private static HttpUtils instance;

	/** Connections still open, so that release can drop them. */
	private final Set<HttpURLConnection> openConnections = Collections.synchronizedSet(new HashSet<HttpURLConnection>());

	public static synchronized HttpUtils getInstance() {
		if (instance == null) instance = new HttpUtils();
		return instance;
	}

	/** Drops every request still running; they return "". */
	public void release() {
		List<HttpURLConnection> connections;
		synchronized (openConnections) {
			connections = new ArrayList<>(openConnections);
			openConnections.clear();
		}
		for (HttpURLConnection connection : connections) {
			connection.disconnect();
		}
	}

	public static String getServerUrl(Context context) {
		return DataStore.getString(context, "server.url");
	}

	/** One page (1-based) of the template list listName, e.g. "hot" for the tab "hot.xml". */
	public static String getListUrl(Context context, String listName, int pageNo) {
		return getServerUrl(context) + "list/" + encode(listName) + "?page=" + pageNo;
	}

	/** One page (1-based) of the topic list. */
	public static String getTopicUrl(Context context, int pageNo) {
		return getServerUrl(context) + "topics?page=" + pageNo;
	}

	/** The page that links to the font file fontName. */
	public static String getFontUrl(Context context, String fontName) {
		return getServerUrl(context) + "font/" + encode(fontName);
	}

	public static String request(Context context, String url) {
		return get(url);
	}

	/** The flag is not used (its callers pass false). */
	public static String get(Context context, String url, boolean flag) {
		return get(url);
	}

	public static String get(String url) {
		return get(url, null, null, null);
	}

	public static String get(String url, String referer, String domain, String cookie) {
		return send(url, null, referer, domain, cookie, null);
	}

	/** Form POST of params ("a=1&b=2"). */
	public static String post(String url, String params, String userAgent) {
		return post(url, params, null, null, null, userAgent);
	}

	public static String post(String url, String params, String referer, String domain, String cookie, String userAgent) {
		return send(url, params, referer, domain, cookie, userAgent);
	}

	/** Saves the body of url to destPath (parent folders are made); a failed transfer leaves no file. */
	public static void download(String url, String destPath, String referer, String domain, String cookie, String userAgent) {
		HttpURLConnection connection = null;
		File dest = new File(destPath);
		File part = new File(destPath + ".part");
		try {
			connection = open(url, referer, domain, cookie, userAgent);
			if (connection.getResponseCode() / 100 != 2) return;
			File parent = dest.getParentFile();
			if (parent != null) parent.mkdirs();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				copy(in, out);
			}
			if (!part.renameTo(dest)) {
				dest.delete();
				part.renameTo(dest);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			part.delete();
			close(connection);
		}
	}

	private static String send(String url, String params, String referer, String domain, String cookie, String userAgent) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, referer, domain, cookie, userAgent);
			if (params != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(params.getBytes(StandardCharsets.UTF_8));
				}
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) return "";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			return new String(body.toByteArray(), charsetOf(connection.getContentType()));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(connection);
		}
	}

	/** Opens a connection with the given headers (null ones are left out); domain goes in Origin. */
	private static HttpURLConnection open(String url, String referer, String domain, String cookie, String userAgent) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (referer != null) connection.setRequestProperty("Referer", referer);
		if (domain != null) connection.setRequestProperty("Origin", domain);
		if (cookie != null) connection.setRequestProperty("Cookie", cookie);
		if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
		getInstance().openConnections.add(connection);
		return connection;
	}

	private static void close(HttpURLConnection connection) {
		if (connection == null) return;
		getInstance().openConnections.remove(connection);
		connection.disconnect();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			Matcher matcher = CHARSET.matcher(contentType);
			if (matcher.find() && Charset.isSupported(matcher.group(1))) return Charset.forName(matcher.group(1));
		}
		return StandardCharsets.UTF_8;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			return text;
		}
	}
}
