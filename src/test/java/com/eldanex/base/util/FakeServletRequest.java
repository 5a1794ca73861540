/*
 * Builds HttpServletRequest objects for tests without a servlet container. create answers a fixed
 * set of methods from the given method, URL, parameter and header maps, and remote address.
 * withHost builds a plain GET that carries only a Host header.
 */
package com.eldanex.base.util;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A servlet request for tests: a java.lang.reflect.Proxy answering the few calls the library makes.
 */
final class FakeServletRequest {

	static HttpServletRequest create(final String method, String url, final Map<String, String> parameters,
			final Map<String, String> headers, final String remoteAddr) {
		final URI uri = URI.create(url);
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getMethod":
						return method;
					case "getScheme":
						return uri.getScheme();
					case "getServerName":
						return uri.getHost();
					case "getRequestURI":
						// The raw path, still percent-encoded.
						return uri.getRawPath();
					case "getParameterNames":
						return Collections.enumeration(parameters.keySet());
					case "getParameter":
						return parameters.get(args[0]);
					case "getHeader":
						return headers.get(args[0]);
					case "getRemoteAddr":
						return remoteAddr;
					default:
						throw new UnsupportedOperationException(m.getName());
					}
				});
	}

	static HttpServletRequest withHost(String host) {
		// The port is cut from the host for the URL but kept in the Host header:
		// "example.com:8080" gives URL host "example.com" and header "example.com:8080".
		return create("GET", "http://" + host.replaceAll(":.*", "") + "/", Collections.<String, String>emptyMap(),
				Collections.singletonMap("Host", host), "127.0.0.1");
	}
}
