/*
 * Guard checks that throw BusinessException when a condition fails; isNull, notNull and notEmpley
 * each delegate to isTrue with the same message arguments.
 */
package com.eldanex.base.util;

import com.eldanex.base.BusinessException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Assert {
	static Logger logger = LoggerFactory.getLogger(Assert.class);

	public static void isTrue(boolean expression, Object... message) {
		if (!expression) {
			// The text comes from Arrays.toString: no arguments give "[]", and ("id", 5) gives
			// "[id, 5]".
			throw new BusinessException(Arrays.toString(message));
		}
	}
	
	public static void isNull(Object object, Object... message) {
		isTrue(object == null, message);
	}
	
	public static void notNull(Object object, Object... message) {
		isTrue(object != null, message);
	}
	
	public static void notEmpley(String text, Object... message) {
		isTrue(text!=null && !text.isEmpty(), message);
	}
	
}
