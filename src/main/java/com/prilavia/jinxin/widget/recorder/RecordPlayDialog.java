/*
 * Shows a recorded clip with its length, plays it through a SoundPlayer and keeps a
 * RoundProgressBar in step with playback. Instances come only from Builder, which carries the
 * context, file and length into the private constructor. The player's listener swaps the
 * play/pause icon on every state change, and stops or fills the bar on error or completion.
 * Dismissing the dialog, by a button or otherwise, stops both the player and the bar.
 */
package com.prilavia.jinxin.widget.recorder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.util.recorder.SoundPlayer;

import java.io.File;

/**
 * Lets the user listen to a voice recording before sending it: the play button plays or pauses it
 * while the round bar shows how far it got; "Send" hands the recording to the listener.
 */
public class RecordPlayDialog extends Dialog implements View.OnClickListener {

	private final File recordFile;
	/**
	 * Taken as given from the Builder, not measured from the file; it sets both the time label and
	 * how long the bar's animation runs.
	 */
	private final long recordTimeLength;
	private final SoundPlayer soundPlayer = new SoundPlayer();
	private final RoundProgressBar progressBar;
	private final ImageView playIv;
	private RecordPlayListener listener;

	private RecordPlayDialog(Builder builder) {
		super(builder.context, R.style.CustomDialogTheme);
		this.recordFile = builder.recordFile;
		this.recordTimeLength = builder.recordTimeLength;
		// Must come before the findViewById calls below, which would otherwise find nothing.
		setContentView(R.layout.record_play_dialog);
		progressBar = (RoundProgressBar) findViewById(R.id.record_play_progress);
		playIv = (ImageView) findViewById(R.id.record_play_button);
		((TextView) findViewById(R.id.record_play_time)).setText(
				RecordDialog.formatTime(recordTimeLength));
		playIv.setOnClickListener(this);
		findViewById(R.id.record_play_send).setOnClickListener(this);
		findViewById(R.id.record_play_cancel).setOnClickListener(this);
		soundPlayer.setOnPlaybackListener(new SoundPlayer.OnPlaybackListener() {
			@Override
			public void onStateChanged(int state) {
				playIv.setImageResource(state == SoundPlayer.PLAYING_STATE
						? R.drawable.record_play_pause : R.drawable.record_play_start);
			}

			@Override
			public void onError(int error) {
				progressBar.stop();
			}

			@Override
			public void onCompletion() {
				// Jumps the bar to full, so a finished clip always shows as complete wherever the
				// animation had got to.
				progressBar.setProgress(progressBar.getMax());
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				soundPlayer.stopPlayback();
				progressBar.stop();
			}
		});
	}

	public void setListener(RecordPlayListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.record_play_button) {
			togglePlay();
		} else if (id == R.id.record_play_send) {
			// With no listener set, Send still closes the dialog and the recording goes nowhere.
			if (listener != null) {
				listener.sendRecord(recordFile, recordTimeLength);
			}
			dismiss();
		} else {
			// Cancel, and any other view that routes its clicks here, closes without telling the
			// listener.
			dismiss();
		}
	}

	/**
	 * Chooses by the player's current state: playing pauses, paused resumes, and any other state
	 * restarts from zero. The player and the bar always move together, so the bar's position stays
	 * matched to playback.
	 */
	private void togglePlay() {
		switch (soundPlayer.getSpState()) {
		case SoundPlayer.PLAYING_STATE:
			soundPlayer.pausePlayback();
			progressBar.pause();
			break;
		case SoundPlayer.PAUSE_STATE:
			soundPlayer.resumePlayback();
			progressBar.resume();
			break;
		default:
			progressBar.setProgress(0);
			soundPlayer.startPlayback(recordFile);
			// startPlayback may not reach the playing state; the bar is animated only when it did,
			// so a failed start leaves the bar at zero.
			if (soundPlayer.getSpState() == SoundPlayer.PLAYING_STATE) {
				progressBar.animateProgress(recordTimeLength);
			}
			break;
		}
	}

	/**
	 * Both setters are optional: an unset file stays null and an unset length stays 0, and the
	 * dialog passes either on unchanged.
	 */
	public static class Builder {
		private final Context context;
		private File recordFile;
		private long recordTimeLength;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setRecordFile(File recordFile) {
			this.recordFile = recordFile;
			return this;
		}

		public Builder setRecordTimeLength(long recordTimeLength) {
			this.recordTimeLength = recordTimeLength;
			return this;
		}

		public RecordPlayDialog build() {
			return new RecordPlayDialog(this);
		}
	}

	/**
	 * Told when the user sends the recording from this dialog.
	 */
	public interface RecordPlayListener {
		void sendRecord(File file, long timeLength);
	}
}
