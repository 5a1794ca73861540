package com.prilavia.jinxin.util.recorder;

import java.io.File;

/**
 * 录音相关处理监听接口
 * 
 */
public interface RecordListener {
	/**
	 * 发送录音文件
	 * @param recordFile 录音文件
	 * @param recordTime 录音时长
	 */
	public void sendRecord(File recordFile, long recordTime);
	/**
	 * 录音播放
	 * @param recordFile 录音文件
	 * @param recordTime 录音时长
	 */
	public void playRecord(File recordFile, long recordTime);
	/**
	 * 取消(录音)
	 */
	public void onDismiss();
}
