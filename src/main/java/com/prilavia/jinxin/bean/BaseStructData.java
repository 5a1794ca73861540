/*
 * Packs and unpacks binary records in a fixed-size little-endian ByteBuffer. Writes append at the
 * current position; reset or getBytes() flips the buffer so that what was written can be read from
 * the start. Strings travel as a two-byte length followed by the encoded bytes.
 */
package com.prilavia.jinxin.bean;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BaseStructData {


	private ByteBuffer buffer = null;
	private String DEFAULT_CHARSET = "utf-8";

	public BaseStructData() {
		// The default capacity is 1024 bytes. Neither constructor lets the buffer grow, so writing
		// past capacity throws BufferOverflowException.
		buffer = ByteBuffer.allocate(1024);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		((Buffer) buffer).clear();

	}

	public BaseStructData(int capacity) {
		buffer = ByteBuffer.allocate(capacity);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		((Buffer) buffer).clear();

	}

	/**
	 * After 10 bytes of writes, flip sets the limit to 10 and the position to 0, so this returns
	 * those 10 bytes.
	 */
	public byte[] getBytes() {
		((Buffer) buffer).flip();
		byte[] ret = new byte[buffer.limit()];
		buffer.get(ret);
		return ret;
	}

	public byte[] getBytes(int len) {
		byte[] ret = new byte[len];
		int pos = buffer.position();
		buffer.get(ret);
		((Buffer) buffer).position(pos + len);
		return ret;
	}

	public void setByte(byte value) {
		buffer.put(value);
	}

	public byte getByte() {
		return buffer.get();
	}

	/**
	 * Reads at the absolute index, then leaves the position just after the value: index 3 leaves
	 * position 4. The int, long and short forms work the same way.
	 */
	public byte getByte(int index) {
		((Buffer) buffer).position(index + 1);
		return buffer.get(index);
	}

	/**
	 * Keeps the low 8 bits: 200 is stored as byte -56, and getUnsignedByte masks it back to 200.
	 */
	public void setUnsignedByte(int value) {
		value &= 0xff;
		buffer.put((byte) value);
	}

	public int getUnsignedByte() {
		int ret = 0;
		ret = buffer.get();
		ret &= 0xff;
		return ret;
	}

	public void setLong(long value) {
		buffer.putLong(value);
	}

	public long getLong() {
		return buffer.getLong();
	}

	public long getLong(int index) {
		((Buffer) buffer).position(index + 8);
		return buffer.getLong(index);
	}
	public void setInt(int value) {
		buffer.putInt(value);
	}

	public int getInt() {
		return buffer.getInt();
	}

	public int getInt(int index) {
		((Buffer) buffer).position(index + 4);
		return buffer.getInt(index);
	}

	public void setBytes(byte[] value) {
		buffer.put(value);
	}
	
	public void setString(String value) {
		try {
			if (value == null) {
				buffer.putShort((short) 0);
			} else {
				byte[] bytes = value.getBytes(this.DEFAULT_CHARSET);
				// The cast keeps 16 bits and getString reads them unsigned, so a length of 40000
				// is stored as -25536 and read back as 40000.
				buffer.putShort((short) bytes.length);
				buffer.put(bytes);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public String getString() {
		return getString(this.DEFAULT_CHARSET);
	}
	
	public String getString(String charset) {
		String ret = "";
		// A zero length, as written for null, yields an empty string, not null.
		int strLen = buffer.getShort() & 0xffff;
		byte[] bytes = this.getBytes(strLen);
		try {
			ret = new String(bytes,charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void setString(String value,String charset) {
		try {
			if (value == null) {
				buffer.putShort((short) 0);
			} else {
				byte[] bytes = value.getBytes(charset);
				buffer.putShort((short) bytes.length);
				buffer.put(bytes);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void setShort(short value) {
		buffer.putShort(value);
	}

	public short getShort() {
		return buffer.getShort();
	}

	public short getShort(int index) {
		((Buffer) buffer).position(index + 2);
		return buffer.getShort(index);
	}

	public void setPosition(int pos){
		((Buffer) buffer).position(pos);
	}
	
	public int getPosition(){
		return this.buffer.position();
	}
	
	public void reset(){
		((Buffer) buffer).flip();
	}
}
