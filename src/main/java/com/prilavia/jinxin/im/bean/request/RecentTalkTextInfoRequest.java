package com.prilavia.jinxin.im.bean.request;

import com.prilavia.jinxin.im.bean.BaseStructData;

/**
 * Builds command 1017 from just the command id, the shared header and one zero byte as the body.
 */
public class RecentTalkTextInfoRequest extends GenericRequest {

	public byte dataVersion;

	@Override
	public byte[] pack() throws Exception {

		BaseStructData _body = new BaseStructData();
		
		_body.setShort((short) 1017);
		_body.setBytes(this.writeHeadBytes());// 头
		_body.setByte((byte) 0);
		return _body.getBytes();
	}

}
