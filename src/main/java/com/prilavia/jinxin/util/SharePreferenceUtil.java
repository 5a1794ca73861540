/*
 * Reads and writes single long values in a private SharedPreferences file named by the caller.
 * Each call opens the file by name, and a key that was never written reads as 0.
 */
package com.prilavia.jinxin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写：文件名与键都由调用方给出
 */
public class SharePreferenceUtil {

	/** 读取long值，没有时为0 */
	public static long getLongStatus(Context context, String preferenceName, String key) {
		SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		return sp.getLong(key, 0L);
	}

	/** 保存long值 */
	public static void setLongStatus(Context context, String preferenceName, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// commit writes to storage before it returns, so a getLongStatus call right after it sees
		// the new value; its boolean result is ignored.
		sp.edit().putLong(key, value).commit();
	}
}
