/*
 * Mutable record of one lecturer viewpoint message with public fields and no accessors. Unlike
 * LectureHttpBean it extends nothing and adds the packet fields packId and dataLen.
 */
package com.prilavia.jinxin.bean;

// 讲师观点
public class LectureMsgBean {
	public long lectureId;// 讲师观点id
	public long lecturerId;// 讲师id
	public long lectureTime;// 观点时间
	public int property;// 属性
	public String lecture;// 观点
	public long roomId;// 直播间id
	public long userId;// 用户id
	public int unReadCount;// 未读数量
	public long packId;// 包ID
	/**
	 * Held as a short, so values above 32767 cannot be stored here.
	 */
	public short dataLen;// 包长度

	@Override
	public String toString() {
		return "LectureMsgBean [lectureId=" + lectureId + ", lecturerId=" + lecturerId + ", lectureTime=" + lectureTime
				+ ", property=" + property + ", lecture=" + lecture + ", roomId=" + roomId + ", userId=" + userId
				+ ", unReadCount=" + unReadCount + ", packId=" + packId + ", dataLen=" + dataLen + "]";
	}
}
