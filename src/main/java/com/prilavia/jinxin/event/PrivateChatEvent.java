/*
 * There is no constructor taking values, so a userId or authorize that was never set reads as 0.
 */
package com.prilavia.jinxin.event;

/**
 * Asks for a private chat with userId, whose role is authorize.
 */
public class PrivateChatEvent extends BaseEvent {

	private long userId;
	private int authorize;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getAuthorize() {
		return authorize;
	}

	public void setAuthorize(int authorize) {
		this.authorize = authorize;
	}
}
