/*
 * Holds the servlet request once per thread, so code deeper in the call chain can reach it without
 * passing it along; clientIp derives the caller's address from that request.
 */
package com.eldanex.base;

import com.eldanex.base.util.HttpUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * The servlet request the current thread is serving: the caller sets it when a request comes in
 * and removes it when the answer is sent; SecurityUtil.verifyOauthSignature reads it.
 */
public class ThreadContent {
	/**
	 * Each thread sees only its own value; on pooled threads a request that is not removed stays
	 * visible to the next task run on that thread.
	 */
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

	public static void set(HttpServletRequest request) {
		REQUEST.set(request);
	}

	public static void remove() {
		REQUEST.remove();
	}

	public static HttpServletRequest request() {
		return REQUEST.get();
	}

	/**
	 * Reads the request set on this thread, so set must come first; what a missing request yields
	 * is left to HttpUtil.getIP.
	 */
	public static String clientIp() {
		return HttpUtil.getIP(request());
	}
}
