// Stand-in for the app's backend (the AppService web services on api.host.example and appservice.example,
// port 8084), which can't be had. stubs/hosts maps both host names to 127.0.0.1, so this server routes
// on the path only. It answers from stubs/data/server-data.json, loaded afresh on each start() and
// changed in memory only.
package com.tortemex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class StubServer {
	public static final int PORT = 8084;
	// The running server's stopper is kept in the system properties rather than a static field, so
	// that a server started from another class loader (another Robolectric sandbox) is stopped too.
	private static final String RUNNING = "com.tortemex.stubserver.running";

	public final JSONObject data;
	private final File filesDir;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final HttpServer http;
	private final Runnable stopper = this::stop;

	private StubServer(File dataFile) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		VersionApi.register(this);
		AccountApi.register(this);
		NewsApi.register(this);
		ProjectApi.register(this);
		FavoriteApi.register(this);
		StatisticsApi.register(this);
		ItemApi.register(this);
		http = HttpServer.create(new InetSocketAddress(PORT), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Stops any running instance and starts a fresh one on the data file (property stub.data or the default). */
	public static StubServer start() {
		return start(new File(System.getProperty("stub.data", "stubs/data/server-data.json")));
	}

	public static synchronized StubServer start(File dataFile) {
		Object old = System.getProperties().get(RUNNING);
		if (old instanceof Runnable) {
			((Runnable) old).run();
		}
		try {
			StubServer s = new StubServer(dataFile);
			System.getProperties().put(RUNNING, s.stopper);
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		System.getProperties().remove(RUNNING, stopper);
		http.stop(0);
	}

	/** Routes /AppService/<service>.asmx/<method>, or /AppService/<method> when service is "". */
	public void on(String service, String method, Handler h) {
		routes.put((service + "/" + method).toLowerCase(Locale.ROOT), h);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		System.err.println("stub: " + ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
		Reply reply;
		try {
			reply = route(ex, path);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		// no keep-alive: the app's pooled connections must not outlive a restarted server
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Reply route(HttpExchange ex, String path) throws Exception {
		if (path.startsWith("/files/")) {
			File f = new File(filesDir, path.substring(7));
			if (f.isFile()) {
				String type = URLConnection.guessContentTypeFromName(f.getName());
				return Reply.raw(type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
			}
		} else if (path.regionMatches(true, 0, "/AppService/", 0, 12)) {
			String rest = path.substring(12).toLowerCase(Locale.ROOT);
			int i = rest.indexOf(".asmx/");
			Handler h = routes.get(i < 0 ? "/" + rest : rest.substring(0, i) + "/" + rest.substring(i + 6));
			if (h != null) {
				return h.handle(new Request(ex));
			}
		}
		return new Reply(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) {
		start();
		System.err.println("stub server listening on port " + PORT);
	}
}
