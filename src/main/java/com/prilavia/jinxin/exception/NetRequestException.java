/*
 * The VolleyError is kept as the cause, so its message and stack stay reachable through getCause.
 */
package com.prilavia.jinxin.exception;

import com.android.volley.VolleyError;

/**
 * A network request failed (Volley reported an error).
 */
public class NetRequestException extends Exception {

	private static final long serialVersionUID = -1855276343093514307L;

	public NetRequestException(VolleyError error) {
		super(error);
	}
}
