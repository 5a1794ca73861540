package com.prilavia.jinxin.im.bean.request;

import com.prilavia.jinxin.im.bean.BaseStructData;

/**
 * Builds command 1022: the id, the shared header and a zero byte, then startId as a long, and
 * getType and count as one byte each.
 */
public class HistroyLectureGetRequest extends GenericRequest {

	public long startId;
	public byte getType;
	public byte count;

	@Override
	public byte[] pack() throws Exception {

		BaseStructData _body = new BaseStructData();
		
		_body.setShort((short) 1022);
		_body.setBytes(this.writeHeadBytes());// 头
		_body.setByte((byte) 0);
		_body.setLong(startId);
		_body.setByte(getType);
		_body.setByte(count);
		return _body.getBytes();
	}

}
