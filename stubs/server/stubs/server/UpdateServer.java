/*
 * Stand-in for the app store's update server (outside this project), on loopback. publish() puts
 * out a version of a package with its file; a check (/checkupdate?pname=..&vc=..) answers whether
 * the published version is newer than vc, with its download addresses, or 404 for a package that
 * was never published; /download/<name> serves the files. Tests point Utils.CheckUpdateUrl at
 * checkUpdateUrl().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer {

	private static final String APP_STORE_FILE = "appstore.apk";

	private final HttpServer server;
	private final Map<String, Object[]> versions = new ConcurrentHashMap<>();
	private final Map<String, Path> files = new ConcurrentHashMap<>();

	public UpdateServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/checkupdate", this::check);
		server.createContext("/download/", this::download);
		server.start();
	}

	public void publish(String packageName, int versionCode, String versionName, String desc, Path apk) {
		versions.put(packageName, new Object[] { versionCode, versionName, desc });
		files.put(packageName + ".apk", apk);
	}

	public void publishAppStore(Path apk) {
		files.put(APP_STORE_FILE, apk);
	}

	public String checkUpdateUrl() {
		return base() + "/checkupdate";
	}

	public String downloadUrl(String packageName) {
		return base() + "/download/" + packageName + ".apk";
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	private void check(HttpExchange exchange) throws IOException {
		Map<String, String> query = LoginServer.query(exchange.getRequestURI().getRawQuery());
		String packageName = query.get("pname");
		Object[] version = packageName == null ? null : versions.get(packageName);
		if (version == null) {
			LoginServer.answer(exchange, 404, "{\"error\":\"unknown package\"}");
			return;
		}
		int installed = Integer.parseInt(query.getOrDefault("vc", "-1"));
		LoginServer.answer(exchange, 200, String.format(
				"{\"isNewVersion\":%b,\"versionCode\":%d,\"versionName\":\"%s\",\"updateDesc\":\"%s\","
						+ "\"downloadUrl\":\"%s\",\"appStoreDownloadUrl\":\"%s\"}",
				installed < (Integer) version[0], version[0], version[1], version[2], downloadUrl(packageName),
				base() + "/download/" + APP_STORE_FILE));
	}

	private void download(HttpExchange exchange) throws IOException {
		Path file = files.get(exchange.getRequestURI().getPath().substring("/download/".length()));
		if (file == null) {
			LoginServer.answer(exchange, 404, "{\"error\":\"no such file\"}");
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			LoginServer.answer(exchange, 200, Files.readAllBytes(file));
		}
	}
}
