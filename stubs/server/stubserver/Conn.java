// Replacement server (stand-in) for the app's servers: one client link on the TCP port and its state.
package stubserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

final class Conn implements Runnable {
	final Socket socket;
	private final TcpServer tcp;
	/** The member this link belongs to (a login, or any request with a valid token), null before. */
	volatile Long memId;
	volatile long lastSeen = System.currentTimeMillis();

	Conn(TcpServer tcp, Socket socket) {
		this.tcp = tcp;
		this.socket = socket;
	}

	public void run() {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			Packet p;
			while ((p = Packet.read(in)) != null) {
				lastSeen = System.currentTimeMillis();
				tcp.dispatch(this, p);
			}
		} catch (SocketTimeoutException e) {
			System.err.println("stub tcp: link idle, closed");
		} catch (IOException e) {
			if (!socket.isClosed())
				System.err.println("stub tcp: link dropped: " + e.getMessage());
		} finally {
			tcp.server.state.removeConn(this);
		}
	}

	/** Writes one whole frame; replies and pushes from other threads never interleave. */
	synchronized void write(byte[] frame) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(frame);
		out.flush();
	}

	/** A server push (e.g. callMethod "newMessage"): no backMethod, no token. */
	void push(String callMethod, Object json) throws IOException {
		write(Packet.frame(Packet.OP_APP_CALL, TcpServer.APP_UMSG, TcpServer.CLIENT, callMethod, "", "", StubServer.json(json)));
	}
}
