/*
 * Chat message row with room, user and peer ids, send time and an unread count. It carries no
 * delivery or packet header fields.
 */
package com.prilavia.jinxin.bean;

public class ChatMessageBean extends GenericBean {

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
	/**消息 */
	public String message;
	/**发送类型*/
	public int property;
	/**消息发送时间*/
	public long messageTime;
	/** 未读消息数  */
	public int unreadMsgCount;

	@Override
	public String toString() {
		// Lists every field, including id.
		return "ChatMessageBean [id=" + id + ", roomId=" + roomId + ", userId=" + userId + ", targetGid=" + targetGid + ", withUid=" + withUid + ", message=" + message + ", property=" + property + ", messageTime=" + messageTime + ", unreadMsgCount=" + unreadMsgCount + "]";
	}

}
