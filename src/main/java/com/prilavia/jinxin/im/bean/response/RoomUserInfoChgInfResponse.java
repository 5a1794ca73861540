/*
 * Parses a body of a version byte followed by one user info record describing the changed user.
 */
package com.prilavia.jinxin.im.bean.response;

public class RoomUserInfoChgInfResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号

	public UserInfoResponse userInfoResponse;
	
	public RoomUserInfoChgInfResponse(byte[] src)
	{
		super(src);
		dataVersion = baseStructData.getByte();
		userInfoResponse = new UserInfoResponse(baseStructData);
	}
}
