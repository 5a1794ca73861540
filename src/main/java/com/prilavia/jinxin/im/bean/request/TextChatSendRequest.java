package com.prilavia.jinxin.im.bean.request;

import com.prilavia.jinxin.im.bean.BaseStructData;

/**
 * Builds command 1024: the id, the header and a zero byte, destUserId and targetGid as longs,
 * property as an int, then message with a 16-bit length, or length 0 when null.
 */
public class TextChatSendRequest extends GenericRequest {

	public long destUserId;
	public long targetGid;
	public int property;
	public String message;

	@Override
	public byte[] pack() throws Exception {

		BaseStructData _body = new BaseStructData();
		
		_body.setShort((short) 1024);
		_body.setBytes(this.writeHeadBytes());// 头
		_body.setByte((byte) 0);
		_body.setLong(destUserId);
		_body.setLong(targetGid);
		_body.setInt(property);
		_body.setString(message);
		return _body.getBytes();
	}

}
