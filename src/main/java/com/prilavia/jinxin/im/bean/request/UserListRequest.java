/*
 * Builds command 1011: the id, the shared header and a zero byte, then authorize, startId as a
 * long, and count as a byte.
 */
package com.prilavia.jinxin.im.bean.request;

import com.prilavia.jinxin.im.bean.BaseStructData;

/**
 * 　u8 : 0：只取权限非访客的用户  1：取全部用户
 */
public class UserListRequest extends GenericRequest {

	public int authorize;
	public long startId;
	public byte count;

	@Override
	public byte[] pack() throws Exception {

		BaseStructData _body = new BaseStructData();
		
		_body.setShort((short) 1011);
		_body.setBytes(this.writeHeadBytes());// 头
		_body.setByte((byte) 0);
		// Only the low 8 bits go out, so an authorize of 256 would be sent as 0.
		_body.setUnsignedByte(authorize);
		_body.setLong(startId);
		_body.setByte(count);
		return _body.getBytes();
	}

}
