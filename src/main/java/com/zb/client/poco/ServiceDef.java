/*
 * Holds two-byte position numbers, the same width as ZBPacket's sender and receiver fields. Most
 * are offsets from POS_SYSTEM (0), which only works because POS_SYSTEM is declared first.
 * POS_CLIENT narrows 65534 to the short -2. The fields are static but not final, so any code may
 * reassign them. The derived values are computed once, when the class is initialized.
 */
package com.zb.client.poco;

public class ServiceDef {
	
	public static short POS_SYSTEM = (short) ServiceHelper.posId(0);
	
	public static short POS_CLIENT = (short) ServiceHelper.posId(65534);
	
	public static short POS_USER = (short) ServiceHelper.posId(POS_SYSTEM + 1);
	
	public static short POS_ECHO = (short) ServiceHelper.posId(POS_SYSTEM + 2);
	
	public static short POS_ECHOPROXY = (short) ServiceHelper.posId(POS_SYSTEM + 3);
	
	public static short POS_APP_MEMBER = (short) ServiceHelper.posId(POS_SYSTEM + 4);
	
	public static short POS_APP_HOME = (short) ServiceHelper.posId(POS_SYSTEM + 5);
	
	public static short POS_APP_PUB_RES = (short) ServiceHelper.posId(POS_SYSTEM + 6);
	
	public static short POS_APP_NEW_DEVICE = (short) ServiceHelper.posId(POS_SYSTEM + 7);
	
	public static short POS_APP_CONTACTS = (short) ServiceHelper.posId(POS_SYSTEM + 8);
	
	public static short POS_APP_ILIFE = (short) ServiceHelper.posId(POS_SYSTEM + 9);
	
	public static short POS_APP_IWORK = (short) ServiceHelper.posId(POS_SYSTEM + 10);
	
	public static short POS_APP_UMSG = (short) ServiceHelper.posId(POS_SYSTEM + 11);
	
	public static short POS_APP_DEVICE_OPERATOR = (short) ServiceHelper.posId(POS_SYSTEM + 13);

	public static short POS_QUERY_USER_APP = (short) ServiceHelper.posId(POS_SYSTEM + 171);
	
	public static short POS_WEB_PLATFORM = (short) ServiceHelper.posId(POS_SYSTEM + 191);
}
