/*
 * Pairs a protocol version byte with a byte order; both constants use version 1 and differ only in
 * endianness.
 */
package com.prilavia.jinxin.im.encrypt;

import java.nio.ByteOrder;

public enum ProtocolsType {


	//版本号及编码方式(大端/小端)
	CV1((byte)1,ByteOrder.LITTLE_ENDIAN),
	TCV1((byte)1,ByteOrder.BIG_ENDIAN);
	

	public final byte version;
	public final ByteOrder byteOrder;
	
	
	private ProtocolsType(byte version, ByteOrder byteOrder) {
		this.version = version;
		this.byteOrder = byteOrder;
	}

	
}
