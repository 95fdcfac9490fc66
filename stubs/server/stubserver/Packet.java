// Replacement server (stand-in) for the app's servers: one ZBPacket frame on the TCP link (server.md 2.2-2.5).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 23-byte little-endian header (operId, sender, recver, payloadSize, crc8 at 17) and a body of
 * length-prefixed UTF-8 strings padded with 0xFF to a multiple of 16.
 */
final class Packet {
	static final int HEADER = 23;
	static final int MAX_PAYLOAD = 2 * 1024 * 1024;
	static final int OP_LINK = 1, OP_KEY = 2, OP_AUTH = 3, OP_TIMER = 5, OP_ERROR = 6, OP_APP_CALL = 15;

	int op;
	int sender;
	int recver;
	boolean crcOk;
	byte[] body;

	/** Reads one whole frame, however the bytes were split; null at the end of the stream. */
	static Packet read(DataInputStream in) throws IOException {
		byte[] h = new byte[HEADER];
		try {
			in.readFully(h);
		} catch (EOFException e) {
			return null;
		}
		long size = le32(h, 5);
		if (size > MAX_PAYLOAD)
			throw new IOException("packet of " + size + " bytes announced");
		Packet p = new Packet();
		p.op = h[0] & 0xff;
		p.sender = le16(h, 1);
		p.recver = le16(h, 3);
		p.crcOk = (byte) crc8(h, 9) == h[17];
		p.body = new byte[(int) size];
		in.readFully(p.body);
		return p;
	}

	/** The body's strings, up to the padding. */
	List<String> strings() {
		List<String> out = new ArrayList<>();
		int pos = 0;
		while (pos + 4 <= body.length) {
			long n = le32(body, pos);
			if (n > body.length - pos - 4)
				break;
			out.add(new String(body, pos + 4, (int) n, StandardCharsets.UTF_8).trim());
			pos += 4 + (int) n;
		}
		return out;
	}

	/** A whole frame: header, the strings, padding, crc over bytes [0, 9). */
	static byte[] frame(int op, int sender, int recver, String... strings) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[HEADER], 0, HEADER);
		for (String s : strings) {
			byte[] d = s.getBytes(StandardCharsets.UTF_8);
			writeLe32(b, d.length);
			b.write(d, 0, d.length);
		}
		while ((b.size() - HEADER) % 16 != 0)
			b.write(0xff);
		byte[] f = b.toByteArray();
		f[0] = (byte) op;
		f[1] = (byte) sender;
		f[2] = (byte) (sender >> 8);
		f[3] = (byte) recver;
		f[4] = (byte) (recver >> 8);
		int size = f.length - HEADER;
		for (int i = 0; i < 4; i++)
			f[5 + i] = (byte) (size >> (8 * i));
		f[17] = (byte) crc8(f, 9);
		return f;
	}

	/** CRC-8/SMBUS (poly 0x07, init 0), as the app's Crc8. */
	static int crc8(byte[] b, int len) {
		int crc = 0;
		for (int i = 0; i < len; i++) {
			crc ^= b[i] & 0xff;
			for (int k = 0; k < 8; k++)
				crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
		}
		return crc;
	}

	private static int le16(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
	}

	private static long le32(byte[] b, int at) {
		return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
	}

	private static void writeLe32(ByteArrayOutputStream b, int v) {
		for (int i = 0; i < 4; i++)
			b.write(v >> (8 * i));
	}
}
