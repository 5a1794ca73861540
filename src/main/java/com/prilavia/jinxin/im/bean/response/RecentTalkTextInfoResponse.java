/*
 * Decodes a version byte and count, then that many fixed-size entries read one after another. No
 * seek by length is done between entries.
 */
package com.prilavia.jinxin.im.bean.response;

import java.util.ArrayList;

public class RecentTalkTextInfoResponse extends GenericResponse {

	public byte dataVersion;	// 数据版本号
	public byte count;		//个数
	
	public ArrayList<RecentTalkTextInfoListResponse> textList = new ArrayList<RecentTalkTextInfoListResponse>();
	public RecentTalkTextInfoResponse(byte[] src)
	{
		super(src);
		dataVersion = baseStructData.getByte();
		count = baseStructData.getByte();
		// Each entry takes 21 bytes, so count n spans 21n bytes; 3 entries cover 63, and count is
		// unsigned, 0 to 255.
		for (int i = 0; i < (count & 0xFF); i++) {
			RecentTalkTextInfoListResponse recentTalkObjListResponse = new RecentTalkTextInfoListResponse(
					baseStructData);
			textList.add(recentTalkObjListResponse);
			
		}
		
	}
	

	@Override
	public String toString() {
		return "RecentTalkTextInfoResponse [dataVersion=" + dataVersion
				+ ", count=" + count + ", textList=" + textList + "]";
	}

	
}
