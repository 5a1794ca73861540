/*
 * Maps download URLs to files in one cache directory. getFile first tries a bounded in-memory LRU
 * of recent URLs, then the disk file named by the URL's MD5, and remembers a disk hit. getDiskFile
 * gives the path a downloader writes to, and addFile records the finished file. getInstance keeps
 * one instance per FragmentManager, so later calls get the same cache and the params they pass are
 * ignored.
 */
package com.prilavia.jinxin.util.downloader;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.util.LruCache;

import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.Utils;

import java.io.File;

/**
 * 下载文件（语音）的缓存：文件保存在磁盘缓存目录里，文件名为URL的MD5；内存里记住最近用过的
 * URL对应的文件. The cache is kept in a retained headless fragment, so it outlives a screen
 * rotation.
 */
public class FileCache {

	private static final String TAG = "FileCache";

	/** 缓存参数：缓存目录名与内存里记住的条数 */
	public static class FileCacheParams {
		public File diskCacheDir;
		/**
		 * Default of 100 entries. It is read once, in the constructor, so changing it afterwards
		 * has no effect.
		 */
		public int memCacheSize = 100;

		public FileCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = FileUtil.getDiskCacheDir(context, diskCacheDirectoryName);
		}
	}

	private final FileCacheParams params;
	private final LruCache<String, File> memCache;

	private FileCache(FileCacheParams params) {
		this.params = params;
		// LruCache rejects a maximum size of 0 or less, so at least 1 is used.
		this.memCache = new LruCache<String, File>(Math.max(1, params.memCacheSize));
	}

	/**
	 * The cache of the fragment manager's retained fragment, made on the first call.
	 */
	public static FileCache getInstance(FragmentManager fragmentManager, FileCacheParams params) {
		if (fragmentManager == null) {
			// Without a manager, each call makes a new cache that nobody else shares.
			return new FileCache(params);
		}
		RetainFragment retain = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (retain == null) {
			retain = new RetainFragment();
			// commitAllowingStateLoss lets the fragment be added even after the activity has saved
			// its state.
			fragmentManager.beginTransaction().add(retain, TAG).commitAllowingStateLoss();
		}
		// A retained fragment found from an earlier activity already holds its cache; only a fresh
		// fragment gets one built from these params.
		if (retain.cache == null) {
			retain.cache = new FileCache(params);
		}
		return retain.cache;
	}

	/** 已缓存的文件，没有时为null */
	public File getFile(String url) {
		if (url == null) {
			return null;
		}
		File file = memCache.get(url);
		// The memory entry is checked against the disk because the file may have been deleted
		// since it was remembered.
		if (file != null && file.exists()) {
			return file;
		}
		file = getDiskFile(url);
		// An empty file counts as not cached.
		if (file.exists() && file.length() > 0) {
			memCache.put(url, file);
			return file;
		}
		return null;
	}

	/** URL在磁盘缓存里对应的文件（不一定已存在） */
	public File getDiskFile(String url) {
		if (!params.diskCacheDir.exists()) {
			params.diskCacheDir.mkdirs();
		}
		// The file name is the 32-character hex MD5 of the URL with no extension, so the same URL
		// always maps to the same file.
		return new File(params.diskCacheDir, Utils.encryptMD5(url));
	}

	/** 记住下载好的文件 */
	public void addFile(String url, File file) {
		if (url != null && file != null) {
			memCache.put(url, file);
		}
	}

	/** Keeps the cache while the activity is re-created. */
	public static class RetainFragment extends Fragment {
		FileCache cache;

		public RetainFragment() {
			// A retained instance, and the cache field with it, survives the activity being
			// re-created after a configuration change.
			setRetainInstance(true);
		}
	}
}
