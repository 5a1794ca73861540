/*
 * Decodes a user list: version, authority and count bytes, then count user info records back to
 * back. Each record is located from the previous record's length prefix, so the mask-driven parser
 * may read less than a record holds.
 */
package com.prilavia.jinxin.im.bean.response;

import java.util.ArrayList;

public class UserListResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号
	public byte authorize;				//用户权限
	public byte count;					//条数

	public ArrayList<UserInfoResponse> userList;
	
	public UserListResponse(byte[] src)
	{
		super(src);
		
		dataVersion = baseStructData.getByte();
		authorize = baseStructData.getByte();
		count = baseStructData.getByte();
		
		int position = baseStructData.getPosition();
		userList = new ArrayList<UserInfoResponse>();
		// count is unsigned, 0 to 255, so a byte of -1 gives 255 users and 0 an empty list.
		for (int i = 0; i < (count & 0xFF); i++) {
			baseStructData.setPosition(position);
			UserInfoResponse userMsgModule = new UserInfoResponse(baseStructData);
			userList.add(userMsgModule);
			// A record at 30 with dataLen 40 moves the next start to 72, the 2 covering the length
			// prefix itself.
			position = position + userMsgModule.dataLen + 2;
		}
	}
}
