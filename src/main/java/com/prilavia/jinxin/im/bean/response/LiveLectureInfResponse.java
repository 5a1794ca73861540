/*
 * Parses a body made of a version byte followed by one lecture record, which continues reading
 * from the shared cursor right after the version byte.
 */
package com.prilavia.jinxin.im.bean.response;

public class LiveLectureInfResponse extends GenericResponse {

	public byte dataVersion;			//数据版本号

	public LectureMsgResponse lectureMsgResponse;
	
	public LiveLectureInfResponse(byte[] src)
	{
		super(src);
		dataVersion = baseStructData.getByte();
		lectureMsgResponse = new LectureMsgResponse(baseStructData);
	}

	@Override
	public String toString() {
		return "LiveLectureInfResponse [dataVersion=" + dataVersion
				+ ", lectureMsgResponse=" + lectureMsgResponse + "]";
	}
}
