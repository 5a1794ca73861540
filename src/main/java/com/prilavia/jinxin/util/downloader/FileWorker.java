/*
 * Delivers voice files to SoundPlayBar views. loadFile serves a cache hit at once. Otherwise it
 * starts one background download per URL and queues any other bars that ask for the same URL. When
 * the file arrives, it goes on the main thread to every bar still tagged with that URL. loading
 * and waiting are shared by caller threads and workers and are touched only while holding the lock
 * on loading. addFileCache must run first; until it does, loadFile does nothing.
 */
package com.prilavia.jinxin.util.downloader;

import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.widget.recorder.SoundPlayBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 语音文件加载：有缓存时直接交给播放条，否则在后台下载到缓存后再交给它. A bar reused by a list
 * row for another URL meanwhile does not get the old file (the bar is tagged with its URL under R.id.util_file_url;
 * the adapters use the plain tag for the message id).
 */
public class FileWorker {

	/**
	 * 15 seconds each for connecting and for reading.
	 */
	private static final int TIMEOUT = 15000;

	private FileCache fileCache;
	/**
	 * Posts to the main thread, so bars are only ever updated on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** URLs being downloaded now, so one file is not fetched twice at once. */
	private final Set<String> loading = new HashSet<String>();
	/** Bars that asked for a URL while it was already being downloaded. */
	private final Map<String, Set<SoundPlayBar>> waiting = new HashMap<String, Set<SoundPlayBar>>();

	public void addFileCache(FragmentManager fragmentManager, FileCache.FileCacheParams cacheParams) {
		fileCache = FileCache.getInstance(fragmentManager, cacheParams);
	}

	public void loadFile(final String url, final SoundPlayBar soundPlayBar) {
		if (url == null || soundPlayBar == null || fileCache == null) {
			return;
		}
		// The tag is written before any early return, so a download still running for a URL this
		// bar held earlier sees the new URL and skips it.
		soundPlayBar.setTag(R.id.util_file_url, url);
		File cached = fileCache.getFile(url);
		// A hit is delivered synchronously, on the caller's thread.
		if (cached != null) {
			soundPlayBar.setFile(cached);
			return;
		}
		synchronized (loading) {
			// add returns false when the URL is already being downloaded; the bar then waits for
			// that download instead of starting a second one.
			if (!loading.add(url)) {
				Set<SoundPlayBar> bars = waiting.get(url);
				if (bars == null) {
					bars = new HashSet<SoundPlayBar>();
					waiting.put(url, bars);
				}
				bars.add(soundPlayBar);
				return;
			}
		}
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
				final File file = download(url);
				// The requesting bar and the waiters are collected while the lock is held, so no
				// bar can join waiting after the set is taken and be missed. A request arriving
				// after the remove finds the finished file on disk or starts a new download.
				final Set<SoundPlayBar> bars = new HashSet<SoundPlayBar>();
				bars.add(soundPlayBar);
				synchronized (loading) {
					loading.remove(url);
					Set<SoundPlayBar> others = waiting.remove(url);
					if (others != null) {
						bars.addAll(others);
					}
				}
				// On failure no bar is told anything, and the URL is free to be tried again by the
				// next loadFile.
				if (file == null) {
					return;
				}
				fileCache.addFile(url, file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (SoundPlayBar bar : bars) {
							// Skips bars that list rows have since rebound to another URL.
							if (url.equals(bar.getTag(R.id.util_file_url))) {
								bar.setFile(file);
							}
						}
					}
				});
			}
		});
	}

	/** Downloads into the cache through a temporary file; null on failure. */
	private File download(String url) {
		File target = fileCache.getDiskFile(url);
		// The download goes to a .tmp file next to the target, so the target name only ever holds
		// a complete file.
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status other than 200 gives null before the temporary file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// The stream is closed before the rename so every byte is on disk, and out is cleared
			// so finally does not close it again.
			out.close();
			out = null;
			// getFile accepts any non-empty file at the target name, so the file is moved there
			// only once it is complete.
			if (!temp.renameTo(target)) {
				return null;
			}
			return target;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
			if (out != null) {
				try { out.close(); } catch (IOException e) { }
			}
			if (connection != null) {
				connection.disconnect();
			}
			// Always runs. After a successful rename the temporary file no longer exists and the
			// delete does nothing.
			temp.delete();
		}
	}
}
