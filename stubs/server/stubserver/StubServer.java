// Replacement server (stand-in) for the app's servers: one TCP and one HTTP port on 127.0.0.1, state in memory.
package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Start in-process with start(0, 0) (free ports) or shared(), or on its own with main [tcpPort httpPort].
 * The app finds it through the system property robot.server = setting().
 */
public final class StubServer {
	static final ObjectMapper JSON = new ObjectMapper();

	final State state = new State();
	final TcpServer tcp = new TcpServer(this);
	final HttpFront http = new HttpFront(this);
	private int[] ports;
	private static StubServer shared;

	public StubServer() {
		BaseOps.register(this);
	}

	/** Binds both listeners (0 = a free port); returns {tcpPort, httpPort}. */
	public synchronized int[] start(int tcpPort, int httpPort) throws IOException {
		ports = new int[]{tcp.start(tcpPort), http.start(httpPort)};
		return ports;
	}

	public synchronized void stop() throws IOException {
		tcp.close();
		http.close();
	}

	/** The value of the app's setting robot.server that points it here: "127.0.0.1:tcpPort:httpPort". */
	public String setting() {
		return "127.0.0.1:" + ports[0] + ":" + ports[1];
	}

	/**
	 * One server per test JVM on free ports, with robot.server set to it; returns that setting. It
	 * lives in the system class loader, so every Robolectric sandbox shares it. Call it before the
	 * app's classes initialise (e.g. in @BeforeClass): their static addresses are read once.
	 */
	public static synchronized String shared() throws Exception {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		if (StubServer.class.getClassLoader() != system)
			return (String) system.loadClass(StubServer.class.getName()).getMethod("shared").invoke(null);
		if (shared == null) {
			shared = new StubServer();
			shared.start(0, 0);
			System.setProperty("robot.server", shared.setting());
		}
		return shared.setting();
	}

	static String json(Object o) {
		try {
			return JSON.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 1976, args.length > 1 ? Integer.parseInt(args[1]) : 8976);
		System.out.println("stub server up: -Drobot.server=" + s.setting());
		Thread.currentThread().join();
	}
}
