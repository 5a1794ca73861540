/*
 * Carries one notification: its room, title, message text, sender and receiver ids, a property
 * code and a message time, plus several user id fields. Every member is a plain getter or setter
 * with no checks. The fields are independent, so callers choose which ids to fill and the rest
 * stay 0 or null.
 */
package com.prilavia.jinxin.bean;

/**
 * @category 获取长牛信息
 */

public class TopNotifyBean extends GenericBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Held as a String, while StudioBean and LectureHttpBean keep the room id as a number, so
	 * callers must convert when moving it between these types.
	 */
	private String roomId;/* 直播间id */
	private String title;/* 标题 	*/
	private String message;/*  通知内容 */
	private String user;
	private int targetGid;
	private long senderId;								//发送者id
	private long recverId;
	private int property;/* 属性	 */
	/**
	 * Stored and returned unchanged; this class fixes no unit or time zone for it.
	 */
	private long messageTime;
	/**
	 * withUid, userid and uid are three separate fields beside senderId and recverId. Setting one
	 * leaves the others at 0.
	 */
	private long withUid;
	private long userid;
	private long uid;

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getTargetGid() {
		return targetGid;
	}

	public void setTargetGid(int targetGid) {
		this.targetGid = targetGid;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public int getProperty() {
		return property;
	}

	public void setProperty(int property) {
		this.property = property;
	}

	public long getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}

	public long getWithUid() {
		return withUid;
	}

	public void setWithUid(long withUid) {
		this.withUid = withUid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public long getRecverId() {
		return recverId;
	}

	public void setRecverId(long recverId) {
		this.recverId = recverId;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		// Prints every field, including all five id fields, so they can be told apart in logs.
		return "TopNotifyBean [roomId=" + roomId + ", title=" + title + ", message=" + message + ", user=" + user
				+ ", targetGid=" + targetGid + ", senderId=" + senderId + ", recverId=" + recverId + ", property="
				+ property + ", messageTime=" + messageTime + ", withUid=" + withUid + ", userid=" + userid + ", uid="
				+ uid + "]";
	}

}
