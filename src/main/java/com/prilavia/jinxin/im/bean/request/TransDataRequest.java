package com.prilavia.jinxin.im.bean.request;

import com.prilavia.jinxin.im.bean.BaseStructData;

/**
 * Builds command 1039: the id, the header and a zero byte, then dataId, recverId and targetGid as
 * longs. Next come property as an int, type as a short, and data as a length-prefixed UTF-8
 * string.
 */
public class TransDataRequest extends GenericRequest {

	public long dataId;
	public long recverId;
	public long targetGid;
	public int property;
	public short type;
	public String data;
	
	@Override
	public byte[] pack() throws Exception {

		BaseStructData _body = new BaseStructData();
		
		_body.setShort((short) 1039);
		_body.setBytes(this.writeHeadBytes());// 头
		_body.setByte((byte) 0);
		_body.setLong(dataId);
		_body.setLong(recverId);
		_body.setLong(targetGid);
		_body.setInt(property);
		_body.setShort(type);
		_body.setString(data);
		return _body.getBytes();
	}

}
