/*
 * Defines the one-byte operation codes carried in a packet header, each made by passing a small
 * int through ServiceHelper.operId. The codes run 0 to 8, then jump to 15 and 16. They come from a
 * method call, so they are not constant expressions and cannot serve as switch case labels.
 */
package com.zb.client.poco;

public class OperIdDef {

	public static final byte OPER_UNKNOWN = (byte) ServiceHelper.operId(0);
	
	public static final byte OPER_SYSTEM_LINK = (byte) ServiceHelper.operId(1);
	
	public static final byte OPER_SYSTEM_KEY = (byte) ServiceHelper.operId(2);
	
	public static final byte OPER_SYSTEM_AUTH = (byte) ServiceHelper.operId(3);
	
	public static final byte OPER_SYSTEM_DBG_CMD = (byte) ServiceHelper.operId(4);
	
	public static final byte OPER_SYSTEM_TIMER = (byte) ServiceHelper.operId(5);
	
	public static final byte OPER_SYSTEM_ERROR = (byte) ServiceHelper.operId(6);
	
	public static final byte OPER_SYSTEM_SERVICE_UP = (byte) ServiceHelper.operId(7);
	
	public static final byte OPER_SYSTEM_SERVICE_DOWN = (byte) ServiceHelper.operId(8);
	
	public static final byte OPER_SYSTEM_APP_CALL = (byte) ServiceHelper.operId(15);
	
	public static final byte OPER_SYSTEM_CLIENT_CALL = (byte) ServiceHelper.operId(16);
}
