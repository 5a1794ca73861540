/*
 * Checks that getMainDomain drops a leading subdomain, and the port, from the request's Host
 * header.
 */
package com.eldanex.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpUtilTest {

	@Test
	public void mainDomainOfHostWithOrWithoutSubdomain() {
		assertEquals("example.com", HttpUtil.getMainDomain(FakeServletRequest.withHost("www.example.com")));
		assertEquals("example.com", HttpUtil.getMainDomain(FakeServletRequest.withHost("example.com:8080")));
	}
}
