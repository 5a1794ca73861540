/*
 * Two constants with no attached data, told apart by identity.
 */
package com.prilavia.jinxin.identity;

/**
 * Which screen a studio list was opened from.
 */
public enum MethodType {
	FROMSETTING, FROMMAINSTUDIO
}
