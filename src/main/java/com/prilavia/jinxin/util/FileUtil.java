package com.prilavia.jinxin.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's files: the jinxin folder on the external storage with its image and voice caches, and
 * the objects cached under a path such as "/jinxin/userInfo.bat" in the app's own files folder.
 */
public class FileUtil {

	/** The root that the jinxin folder stands under. */
	private static File root() {
		return Environment.getExternalStorageDirectory();
	}

	/** The app's own files folder, which the cached objects' paths stand under. */
	private static File objectRoot() {
		return JinXinApplication.getInstance().getFilesDir();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Makes the jinxin folder and its image cache when they are not there yet. */
	public static void createJinXinFile() {
		getImageCacheFile();
	}

	public static File getImageCacheFile() {
		File dir = new File(root(), Constant.IMAGE_CACHE_DIR);
		dir.mkdirs();
		return dir;
	}

	/** The folder uniqueName under the external storage when mounted, else under the app's cache. */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = isExternalStorageMounted() ? root() : context.getCacheDir();
		File dir = new File(base, uniqueName);
		dir.mkdirs();
		return dir;
	}

	/** Where a received or recorded voice file of that name is kept. */
	public static String getMediaSavePath(String fileName) {
		File dir = new File(root(), Constant.SR_CACHE_DIR);
		dir.mkdirs();
		return new File(dir, fileName).getAbsolutePath();
	}

	/** A new, empty file for a camera photo. */
	public static File createImageFile() throws IOException {
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		return File.createTempFile("JPEG_" + stamp + "_", ".jpg", getImageCacheFile());
	}

	/** Copies what a content URI holds (a picked or cropped picture) into file; a failure is logged. */
	public static void copyUriToFile(Context context, Uri uri, File file) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			if (in == null) {
				return;
			}
			try (OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
		} catch (IOException e) {
			Log.d("FileUtil", "copyUriToFile : " + e.getMessage());
		}
	}

	/** Keeps the last account for the log-in form; a password is not kept. */
	public static void writeUserBaseInfoToLoacl(Activity activity, String account, String password)
			throws IOException {
		SharedPreferences.Editor editor = activity.getSharedPreferences("user_base_info",
				Context.MODE_PRIVATE).edit();
		editor.putString("account", account);
		editor.remove("password");
		editor.apply();
	}

	public static void saveLocalObj(String path, Object obj) {
		if (!(obj instanceof Serializable)) {
			return;
		}
		File file = new File(objectRoot(), path);
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The object saved under path, or null when there is none or it cannot be read. */
	public static Object readLocalObj(String path) {
		File file = new File(objectRoot(), path);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	public static void clearLocalObj(String path) {
		new File(objectRoot(), path).delete();
	}
}
