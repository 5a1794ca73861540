/*
 * Shows a list dialog titled with the number; the chosen item builds a dial or send-to intent for
 * that number and starts it.
 */
package com.prilavia.jinxin.widget;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prilavia.jinxin.R;

/**
 * Asks whether to call or to text a phone number, then hands the number to the dialler or the
 * messaging app.
 */
public class CallMessageDialog {

	private static final int CALL = 0;
	private static final int MESSAGE = 1;

	public static void show(final Context context, final String phone,
			DialogInterface.OnCancelListener cancelListener) {
		String[] items = context.getResources().getStringArray(R.array.call_message_items);
		new AlertDialog.Builder(context)
				.setTitle(phone)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 opens the dialler with the number filled in, without placing the
						// call; every other index opens a message to it, so the order of
						// call_message_items must match.
						Intent intent = which == CALL
								? new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))
								: new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
						// Needed because context may not be an Activity, and starting an activity
						// from such a context requires a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No dialler or messaging app on the device: nothing to hand over to.
						}
						// Also reached when no app took the intent, so the dialog always closes
						// after a choice.
						dialog.dismiss();
					}
				})
				.setOnCancelListener(cancelListener)
				.show();
	}
}
