/*
 * Records microphone audio into a new randomly named .aac file in a cache directory. It moves
 * through idle, prepared and recording states and reports each change and error code to an
 * optional listener. prepareRecording builds and prepares a recorder, startRecording prepares on
 * demand and starts it, and stopRecording measures the elapsed length and releases the recorder.
 * Each failure path releases the recorder, deletes the partial file and clears the file and
 * length, so getSrFile returns null after a failed take. delete() discards the current take.
 */
package com.prilavia.jinxin.util.recorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.util.Log;

import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 录音
 *
 */
public class SoundRecorder implements MediaRecorder.OnErrorListener {
	
	private static final String TAG = SoundRecorder.class.getSimpleName();

	public static final int IDLE_STATE = 0x1;
	public static final int PREPARED_STATE = 0x2;
	public static final int RECORDING_STATE = 0x3;

	public static final int INTERNAL_ERROR = 0x1;
	public static final int IN_CALL_RECORD_ERROR = 0x2;
	public static final int UNSUPPORTED_FORMAT = 0x3;
	private static final int SAMPLING_RATE = 8000;

	private Context srContext = null;
	private MediaRecorder mediaRecorder = null;
	private File srDir = null;
	private File srFile = null;
	
	private long srStartTime = 0;
	private long srTimeLength = 0;
	
	private int srState = IDLE_STATE;
	private OnRecordingListener onRecordingListener;
	
	public void setOnRecordingListener(OnRecordingListener onRecordingListener) {
		this.onRecordingListener = onRecordingListener;
	}

	public SoundRecorder(Context context) {
		srContext = context;
		// The directory is created here if absent; every later take is written into it.
		srDir = FileUtil.getDiskCacheDir(srContext, Constant.SR_CACHE_DIR);
		if (!srDir.exists()) {
			srDir.mkdirs();
		}
	}

	public void prepareRecording() {
		if (Constant.DEBUG) Log.d(TAG, "SoundRecorder prepare recording");
		// Releases any active recorder first. The previous take's file is left on disk, and only
		// the reference to it is replaced below.
		stopRecording();

		// A random UUID name keeps each take in its own file.
		srFile = new File(srDir.getPath() + File.separator + UUID.randomUUID().toString() + ".aac");

		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 录音来源（麦克风）
		mediaRecorder.setAudioSamplingRate(SAMPLING_RATE);// 设置音频采样率
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//输出格式为MPEG_4
		try {
			// MediaRecorder requires the output format to be set before the encoder, so this order
			// must stay.
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频编码器
		} catch (RuntimeException e) {
			// An unsupported encoder reports UNSUPPORTED_FORMAT and discards the recorder and
			// file, leaving mediaRecorder null for startRecording to detect.
			setError(UNSUPPORTED_FORMAT);
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			
			if (srFile != null && srFile.exists()) {
				srFile.delete();
			}
			srFile = null;
			srTimeLength = 0;
			return;
		}
		mediaRecorder.setOutputFile(srFile.getPath());
		mediaRecorder.setOnErrorListener(this);

		try {
			mediaRecorder.prepare();
		} catch (IOException e) {
			// Same cleanup as above, but reported as INTERNAL_ERROR.
			setError(INTERNAL_ERROR);
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			
			if (srFile != null && srFile.exists()) {
				srFile.delete();
			}
			srFile = null;
			srTimeLength = 0;
			return;
		}
		setSrState(PREPARED_STATE);
	}

	public void startRecording() {
		if (srState != PREPARED_STATE) {
			// Prepares automatically when the caller skipped prepareRecording or a previous take
			// has ended.
			prepareRecording();
		}
		// 准备失败时错误已通知，不再继续
		if (mediaRecorder == null) {
			return;
		}
		if (Constant.DEBUG) Log.d(TAG, "SoundRecorder start recording");

		try {
			mediaRecorder.start();
		} catch (RuntimeException e) {
			// start() fails while the device is in a call or a communication session, so that case
			// gets its own error code, IN_CALL_RECORD_ERROR; any other failure gets
			// INTERNAL_ERROR.
			AudioManager am = (AudioManager) srContext.getSystemService(Context.AUDIO_SERVICE);
            boolean isInCall;
            isInCall = (am.getMode() == AudioManager.MODE_IN_CALL)
                     || (am.getMode() == AudioManager.MODE_IN_COMMUNICATION);
            if (isInCall) {
            	setError(IN_CALL_RECORD_ERROR);
            } else {
            	setError(INTERNAL_ERROR);
            }
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			
			if (srFile != null && srFile.exists()) {
				srFile.delete();
			}
			srFile = null;
			srTimeLength = 0;
			setSrState(IDLE_STATE);
			return;
		}
		// The start time is set only after start() succeeds; progress and stopRecording measure
		// from it.
		srStartTime = System.currentTimeMillis();
		setSrState(RECORDING_STATE);
	}

	public void stopRecording() {
		if (mediaRecorder != null) {
			if (Constant.DEBUG) Log.d(TAG, "SoundRecorder stop recording");
			// Elapsed milliseconds: starting at 1000 and stopping at 4500 gives 3500.
			srTimeLength = System.currentTimeMillis() - srStartTime;
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				if (Constant.DEBUG) Log.d(TAG, "SoundRecorder stop failed", e);
				if (srFile != null && srFile.exists()) {
					srFile.delete();
				}
				srFile = null;
				srTimeLength = 0;
			}
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			setSrState(IDLE_STATE);
		}
	}
	
	public void delete() {
		stopRecording();
		// Runs after stopRecording, so the recorder has released the file before it is deleted.
		if (srFile != null && srFile.exists()) {
			srFile.delete();
		}
		srFile = null;
		srStartTime = 0;
	}

	private void setSrState(int state) {
		if (srState != state) {
			srState = state;
			signalStateChanged(srState);
		}
	}

	public int getSrState() {
		return srState;
	}
	
	public int getMaxAmplitude() {
		// Returns 0 outside RECORDING_STATE, which also avoids touching a released recorder.
		return srState != RECORDING_STATE ? 0 : mediaRecorder.getMaxAmplitude();
	}
	
	public long progress() {
		return srState != RECORDING_STATE ? 0 : System.currentTimeMillis() - srStartTime;
	}
	
	public File getSrFile() {
		return srFile;
	}
	
	public long getSrTimeLength() {
		return srTimeLength;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// delete() sends the IDLE state change to the listener before the error is reported.
		delete();
		setError(INTERNAL_ERROR);
	}

	private void signalStateChanged(int state) {
		if (onRecordingListener != null) {
			onRecordingListener.onStateChanged(state);
		}
	}
	
	private void setError(int error) {
		if (onRecordingListener != null) {
			onRecordingListener.onError(error);
		}
	}
	
	public static interface OnRecordingListener {
		public void onStateChanged(int state);
        public void onError(int error);
	}
}
