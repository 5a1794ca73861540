/*
 * Every event shares this toString, which returns the subclass's simple name, so logs show only
 * the event type.
 */
package com.prilavia.jinxin.event;

/**
 * Root of the EventBus events (BaseActivity/BaseFragment.post) and of the IM socket responses.
 */
public class BaseEvent {

	public BaseEvent() {
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
