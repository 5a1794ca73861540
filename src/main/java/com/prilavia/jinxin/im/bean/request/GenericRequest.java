package com.prilavia.jinxin.im.bean.request;

import com.prilavia.jinxin.im.bean.BaseStructData;

/**
 * Base for outgoing packets. pack writes a command id, then the 22-byte header from writeHeadBytes
 * (dataLen, packId, sessionKey, institutionId, roomId), then the body. decode returns null if pack
 * throws. failResult always returns null, and toString shows only the header bytes.
 */
public abstract class GenericRequest {

	public short dataLen;
	public long packId;
	public int sessionKey;
	public int institutionId;
	public int roomId;

	/**
	 * 包头
	 */
	public byte[] writeHeadBytes() {
		BaseStructData _head = new BaseStructData(50);
		_head.setShort(dataLen);// 长度
		_head.setLong(packId);// packid
		_head.setInt(sessionKey);// sessionKey
		_head.setInt(institutionId);// instituationId
		_head.setInt(roomId);// roomid
		return _head.getBytes();
	}

	/**
	 * 发送
	 */
	public byte[] decode() {
		try {
			return pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public byte[] failResult() {
		return null;
	}

	public abstract byte[] pack() throws Exception;

	@Override
	public String toString() {
		return "GenericRequest [writeHeadBytes()="
				+ new String(writeHeadBytes()) + "]";
	}

	
}
