/*
 * Parses a body of a version byte, an 8-byte target group id and one data record read from the
 * shared cursor.
 */
package com.prilavia.jinxin.im.bean.response;

public class TransDataInfResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号
	public long targetgGid;				//目标群组ID
	public TransDataResponse transDataResponse;
	
	public TransDataInfResponse(byte[] src)
	{
		super(src);
		
		dataVersion = baseStructData.getByte();
		targetgGid = baseStructData.getLong();
		transDataResponse = new TransDataResponse(baseStructData);
	}
}
