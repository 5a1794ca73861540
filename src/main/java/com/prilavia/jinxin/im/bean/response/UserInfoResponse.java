/*
 * Reads one user record whose optional fields are chosen by a 64-bit mask. After the length, mask
 * and user id, bits 0 to 12 each add one field group in bit order, and a mask of 0 means all
 * groups are present. Absent groups keep Java defaults. The list and enter-room parsers skip the
 * record by dataLen + 2, so reading fewer bytes than dataLen does not misalign them.
 */
package com.prilavia.jinxin.im.bean.response;

import com.prilavia.jinxin.im.bean.BaseStructData;

public class UserInfoResponse {

	public short dataLen;
	public long dataMask;			//数据掩码
	public long userId;				//用户ID

	public String nickName;			//昵称
	public String headImg;			//头像
	public int authorize;			//权限类型
	public long userProp;			//用户属性
	public byte onlineState;		//在线状态
	public long onlineStateTime;	//在线状态改变时间（精确到毫秒）
	public byte clientType;			//客户端类型
	public String clientDescrip;    //客户端描述
	public byte userlevel;         	//用户级别
	public long lastLoginTime;		//上次上线时间（精确到毫秒）
	public long inviteUserId;		//邀请用户id
	public long lastActiveTime;		//最后活跃时间（精确到毫秒）
	public byte accountType;       //账号类型
	public String selfNickName;    //自定义昵称
	public String selfHeadImg;     //自定义头像
	
	public UserInfoResponse(BaseStructData baseStructData){
		dataLen = baseStructData.getShort();
		dataMask = baseStructData.getLong();
		userId =  baseStructData.getLong();
		
		// Mask 0x11 (bits 0 and 4) reads nickName, then onlineState and onlineStateTime, and
		// nothing else; order matters because every read moves the shared cursor.
		if(((dataMask >> 0) & 0x1) == 0x1 || dataMask == 0)
		{
			nickName = baseStructData.getString();
		}
		if(((dataMask >> 1) & 0x1) == 0x1 || dataMask == 0)
		{
			headImg = baseStructData.getString();
		}
		if(((dataMask >> 2) & 0x1) == 0x1 || dataMask == 0)
		{
			// The byte is sign-extended into the int, so masking with 0xff maps it to 0 to 255; a
			// wire byte 0x80 becomes 128 rather than -128.
			authorize = baseStructData.getByte();
			authorize &= 0xff;
		}
		if(((dataMask >> 3) & 0x1) == 0x1 || dataMask == 0)
		{
			userProp = baseStructData.getLong();
		}
		if(((dataMask >> 4) & 0x1) == 0x1 || dataMask == 0)
		{
			// Bit 4 covers two fields read together: the state byte and then its change time.
			onlineState = baseStructData.getByte();
			onlineStateTime = baseStructData.getLong();
		}
		if(((dataMask >> 5) & 0x1) == 0x1 || dataMask == 0)
		{
			// Bit 5 also covers two fields: the client type byte and then the description string.
			clientType = baseStructData.getByte();
			clientDescrip = baseStructData.getString();
		}
		if(((dataMask >> 6) & 0x1) == 0x1 || dataMask == 0)
		{
			userlevel = baseStructData.getByte();
		}
		if(((dataMask >> 7) & 0x1) == 0x1 || dataMask == 0)
		{
			lastLoginTime = baseStructData.getLong();
		}
		if(((dataMask >> 8) & 0x1) == 0x1 || dataMask == 0)
		{
			inviteUserId = baseStructData.getLong();
		}
		if(((dataMask >> 9) & 0x1) == 0x1 || dataMask == 0)
		{
			lastActiveTime = baseStructData.getLong();
		}
		if(((dataMask >> 10) & 0x1) == 0x1 || dataMask == 0)
		{
			accountType = baseStructData.getByte();
		}
		if(((dataMask >> 11) & 0x1) == 0x1 || dataMask == 0)
		{
			selfNickName = baseStructData.getString();
		}
		if(((dataMask >> 12) & 0x1) == 0x1 || dataMask == 0)
		{
			selfHeadImg = baseStructData.getString();
		}
	}
}
