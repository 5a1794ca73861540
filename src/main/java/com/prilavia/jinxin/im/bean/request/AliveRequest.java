package com.prilavia.jinxin.im.bean.request;

import com.prilavia.jinxin.im.bean.BaseStructData;

/**
 * Builds command 1009: the id, the shared header, a zero byte, and the current time in
 * milliseconds as a long.
 */
public class AliveRequest extends GenericRequest {


	
	@Override
	public byte[] pack() throws Exception {

		BaseStructData _body = new BaseStructData();
		
		_body.setShort((short) 1009);
		_body.setBytes(this.writeHeadBytes());// 头
		_body.setByte((byte) 0);
		_body.setLong(System.currentTimeMillis());
		return _body.getBytes();
	}

}
