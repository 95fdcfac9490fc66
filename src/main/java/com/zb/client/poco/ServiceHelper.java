/*
 * Narrowing casts that truncate an int to a short position or a byte id.
 */
package com.zb.client.poco;

public class ServiceHelper {

	public static short posId(int _posId) {
		short result = (short)_posId;
		return result;
	}
	
	public static byte operId(int _operId) {
		byte result = (byte)_operId;
		return result;
	}
}
