/*
 * Downloads an update APK and then opens the system installer for it, in a screen the user cannot
 * leave with the back key. The download starts only when imServiceHelperCallback receives message
 * 12577. startDownLoadFile then runs on a worker thread and streams url into update.apk on
 * external storage. Progress goes to mHandler, which updates progressBar on the main thread and
 * calls installApk once progress reaches the total. Any failure along the way simply finishes the
 * activity. The stop button disconnects request.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.NetworkUtil;
import com.prilavia.jinxin.util.netUtil.HttpRequest;
import com.prilavia.jinxin.widget.UpdateProgressWidget;

import java.io.File;
import java.io.IOException;

public class DownLoadDialogActivity extends GenericActivity implements View.OnClickListener {
	/**
	 * Holds this activity; used inside anonymous classes to start the installer, read the package
	 * name and finish.
	 */
	DownLoadDialogActivity mContext;
	/**
	 * 强制更新
	 */
	String must_update;
	UpdateProgressWidget progressBar;

	String url;

	/**
	 * Assigned on the download thread and read on the main thread by the stop button; it is null
	 * until a download has started.
	 */
	HttpRequest request;
	Button stopButton;

	/* 更新中 */
	private final int UPDATING = 0x111;
	/**
	 * Message codes for mHandler: UPDATING carries a percentage in arg1, and UPDATE_FINISH means
	 * the whole body has arrived.
	 */
	private final int UPDATE_FINISH = 0x112;

	@Override
	protected int getContentViewResId() {

		return R.layout.down_load_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// getExtras() returns null when the intent carries no extras, so the launcher must supply
		// "updateUrl" and "must_update".
		Bundle bundle = this.getIntent().getExtras();
		url = bundle.getString("updateUrl");
		must_update = bundle.getString("must_update");
		mContext = this;

		progressBar = (UpdateProgressWidget) findViewById(R.id.updateProgressWidget);
		progressBar.setTouchEnabled(false);
		stopButton = (Button) findViewById(R.id.down_load_stop_button);
		stopButton.setOnClickListener(this);
		// When must_update is "0" the stop button is hidden, leaving no way out of this screen
		// except a failed download.
		if ("0".equals(must_update)) {
			stopButton.setVisibility(View.GONE);
		}
	}

	/** 开始下载文件 */
	public void startDownLoadFile() {
		// Network and file work run off the main thread; UI changes go back through mHandler
		// messages instead of touching views directly.
		new Thread() {
			public void run() {
				if (FileUtil.isExternalStorageMounted()) {
					File file = getUpdateFile();
					if (file != null) {
						HttpRequest.ProgressListener progresListener = 
								new HttpRequest.ProgressListener() {

							@Override
							public void transferred(long transferred,long total) {
									if (transferred != total) {
										Message msg = mHandler.obtainMessage();
										msg.what = UPDATING;
										// Float division avoids integer truncation; for example
										// 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25.
										msg.arg1 = (int) (((float) transferred / (float) total) * 100);
										mHandler.sendMessage(msg);
									} else {
										Message msg = mHandler.obtainMessage();
										msg.what = UPDATE_FINISH;
										msg.arg1 = 100;
										mHandler.sendMessage(msg);

									}
							}
						};
						try {
							request = HttpRequest.get(url);
							request.progress(progresListener);
							// A non-OK HTTP status closes the screen without writing the file.
							if (request.ok()) // 获取连接状态
							{
								request.receive(file);
							} else {
								DownLoadDialogActivity.this.finish();
							}

						} catch (Exception e) {
							DownLoadDialogActivity.this.finish();
						}
					} else {
						DownLoadDialogActivity.this.finish();
					}
				} else {
					DownLoadDialogActivity.this.finish();
				}
			}
		}.start();
	}

	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		super.imServiceHelperCallback(resultData);
		if (resultData != null) {
			int msgType = resultData.getMsgId();
			switch (msgType) {
			// 12577 is the only message that starts the download.
			case 12577:
				startDownLoadFile();
				break;
			}
		}
	}

	/**
	 * Empty body, so the back key does nothing.
	 */
	@Override
	public void onBackPressed() {

	}

	/* 获取更新文件的位置，文件不存在就创建一个 */
	public File getUpdateFile() {
		// An existing file is reused. If createNewFile throws IOException the method returns null,
		// and the download thread then finishes the activity.
		File updateFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jinxin/update.apk");
		FileUtil.createJinXinFile();
		if (!updateFile.exists()) {
			try {
				updateFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				updateFile = null;
			}
		}
		return updateFile;
	}

	/**
	 * Created as a field initialiser, so it is bound to the main thread's looper and may touch
	 * progressBar.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == UPDATE_FINISH) {
				progressBar.setCurrentValue(msg.arg1);
				installApk();
			} else if (msg.what == UPDATING) {
				NetworkUtil.isWifi(DownLoadDialogActivity.this);
				progressBar.setCurrentValue(msg.arg1);
			}
		}
	};

	/* 安装APK */
	private void installApk() {
		// Returns without doing anything if the file no longer exists, so no installer opens.
		File apkfile = getUpdateFile();
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	// clear data and cache
	public void clearData() {
		// Runs the shell command "pm clear <package>", which wipes this app's data and cache;
		// failures are only printed.
		String packageName = mContext.getPackageName();
		try {
			Runtime runtime = Runtime.getRuntime();
			runtime.exec("pm clear " + packageName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_load_stop_button:
		    // Errors from disconnect are swallowed so that the screen still closes.
		    try {
		        if (request != null) {
		            request.disconnect();
		        }
            } catch (Exception e) {
            }
			mContext.finish();

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes every key-up event so that no key reaches default handling.
		return true;
	}

}
