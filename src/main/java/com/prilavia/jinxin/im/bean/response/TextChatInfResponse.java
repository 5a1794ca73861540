/*
 * Parses a body of a version byte, an 8-byte target group id and one chat message record, read in
 * that order from the shared cursor.
 */
package com.prilavia.jinxin.im.bean.response;

public class TextChatInfResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号
	public long targetGid;				//目标群组ID
	public TextChatMsgResponse textChatMsgResponse;
	
	public TextChatInfResponse(byte[] src)
	{
		super(src);
		dataVersion = baseStructData.getByte();
		targetGid = baseStructData.getLong();
		textChatMsgResponse = new TextChatMsgResponse(baseStructData);
	}
}
