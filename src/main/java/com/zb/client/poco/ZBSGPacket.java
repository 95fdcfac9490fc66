/*
 * Builds and parses a second packet format with a 51-byte header: a 3-byte marker, a 19-byte
 * device id, six date and time ints, a command byte and an int payload size. The marker gives the
 * direction. Packets built from an operation id carry -81,-81 and pass isValidUpPacket. Packets
 * copied from a received one carry -6,-6 and pass isValidDownPacket. Writers must call end(),
 * which sets the payload size from the bytes written after the header, before getBytesM() will
 * return data.
 */
package com.zb.client.poco;

import com.zb.client.helper.SGDateTime;
import com.zb.client.helper.StreamHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

public class ZBSGPacket extends StreamHelper {

	/**
	 * Made up of 3 + 19 + 6×4 + 1 + 4 bytes; the setters' replace offsets 22 to 47 follow this
	 * layout.
	 */
	static final int PACKET_HEADER_SIZE = 51;

	static final Calendar calendar = Calendar.getInstance();

    private byte[] head = new byte[3];
    private byte[] deviceId = new byte[19];
    private SGDateTime dateTime = new SGDateTime();
    private byte cmdType;
    private int payloadSize;

    private boolean isEnd = false;
	
	public ZBSGPacket() {
		super();
	}
	
	public ZBSGPacket(byte operId, byte[] deviceId) throws IOException {
		super();
		
		head[0] = -81;
		head[1] = -81;
		head[2] = 0;
		writeBytes(head);
		
		// A device id longer than 19 bytes makes arraycopy throw. A shorter one leaves the rest of
		// the array zero. Byte 18 is forced to 0, so at most 18 bytes of the id survive.
		System.arraycopy(deviceId, 0, this.deviceId, 0, deviceId.length);
		this.deviceId[18] = 0x0;
		writeBytes(this.deviceId);
		
		// The timestamp is taken in the GMT+8:00 zone. Calendar.MONTH counts from 0, hence the +1,
		// so March is stored as 3.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		calendar.setTimeInMillis(System.currentTimeMillis());
		dateTime.setTmYear(calendar.get(Calendar.YEAR));
		writeInt(dateTime.getTmYear());
		dateTime.setTmMon(calendar.get(Calendar.MONTH) + 1);
		writeInt(dateTime.getTmMon());
		dateTime.setTmDay(calendar.get(Calendar.DAY_OF_MONTH));
		writeInt(dateTime.getTmDay());
		dateTime.setTmHour(calendar.get(Calendar.HOUR_OF_DAY));
		writeInt(dateTime.getTmHour());
		dateTime.setTmMin(calendar.get(Calendar.MINUTE));
		writeInt(dateTime.getTmMin());
		dateTime.setTmSec(calendar.get(Calendar.SECOND));
		writeInt(dateTime.getTmSec());
		
		cmdType = operId;
		writeByte(cmdType);
		payloadSize = 0;
		writeInt(payloadSize);
	}
	
	/**
	 * Keeps the source's device id and command type, taken from its fields rather than its buffer,
	 * but writes the -6,-6 marker and a fresh timestamp.
	 */
	public ZBSGPacket(ZBSGPacket source) throws IOException {
		super();
		
		head[0] = -6;
		head[1] = -6;
		head[2] = 0x0;
		writeBytes(head);

        System.arraycopy(source.deviceId, 0, deviceId, 0, deviceId.length);
        deviceId[18] = 0x0;
		writeBytes(deviceId);
		
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		calendar.setTimeInMillis(System.currentTimeMillis());
		dateTime.setTmYear(calendar.get(Calendar.YEAR));
		writeInt(dateTime.getTmYear());
		dateTime.setTmMon(calendar.get(Calendar.MONTH) + 1);
		writeInt(dateTime.getTmMon());
		dateTime.setTmDay(calendar.get(Calendar.DAY_OF_MONTH));
		writeInt(dateTime.getTmDay());
		dateTime.setTmHour(calendar.get(Calendar.HOUR_OF_DAY));
		writeInt(dateTime.getTmHour());
		dateTime.setTmMin(calendar.get(Calendar.MINUTE));
		writeInt(dateTime.getTmMin());
		dateTime.setTmSec(calendar.get(Calendar.SECOND));
		writeInt(dateTime.getTmSec());
		
		cmdType = source.cmdType;
		writeByte(cmdType);
		payloadSize = 0;
		writeInt(payloadSize);
	}
	
	/**
	 * Reads in the same order the builders write; head and deviceId fill their preallocated 3- and
	 * 19-byte arrays.
	 */
	public ZBSGPacket(byte[] input) {
		super(input);
		
		readBytes(head);
		readBytes(deviceId);
		dateTime.setTmYear(readInt());
		dateTime.setTmMon(readInt());
		dateTime.setTmDay(readInt());
		dateTime.setTmHour(readInt());
		dateTime.setTmMin(readInt());
		dateTime.setTmSec(readInt());
		cmdType = readByte();
		payloadSize = readInt();
	}
	
	public boolean isValidUpPacket() {
		if (head[0] == -81 && head[1] == -81)
			return true;
		else
			return false;
	}
	
	public boolean isValidDownPacket() {
		if (head[0] == -6 && head[1] == -6)
			return true;
		else
			return false;
	}

	public byte[] getHead() {
		return head;
	}
	
	//只读前3字节
	public void setHead(byte[] _head) {
		// Keeps the caller's array itself, so the up and down validity checks then test that
		// array.
		head = _head;
		replaceBytes(0, head, 3);
	}
	
	public byte[] getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(byte[] sgDeviceId) {
		System.arraycopy(sgDeviceId, 0, this.deviceId, 0, sgDeviceId.length);
		deviceId[deviceId.length - 1] = 0x0;
		replaceBytes(3, this.deviceId, this.deviceId.length);
	}

	public SGDateTime getSGDateTime() {
		return dateTime;
	}

	/**
	 * Stores the given object and patches the six date ints at offsets 22 to 42, four bytes apart.
	 */
	public void setSGDateTime(SGDateTime sgDateTime) {
		dateTime = sgDateTime;
		replaceInt(22, dateTime.getTmYear());
		replaceInt(26, dateTime.getTmMon());
		replaceInt(30, dateTime.getTmDay());
		replaceInt(34, dateTime.getTmHour());
		replaceInt(38, dateTime.getTmMin());
		replaceInt(42, dateTime.getTmSec());
	}

	public byte getCmdType() {
		return cmdType;
	}

	public void setCmdType(byte cmd) {
		cmdType = cmd;

		replaceByte(46, cmdType);
	}
	
	public int getPayloadSize() {
		return payloadSize;
	}

    public void setPayloadSize(int _payloadSize) {
        payloadSize = _payloadSize;

        replaceInt(47, payloadSize);
    }

    public void end() throws IOException {
    	// Unlike ZBPacket, there is no padding or checksum. For example, 10 body bytes leave the
    	// write position at 61 and the payload size at 10.
    	int payloadSize = getWritePos() - PACKET_HEADER_SIZE;
        setPayloadSize(payloadSize);
        
        isEnd = true;
    }

    @Override
    public byte[] getBytesM() {
    	if (!isEnd)
    		throw new  RuntimeException("流操作未调用end()方法");
    		
		return super.getBytesM();
	}
}
