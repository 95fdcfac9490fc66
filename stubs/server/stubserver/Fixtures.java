// Replacement server (stand-in) for the app's servers: reading the seed files under stubs/server/fixtures.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Fixtures {
	private Fixtures() {
	}

	/** The JSON object in a fixture file (path from the project's base directory); empty, with a message, when it can't be read. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> load(String path) {
		File f = new File(System.getProperty("basedir", "."), path);
		try {
			return StubServer.JSON.readValue(f, Map.class);
		} catch (IOException e) {
			System.err.println("stub: no fixture at " + f.getAbsolutePath() + ": " + e);
			return Collections.emptyMap();
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : Collections.<String, Object>emptyMap();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : Collections.emptyList();
	}
}
