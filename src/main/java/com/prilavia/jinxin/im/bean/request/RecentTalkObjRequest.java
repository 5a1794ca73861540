package com.prilavia.jinxin.im.bean.request;

import com.prilavia.jinxin.im.bean.BaseStructData;

/**
 * Builds command 1047: the id, the shared header, a zero byte, startId as a long, and count as a
 * single byte.
 */
public class RecentTalkObjRequest extends GenericRequest {

	public long startId;
	public byte dataVersion;
	public byte count;
	@Override
	public byte[] pack() throws Exception {

		BaseStructData _body = new BaseStructData();
		
		_body.setShort((short) 1047);
		_body.setBytes(this.writeHeadBytes());// 头
		_body.setByte((byte) 0);
		_body.setLong(startId);
		_body.setByte(count);
		return _body.getBytes();
	}

}
