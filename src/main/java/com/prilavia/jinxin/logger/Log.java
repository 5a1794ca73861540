/*
 * Reports errors to the Umeng analytics agent when a context is given, and otherwise prints the
 * throwable's stack trace. The generic log method routes to the information-level method.
 */
package com.prilavia.jinxin.logger;

import android.content.Context;

import com.prilavia.jinxin.exception.MyException;
import com.umeng.analytics.MobclickAgent;

public class Log {
	public static void log(String tag, Object msg){
			i(tag, msg);
	}
	
	/**
	 * debug 日志
	 */
	public static void d(String tag, Object msg){
	}
	
	/**
	 * error 日志
	 */
	public static void e(String tag, Object msg){
	}
	
	/**
	 * warn 日志
	 */
	public static void w(String tag, Object msg){
	}
	
	/**
	 * information 日志
	 */
	public static void i(String tag, Object msg){
	}

	
	/**
	 * A throwable takes precedence over the message. With a context but neither a throwable nor a
	 * message, nothing is reported.
	 */
	public static void e(Context ctx, Throwable t, String errorMsg) {
		if (ctx != null) {
			if (t != null) {
				MobclickAgent.reportError(ctx, t);
			} else if (errorMsg != null) {
				MyException e = new MyException(errorMsg);
				MobclickAgent.reportError(ctx, errorMsg);
			} 
		} else if (t != null) {
			// Without a context, a message alone is dropped; only a throwable reaches the
			// stack-trace printout.
			t.printStackTrace();
		}
	} 
}
