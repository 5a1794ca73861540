/*
 * Decodes a page of lecture messages: a version byte, the fetch type and a count, then that many
 * lecture records placed back to back. Each record is found from the previous record's length
 * prefix instead of from where its parser stopped.
 */
package com.prilavia.jinxin.im.bean.response;

import java.util.ArrayList;

public class HistroyLectureGetResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号
	public byte getType;				//获取类型:0-GetNextPage（获取下一页），1-GetPreviousPage（获取上一页），2-GetSinglePage（获取本页一项），3-GetFrontAndBehind（获取前后各一项）
	public byte count;					//条数

	public ArrayList<LectureMsgResponse> lectureMsgList;
	
	public HistroyLectureGetResponse(byte[] src)
	{
		super(src);
		
		dataVersion = baseStructData.getByte();
		getType = baseStructData.getByte();
		count = baseStructData.getByte();
		
		int position = baseStructData.getPosition();
		lectureMsgList = new ArrayList<LectureMsgResponse>();
		// count is read as unsigned, so a byte of -1 means 255 records and 0 leaves the list
		// empty.
		for (int i = 0; i < (count & 0xFF); i++) {
			// Seeking to each computed start keeps later records aligned even when a record holds
			// bytes its parser does not read.
			baseStructData.setPosition(position);
			LectureMsgResponse lectureMsgModule = new LectureMsgResponse(baseStructData);
			lectureMsgList.add(lectureMsgModule);
			position = position + lectureMsgModule.dataLen + 2;
		}
	}
}
