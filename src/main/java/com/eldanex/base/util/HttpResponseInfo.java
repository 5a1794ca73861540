/*
 * Holds one HTTP answer that HttpUtil.request fills through the setters. Callers read either the
 * raw code and header fields or, through getSuccessContent, a body that only a 200 lets through.
 */
package com.eldanex.base.util;

import com.eldanex.base.BusinessException;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The answer HttpUtil.request gives: status code and message, body, and header fields.
 */
public class HttpResponseInfo {
	int code;
	String message;
	String content;
	/**
	 * Starts as an empty map so getHeaderFields never returns null before setHeaderFields runs.
	 */
	Map<String, List<String>> headerFields = Collections.emptyMap();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Map<String, List<String>> getHeaderFields() {
		return headerFields;
	}

	/**
	 * Header names are looked up without regard to case, as HTTP defines them (a server may send
	 * "badu_server" as "Badu_server"); the status line stays under the null key.
	 */
	public void setHeaderFields(Map<String, List<String>> headerFields) {
		// nullsFirst is needed because HttpURLConnection reports the status line under a null key,
		// and the case-insensitive comparator alone would throw on it; the map is a new copy, so
		// later changes to the passed map don't show here.
		Map<String, List<String>> map = new TreeMap<String, List<String>>(
				Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
		map.putAll(headerFields);
		this.headerFields = map;
	}

	/**
	 * The body of a 200 answer; any other status throws a BusinessException with that status,
	 * the status message and the body.
	 */
	public String getSuccessContent() {
		if (code != HttpURLConnection.HTTP_OK) {
			// The message starts with the #http_error marker and joins code, status message and
			// body, e.g. a 404 gives "#http_error 404 Not Found <body>"; a null message or body
			// prints as "null".
			throw new BusinessException(code, "#http_error " + code + " " + message + " " + content);
		}
		return content;
	}

	@Override
	public String toString() {
		return code + " " + message + " " + headerFields + " " + content;
	}
}
