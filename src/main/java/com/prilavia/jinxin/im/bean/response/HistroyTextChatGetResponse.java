/*
 * Decodes a page of chat history: version, destination user id, target group id, fetch type and
 * count, followed by count chat message records back to back. Each record's start is worked out
 * from the length prefix of the one before it, so a record with unread trailing bytes does not
 * shift the rest.
 */
package com.prilavia.jinxin.im.bean.response;

import java.util.ArrayList;

public class HistroyTextChatGetResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号
	public long destUserId;				//目标用户ID ： 组播消息 (destUserId = 0) 点对点 (destUserId != 0）
	public long targetGid;				//对象ID：个人 (targetGId = 0) 群发 (targetGid != 0）
	public byte getType;				//获取类型:0-GetNextPage（获取下一页），1-GetPreviousPage（获取上一页），2-GetSinglePage（获取本页一项），3-GetFrontAndBehind（获取前后各一项）
	public byte count;					//条数

	public ArrayList<TextChatMsgResponse> textChatMsgList;
	
	public HistroyTextChatGetResponse(byte[] src)
	{
		super(src);

		dataVersion = baseStructData.getByte();
		destUserId = baseStructData.getLong();
		targetGid = baseStructData.getLong();
		getType = baseStructData.getByte();
		count = baseStructData.getByte();
		
		int position = baseStructData.getPosition();
		textChatMsgList = new ArrayList<TextChatMsgResponse>();
		// The count byte is taken as unsigned, giving 0 to 255 records; a stored -1 yields 255.
		for (int i = 0; i < (count & 0xFF); i++) {
			baseStructData.setPosition(position);
			TextChatMsgResponse textChatMsgModule = new TextChatMsgResponse(baseStructData);
			textChatMsgList.add(textChatMsgModule);
			// Each record's 2-byte length excludes itself, so a record at 50 with dataLen 60 puts
			// the next at 112.
			position = position + textChatMsgModule.dataLen + 2;
		}
		
	}
}
