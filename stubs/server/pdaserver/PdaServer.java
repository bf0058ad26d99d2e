/*
 * Stands in for the app's back-end server (/hankookpda): written for this project from the app's
 * requests. The HTTP side: form-encoded POSTs in (body and query string, UTF-8), JSON out with
 * HTTP 200 and application/json;charset=UTF-8, plus the APK download
 * GET /hankookpda/apkserver/version/apk/{NAME}. The data and rules live in Backend.
 *
 * Tests: PdaServer s = PdaServer.start(0); ... s.port() ... s.stop();  (fresh seed each start)
 * Standalone (127.0.0.1, port from -Dstub.port, default 8083):
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=pdaserver.PdaServer -Dexec.classpathScope=test
 */
package pdaserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PdaServer {

	private static final String BASE = "/hankookpda";
	private static final String APK = "/apkserver/version/apk/";

	private final Backend backend;
	private final HttpServer http;
	private final ExecutorService pool;
	private volatile boolean log;

	private PdaServer(int port) throws IOException {
		backend = new Backend(Backend.seedFile());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts a server with a fresh copy of the seed on 127.0.0.1; port 0 takes a free port. */
	public static PdaServer start(int port) throws IOException {
		return new PdaServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		PdaServer s = start(Integer.parseInt(System.getProperty("stub.port", "8083")));
		s.log = true;
		System.out.println("stand-in server on http://127.0.0.1:" + s.port() + BASE);
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith(BASE + APK)) {
				byte[] file = backend.apk(path.substring((BASE + APK).length()));
				if (file != null) {
					ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
					send(ex, 200, file);
					return;
				}
			}
			Backend.Params p = new Backend.Params();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			JsonObject reply = path.startsWith(BASE + "/") ? backend.handle(path.substring(BASE.length()), p) : null;
			if (log) {
				System.out.println(path + " " + p + "\n  -> " + reply);
			}
			json(ex, reply == null ? 404 : 200, reply == null ? Backend.err("no such path: " + path) : reply);
		} catch (RuntimeException e) {
			e.printStackTrace();
			json(ex, 200, Backend.err("服务器异常：" + e));
		}
	}

	/** Lenient form parsing: empty pairs skipped, a value that does not decode is kept as sent. */
	private static void parse(String s, Backend.Params p) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)).trim());
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	private static void json(HttpExchange ex, int code, JsonObject reply) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		send(ex, code, reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
