/*
 * Carries no fields; subscribers react to its class alone.
 */
package com.prilavia.jinxin.event;

public class CloseEvent extends BaseEvent {
}
