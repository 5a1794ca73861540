/*
 * Records microphone audio into an MPEG-4/AAC file on a worker thread that first blocks until
 * setRecording(true) wakes it. It then builds and starts a fresh recorder and spins until the
 * recording flag is cleared or 60 seconds pass. Recording ends either through close() from another
 * thread or in run's finally block, which also fires the TaskCallback. Both paths lock the same
 * monitor and null the static recorder, so only the path that gets there first stops and releases
 * it. The amplitude helpers read the live recorder so volume can be posted through the Handler.
 */
package com.prilavia.jinxin.util.recorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.prilavia.jinxin.constant.Constant;

import java.io.File;

/***
 * 音频录制
 * 
 */
public class AudioRecordHandler implements Runnable {
	/** 音频输入-麦克 **/
	private static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
	/** 采样频率一般共分为22.05KHz、44.1KHz、48KHz三个等级 **/
	public static final int AUDIO_SAMPLE_RATE = 44100; // 44.1KHz,普遍使用的频率
	/** 采样频率 8kHz，电话音质 **/
	private static final int SAMPLING_RATE = 8000;
	/** 音频每秒钟包的帧数 **/
	public static int packagesize = 160;


	/**
	 * Monitor for isRecord and the recorder: run waits on it, setRecording notifies it, and
	 * close() and run's finally both hold it while releasing.
	 */
	private final Object mutext = new Object();
	private volatile boolean isRecord;
	/** 录音文件 **/
	private String fileName = null;
	private long recordTime = 0;
	private long startTime = 0;
	private long endTime = 0;
	private Handler mHandler;
	private TaskCallback mCallback = null;
	private File file = null ;

	public interface TaskCallback {
		public void callback();
	}
	
	/**
	 * Static, so every handler instance shares one recorder slot; run drops whatever is stored
	 * here and creates its own.
	 */
	private static MediaRecorder mMediaRecorder;
	
	public AudioRecordHandler(String fileName, TaskCallback callback, Handler mHandler) {
		super();
		this.fileName = fileName;
		this.mCallback = callback;
		this.mHandler = mHandler;
	}
	
	/** 音量激励因子 **/
	private static final double EMA_FILTER = 0.6;
	/**  音量值**/
	private double mEMA = 0.0;
	private int BASE = 600;

	@Override
	public void run() {
		if(Constant.DEBUG){}
		try {
			synchronized (mutext) {
				// The flag is rechecked after each wakeup. An interrupt becomes an
				// IllegalStateException that the outer catch swallows, so run ends without
				// recording.
				while (!isRecord) { 
					try {
						mutext.wait();
					} catch (InterruptedException e) {
						throw new IllegalStateException("Wait() interrupted!", e);
					}
				}
			}
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			// 丢弃之前的录音实例
			if (mMediaRecorder != null) {
				mMediaRecorder = null;
			}
			if (mMediaRecorder == null) { // 为空则重新创建
				createMediaRecord();
			}
			try {
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				mEMA = 0.0;
				recordTime = 0 ;
				// 记录音频开始录制时间
				startTime = System.currentTimeMillis();
				// Busy-loops until setRecording(false) or close() clears the volatile flag,
				// refreshing recordTime on each pass so getRecordTime reports the running length.
				while (isRecord) {
					endTime = System.currentTimeMillis();
					recordTime = endTime - startTime ;
					if (recordTime >= 60*1000) { // 超过1分钟，通知已达最长录音时间并结束录制
						mHandler.sendEmptyMessage(20);
						break;
					}
				}
			} catch (Exception e) {
				if(Constant.DEBUG){}
			} finally {

				if(Constant.DEBUG){}
				// The stop, release and callback run only if close() has not already nulled the
				// recorder, so the TaskCallback fires after the time limit, a failure or
				// setRecording(false), but not after close().
				synchronized (mutext) {
					if (mMediaRecorder != null) {
						try {
							// stop() throws if no audio was captured; the exception is ignored so
							// that release still runs.
							mMediaRecorder.stop();
						} catch (RuntimeException e) {
						}
						mMediaRecorder.release();
						mCallback.callback();
						mMediaRecorder = null;
					}
				}
			}

		} catch (Exception e) {

		} 				
		
	}
	
	/***
	 * 显示音量
	 */
	public void setVolume(){
		Message message = Message.obtain();
		message.arg1 = (int) getAmplitude();
		message.what = 19;
		mHandler.sendMessage(message);
	}

	private void createMediaRecord() {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(AUDIO_INPUT);// 录音来源（麦克风）
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//输出格式为MPEG_4
		mMediaRecorder.setAudioSamplingRate(SAMPLING_RATE);// 设置音频采样率
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频编码器
		file = new File(fileName);
		if (file != null && file.exists()) {
			file.delete();
		}
		mMediaRecorder.setOutputFile(fileName);
	}

	public void stopRecordAndFile() {
		close();
	}

	public long getRecordFileSize() {
		return getFileSize(fileName);
	}

	private void close() {
		synchronized (mutext) {
			if (mMediaRecorder != null) {
				System.out.println("stopRecorder");
				isRecord = false;
				try {
					mMediaRecorder.stop();
				} catch (RuntimeException e) {
				}
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}

	}

	/***
	 * 此处取得是音频大小（分贝）
	 */
	public int getAmp() {
		// Integer division of the peak by BASE, for example 6000 / 600 = 10, which gives 20 *
		// log10(10) = 20 dB. Any ratio of 1 or less yields 0.
		int ratio = mMediaRecorder.getMaxAmplitude() / BASE;
		int db = 0;// 分贝
		if (ratio > 1)
			db = (int) (20 * Math.log10(ratio));
		return db;
	}

	/**
	 * 
	 * 通过这个函数将获取的音频响度值聚集成音量等级
	 */
	public double getAmplitude() {
		// Returns 0 when no recorder is active, for example before run starts or after close().
		if (mMediaRecorder != null)
			return (mMediaRecorder.getMaxAmplitude() / 1700.0);
		else
			return 0;
	}

	/*
	 * 对录到的音量进行初步的量化处理
	 */
	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// Smooths with weight 0.6 on the new sample: starting from 0 with amplitude 2.0 gives 1.2,
		// and a second 2.0 gives 0.6*2.0 + 0.4*1.2 = 1.68. run resets this to 0 at each start.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}

	public static long getFileSize(String path) {
		File mFile = new File(path);
		// Returns -1 for a missing file, so it can be told apart from an empty file's 0.
		if (!mFile.exists())
			return -1;
		return mFile.length();
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	public void setRecording(boolean isRec) {
		synchronized (mutext) {
			isRecord = isRec;
			// Only true needs a notify to wake the waiting run thread; false is seen by run's
			// spinning loop through the volatile flag.
			if (isRecord) {
				mutext.notify();
			}
		}
	}

	public boolean isRecording() {
		synchronized (mutext) {
			return isRecord;
		}
	}
	public File getFileName() {
		return file;
	}
}
