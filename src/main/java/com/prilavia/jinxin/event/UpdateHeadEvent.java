/*
 * Carries no fields; subscribers match it by class only.
 */
package com.prilavia.jinxin.event;

public class UpdateHeadEvent extends BaseEvent {
}
