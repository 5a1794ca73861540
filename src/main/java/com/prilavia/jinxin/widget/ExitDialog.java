/*
 * Shows a confirm dialog built with CustomDialog: the positive button dismisses it, calls logout
 * and shows a toast, and the negative button only dismisses it.
 */
package com.prilavia.jinxin.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.igexin.sdk.PushManager;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.event.LogoutEvent;
import com.prilavia.jinxin.util.JinXinToast;

import de.greenrobot.event.EventBus;

/**
 * Log-out of the settings screens: asks first, then forgets the logged-in user, so the app goes on
 * as a visitor (the next room entry gets a visitor profile from the server).
 */
public class ExitDialog {

	public static void show(final Activity activity) {
		CustomDialog dialog = new CustomDialog.Builder(activity)
				.setTitle(R.string.exit_dialog_title)
				.setMessage(R.string.exit_dialog_message)
				.setPositiveButton(R.string.exit_dialog_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissed explicitly, since a CustomDialog button that has a listener
						// does not close the dialog by itself.
						dialog.dismiss();
						logout(activity);
						JinXinToast.showToast(activity, R.string.exit_dialog_done, 2500);
					}
				})
				.setNegativeButton(R.string.exit_dialog_negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		dialog.show();
	}

	/**
	 * Clears what logging in cached (the user, the room permissions and the current room), turns
	 * push off as logging in turned it on, and tells the lists to reload as a visitor.
	 */
	public static void logout(Context context) {
		UserCacheImp.instance().clear();
		UserPermissionCacheImp.instance().clearPermision();
		StudioCacheImp.instance().clearStudio();
		PushManager.getInstance().turnOffPush(context);
		// Posted after the caches are cleared, so subscribers that reload find the cleared state.
		EventBus.getDefault().post(new LogoutEvent());
	}
}
