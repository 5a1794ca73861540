/*
 * Produces and checks HMAC-SHA1 signatures in OAuth 1 style over a request's method, base URL and
 * sorted parameters. getOauth1Parameter builds the signing set from the given pairs plus any query
 * already in the URL, and fills in the consumer key, timestamp and nonce when they are absent. It
 * returns only those added pairs plus the signature, for the caller to append. Verification
 * rebuilds the same base string from the servlet request's parameters and finds the secret for the
 * sent consumer key through SetUtil.findMatch. It throws BusinessException with status 400 on a
 * mismatch. Both sides share getSignatureBaseString, which keeps their strings identical.
 */
package com.eldanex.base.util;

import com.eldanex.base.BusinessException;
import com.eldanex.base.ThreadContent;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityUtil {
	public static final String OAUTH_SIGNATURE = "oauth_signature";
	public static final String oauthConsumerKey = "oauth_consumer_key";

	static Logger logger = LoggerFactory.getLogger(SecurityUtil.class);
	/**
	 * Shared by all threads, so two nonces made in the same millisecond still differ.
	 */
	private static final AtomicInteger seq = new AtomicInteger();

	public static NameValuePair[] getOauth1Parameter(HttpRequestInfo request, String tokenSecret) throws Exception {
		return getOauth1Parameter(request.url, request.getMethod(), request.getParameterList(),
				EnvironmentUtil.getConsumerKey(), EnvironmentUtil.getConsumerSecret(), tokenSecret);
	}

	public static NameValuePair[] getOauth1Parameter(String url, RequestMethod method, List<NameValuePair> pairs, String consumerKey, String consumerSecret, String tokenSecret)
			throws Exception {

		NameValuePair[] result;
		Map<String, String> parameterMap = new HashMap<String, String>();

		// With duplicate names the last value wins here; the map is only used to see which oauth_
		// names are already present.
		for (NameValuePair pair : pairs)
			parameterMap.put(pair.name, pair.value);
		// 已设置签名则直接返回
		if (parameterMap.containsKey(OAUTH_SIGNATURE))
			result = new NameValuePair[0];
		else {
			// A copy, so query pairs, added pairs and the later sort never touch the caller's
			// list.
			ArrayList<NameValuePair> currentPairs = new ArrayList<NameValuePair>(pairs);
			// 当前请求url上带的参数也需要加入签名中
			int index = url.indexOf("?");
			// The query is cut off because the base string uses the bare URL; its pairs are
			// decoded once so the base string encodes them once, e.g. "?q=a%20b" is signed as q
			// with value "a b".
			if (index > 0) {
				String queryStr = url.substring(index + 1);

				String[] queryPairs = queryStr.split("&");
				for (String strPair : queryPairs) {
					// Limit 2 keeps any '=' inside a value; a name without '=' gets an empty
					// value.
					String[] ar = strPair.split("=", 2);
					currentPairs.add(new NameValuePair(URLDecoder.decode(ar[0], "utf-8"), ar.length > 1 ? URLDecoder.decode(ar[1], "utf-8") : ""));
				}
				url = url.substring(0, index);
			}

			// Milliseconds since the epoch; the nonce reuses it with a counter suffix.
			String timestamp = System.currentTimeMillis() + "";
			List<NameValuePair> addPairs = new ArrayList<NameValuePair>(4);
			if (!parameterMap.containsKey(oauthConsumerKey))
				addPairs.add(new NameValuePair(oauthConsumerKey, consumerKey));

			if (!parameterMap.containsKey("oauth_timestamp"))
				addPairs.add(new NameValuePair("oauth_timestamp", timestamp));

			if (!parameterMap.containsKey("oauth_nonce"))
				addPairs.add(new NameValuePair("oauth_nonce", timestamp + "_" + seq.getAndIncrement()));

			currentPairs.addAll(addPairs);

			// 签名基础串
			String signatureBaseString = getSignatureBaseString(url, method.name(), currentPairs);
			// 签名
			String signatureVlaue = getSignatureValue(consumerSecret, tokenSecret, signatureBaseString);
			// Added after the base string is built, so the signature never covers itself.
			addPairs.add(new NameValuePair(OAUTH_SIGNATURE, signatureVlaue));

			// Order is consumer key, timestamp and nonce (whichever were missing), then the
			// signature.
			result = new NameValuePair[addPairs.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = addPairs.get(i);
		}

		return result;
	}

	private static String getSignatureValue(String consumerSecret, String tokenSecret, String signatureBaseString) throws NoSuchAlgorithmException, InvalidKeyException {
		Mac mac = Mac.getInstance("HmacSHA1");
		String mykey = consumerSecret + "&" + tokenSecret;
		SecretKeySpec secretKeySpec = new SecretKeySpec(mykey.getBytes(), "HmacSHA1");
		mac.init(secretKeySpec);
		byte[] digest = mac.doFinal(signatureBaseString.getBytes());
		// Base64 of the 20-byte HMAC-SHA1 digest gives a 28-character string.
		byte[] bs = Base64.encodeBase64(digest);
		String signatureVlaue = new String(bs);
		logger.debug("signature 基础串 {} 签名 {}", signatureBaseString, signatureVlaue);
		return signatureVlaue;
	}

	private static String getSignatureBaseString(String url, String method, List<NameValuePair> currentPairs) throws Exception {
		// Compares names only, and Collections.sort is stable, so pairs with the same name keep
		// their input order.
		Collections.sort(currentPairs, new Comparator<NameValuePair>() {
			public int compare(NameValuePair o1, NameValuePair o2) {
				return o1.name.compareTo(o2.name);
			}
		});

		logger.trace("#pairs_sort {}", currentPairs);
		StringBuilder sb = new StringBuilder(method).append("&").append(URLEncoder.encode(url, "utf-8")).append("&");

		for (NameValuePair pair : currentPairs)
			sb.append(URLEncoder.encode(pair.name, "utf-8")).append("%3D").append(URLEncoder.encode(pair.value, "utf-8")).append("%26");

		// Drops the "%26" left after the last pair.
		String signatureBaseString = sb.substring(0, sb.length() - 3);

		return signatureBaseString;
	}

	public static void verifyOauth1Signature(String url, String method, List<NameValuePair> parameter, String consumerSecret, String tokenSecret, String ip) throws Exception {
		// Every pair except oauth_signature is signed, including the other oauth_ pairs; a request
		// with no signature is compared against an empty string and fails.
		List<NameValuePair> executeParameter = new ArrayList<NameValuePair>(parameter.size());
		String signatureVlaue = "";
		// 校验签名
		for (NameValuePair pair : parameter) {
			// 取出请求签名，其余参数参与计算
			if (pair.name.equals(OAUTH_SIGNATURE))
				signatureVlaue = pair.value;
			else
				executeParameter.add(pair);
		}

		// 签名基础串
		String signatureBaseString = getSignatureBaseString(url, method, executeParameter);
		// 签名
		String computationalSignatureValue = consumerSecret == null ? null : getSignatureValue(consumerSecret, tokenSecret, signatureBaseString);

		// An unknown consumer key gives a null secret, which is rejected like a mismatch;
		// MessageDigest.isEqual compares the whole arrays rather than stopping at the first
		// difference.
		if (computationalSignatureValue == null
				|| !MessageDigest.isEqual(computationalSignatureValue.getBytes("utf-8"), signatureVlaue.getBytes("utf-8"))) {
			logger.info("#oauth_signature_error 签名错误 signatureBaseString:" + signatureBaseString + " signature: " + signatureVlaue + " != "
					+ computationalSignatureValue + " " + ip);
			throw new BusinessException(HttpServletResponse.SC_BAD_REQUEST, "Invalid signature 签名错误");
		}
	}

	public static void verifyOauthSignature(Map<String, String> consumerKeySecretMap) throws Exception {
		HttpServletRequest request = ThreadContent.request();
		List<NameValuePair> parameter = new ArrayList<NameValuePair>();
		// Covers both query and form parameters, but getParameter returns only the first value of
		// each name.
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			parameter.add(new NameValuePair(name, request.getParameter(name)));
		}
		String key = request.getParameter(oauthConsumerKey);
		// A sent key "a.b.c" can match a configured "a.b" or "a" entry.
		String realKey = SetUtil.findMatch(key, consumerKeySecretMap.keySet());
		String consumerSecret = consumerKeySecretMap.get(realKey);
		String tokenSecret = "";
		// The URL is rebuilt from scheme, server name and path, without port or query, so
		// signatures agree only if the sender signed that same form.
		verifyOauth1Signature(request.getScheme() + "://" + request.getServerName() + request.getRequestURI(), request.getMethod(), parameter, consumerSecret, tokenSecret,
				ThreadContent.clientIp());
	}


}
