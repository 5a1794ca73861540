/*
 * Defines an unchecked failure that carries an HTTP status next to its message, so it can pass up
 * through callers without throws clauses.
 */
package com.eldanex.base;

/**
 * A failure the caller is told about, with the HTTP status a server answers it with (500 when
 * none is given).
 */
public class BusinessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction; HttpResponseInfo.getSuccessContent passes the non-200 code it
	 * received.
	 */
	private final int status;

	public BusinessException(String message) {
		this(500, message);
	}

	public BusinessException(int status, String message) {
		super(message);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
