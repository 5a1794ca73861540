/*
 * Decodes a list of recent conversations: a version byte and count, then count entries read one
 * after another from the same cursor.
 */
package com.prilavia.jinxin.im.bean.response;

import java.util.ArrayList;
import java.util.List;

public class RecentTalkObjResponse extends GenericResponse {

	
	public byte dataVersion;			//数据版本号
	public byte count;				//条数
	public List<RecentTalkObjListResponse> talkList = new ArrayList<RecentTalkObjListResponse>();
	
	public RecentTalkObjResponse(byte[] src)
	{
		super(src);
		dataVersion = baseStructData.getByte();
		count = baseStructData.getByte();

		// Entries are read back to back with no seek by len, so each entry's reads must end
		// exactly where the next begins; count is unsigned, 0 to 255.
		for (int i = 0; i < (count & 0xFF); i++) {
			RecentTalkObjListResponse recentTalkObjListResponse = new RecentTalkObjListResponse(
					baseStructData);
			talkList.add(recentTalkObjListResponse);
			
		}
		
	}
	@Override
	public String toString() {
		return "RecentTalkObjResponse [dataVersion=" + dataVersion + ", count="
				+ count + ", talkList=" + talkList + "]";
	}

	

}
