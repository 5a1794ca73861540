/*
 * Shows toasts one at a time from any thread. Calls made off the main thread are re-posted to it,
 * and the single static Toast is cancelled before a new one is shown.
 */
package com.prilavia.jinxin.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息. The duration is given in milliseconds (callers pass 2500); anything longer than
 * 2000 ms shows as a long toast, and Toast.LENGTH_SHORT / LENGTH_LONG (0 / 1) are taken as they
 * are. Calls from a background thread are posted to the main thread.
 */
public class JinXinToast {

	/**
	 * Only touched on the main thread, since every background call is re-posted there first.
	 */
	private static Toast toast;

	public static void showToast(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		// The string is resolved on the caller's thread, and the String overload then handles the
		// threading.
		showToast(context, context.getResources().getString(resId), duration);
	}

	public static void showToast(final Context context, final String text, final int duration) {
		if (context == null || text == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(context, text, duration);
				}
			});
			return;
		}
		int length;
		if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
			length = duration;
		} else {
			// 2500 gives LENGTH_LONG, while 1500 or 2000 give LENGTH_SHORT. 0 and 1 were already
			// taken above as the toast constants.
			length = duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		}
		// One toast at a time: a new text replaces the one still showing.
		if (toast != null) {
			toast.cancel();
		}
		// The application context keeps the static toast from holding on to an activity.
		toast = Toast.makeText(context.getApplicationContext(), text, length);
		toast.show();
	}
}
