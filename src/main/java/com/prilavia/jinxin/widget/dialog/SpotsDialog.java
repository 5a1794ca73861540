/*
 * Subclass of the library's loading dialog. Its two static show methods build one, in the default
 * or a given theme, and pass it to a private helper that sets cancelability and the cancel
 * listener, shows it, and returns it so the caller can dismiss it later.
 */
package com.prilavia.jinxin.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Loading dialog with running dots (the library's dialog), plus the static show() the screens use
 * while a request is under way.
 */
public class SpotsDialog extends dmax.dialog.SpotsDialog {

	public SpotsDialog(Context context) {
		super(context);
	}

	public SpotsDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Shows a loading dialog in the default theme. A cancelable one closes on back and then calls
	 * cancelListener (which may be null).
	 */
	public static SpotsDialog show(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		return show(new SpotsDialog(context), cancelable, cancelListener);
	}

	/**
	 * As show(Context, boolean, OnCancelListener), in the given theme (which may give the title
	 * text).
	 */
	public static SpotsDialog show(Context context, int theme, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		return show(new SpotsDialog(context, theme), cancelable, cancelListener);
	}

	private static SpotsDialog show(SpotsDialog dialog, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// A non-cancelable dialog ignores back, so the caller must dismiss the returned dialog
		// itself.
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
