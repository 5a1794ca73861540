/*
 * The room id is fixed by the constructor; the Bundle is optional and stays null unless setBundle
 * is called.
 */
package com.prilavia.jinxin.event;

import android.os.Bundle;

/**
 * Asks the hall to enter the room roomId; bundle carries the extras for the room screen.
 */
public class EnterRoomEvent extends BaseEvent {

	private int roomId;
	private Bundle bundle;

	public EnterRoomEvent(int roomId) {
		this.roomId = roomId;
	}

	public int getRoomId() {
		return roomId;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
}
