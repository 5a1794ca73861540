/*
 * Reads the app's own version code and name from the package manager, falling back to 0 and ""
 * when the package info cannot be had.
 */
package com.prilavia.jinxin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class AndroidVersionUtil {

	/** 版本号（manifest versionCode），取不到时为0 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** 版本名（manifest versionName），取不到时为"" */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for no extra details. Only the app's own package name is looked up, so
			// NameNotFoundException is the one failure handled.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
