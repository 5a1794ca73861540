/*
 * Writes the message to Android's verbose log under the given tag, but only while Constant.DEBUG
 * is set.
 */
package com.prilavia.jinxin.logger;

import com.prilavia.jinxin.constant.Constant;

public class JXLogger {

	public static void log(String tag, String msg){
		if(Constant.DEBUG) {
		    android.util.Log.v(tag, msg);
		}
	}
}
