/*
 * Ties a SoundRecorder to the dialog's life. onStart starts recording, the pressure view and a
 * half-second timer that shows the elapsed time; the dismiss listener stops the timer and deletes
 * the file unless a button handed it to the listener. handedOver is the one flag shared by the
 * click handler and the dismiss listener, and onStart clears it for each showing.
 */
package com.prilavia.jinxin.widget.recorder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.util.recorder.RecordListener;
import com.prilavia.jinxin.util.recorder.SoundRecorder;

/**
 * Voice recording dialog: recording starts when it shows, the meter follows the sound level and the
 * time runs. "Send" hands the recording to sendRecord, "Listen" to playRecord, "Cancel" (or back)
 * throws it away; the listener hears onDismiss when the dialog closes.
 */
public class RecordDialog extends Dialog implements View.OnClickListener {

	private final RecordListener listener;
	private final SoundRecorder soundRecorder;
	private final SoundPressureView pressureView;
	private final TextView timeTv;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean handedOver;

	private final Runnable timeUpdater = new Runnable() {
		@Override
		public void run() {
			if (soundRecorder.getSrState() == SoundRecorder.RECORDING_STATE) {
				timeTv.setText(formatTime(soundRecorder.progress()));
				// Reposts itself every 500 ms while recording; once the recorder leaves
				// RECORDING_STATE, the loop stops because it does not repost.
				handler.postDelayed(this, 500);
			}
		}
	};

	public RecordDialog(Context context, RecordListener listener) {
		super(context, R.style.CustomDialogTheme);
		this.listener = listener;
		setContentView(R.layout.record_dialog);
		pressureView = (SoundPressureView) findViewById(R.id.record_dialog_pressure);
		timeTv = (TextView) findViewById(R.id.record_dialog_time);
		findViewById(R.id.record_dialog_send).setOnClickListener(this);
		findViewById(R.id.record_dialog_listen).setOnClickListener(this);
		findViewById(R.id.record_dialog_cancel).setOnClickListener(this);
		soundRecorder = new SoundRecorder(context);
		pressureView.setSoundRecorder(soundRecorder);
		// Only the buttons or back close it, so a stray tap does not throw the recording away.
		setCanceledOnTouchOutside(false);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.removeCallbacks(timeUpdater);
				if (!handedOver) {
					// Reached after cancel, back, or a send or listen with no file or no listener;
					// in each case the recording is deleted.
					soundRecorder.delete();
				}
				if (RecordDialog.this.listener != null) {
					RecordDialog.this.listener.onDismiss();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		handedOver = false;
		timeTv.setText(formatTime(0));
		soundRecorder.startRecording();
		pressureView.animateStart();
		handler.post(timeUpdater);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.record_dialog_send || id == R.id.record_dialog_listen) {
			// Stopped before the file and length are read, so the listener gets the finished
			// recording.
			soundRecorder.stopRecording();
			if (soundRecorder.getSrFile() != null && listener != null) {
				handedOver = true;
				if (id == R.id.record_dialog_send) {
					listener.sendRecord(soundRecorder.getSrFile(), soundRecorder.getSrTimeLength());
				} else {
					listener.playRecord(soundRecorder.getSrFile(), soundRecorder.getSrTimeLength());
				}
			}
		}
		// Every button closes the dialog, so the dismiss listener always runs after a click.
		dismiss();
	}

	/** e.g. 65000 ms gives "1:05". */
	static String formatTime(long millis) {
		long seconds = millis / 1000;
		// Minutes are not capped: 3725000 ms gives "62:05".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
