/*
 * Stand-in for the game's login server (outside this project), on loopback. It answers
 * getSDKInfo for a sign-in code with a fresh access token and a user id, as JSON
 * {"access_token":..,"id":..}, and a missing code with 400. Runs and tests point
 * SDKHelper.SDKInfoUrl at sdkInfoUrl().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginServer {

	private final HttpServer server;
	private final AtomicInteger nextUserId = new AtomicInteger(10001);

	public LoginServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/sanguo_login/pay", this::handle);
		server.start();
	}

	public String sdkInfoUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort()
				+ "/sanguo_login/pay?plattype=qihu&dologic=getSDKInfo&code=";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String code = query.get("code");
		if (!"getSDKInfo".equals(query.get("dologic"))) {
			answer(exchange, 404, "{\"error\":\"unknown dologic\"}");
		} else if (code == null || code.isEmpty() || code.equals("null")) {
			answer(exchange, 400, "{\"error\":\"no code\"}");
		} else {
			answer(exchange, 200, "{\"access_token\":\"" + UUID.randomUUID() + "\",\"id\":\"" + nextUserId.getAndIncrement() + "\"}");
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void answer(HttpExchange exchange, int status, String json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		answer(exchange, status, json.getBytes(StandardCharsets.UTF_8));
	}
}
