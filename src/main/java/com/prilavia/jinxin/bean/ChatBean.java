/*
 * Serializable record of one chat message with its routing ids, delivery state and packet header
 * values. UploadFileAsyncTask reads packId, withUid, targetGid and property from it to send an
 * uploaded file's link as a text chat.
 */
package com.prilavia.jinxin.bean;

public class ChatBean extends GenericBean {

	private static final long serialVersionUID = 1L;

	public int id;
	/** 聊天室ID */
	public int roomId;
	/** 操作用户ID */
	public long userId;
	/** 针对用户Id（群聊时为群ID） */
	public long targetGid;
	/**私聊才有，群聊没有 */
	public long withUid;
	/** 方向 */
	public int direction;
	/** 状态 */
	public int deliveryStatus;
	
	
	/**业务类型*/
	public long packId;
	/**数据长度*/
	public short dataLen;
	
	/**消息id*/
	public long messageId;
	/**发送者id*/
	public long senderId;
	/**接方用户id*/
	public long recverId;
	/**消息发送时间*/
	public long messageTime;
	/**发送类型*/
	public int property;
	/**消息 */
	public String message;

	@Override
	public String toString() {
		// id is left out of this text, unlike in ChatMessageBean's.
		return "ChatBean [roomId=" + roomId + ", userId=" + userId + ", targetGid=" + targetGid + ", withUid=" + withUid + ", direction=" + direction + ", deliveryStatus=" + deliveryStatus + ", packId=" + packId + ", dataLen=" + dataLen + ", messageId=" + messageId + ", senderId=" + senderId + ", recverId=" + recverId + ", messageTime=" + messageTime + ", property=" + property + ", message=" + message + "]";
	}

}
