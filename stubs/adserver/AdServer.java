// Stand-in ad server for runs and tests on this machine (the real ad service is not rebuilt).
// A POST to /jp/smartphone_app.act answers with the ad file <sz>.json of its folder, where
// {{server}} stands for this server's own address; a GET serves the folder's files (the images).
// Run on its own: java stubs/adserver/AdServer.java PORT FOLDER
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
	public static final String AD_PATH = "/jp/smartphone_app.act";

	/** Each request's path under "path" and Cookie header under "Cookie", and an ad request's form fields. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final HttpServer server;
	private final File folder;

	public AdServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = null;
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		form.put("path", path);
		form.put("Cookie", exchange.getRequestHeaders().getFirst("Cookie"));
		requests.add(form);
		if ("POST".equals(exchange.getRequestMethod()) && AD_PATH.equals(path)) {
			File ad = new File(folder, form.get("sz") + ".json");
			if (ad.isFile()) {
				String server = "http://" + exchange.getRequestHeaders().getFirst("Host");
				body = Files.readString(ad.toPath()).replace("{{server}}", server).getBytes(StandardCharsets.UTF_8);
			}
		} else if ("GET".equals(exchange.getRequestMethod()) && new File(folder, path).isFile()) {
			body = Files.readAllBytes(new File(folder, path).toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("ad server on port " + server.getPort() + " serving " + args[1]);
	}
}
