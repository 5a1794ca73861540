/*
 * Holds a lecturer viewpoint with its packet id, delivery status and packet length as public
 * fields. It mirrors the viewpoint fields of LectureMsgBean but extends GenericBean.
 */
package com.prilavia.jinxin.bean;

/**
 * 讲师观点
 */
public class ViewPointBean extends GenericBean {

	private static final long serialVersionUID = 8206289089529183290L;

	public long packId;// 包ID
	public int deliveryStatus;// 发送状态
	/**
	 * Held as a short, so lengths above 32767 do not fit.
	 */
	public short dataLen;// 包的长度

	public long lectureId;// 讲师观点id
	public long lecturerId;//讲师id
	public long lectureTime;// 观点时间
	public int property;// 属性
	public String lecture;// 观点

	@Override
	public String toString() {
		return "ViewPointBean [packId=" + packId + ", deliveryStatus=" + deliveryStatus + ", dataLen=" + dataLen
				+ ", lectureId=" + lectureId + ", lecturerId=" + lecturerId + ", lectureTime=" + lectureTime
				+ ", property=" + property + ", lecture=" + lecture + "]";
	}

}
