/*
 * Builds a themed dialog from a layout with a title, a message and two buttons. Builder collects
 * strings, with resource ids turned into strings through its context at once, and listeners.
 * create inflates custom_dialog, hides the parts left null and wires each button through
 * bindButton. Builder holds no state that create changes, so each call to create makes a new
 * dialog from the same values.
 */
package com.prilavia.jinxin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilavia.jinxin.R;

/**
 * The app's alert dialog: a title, a message and up to two buttons, made by its Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		// Uses CustomDialogTheme, as every dialog from Builder.create does.
		super(context, R.style.CustomDialogTheme);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		/**
		 * A button without text is hidden; a button without listener only closes the dialog.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Inflated without a parent; setContentView below attaches it to the dialog's window.
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			TextView titleTv = (TextView) layout.findViewById(R.id.custom_dialog_title);
			TextView messageTv = (TextView) layout.findViewById(R.id.custom_dialog_message);
			titleTv.setText(title);
			// A null title or message hides its view; an empty string still shows an empty one.
			titleTv.setVisibility(title == null ? View.GONE : View.VISIBLE);
			messageTv.setText(message);
			messageTv.setVisibility(message == null ? View.GONE : View.VISIBLE);
			bindButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * which is passed to the listener as BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener
		 * can serve both buttons.
		 */
		private void bindButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A given listener replaces the closing: the dialog stays open unless the
					// listener dismisses it, as ExitDialog's listeners do.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
