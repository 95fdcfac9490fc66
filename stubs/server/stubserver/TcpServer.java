// Replacement server (stand-in) for the app's servers: the TCP listener, control packets and dispatch by service position and callMethod.
package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class TcpServer {
	/** Service positions (ServiceDef) the app sends to. */
	static final int APP_MEMBER = 4, APP_HOME = 5, APP_PUB_RES = 6, APP_CONTACTS = 8, APP_UMSG = 11, CLIENT = 0xfffe;
	static final int IDLE_TIMEOUT_MS = 120 * 1000;

	final StubServer server;
	private final Map<String, TcpOp> ops = new ConcurrentHashMap<>();
	private ServerSocket socket;

	TcpServer(StubServer server) {
		this.server = server;
	}

	void register(int position, String callMethod, TcpOp op) {
		ops.put(position + "/" + callMethod, op);
	}

	int start(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "stub-tcp-accept");
		t.setDaemon(true);
		t.start();
		return socket.getLocalPort();
	}

	void close() throws IOException {
		socket.close();
		for (Conn c : server.state.conns())
			c.socket.close();
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				s.setSoTimeout(IDLE_TIMEOUT_MS);
				Conn c = new Conn(this, s);
				server.state.addConn(c);
				Thread t = new Thread(c, "stub-tcp-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** One whole packet from a connection: control packets are echoed, app calls go to their op. */
	void dispatch(Conn c, Packet p) throws IOException {
		if (!p.crcOk)
			System.err.println("stub tcp: header crc mismatch (operId " + p.op + "), packet kept");
		switch (p.op) {
			case Packet.OP_LINK:
			case Packet.OP_KEY:
			case Packet.OP_AUTH:
			case Packet.OP_TIMER:
				c.write(Packet.frame(p.op, p.recver, p.sender));
				return;
			case Packet.OP_APP_CALL:
				break;
			default:
				c.write(Packet.frame(Packet.OP_ERROR, p.recver, p.sender));
				return;
		}
		List<String> s = p.strings();
		TcpCall call = new TcpCall(c, p.recver, part(s, 0), part(s, 1), part(s, 2), part(s, 3));
		// a request with a valid token binds the link to its member (server.md 2.6)
		Long memId = server.state.memberOf(call.uuid);
		if (memId != null)
			c.memId = memId;
		TcpOp op = ops.get(p.recver + "/" + call.callMethod);
		Object reply;
		if (op == null) {
			System.err.println("stub tcp: no op " + p.recver + "/" + call.callMethod);
			reply = call.backMethod.isEmpty() ? null : call.fail(-200, "不支持的操作");
		} else {
			try {
				reply = op.handle(call);
			} catch (Exception e) {
				e.printStackTrace();
				reply = call.fail(-102, "操作失败");
			}
		}
		if (reply != null)
			c.write(Packet.frame(Packet.OP_APP_CALL, p.recver, p.sender, call.callMethod, call.backMethod, call.uuid, StubServer.json(reply)));
		for (Runnable r : call.after)
			r.run();
	}

	private static String part(List<String> s, int i) {
		return i < s.size() ? s.get(i) : "";
	}
}
