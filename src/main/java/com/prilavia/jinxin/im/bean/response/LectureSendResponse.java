/*
 * Parses a body of version byte, 8-byte lecture id and 4-byte result code, read in that order
 * after the common header; toString shows only these body fields.
 */
package com.prilavia.jinxin.im.bean.response;

public class LectureSendResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号
	public long lectureId;				//通知ID
	public int result;					//结果
	
	public LectureSendResponse(byte[] src)
	{
		super(src);
		dataVersion = baseStructData.getByte();
		lectureId = baseStructData.getLong();
		result = baseStructData.getInt();
	}

	@Override
	public String toString() {
		return "LectureSendResponse [dataVersion=" + dataVersion
				+ ", lectureId=" + lectureId + ", result=" + result + "]";
	}
}
