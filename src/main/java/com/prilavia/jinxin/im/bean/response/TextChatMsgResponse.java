/*
 * Reads one chat message record from the caller's cursor: a 2-byte length, message, sender and
 * receiver ids, time, property and text. History parsing finds the next record at start + dataLen
 * + 2, while TextChatInfResponse reads only this single record.
 */
package com.prilavia.jinxin.im.bean.response;

import com.prilavia.jinxin.im.bean.BaseStructData;

public class TextChatMsgResponse {

	public short dataLen;
	public long messageId;			//消息ID
	public long senderId;			//发送者ID
	public long recverId;			//接受者ID
	public long messageTime;		//消息时间
	public int property;			//消息属性
	public String message;			//消息
	
	public TextChatMsgResponse(BaseStructData baseStructData){
		dataLen = baseStructData.getShort();
		messageId = baseStructData.getLong();
		senderId =  baseStructData.getLong();
		recverId = baseStructData.getLong();
		messageTime = baseStructData.getLong();
		property = baseStructData.getInt();
		message = baseStructData.getString();
	}

	@Override
	public String toString() {
		return "TextChatMsgResponse [dataLen=" + dataLen + ", messageId="
				+ messageId + ", senderId=" + senderId + ", recverId="
				+ recverId + ", messageTime=" + messageTime + ", property="
				+ property + ", message=" + message + "]";
	}

	
}
