/*
 * Answers connectivity questions from the active network's NetworkInfo. A null context or a
 * missing ConnectivityManager yields no info, which every query treats as not connected.
 */
package com.prilavia.jinxin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	/**
	 * 网络是否已连接
	 */
	public static boolean isNetWorkAvalible(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * Same answer as isNetWorkAvalible; a missing ConnectivityManager counts as no network.
	 */
	public static boolean isNetWorkAvalibleBool(Context context) {
		return isNetWorkAvalible(context);
	}

	/**
	 * 当前网络是否为WIFI
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A Wi-Fi network that is present but not connected gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		// Looked up through the application context rather than the caller's context.
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
