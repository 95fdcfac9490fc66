/*
 * Builds and parses a binary packet with a 23-byte header: operation id, sender, receiver, payload
 * size, a CRC8 byte and a flag, with the body written through the inherited StreamHelper methods.
 * Outgoing packets start with a zeroed header and then receive body writes. They must then call
 * end(), which pads the body, fills in the size and checksum, and unlocks getBytesM(). Setters
 * keep each field and its header bytes in step by patching fixed offsets 0, 1, 3, 5 and 17.
 */
package com.zb.client.poco;

import com.zb.client.helper.Crc8;
import com.zb.client.helper.StreamHelper;

import java.io.IOException;

public class ZBPacket extends StreamHelper {
    /**
     * Total of the header writes in the constructors; end() subtracts it from the write position
     * to get the body length.
     */
    final int PAKCET_HEADER_SIZE = 23;

	private byte operId;
	private short sender;
	private short recver;
	private long  payloadSize;
	private byte  crc8;
	private byte  flag;	
	
	private boolean isEnd = false;
	
	
	/**
	 * Builds a reply: the operation id is copied, while sender and receiver are swapped.
	 */
	public ZBPacket(ZBPacket source) throws IOException {
		super();
		
		operId = source.getOperId();
		writeByte(operId);
		sender = source.getRecver();
		writeShort(sender);
		recver = source.getSender();
		writeShort(recver);
		payloadSize = 0;
		writeUInt(payloadSize);
		writeUInt(0);
		writeUInt(0);
		writeByte(0);
		writeByte(0);
		
		writeUInt(0);
	}

	public ZBPacket(short _sender, short _recver, byte _operId) throws IOException {
		super();

		operId = _operId;
		writeByte(operId);
		sender = _sender;
		writeShort(sender);
		recver = _recver;
		writeShort(recver);
		payloadSize = 0;
		writeUInt(payloadSize);
		writeUInt(0);
		writeUInt(0);
		writeByte(0);
		writeByte(0);
		
		writeUInt(0);
	}
	
	public ZBPacket(byte[] input) {
		super(input);
		
		int length = input.length;
		operId = readByte();
		sender = readShort();
		recver = readShort();
		payloadSize = readUInt();
		readUInt();
		readUInt();
		crc8 = readByte();
		flag = readByte();
		readUInt();
	}
	
	public byte getOperId() {
		return operId;
	}
	
	public void setOperId(byte _operId) {
		operId = _operId;
		replaceByte(0, operId);
	}

	public short getSender() {
		return sender;
	}

	public void setSender(short _sender) {
		sender = _sender;
		replaceShort(1, sender);
	}

	public short getRecver() {
		return recver;
	}

	public void setRecver(short _recver) {
		recver = _recver;
		replaceShort(3, recver);
	}

	public void setCrc8(byte _crc8) {
		crc8 = _crc8;
		replaceByte(17, crc8);
	}
	
	public long getPayloadSize() {
		return payloadSize;
	}
	
	public void setPayloadSize(long _payloadSize) {
		payloadSize = _payloadSize;
		replaceUInt(5, payloadSize);
	}
	
	public boolean isValidPacket() {
		int crc8Source = Crc8.crc8(buffer, 9);
		if (crc8Source == crc8)
			return true;
		
		return false;
	}

	public void end() throws IOException {
		// pad the body with 0xff up to a multiple of 16 bytes
		int bodySize = getWritePos() - PAKCET_HEADER_SIZE;
		// Example: a 20-byte body gives remainder 4, so the size rounds up to 32 and 12 bytes of
		// 0xff follow. A 32-byte or empty body is left as is.
		int remainder = bodySize % 16;
		if (remainder == 0)
			remainder = bodySize;
		else
			remainder = (bodySize / 16 + 1) * 16;
				
		int remain = remainder - bodySize;
		for (int i = 0; i < remain; i ++)
			writeByte(0xff);
		
		setPayloadSize(remainder);
		// The size field is patched before the checksum is taken.
		int crc8 = Crc8.crc8(buffer, 9);
		setCrc8((byte) crc8);
		
		isEnd = true;
	}
	
    @Override
    public byte[] getBytesM() {
      if (!isEnd)
    	  throw new RuntimeException("流操作未调用end()方法");
      
      return super.getBytesM();
    }
}
