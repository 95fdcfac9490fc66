// Replacement server (stand-in) for the app's servers: the state it keeps in memory (sessions, links, OSS objects).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class State {
	/** OSS buckets; "examplechat" (the app's public chat URL) is the upload bucket "seakoonchat" (server.md 5.1). */
	static final List<String> BUCKETS = Arrays.asList("attachmentpublic", "seakoonchat", "examplechat");

	private final Map<String, Long> tokens = new HashMap<>();
	private final Set<Conn> conns = new LinkedHashSet<>();
	private final Map<String, byte[]> objects = new HashMap<>();

	synchronized String newToken(long memId) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, memId);
		return t;
	}

	synchronized Long memberOf(String token) {
		return token == null ? null : tokens.get(token);
	}

	synchronized void addConn(Conn c) {
		conns.add(c);
	}

	synchronized void removeConn(Conn c) {
		conns.remove(c);
	}

	synchronized List<Conn> conns() {
		return new ArrayList<>(conns);
	}

	/** The links bound to a member, for pushes. */
	synchronized List<Conn> connsOf(long memId) {
		List<Conn> out = new ArrayList<>();
		for (Conn c : conns)
			if (c.memId != null && c.memId == memId)
				out.add(c);
		return out;
	}

	synchronized void putObject(String bucket, String name, byte[] data) {
		objects.put(key(bucket, name), data);
	}

	synchronized byte[] object(String bucket, String name) {
		return objects.get(key(bucket, name));
	}

	private static String key(String bucket, String name) {
		return ("examplechat".equals(bucket) ? "seakoonchat" : bucket) + "/" + name;
	}
}
