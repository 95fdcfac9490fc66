package com.zb.client.helper;

/**
 * CRC-8/SMBUS (poly 0x07, init 0, no reflection), the packet header checksum shared with libZBJniClient9 and the server.
 */
public class Crc8 {

	/**
	 * Checksum of buffer[0, len), as the sign-extended byte that ZBPacket stores.
	 */
	public static int crc8(byte[] buffer, int len) {
		int crc = 0;
		for (int i = 0; i < len; i++) {
			crc ^= buffer[i] & 0xff;
			for (int b = 0; b < 8; b++)
				crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
		}
		return (byte) crc;
	}
}
