/*
 * Signs a GET with SecurityUtil.getOauth1Parameter as a client would. The result goes to
 * verifyOauthSignature through a fake request held in ThreadContent. An untouched request must
 * pass, and a changed parameter must be refused with status 400.
 */
package com.eldanex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eldanex.base.BusinessException;
import com.eldanex.base.ThreadContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SecurityUtilTest {
	static final String URL = "http://api.example/v1/quote";
	/**
	 * Consumer name mapped to secret, the form verifyOauthSignature takes.
	 */
	static final Map<String, String> CONSUMERS = Collections.singletonMap("app", "app-secret");

	/** Signed by a client whose key "app.android" belongs to consumer "app"; "market" rides on the URL. */
	private static Map<String, String> signedParameters() throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The space checks that signing and verifying encode the value the same way.
		pairs.add(new NameValuePair("stock", "600000 A"));
		NameValuePair[] oauth = SecurityUtil.getOauth1Parameter(URL + "?market=sh", RequestMethod.GET, pairs,
				"app.android", "app-secret", "");
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		// market is signed as part of the URL's query but reaches the server as an ordinary
		// parameter, so both sides must treat the two alike.
		parameters.put("market", "sh");
		parameters.put("stock", "600000 A");
		for (NameValuePair pair : oauth) {
			parameters.put(pair.name, pair.value);
		}
		return parameters;
	}

	private static void verify(Map<String, String> parameters) throws Exception {
		// verifyOauthSignature takes the request from ThreadContent; the finally block removes it
		// so a failure does not leave it on this thread for later tests.
		ThreadContent.set(FakeServletRequest.create("GET", URL, parameters,
				Collections.<String, String>emptyMap(), "10.1.2.3"));
		try {
			SecurityUtil.verifyOauthSignature(CONSUMERS);
		} finally {
			ThreadContent.remove();
		}
	}

	@Test
	public void signedRequestVerifies() throws Exception {
		verify(signedParameters());
	}

	@Test
	public void tamperedRequestIsRefused() throws Exception {
		Map<String, String> parameters = signedParameters();
		// Same signature, changed value.
		parameters.put("stock", "600001 A");
		try {
			verify(parameters);
			fail("a changed parameter must break the signature");
		} catch (BusinessException e) {
			assertEquals(400, e.getStatus());
		}
	}
}
