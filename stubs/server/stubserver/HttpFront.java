// Replacement server (stand-in) for the app's servers: the HTTP listener for /apis/..., /flow/..., the /dzrweb/... pages, the login gateway and the OSS paths (server.md 3.1, 5.1).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

final class HttpFront implements HttpHandler {
	private final StubServer server;
	private final Map<String, HttpOp> ops = new ConcurrentHashMap<>();
	/** /apis paths answered without a valid token (they check it themselves). */
	private final Set<String> open = ConcurrentHashMap.newKeySet();
	private final Map<String, HttpOp> prefixes = new ConcurrentHashMap<>();
	private HttpServer http;

	HttpFront(StubServer server) {
		this.server = server;
	}

	/** path as the app builds it, e.g. "/apis/memberProxy/zb/api/friend/allGroups" or "/flow/m/api/workflow/..." */
	void register(String path, HttpOp op) {
		ops.put(path, op);
	}

	/** A path that ends in ids, e.g. ".../myGroupFriends/" for ".../myGroupFriends/{groupId}/{memId}". */
	void registerPrefix(String prefix, HttpOp op) {
		prefixes.put(prefix, op);
	}

	/** An /apis path that must not answer 401: the app calls it with a token that may be gone (server.md 2.6 item 6). */
	void registerOpen(String path, HttpOp op) {
		open.add(path);
		ops.put(path, op);
	}

	int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return http.getAddress().getPort();
	}

	void close() {
		http.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			if (path.startsWith("/apis/") || path.startsWith("/flow/") || path.startsWith("/dzrweb/") || ops.containsKey(path))
				api(ex, path);
			else
				oss(ex, path.startsWith("/oss/") ? path.substring(4) : path);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String path) throws Exception {
		HttpOp op = ops.get(path);
		for (Map.Entry<String, HttpOp> p : prefixes.entrySet())
			if (op == null && path.startsWith(p.getKey()))
				op = p.getValue();
		if (op == null) {
			System.err.println("stub http: no op " + path);
			send(ex, 404, new byte[0]);
			return;
		}
		HttpCall call = new HttpCall(server, ex, path);
		// 401 makes the app ask for a new login (server.md 3.1)
		if (call.memId == null && !open.contains(path) && needsLogin(path)) {
			send(ex, 401, new byte[0]);
			return;
		}
		Object r = op.handle(call);
		if (r != null) {
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			send(ex, 200, StubServer.json(r).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static boolean needsLogin(String path) {
		return path.startsWith("/apis/") && !path.startsWith("/apis/seakoonLog/") && !path.contains("/noLogin/");
	}

	/** PUT/GET/HEAD /<bucket>/<object>; the public URLs read the same objects under /oss/. */
	private void oss(HttpExchange ex, String path) throws Exception {
		int slash = path.indexOf('/', 1);
		String bucket = slash > 0 ? path.substring(1, slash) : "";
		String name = slash > 0 ? path.substring(slash + 1) : "";
		if (!State.BUCKETS.contains(bucket) || name.isEmpty()) {
			send(ex, 404, new byte[0]);
			return;
		}
		String method = ex.getRequestMethod();
		if ("PUT".equals(method)) {
			byte[] data = HttpCall.readAll(ex.getRequestBody());
			server.state.putObject(bucket, name, data);
			byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
			ex.getResponseHeaders().set("ETag", String.format("\"%032X\"", new BigInteger(1, md5)));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		byte[] data = server.state.object(bucket, name);
		if (data == null) {
			send(ex, 404, new byte[0]);
		} else if ("HEAD".equals(method)) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(200, -1);
		} else {
			send(ex, 200, data);
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
		}
	}
}
