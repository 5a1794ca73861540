/*
 * Parses a body of a version byte, an 8-byte target group id, an 8-byte message id and a 4-byte
 * result, read in that order after the common header.
 */
package com.prilavia.jinxin.im.bean.response;

public class TextChatSendResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号
	public long targetGid;				//目标群组ID
	public long messageId;				//消息ID
	public int result;					//结果
	
	public TextChatSendResponse(byte[] src)
	{
		super(src);
		dataVersion = baseStructData.getByte();
		targetGid = baseStructData.getLong();
		messageId = baseStructData.getLong();
		result = baseStructData.getInt();
	}
}
