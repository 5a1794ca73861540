/*
 * Parses a response body made of a version byte and then a single user info record read from the
 * shared cursor.
 */
package com.prilavia.jinxin.im.bean.response;

public class DelRoomUserInfResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号

	public UserInfoResponse userInfoResponse;
	
	public DelRoomUserInfResponse(byte[] src)
	{
		super(src);
		dataVersion = baseStructData.getByte();
		userInfoResponse = new UserInfoResponse(baseStructData);
	}
}
