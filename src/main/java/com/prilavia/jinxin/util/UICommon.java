/*
 * Starts activities from one enum singleton. Each short overload passes a null bundle to the full
 * overload, which builds an explicit Intent for the class and copies the bundle's extras into it.
 * The for-result pair does the same through the calling Activity, so the result comes back to that
 * Activity with the given requestCode.
 */
package com.prilavia.jinxin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面跳转的公共方法（单例）
 */
public enum UICommon {
	/**
	 * The single enum constant is the only instance there is, created by the JVM on first use.
	 */
	INSTANCE;

	/**
	 * 显示Activity
	 *
	 * @param context 当前上下文
	 * @param clazz   目标Activity
	 */
	public void showActivity(Context context, Class<?> clazz) {
		showActivity(context, clazz, null);
	}

	/**
	 * 带参数显示Activity. A context that is not an Activity (an adapter's or the application's)
	 * starts it in a new task, as Android requires.
	 */
	public void showActivity(Context context, Class<?> clazz, Bundle bundle) {
		// A null context does nothing and raises no error.
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
		// startActivity throw.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 显示Activity并等待返回结果
	 */
	public void showActivityForResult(Activity activity, Class<?> clazz, int requestCode) {
		showActivityForResult(activity, clazz, requestCode, null);
	}

	public void showActivityForResult(Activity activity, Class<?> clazz, int requestCode, Bundle bundle) {
		// A null activity does nothing, so no result ever comes back for requestCode.
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
