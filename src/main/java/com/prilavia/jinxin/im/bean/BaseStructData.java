/*
 * Wraps a little-endian ByteBuffer to build and parse binary packets. Setters append at the
 * current position and getters read from it. A buffer that was written is read back after reset,
 * or through getBytes(), which flips it itself. Strings are an unsigned 16-bit length followed by
 * the encoded bytes, and null is written as length 0. The default constructor reserves 1024 bytes,
 * and a packet is built within that size.
 */
package com.prilavia.jinxin.im.bean;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BaseStructData
{
  private ByteBuffer buffer = null;
  private String DEFAULT_CHARSET = "utf-8";
  public BaseStructData()
  {
    buffer = ByteBuffer.allocate(1024);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    ((Buffer) buffer).clear();
  }
  public BaseStructData(int len)
  {
    buffer = ByteBuffer.allocate(len);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    ((Buffer) buffer).clear();
  }
  
  /**
   * The flip sets the limit to the write position. Called once after writing, this returns exactly
   * the bytes written.
   */
  public byte[] getBytes() {
    byte[] ret = null;
    ((Buffer) buffer).flip();
    ret = new byte[buffer.limit()];
    buffer.get(ret);
    return ret;
  }
  
  /**
   * get has already moved the position len bytes on. The explicit position set lands on the same
   * place.
   */
  public byte[] getBytes(int len) {
    byte[] ret = new byte[len];
    int position = buffer.position();
    buffer.get(ret);
    ((Buffer) buffer).position(position + len);
    return ret;
  }
  
  public void setByte(byte value) {
    buffer.put(value);
  }
  
  public byte getByte() {
    return buffer.get();
  }
  
  /**
   * Absolute read that also moves the position just past the field. getInt(4) reads bytes 4 to 7
   * and leaves the position at 8, so relative reads continue after it.
   */
  public byte getByte(int index) {
	((Buffer) buffer).position(index + 1);
    return buffer.get(index);
  }
  
  public void setUnsignedByte(int value) {
	buffer.put((byte) (value & 0xFF));
  }
  
  public int getUnsignedByte() {
	int ret = buffer.get() & 0xFF;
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
  
  public void setString(String text) {
    try {
      if (text == null) {
        buffer.putShort((short)0);
      } else {
        byte[] bytes = text.getBytes(DEFAULT_CHARSET);
        // The cast keeps only the low 16 bits. Readers mask with 0xFFFF, so lengths up to 65535
        // round-trip.
        buffer.putShort((short)bytes.length);
        buffer.put(bytes);
      }
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }
  
  public String getZlibString() {
    return getZlibString(DEFAULT_CHARSET);
  }
  
  public String getZlibString(String encoding) {
    int len = (int)buffer.getShort() & 0xFFFF;
    byte[] strByte = getBytes(len);
    String retstr = "";
    try {
      // zlib header marker
      int zlib1 = HexUtil.byteToShort(strByte);
      // Only when the first two bytes match the marker is the payload decompressed. Otherwise the
      // bytes are decoded as they are.
      if(zlib1==0xDA78){
  		strByte = HexUtil.decompress(strByte);	  	
      }
      
      // A null result from decompression yields an empty string.
      if(strByte!=null)
        retstr =new String(strByte, encoding);
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return retstr;
  }
  
  public String getString() {
    return getString(DEFAULT_CHARSET);
  }
  
  public String getString(String encoding) {
    int len = (int)buffer.getShort() & 0xFFFF;
    byte[] strByte = getBytes(len);
    try {
      return new String(strByte, encoding);
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }return "";
  }
  
  public void setString(String text, String encoding)
  {
    try
    {
      if (text == null) {
        buffer.putShort((short)0);
      } else {
        byte[] bytes = text.getBytes(encoding);
        buffer.putShort((short)bytes.length);
        buffer.put(bytes);
      }
    }
    catch (UnsupportedEncodingException e) {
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
  
  public void setPosition(int position) {
    ((Buffer) buffer).position(position);
  }
  public int getPosition(){
	  return buffer.position();
  }
  /**
   * Sets the limit to the current position and the position to 0. Bytes just written with setBytes
   * can then be read from the start.
   */
  public void reset() {
    ((Buffer) buffer).flip();
  }
}
