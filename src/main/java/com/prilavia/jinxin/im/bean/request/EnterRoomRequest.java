package com.prilavia.jinxin.im.bean.request;

import com.prilavia.jinxin.im.bean.BaseStructData;
import com.prilavia.jinxin.im.bean.HexUtil;

/**
 * Builds command 1000. After the header and a zero byte come the user id and the key decoded from
 * hex with a one-byte length. Then an empty string, the client type, "android", version, the
 * current time, another empty string, nickname, head image URL, authorize, inviteUserId and a
 * final zero byte.
 */
public class EnterRoomRequest extends GenericRequest {

	public long userId;
	public String key;
	public byte CLIENT_TYPE = 0x02;
	public String nickName;
	public String headImgUrl;
	public byte authorize;
	public long inviteUserId;
	public short version;

	@Override
	public byte[] pack() throws Exception {

		BaseStructData _body = new BaseStructData();
		
		_body.setShort((short) 1000);
		_body.setBytes(this.writeHeadBytes());// 头
		_body.setByte((byte) 0);
		_body.setLong(userId);
		byte[] keyHex = HexUtil.hex2byte(key);
		_body.setByte((byte) keyHex.length);
		_body.setBytes(keyHex);
		_body.setString(null);
		_body.setByte(CLIENT_TYPE);
		_body.setString("android");
		_body.setShort(version);
		_body.setLong(System.currentTimeMillis());
		_body.setString(null);
		_body.setString(nickName);
		_body.setString(headImgUrl);
		_body.setByte(authorize);
		_body.setLong(inviteUserId);
		_body.setByte((byte) 0);
		return _body.getBytes();
	}

}
