/*
 * Carries no fields; posting it is the whole signal.
 */
package com.prilavia.jinxin.event;

public class ResetunReadMsgEvent extends BaseEvent {
}
