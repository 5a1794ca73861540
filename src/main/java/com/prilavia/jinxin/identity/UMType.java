/*
 * Two constants with no fields; callers pick behaviour by comparing them.
 */
package com.prilavia.jinxin.identity;

/**
 * What a Loginer is made for: sharing or third-party sign-in.
 */
public enum UMType {
	SHARE, LOGIN
}
