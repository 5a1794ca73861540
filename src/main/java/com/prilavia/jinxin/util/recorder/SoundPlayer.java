/*
 * Plays a recorded file or a raw resource through one MediaPlayer at a time. It tracks an idle,
 * playing or paused state and reports state changes, errors and completion to an optional
 * listener. Every start first stops and releases any current player, and the completion and error
 * callbacks also stop it, returning the state to idle. Pause saves the position so that resume can
 * seek back to it.
 */
package com.prilavia.jinxin.util.recorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.prilavia.jinxin.constant.Constant;

import java.io.File;
import java.io.IOException;

/**
 * 录音播放
 *
 */
public class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	private static final String TAG = SoundPlayer.class.getSimpleName();

	public static final int IDLE_STATE = 0x1;
	public static final int PLAYING_STATE = 0x2;
	public static final int PAUSE_STATE = 0x3;

	/**
	 * These error codes form a separate set from the state codes and are only passed to onError,
	 * so the shared value 0x1 does not clash.
	 */
	public static final int INTERNAL_ERROR = 0x1;
	public static final int SDCARD_ACCESS_ERROR = 0x2;

	private MediaPlayer mediaPlayer;
	private int spState = IDLE_STATE;
	private int spCurrentPosition;
	private OnPlaybackListener onPlaybackListener;
	
	public void setOnPlaybackListener(OnPlaybackListener onPlaybackListener) {
		this.onPlaybackListener = onPlaybackListener;
	}

	public void startPlayback(File spFile) {
		if (Constant.DEBUG) Log.d(TAG, "SoundPlayer start playback");
		// Releases any previous player first, so at most one plays.
		stopPlayback();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(spFile.getAbsolutePath());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			setError(INTERNAL_ERROR);
			mediaPlayer.release();
			mediaPlayer = null;
			return;
		} catch (IOException e) {
			setError(SDCARD_ACCESS_ERROR);
			mediaPlayer.release();
			mediaPlayer = null;
			return;
		}
		// PLAYING_STATE is set only when prepare and start both succeed.
		setSpState(PLAYING_STATE);
	}

	public void startPlayback(Context hwContext, int hwId) {
		if (Constant.DEBUG) Log.d(TAG, "SoundPlayer start playback");
		stopPlayback();
		mediaPlayer = MediaPlayer.create(hwContext, hwId);
		try {
			// This overload never sets PLAYING_STATE, so pausePlayback and resumePlayback, which
			// check the state, do nothing for playback started here.
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			setError(INTERNAL_ERROR);
			mediaPlayer.release();
			mediaPlayer = null;
			return;
		} catch (IllegalStateException e) {
			setError(INTERNAL_ERROR);
			mediaPlayer.release();
			mediaPlayer = null;
			return;
		}
	}

	public void stopPlayback() {
		if (mediaPlayer != null) {
			if (Constant.DEBUG) Log.d(TAG, "SoundPlayer stop playback");
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			// The IDLE notification goes out only when a player actually existed.
			setSpState(IDLE_STATE);
		}
	}

	public void pausePlayback() {
		if (mediaPlayer != null && spState == PLAYING_STATE) {
			if (Constant.DEBUG) Log.d(TAG, "SoundPlayer pause playback");
			mediaPlayer.pause();
			// Saves the position so that resumePlayback() can seek back to it.
			spCurrentPosition = mediaPlayer.getCurrentPosition();
			setSpState(PAUSE_STATE);
		}
	}

	public void resumePlayback() {
		if (mediaPlayer != null && spState == PAUSE_STATE) {
			mediaPlayer.seekTo(spCurrentPosition);
			mediaPlayer.start();
			setSpState(PLAYING_STATE);
		}
	}
	
	/**
	 * Resumes at the caller's position, in milliseconds, rather than the one saved by pause.
	 */
	public void resumePlayback(int currentPosition) {
		if (mediaPlayer != null && spState == PAUSE_STATE) {
			mediaPlayer.seekTo(currentPosition);
			mediaPlayer.start();
			setSpState(PLAYING_STATE);
		}
	}

	public void setSpState(int state) {
		// Skips the notification when the state is unchanged, so listeners see each transition
		// once.
		if (spState != state) {
			spState = state;
			signalStateChanged(spState);
		}
	}

	public int getSpState() {
		return spState;
	}
	
	public int progress() {
		// Whole seconds, truncated: a position of 2500 ms gives 2.
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition()/1000 : 0;
	}
	
	public int getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}
	
	public int getCurrentPosition(){
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	private void signalStateChanged(int state) {
		if (onPlaybackListener != null) {
			onPlaybackListener.onStateChanged(state);
		}
	}

	private void setError(int error) {
		if (onPlaybackListener != null) {
			onPlaybackListener.onError(error);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlayback();
		setError(SDCARD_ACCESS_ERROR);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The listener receives onStateChanged(IDLE) from stopPlayback before onCompletion.
		stopPlayback();
		if (onPlaybackListener != null) {
			onPlaybackListener.onCompletion();
		}
	}
	
	public static interface OnPlaybackListener {
		public void onStateChanged(int state);
		public void onError(int error);
		public void onCompletion();
	}

}
