/*
 * info is a public field with no accessor, and it starts as null.
 */
package com.prilavia.jinxin.event;

/**
 * Carries what a third-party sign-in returned, shown as text.
 */
public class ThirdLoginInfoEvent extends BaseEvent {

	public String info;
}
