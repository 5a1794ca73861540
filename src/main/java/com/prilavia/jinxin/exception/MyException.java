/*
 * A checked exception that holds only the caller's message, with no cause attached.
 */
package com.prilavia.jinxin.exception;

/**
 * Wraps a logged error message so it can be reported with a stack trace.
 */
public class MyException extends Exception {

	private static final long serialVersionUID = 3013795871564218640L;

	public MyException(String message) {
		super(message);
	}
}
