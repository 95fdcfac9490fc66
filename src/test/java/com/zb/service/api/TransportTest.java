/*
 * Exercises the native platform layer, with a local ServerSocket standing in for the server, and
 * the Speex codec. The first test lets Platform.startup connect to that socket, then writes
 * packets built by the app's own packet class: one split across two writes and two joined in one.
 * It expects a ZBClient handler to receive all three whole and in order. The second test encodes a
 * sine tone frame by frame and decodes each frame back.
 */
package com.zb.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zb.client.poco.OperIdDef;
import com.zb.client.poco.ServiceDef;
import com.zb.client.poco.ZBServicePacket;
import com.zb.service.client.ZBClient;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The native transport (libZBJniClient9) between the app and the replacement server, and the Speex codec. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)    // no app boot needed; the same sandbox as the app's tests
public class TransportTest {

	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void packetsSplitOrJoinedOnTheWireAndAWrongCrcArriveWhole() throws Exception {
		final BlockingQueue<ZBServicePacket> got = new LinkedBlockingQueue<>();
		// The instance is not kept; its handler only queues each delivered packet for the loop
		// below to poll.
		new ZBClient() {
			@Override
			public void onDataHandler(ZBServicePacket data) {
				got.add(data);
			}
		};
		byte[] a = frame("A.one"), bc = join(frame("B.two"), frame("C.three"));
		// The flipped byte makes the header checksum wrong; the test still expects status 0 and
		// the right method name for this packet.
		a[17] ^= 0x55;    // a wrong header crc is logged, the packet kept (server.md 2.3)
		// Port 0 picks any free port and the backlog is 1; the 5 s timeout makes accept fail
		// instead of hanging if startup never connects.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ss.setSoTimeout(5000);
			Platform.startup("127.0.0.1", ss.getLocalPort());
			try (Socket peer = ss.accept()) {
				// The first 10 bytes go out alone and the rest 100 ms later, so the reader first
				// sees a partial header; B and C then arrive back to back in one write.
				writeSplit(peer, a, 10);
				peer.getOutputStream().write(bc);
				for (String name : new String[]{"A.one", "B.two", "C.three"}) {
					ZBServicePacket p = got.poll(5, TimeUnit.SECONDS);
					assertNotNull(name + " not delivered", p);
					assertEquals(name, p.getCallMethod());
					assertEquals(0, p.status);
				}
			}
		}
	}

	@Test
	public void speexRoundTripGivesBackAudioOfTheSameLength() {
		byte[] pcm = new byte[Platform.SPEEX_FRAME_SIZE_BYTE * 25];    // 0.5 s of a 440 Hz tone
		for (int i = 0; i < pcm.length / 2; i++) {
			// An amplitude of 8000 stays inside the 16-bit range; each sample is stored low byte
			// first.
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / Platform.SPEEX_SAMPLE_RATE));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		long enc = Platform.speexEncCreate(), dec = Platform.speexDecCreate();
		assertTrue(enc != 0 && dec != 0);
		// Each encoded frame must fit in 256 bytes; out holds one decoded frame and is reused for
		// every frame.
		byte[] coded = new byte[256], out = new byte[Platform.SPEEX_FRAME_SIZE_BYTE];
		int encoded = 0, decoded = 0;
		for (int i = 0; i < pcm.length; i += Platform.SPEEX_FRAME_SIZE_BYTE) {
			int n = Platform.speexEncode(enc, pcm, i, Platform.SPEEX_FRAME_SIZE_BYTE, coded);
			assertTrue(n > 0 && n < Platform.SPEEX_FRAME_SIZE_BYTE);
			encoded += n;
			decoded += Platform.speexDecode(dec, coded, 0, n, out);
		}
		Platform.speexEncDestroy(enc);
		Platform.speexDecDestroy(dec);
		assertEquals(pcm.length, decoded);
		// The decoded byte count must equal the input, and a total coded size under one eighth of
		// the input shows the codec actually compresses.
		assertTrue(encoded < pcm.length / 8);
	}

	/** An APP_CALL packet built with the app's own packet class. */
	private static byte[] frame(String callMethod) throws Exception {
		ZBServicePacket p = new ZBServicePacket(ServiceDef.POS_APP_MEMBER, ServiceDef.POS_CLIENT, OperIdDef.OPER_SYSTEM_APP_CALL, callMethod, "heart.beat.evt", "");
		p.writeString("{\"state\":\"0\",\"info\":\"成功\",\"params\":{}}");
		p.end();
		return p.getBytesM();
	}

	private static void writeSplit(Socket s, byte[] b, int at) throws Exception {
		OutputStream out = s.getOutputStream();
		out.write(b, 0, at);
		out.flush();
		Thread.sleep(100);
		out.write(b, at, b.length - at);
		out.flush();
	}

	private static byte[] join(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
