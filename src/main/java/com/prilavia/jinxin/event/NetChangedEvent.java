/*
 * Carries one int state, which reads 0 unless setState is called.
 */
package com.prilavia.jinxin.event;

/**
 * Posted by ConnectionChangeReceiver; state tells which network is up (see there).
 */
public class NetChangedEvent extends BaseEvent {

	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
