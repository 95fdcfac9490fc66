/*
 * Extends ZBPacket with three strings after the header: a call method, a back method and a uuid.
 * Incoming packets also carry a trailing JSON text holding a status and info. Outgoing
 * constructors write the strings. The copy constructor keeps them, while ZBPacket swaps sender and
 * receiver.
 */
package com.zb.client.poco;

import java.io.IOException;

import org.json.JSONObject;

public class ZBServicePacket extends ZBPacket {
	
	protected String callMethod;
	protected String backMethod;
	protected String uuid;
	public JSONObject jsonObject;
	public int status;
	public String info;
	
	
	public ZBServicePacket(byte[] buffer) throws Exception {
		super(buffer);
		
		// Each read is skipped once the read position reaches the buffer size. A short packet
		// therefore leaves the later fields null and status and info unset.
		if (getReadPos() >= size()) return;
		callMethod = readString();
		
		if (getReadPos() >= size()) return;
		backMethod = readString();

		if (getReadPos() >= size()) return;
		uuid = readString();
		
		if (getReadPos() >= size()) return;
		if (getReadPos() >= size()) return;
		
		jsonObject = new JSONObject(readString());
		
		// The JSON must hold an int "state" and a string "info", or org.json throws.
		this.status = jsonObject.getInt("state");
		this.info = jsonObject.getString("info");
	}
	
	public ZBServicePacket(ZBServicePacket source) throws IOException {
		super(source);
		
		callMethod = source.callMethod;
		writeString(callMethod);
		backMethod = source.backMethod;
		writeString(backMethod);
		uuid = source.uuid;
		writeString(uuid);
	}
	
	public ZBServicePacket(short _sender, short _recver, byte _operId) throws IOException {
		super(_sender, _recver, _operId);
	}
	
	public ZBServicePacket(short _sender, short _recver, byte _operId, String _callMethod, String _backMethod, String _uuid) throws IOException{
		super(_sender, _recver, _operId);
		
		callMethod = _callMethod;
		writeString(callMethod);
		backMethod = _backMethod;
		writeString(backMethod);
		uuid = _uuid;
		writeString(uuid);
	}

	public  String getCallMethod(){
		return callMethod;
	}
	
	/**
	 * This and the other setters change only the field; the packet bytes stay as written.
	 */
	public void setCallMethod(String _callMethod) {
		callMethod = _callMethod;
	}

	public String getBackMethod() {
		return backMethod;
	}

	public void setBackMethod(String _backMethod) {
		backMethod = _backMethod;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String _uuid) {
		uuid = _uuid;
	}
}
