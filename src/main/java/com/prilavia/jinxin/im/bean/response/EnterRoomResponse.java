/*
 * Decodes the reply to entering a room. The body holds a version byte, a result code, a
 * length-prefixed key turned into hex, a network address and port, then a room record, a user
 * record and two times. The nested records are located by their own length prefixes, not by how
 * many bytes their parsers happen to read.
 */
package com.prilavia.jinxin.im.bean.response;

import com.prilavia.jinxin.im.bean.HexUtil;

public class EnterRoomResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号
	public int result;					//结果
	public int secretKeyLen;			//秘钥长度
	public String secretKey;			//秘钥
	public long clientNatIp;			//客户端网络地址
	public short clientNatPort;			//客户端网络端口

	public RoomResponse roomResponse;
	public UserInfoResponse userInfoResponse;
	public long clientTime;
	public long serverTime;

	public EnterRoomResponse(byte[] src)
	{
		super(src);
		dataVersion = baseStructData.getByte();
		result = baseStructData.getInt();
		secretKeyLen = baseStructData.getByte();
		// The key bytes are rendered as a hex string, so secretKey holds two characters per key
		// byte.
		secretKey = HexUtil.byte2hex(baseStructData.getBytes(secretKeyLen));
		clientNatIp = baseStructData.getInt();
		clientNatPort = baseStructData.getShort();
		
		// Each nested record starts with a 2-byte length that does not count itself, so the next
		// one begins at start + dataLen + 2; a room record at 40 with dataLen 30 puts the user
		// record at 72.
		int position = baseStructData.getPosition();
		roomResponse = new RoomResponse(baseStructData);
		baseStructData.setPosition(position + roomResponse.dataLen + 2);
		userInfoResponse = new UserInfoResponse(baseStructData);
		// Seeks past any bytes of the user record that its parser did not consume before reading
		// the two trailing 8-byte times.
		baseStructData.setPosition(position + roomResponse.dataLen + 2 + userInfoResponse.dataLen + 2);
		clientTime = baseStructData.getLong();
		serverTime = baseStructData.getLong();
	}

	@Override
	public String toString() {
		return "EnterRoomResponse [dataVersion=" + dataVersion + ", result="
				+ result + ", secretKeyLen=" + secretKeyLen + ", secretKey="
				+ secretKey + ", clientNatIp=" + clientNatIp
				+ ", clientNatPort=" + clientNatPort + ", roomResponse="
				+ roomResponse + ", userInfoResponse=" + userInfoResponse
				+ ", clientTime=" + clientTime + ", serverTime=" + serverTime
				+ "]";
	}
}
