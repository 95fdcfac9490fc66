// Replacement server (stand-in) for the app's servers: reading the seed files under stubs/server/fixtures.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Fixtures {
	/** The catalogue and every company whole (profile, org chart, modules, approval flows, attendance, robot), read relative to the project directory. */
	static final String COMPANIES = "stubs/server/fixtures/cloud-companies.json";

	private Fixtures() {
	}

	/** The companies of COMPANIES by ppId (as text), in the file's order. */
	static Map<String, Object> companies() {
		Map<String, Object> out = new LinkedHashMap<>();
		for (Object c : list(load(COMPANIES).get("companies")))
			out.put(String.valueOf(map(c).get("ppId")), c);
		return out;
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
