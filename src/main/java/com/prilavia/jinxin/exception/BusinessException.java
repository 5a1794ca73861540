/*
 * It always carries the fixed message "business error", with no cause or further detail.
 */
package com.prilavia.jinxin.exception;

/**
 * The server answered, but with a ret that is not success.
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = -4260918520718045432L;

	public BusinessException() {
		super("business error");
	}
}
