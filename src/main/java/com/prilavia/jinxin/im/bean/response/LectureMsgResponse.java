/*
 * Reads one lecture record from the caller's cursor: a 2-byte length, lecture and lecturer ids,
 * time, property and text. Callers find the next record at start + dataLen + 2, so stopping short
 * here does not move later records.
 */
package com.prilavia.jinxin.im.bean.response;

import com.prilavia.jinxin.im.bean.BaseStructData;

public class LectureMsgResponse {

	public short dataLen;
	public long lectureId;			//消息ID
	public long lecturerId;			//发布者ID
	public long lectureTime;		//通知时间
	public int property;			//消息属性
	public String lecture;			//消息
	
	public LectureMsgResponse(BaseStructData baseStructData){
		dataLen = baseStructData.getShort();
		lectureId = baseStructData.getLong();
		lecturerId =  baseStructData.getLong();
		lectureTime = baseStructData.getLong();
		property = baseStructData.getInt();
		// The text is read with getZlibString, not the getString used by the other message records
		// in this package.
		lecture = baseStructData.getZlibString();
	}

	@Override
	public String toString() {
		return "LectureMsgResponse [dataLen=" + dataLen + ", lectureId="
				+ lectureId + ", lecturerId=" + lecturerId + ", lectureTime="
				+ lectureTime + ", property=" + property + ", lecture="
				+ lecture + "]";
	}
}
