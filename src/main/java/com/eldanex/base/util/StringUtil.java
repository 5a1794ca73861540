/*
 * String helpers that accept null; toStringNoNull turns null into "" and returns any other text
 * unchanged.
 */
package com.eldanex.base.util;

public class StringUtil {

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static String toStringNoNull(String text) {
		return text == null ? "" : text;
	}
}
