package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the vendor's content server (JDK HttpServer on the loopback address). It serves,
 * from the files in its data folder (stubs/server-data):
 * <pre>
 * GET  config             {"conf":"tag=value#@#…","titleList":[…]}   config/conf.txt, config/titleList.json
 * GET  list/NAME?page=P   {"total":N,"info":"noMore"|"more","list":[templates]}   lists/NAME.txt (ids of templates/ID.json)
 * GET  topics?page=P      the same shape with topics                   topics/index.txt (ids of topics/ID.json)
 * GET  font/NAME          a page linking to fonts/NAME                 fonts/NAME
 * GET  fonts/NAME         the font file
 * GET  coupon             the coupon page                              coupon.txt
 * GET|POST online/make    name, id: a page with the picture's address  online/ID.properties
 * GET  online/pic         name, id: the name drawn into a PNG
 * GET  files/NAME         pictures and pages the templates name         files/NAME
 * </pre>
 * "{base}" in served text becomes this server's base URL. Unknown lists and fonts answer "not find".
 */
public class ContentServer {
	public static final int PAGE_SIZE = 3;
	private static final String NAME = "[\\w][\\w.-]*";

	private final File dataDir;
	private final Map<String, String> confOverrides = new LinkedHashMap<>();
	private HttpServer server;
	private ExecutorService executor;

	public ContentServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** The data folder of this project: stubs/server-data under the working directory. */
	public static File defaultDataDir() {
		return new File(System.getProperty("user.dir"), "stubs/server-data");
	}

	/** Starts on a free loopback port with the project's data. */
	public static ContentServer startOnFreePort() throws IOException {
		ContentServer contentServer = new ContentServer(defaultDataDir());
		contentServer.start(0);
		return contentServer;
	}

