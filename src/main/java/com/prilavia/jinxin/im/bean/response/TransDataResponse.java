/*
 * Reads one data record: a 2-byte length, data id, sender and receiver ids, 4-byte property,
 * 8-byte time, 2-byte type and string content, in that order. Property comes before time here,
 * while the chat and lecture records put time before property.
 */
package com.prilavia.jinxin.im.bean.response;

import com.prilavia.jinxin.im.bean.BaseStructData;

public class TransDataResponse {

	public short dataLen;			//包长度
	public long dataId;				//数据ID
	public long senderId;			//发送者ID
	public long recverId;			//接受者ID
	public int property;			//数据属性
	public long time;				//数据时间
	public short type;				//数据类型
	public String data;				//数据内容
	
	public TransDataResponse(BaseStructData baseStructData){
		dataLen = baseStructData.getShort();
		dataId = baseStructData.getLong();
		senderId =  baseStructData.getLong();
		recverId = baseStructData.getLong();
		property = baseStructData.getInt();
		time = baseStructData.getLong();
		type = baseStructData.getShort();
		data = baseStructData.getString();
		
	}

	@Override
	public String toString() {
		return "TransDataResponse [dataId=" + dataId + ", senderId="
				+ senderId + ", recverId=" + recverId + ", property="
				+ property + ", time=" + time + ", type=" + type
				+ ", dataLen=" + dataLen + ", data=" + data + "]";
	}
}
