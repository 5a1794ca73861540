/*
 * Reads one room record whose optional fields are chosen by a 64-bit mask. After the length, mask
 * and room id, each set bit from 0 to 6 adds its matching field in bit order, and a mask of 0
 * means every field is present. Fields left out keep their Java defaults of 0 or null.
 */
package com.prilavia.jinxin.im.bean.response;

import com.prilavia.jinxin.im.bean.BaseStructData;

public class RoomResponse {

	public BaseStructData baseStructData;
	public short dataLen;//数据长度
	public long dataMask;//数据掩码

	public int roomId;//房间Id
	public byte roomType;//房间类型
	public String roomName;//房间名称
	public String roomPwd;//房间密码
	public String roomLogo;//房间logo
	public long roomProp;//房间属性
	public long expireDateTime;//过期时间
	public short roomMaxUser;//最大人数 
	
	public RoomResponse(BaseStructData baseStructData) {
		this.dataLen = baseStructData.getShort();
		this.dataMask = baseStructData.getLong();
		this.roomId = baseStructData.getInt();
		// Mask 0x6 reads only roomName and then roomPwd; the checks must stay in bit order because
		// every read advances the shared cursor.
		if(((dataMask >> 0) & 0x1) == 0x1 || dataMask == 0)
		{
			this.roomType = baseStructData.getByte();
		}
		if(((dataMask >> 1) & 0x1) == 0x1 || dataMask == 0)
		{
			this.roomName = baseStructData.getString();
		}
		if(((dataMask >> 2) & 0x1) == 0x1 || dataMask == 0)
		{
			this.roomPwd = baseStructData.getString();
		}
		if(((dataMask >> 3) & 0x1) == 0x1 || dataMask == 0)
		{
			this.roomLogo = baseStructData.getString();
		}
		if(((dataMask >> 4) & 0x1) == 0x1 || dataMask == 0)
		{
			this.roomProp = baseStructData.getLong();
		}
		if(((dataMask >> 5) & 0x1) == 0x1 || dataMask == 0)
		{
			this.expireDateTime = baseStructData.getLong();
		}
		if(((dataMask >> 6) & 0x1) == 0x1 || dataMask == 0)
		{
			this.roomMaxUser = baseStructData.getShort();
		}
	}
	
	
}
