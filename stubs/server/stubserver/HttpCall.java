// Replacement server (stand-in) for the app's servers: one HTTP request with its parameters and session.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class HttpCall {
	final HttpExchange ex;
	/** The path with "//" collapsed. */
	final String path;
	/** The JSON body (/apis), the JSON of the form field "data" (/flow), or else the query. */
	final Map<String, Object> req;
	/** The member of the request's token, null without a valid one. */
	final Long memId;

	@SuppressWarnings("unchecked")
	HttpCall(StubServer server, HttpExchange ex, String path) throws IOException {
		this.ex = ex;
		this.path = path;
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		if (path.startsWith("/flow/")) {
			String data = form(new String(body, StandardCharsets.UTF_8)).get("data");
			req = data == null ? new LinkedHashMap<String, Object>() : StubServer.JSON.readValue(data, Map.class);
		} else if (body.length > 0) {
			req = StubServer.JSON.readValue(body, Map.class);
		} else {
			req = new LinkedHashMap<String, Object>(query);
		}
		Object token = req.containsKey("token") ? req.get("token") : query.get("token");
		memId = server.state.memberOf(token == null ? null : token.toString());
	}

	String str(String key) {
		Object v = req.get(key);
		return v == null ? null : String.valueOf(v);
	}

	Map<String, Object> ok() {
		return reply(0, "成功");
	}

	/** Envelopes R and RR at once (server.md 3.2): state and error carry the same code; add other keys to the map. */
	static Map<String, Object> reply(int state, String info) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("state", state);
		r.put("error", state);
		r.put("info", info);
		return r;
	}

	static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			b.write(buf, 0, n);
		return b.toByteArray();
	}
}
