package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the shop's web server, which is not here. It answers GETs on port 80 of this
 * machine (the shop's host names point here through -Djdk.net.hosts.file=stubs/server/hosts)
 * with the file under stubs/server/www at the request's path, whatever the host and query;
 * a reply put for a path is served in its place until reset.
 */
public class ShopServer {
	private static final File ROOT = new File("stubs/server/www");
	private static final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body = replies.get(path);
				File file = new File(ROOT, path);
				if (body == null && file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				}
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void put(String path, String body) {
		replies.put(path, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void reset() {
		replies.clear();
	}
}
