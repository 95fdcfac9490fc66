// Replacement server (stand-in) for the app's servers: one TCP request and the standard replies (server.md 2.7).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TcpCall {
	final Conn conn;
	final int position;
	final String callMethod;
	/** Echoed byte for byte: "[seq]event", the client routes the reply by it. */
	final String backMethod;
	/** The session token, or a random UUID before login. */
	final String uuid;
	final Map<String, Object> req;
	/** Run after the reply is written (pushes that must follow it, server.md 6.2). */
	final List<Runnable> after = new ArrayList<>();

	@SuppressWarnings("unchecked")
	TcpCall(Conn conn, int position, String callMethod, String backMethod, String uuid, String json) {
		this.conn = conn;
		this.position = position;
		this.callMethod = callMethod;
		this.backMethod = backMethod;
		this.uuid = uuid;
		Map<String, Object> m;
		try {
			m = json.isEmpty() ? new LinkedHashMap<String, Object>() : StubServer.JSON.readValue(json, Map.class);
		} catch (IOException e) {
			m = new LinkedHashMap<>();
		}
		req = m;
	}

	/** The member of this link, null when not logged in. */
	Long memId() {
		return conn.memId;
	}

	String str(String key) {
		Object v = req.get(key);
		return v == null ? null : String.valueOf(v);
	}

	Map<String, Object> ok() {
		return ok(Collections.<String, Object>emptyMap());
	}

	Map<String, Object> ok(Map<String, ?> params) {
		return reply("0", "成功", params);
	}

	Map<String, Object> fail(int state, String info) {
		return reply(String.valueOf(state), info, Collections.<String, Object>emptyMap());
	}

	Map<String, Object> needLogin() {
		return fail(999, "需要登录");
	}

	/** state as a numeric string, info and params always present (server.md 0). */
	static Map<String, Object> reply(String state, String info, Map<String, ?> params) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("state", state);
		r.put("info", info);
		r.put("params", params);
		return r;
	}
}
