/*
 * Stand-in for the licence server that LicenseAsyncTask posts to (http://license.example/
 * check_license.php), which can't be had. It reads the posted form and always refuses: its JSON
 * answer's "operation" is never "success". A run points license.example at this machine with
 * -Djdk.net.hosts.file=stubs/license/hosts; the server listens on 127.0.0.1:80.
 * Alone: java stubs/license/stub/LicenseServer.java
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LicenseServer {

	private static HttpServer server;

	/** Starts the server once per process; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/check_license.php", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = new HashMap<>();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2)
					form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			String answer = "activate".equals(form.get("operation"))
					? "{\"operation\":\"refused\",\"response\":\"code not valid\"}"
					: "{\"operation\":\"error\",\"response\":\"unknown operation\"}";
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("licence server stand-in on http://127.0.0.1:80/check_license.php");
	}
}
