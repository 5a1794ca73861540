package com.prilavia.jinxin.im.bean.request;

import com.prilavia.jinxin.im.bean.BaseStructData;

/**
 * Builds command 1027: the id, the shared header and a zero byte, then startId, destUserId and
 * targetGid as longs, and getType and count as single bytes. toString lists only these body
 * fields, not the inherited header fields.
 */
public class HistroyTextChatGetRequest extends GenericRequest {

	public long startId;
	public long destUserId;
	public long targetGid;
	public byte getType;
	public byte count;

	@Override
	public byte[] pack() throws Exception {

		BaseStructData _body = new BaseStructData();
		
		_body.setShort((short) 1027);
		_body.setBytes(this.writeHeadBytes());// 头
		_body.setByte((byte) 0);
		_body.setLong(startId);
		_body.setLong(destUserId);
		_body.setLong(targetGid);
		_body.setByte(getType);
		_body.setByte(count);
		return _body.getBytes();
	}
	@Override
	public String toString() {
		return "HistroyTextChatGetRequest [startId=" + startId + ", destUserId="
				+ destUserId + ", targetGid=" + targetGid + ", getType="
				+ getType + ", count=" + count + "]";
	}

}
