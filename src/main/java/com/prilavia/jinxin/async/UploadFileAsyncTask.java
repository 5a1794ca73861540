package com.prilavia.jinxin.async;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.prilavia.jinxin.bean.ChatBean;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.UploadBean;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.HttpRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads a recorded audio file (or a picture, for imageFile) and, on success, sends its URL as a
 * chat message.
 */
public class UploadFileAsyncTask extends JXBaseTask {

	private File file;
	private UploadFileType fileType;
	private long timeLength;
	private ChatBean chatBean;
	
	Context mContext;

	public UploadFileAsyncTask(File file, long timeLength, UploadFileType fileType, ChatBean chat, Context context) {
		super();
		this.file = file;
		this.fileType = fileType;
		this.timeLength = timeLength;
		this.chatBean = chat;
		this.mContext = context;
	}

	/**
	 * The message a file stands for in the local list until its upload is done: the picture's local
	 * uri, or the recorded voice's path and length.
	 */
	public static LectureBean pending(File file, long timeLength, UploadFileType fileType) {
		LectureBean lb = new LectureBean();
		if (fileType == UploadFileType.imageFile) {
			ArrayList<String> images = new ArrayList<String>();
			images.add(Uri.fromFile(file).toString());
			lb.setI(images);
		} else {
			LectureBean.A a = new LectureBean.A();
			a.setFilePath(file.getPath());
			a.setTimeLength(timeLength);
			lb.setA(a);
		}
		return lb;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// uploads the audio file, then sends its URL as a chat message
	@Override
	protected Object doInBackground(Object... params) {
		// The request and upload are carried out on the background thread here; doTask is
		// bypassed.
		HttpRequest request = HttpRequest.post(fileType == UploadFileType.imageFile
				? "http://img.upload.example/upload/" : "http://img.upload.example/uploadaudio/");
		try {
			// part opens the connection, so a failed connect is caught and returned too.
			request.part("file", file.getName(), file);
			request.part("fileExt", fileType == UploadFileType.imageFile ? ".jpg" : ".aac");
			if (request.ok()) {
				UploadBean uploadBean = HttpParseJsonUtil.getInstance().toUploadObject(request.body());
				// A state of 0 is the only reply that leads to a message being sent.
				if (uploadBean != null && uploadBean.getState() == 0) {
					LectureBean lb = new LectureBean();
					if (fileType == UploadFileType.imageFile) {
						ArrayList<String> i = new ArrayList<String>();
						i.add(uploadBean.getContent().getData());
						lb.setI(i);
					} else {
						LectureBean.A a = new LectureBean.A();
						a.setUrl(uploadBean.getContent().getData());
						// The duration goes with the URL so the receiver gets both in one JSON
						// message.
						a.setTimeLength(timeLength);
						lb.setA(a);
					}
					String msg = new Gson().toJson(lb);

					MSGManager.instance().getIMManager(mContext).textChatSendRequest(chatBean.packId, chatBean.withUid, chatBean.targetGid, chatBean.property, msg);
				}
			}
		} catch (Exception e) {
			return e;
		}

		// An exception above is returned to the callback; otherwise it receives null from doTask.
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	@Override
	public Object doTask() {
		return null;
	}
}
