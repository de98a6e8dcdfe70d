package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's servers, cdn.example and stats.example: an HTTP proxy
 * on 127.0.0.1 that answers for both hosts itself. Pointing the JVM's
 * http.proxyHost and http.proxyPort at it brings the app's fixed URLs here.
 */
public class StandInServer implements HttpHandler {

	// the size that the app counts its download against
	static final int DOWNLOAD_FILE_SIZE = 4468241;

	/** the reported fields of each result, by uniqueID */
	public final Map<String, List<Map<String, String>>> results = new ConcurrentHashMap<>();
	/** the uploads received */
	public final AtomicInteger uploads = new AtomicInteger();

	private final HttpServer server;

	public StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String where = exchange.getRequestMethod() + " " + uri.getHost() + uri.getPath();
		Map<String, String> query = parse(uri.getRawQuery());
		switch (where) {
		case "GET cdn.example/download_wifi.jpg":
			exchange.sendResponseHeaders(200, DOWNLOAD_FILE_SIZE);
			OutputStream out = exchange.getResponseBody();
			byte[] piece = new byte[64 * 1024];
			for (int left = DOWNLOAD_FILE_SIZE; left > 0; left -= piece.length) {
				out.write(piece, 0, Math.min(left, piece.length));
			}
			out.close();
			return;
		case "POST cdn.example/speedtest/upload":
			exchange.getRequestBody().readAllBytes();
			uploads.incrementAndGet();
			exchange.sendResponseHeaders(200, -1);
			return;
		case "GET stats.example/speedtest12/create":
			results.computeIfAbsent(query.get("uniqueID"), id -> new CopyOnWriteArrayList<>()).add(query);
			exchange.sendResponseHeaders(200, -1);
			return;
		case "GET stats.example/speedtest12/history":
			StringBuilder page = new StringBuilder("<html><body><h1>Your speed tests</h1>");
			List<Map<String, String>> kept = results.getOrDefault(query.get("uniqueID"), List.of());
			if (kept.isEmpty()) {
				page.append("<p>No results yet.</p>");
			} else {
				page.append("<table><tr><th>Date</th><th>Download</th><th>Upload</th>"
						+ "<th>Max download</th><th>Max upload</th><th>Wi-Fi</th></tr>");
				for (Map<String, String> result : kept) {
					page.append("<tr><td>").append(new Date(Long.parseLong(result.get("date")) * 1000));
					for (String field : new String[] { "downSpeed", "upSpeed", "maxDownloadSpeed", "maxUploadSpeed" }) {
						page.append(String.format("</td><td>%.2f Mbit/s", Double.parseDouble(result.get(field))));
					}
					page.append("</td><td>").append("1".equals(result.get("isWifi")) ? "yes" : "no").append("</td></tr>");
				}
				page.append("</table>");
			}
			send(exchange, page.append("</body></html>").toString());
			return;
		case "GET stats.example/speedtest/about":
			send(exchange, "<html><body><h1>Speedtest</h1><p>Measures the download and upload"
					+ " speeds of this handset's connection and keeps a history of its results.</p></body></html>");
			return;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, String html) throws IOException {
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> fields = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				fields.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}
}
