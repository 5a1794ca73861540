/*
 * Carries no fields; its type alone is the message.
 */
package com.prilavia.jinxin.event;

public class MessageResumeEvent extends BaseEvent {
}