	/** Usage: ContentServer [port (8080)] [data folder (stubs/server-data)] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = args.length > 1 ? new File(args[1]) : defaultDataDir();
		ContentServer contentServer = new ContentServer(dir);
		contentServer.start(port);
		System.out.println("Content server stand-in at " + contentServer.getBaseUrl() + " serving " + dir);
	}

	public void start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Serves value for tag in the config's "conf" from now on (e.g. another "sign"). */
	public synchronized void setConfValue(String tag, String value) {
		confOverrides.put(tag, value);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			}
			String[] parts = path.split("/", 2);
			String name = parts.length > 1 ? parts[1] : "";
			switch (parts[0]) {
				case "config":
					sendText(exchange, 200, "application/json", config());
					return;
				case "list":
					if (name.matches(NAME) && file("lists/" + name + ".txt").isFile()) {
						sendText(exchange, 200, "application/json", page("lists/" + name + ".txt", "templates/", params));
						return;
					}
					break;
				case "topics":
					sendText(exchange, 200, "application/json", page("topics/index.txt", "topics/", params));
					return;
				case "font":
					if (name.matches(NAME) && file("fonts/" + name).isFile()) {
						sendText(exchange, 200, "text/html", "<html><body><a href='{base}fonts/"
								+ URLEncoder.encode(name, "UTF-8") + "'>" + name + "</a></body></html>");
						return;
					}
					break;
				case "fonts":
				case "files":
					if (name.matches(NAME) && file(parts[0] + "/" + name).isFile()) {
						sendBytes(exchange, 200, contentType(name), Files.readAllBytes(file(parts[0] + "/" + name).toPath()));
						return;
					}
					break;
				case "coupon":
					sendText(exchange, 200, "text/html", read("coupon.txt"));
					return;
				case "online":
					online(exchange, name, params);
					return;
			}
			sendText(exchange, 404, "text/html", "not find");
		} catch (Exception e) {
			e.printStackTrace();
			sendText(exchange, 500, "text/html", "error: " + e);
		} finally {
			exchange.close();
		}
	}

	/** conf.txt holds one "tag=value" a line; the app reads "tag=value#@#" pairs. */
	private synchronized String config() throws IOException {
		Map<String, String> conf = new LinkedHashMap<>();
		for (String line : lines("config/conf.txt")) {
			int equals = line.indexOf('=');
			if (equals > 0) conf.put(line.substring(0, equals), line.substring(equals + 1));
		}
		conf.putAll(confOverrides);
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : conf.entrySet()) {
			text.append(entry.getKey()).append('=').append(entry.getValue()).append("#@#");
		}
		return "{\"conf\":" + quote(text.toString()) + ",\"titleList\":" + read("config/titleList.json").trim() + "}";
	}

	/** Page "page" (1-based) of the items whose ids the index file lists. */
	private String page(String indexFile, String itemDir, Map<String, String> params) throws IOException {
		List<String> ids = lines(indexFile);
		int pageNo = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
		int from = Math.min(ids.size(), (pageNo - 1) * PAGE_SIZE);
		int to = Math.min(ids.size(), from + PAGE_SIZE);
		StringBuilder list = new StringBuilder();
		for (String id : ids.subList(from, to)) {
			if (list.length() > 0) list.append(',');
			list.append(read(itemDir + id + ".json").trim());
		}
		String info = to >= ids.size() ? "noMore" : "more";
		return "{\"total\":" + ids.size() + ",\"info\":\"" + info + "\",\"list\":[" + list + "]}";
	}

	private void online(HttpExchange exchange, String action, Map<String, String> params) throws IOException, FontFormatException {
		String id = params.getOrDefault("id", "");
		String name = params.getOrDefault("name", "").trim();
		boolean known = id.matches(NAME) && file("online/" + id + ".properties").isFile() && name.length() > 0;
		if (action.equals("make")) {
			String page = known
					? "<html><body><p>制作成功</p><img src='pic?id=" + URLEncoder.encode(id, "UTF-8") + "&name="
							+ URLEncoder.encode(name, "UTF-8") + "'/></body></html>"
					: "<html><body><p>制作失败</p></body></html>";
			sendText(exchange, 200, "text/html", page);
		} else if (action.equals("pic") && known) {
			sendBytes(exchange, 200, "image/png", drawName(id, name));
		} else {
			sendText(exchange, 404, "text/html", "not find");
		}
	}

	/** Draws name centred on the picture that online/ID.properties describes. */
	private byte[] drawName(String id, String name) throws IOException, FontFormatException {
		Properties style = new Properties();
		try (InputStream in = new FileInputStream(file("online/" + id + ".properties"))) {
			style.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		int width = Integer.parseInt(style.getProperty("width"));
		int height = Integer.parseInt(style.getProperty("height"));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(style.getProperty("background")));
		g.fillRect(0, 0, width, height);
		Font font = Font.createFont(Font.TRUETYPE_FONT, file("fonts/" + style.getProperty("font")));
		// Letters the font lacks (e.g. Chinese in a Latin font) come from the system's sans-serif font.
		if (font.canDisplayUpTo(name) != -1) font = new Font(Font.SANS_SERIF, Font.PLAIN, 1);
		g.setFont(font.deriveFont(Float.parseFloat(style.getProperty("fontSize"))));
		g.setColor(Color.decode(style.getProperty("color")));
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		FontMetrics metrics = g.getFontMetrics();
		g.drawString(name, (width - metrics.stringWidth(name)) / 2, (height - metrics.getHeight()) / 2 + metrics.getAscent());
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private File file(String relativePath) {
		return new File(dataDir, relativePath);
	}

	private String read(String relativePath) throws IOException {
		return new String(Files.readAllBytes(file(relativePath).toPath()), StandardCharsets.UTF_8);
	}

	/** The file's non-empty lines that are not comments ("#"). */
	private List<String> lines(String relativePath) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line : read(relativePath).split("\n")) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) lines.add(line);
		}
		return lines;
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		if (form == null) return params;
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static String quote(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg")) return "image/jpeg";
		if (name.endsWith(".html")) return "text/html; charset=utf-8";
		return "application/octet-stream";
	}

	private void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
		text = text.replace("{base}", getBaseUrl());
		sendBytes(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
