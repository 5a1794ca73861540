/*
 * Reads one recent-conversation entry from the caller's cursor: a 2-byte length, the other party's
 * id, the last message id and time, and the message text. Bytes are consumed strictly in sequence,
 * ending with the text.
 */
package com.prilavia.jinxin.im.bean.response;

import com.prilavia.jinxin.im.bean.BaseStructData;

public class RecentTalkObjListResponse {

	public short len;			//数据长度
	public long withId;				//对方ID
	public long lastTalkId;
	public long lastTalkTime;
	public String talkContent;
	
	public RecentTalkObjListResponse(BaseStructData baseStructData)
	{
		len = baseStructData.getShort();
		withId = baseStructData.getLong();
		lastTalkId = baseStructData.getLong();
		lastTalkTime = baseStructData.getLong();
		talkContent = baseStructData.getString();
		
	}

	@Override
	public String toString() {
		// Leaves len out of the printed fields.
		return "RecentTalkObjListResponse [withId=" + withId + ", lastTalkId="
				+ lastTalkId + ", lastTalkTime=" + lastTalkTime
				+ ", talkContent=" + talkContent + "]";
	}
}
