/*
 * Reads one fixed-size entry from the caller's cursor: 2-byte length, 1-byte type, 2-byte count
 * and two 8-byte ids, 21 bytes in all.
 */
package com.prilavia.jinxin.im.bean.response;

import com.prilavia.jinxin.im.bean.BaseStructData;

public class RecentTalkTextInfoListResponse {

	//长度、命令、个数、消息ID、其他人ID
	public short len;
	public byte mType;		//命令
	public short mCount;	// 个数
	public long mStartId;
	public long mWithId;
	public RecentTalkTextInfoListResponse(BaseStructData baseStructData)
	{
		len = baseStructData.getShort();
		mType = baseStructData.getByte();
		mCount = baseStructData.getShort();
		mStartId = baseStructData.getLong();
		mWithId = baseStructData.getLong();
		
	}

	@Override
	public String toString() {
		return "RecentTalkTextInfoListResponse [len=" + len + ", mType="
				+ mType + ", mCount=" + mCount + ", mStartId=" + mStartId
				+ ", mWithId=" + mWithId + "]";
	}


}
