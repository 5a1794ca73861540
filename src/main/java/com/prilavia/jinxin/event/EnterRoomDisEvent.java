/*
 * The room id is fixed at construction and cannot change afterwards, while the StudioBean is
 * optional and is set later through its setter.
 */
package com.prilavia.jinxin.event;

import com.prilavia.jinxin.bean.StudioBean;

/**
 * Asks the discovery screen to enter a room; studioBean is the cached room, or null when it must
 * be fetched by roomId first.
 */
public class EnterRoomDisEvent extends BaseEvent {

	private int roomId;
	private StudioBean studioBean;

	public EnterRoomDisEvent(int roomId) {
		this.roomId = roomId;
	}

	public int getRoomId() {
		return roomId;
	}

	public StudioBean getStudioBean() {
		return studioBean;
	}

	/**
	 * This is optional: if it is never called, getStudioBean returns null.
	 */
	public void setStudioBean(StudioBean studioBean) {
		this.studioBean = studioBean;
	}
}
