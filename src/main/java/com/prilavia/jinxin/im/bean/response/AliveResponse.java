/*
 * Parses a response whose body is a version byte and two 8-byte times, client first and then
 * server, read in that order after the common header.
 */
package com.prilavia.jinxin.im.bean.response;

public class AliveResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号
	public long clientTime;				//客户端上次时间(client -- client）
	public long serverTime;				//服务器时间
	
	public AliveResponse(byte[] src)
	{
		super(src);
		dataVersion = baseStructData.getByte();
		clientTime = baseStructData.getLong();
		serverTime = baseStructData.getLong();
	}
}
