/*
 * Holds stateless helpers the app shares: a visitor-id test, random ids and numbers, an MD5 hex
 * digest, text cleanup for message previews, character checks, and wrappers around system services
 * and the image loader. The only shared state is one Random and the face pattern read from
 * JinXinApplication. The image helpers depend on the loader having been initialized elsewhere, and
 * they do nothing until it is.
 */
package com.prilavia.jinxin.util;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilavia.jinxin.JinXinApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Utils {

	/** 消息预览里代替表情代码的文字 */
	public static final String QQFACE_TEXT = "[表情]";

	/**
	 * The one generator used by randInt; java.util.Random can be shared between threads.
	 */
	private static final Random random = new Random();

	/**
	 * 访客判断. Registered accounts have ids of at most 10 digits; the server gives visitors longer
	 * ids (the same rule the push receiver and chat titles use).
	 */
	public static boolean judgeIsVisitor(long userId) {
		// Counts decimal digits, so 1234567890 (10 digits) is a registered user and 12345678901
		// (11 digits) is a visitor.
		return String.valueOf(userId).length() > 10;
	}

	/**
	 * 生成消息包id：随机UUID的低64位
	 */
	public static synchronized long generatePackId() {
		// The UUID is random, so the low 64 bits are too; the result may be negative.
		return UUID.randomUUID().getLeastSignificantBits();
	}

	/**
	 * [min, max]之间的随机整数
	 */
	public static int randInt(int min, int max) {
		// Needs max >= min, because nextInt rejects a bound of 0 or less. For example, randInt(3,
		// 5) is nextInt(3) + 3, which is 3, 4 or 5.
		return random.nextInt((max - min) + 1) + min;
	}

	/**
	 * MD5摘要，32位小写十六进制
	 */
	public static String encryptMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a signed byte into 0..255 and %02x pads it to two digits, so -1
				// becomes "ff" and 5 becomes "05". Sixteen digest bytes make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
			// turned into unchecked ones.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 把消息里的表情代码换成"[表情]"，用于通知与预览. Before the application has built the face
	 * pattern, the text is returned as it is.
	 */
	public static String replaceQQFaceIntoString(String text) {
		Pattern pattern = JinXinApplication.simblePattern;
		if (text == null || pattern == null) {
			return text;
		}
		// A '$' in a replaceAll replacement refers to a group, so any '$' is escaped to keep the
		// replacement literal.
		return pattern.matcher(text).replaceAll(QQFACE_TEXT.replace("$", "\\$"));
	}

	/**
	 * 把HTML换行标签换成换行符
	 */
	public static String replaceBrIntoString(String text) {
		if (text == null) {
			return null;
		}
		// Matches <br>, <BR>, <br/> and <br /> in any letter case.
		return text.replaceAll("(?i)<br\\s*/?>", "\n");
	}

	/**
	 * 是否全是数字（空串不是）
	 */
	public static boolean isNumeric(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			// Character.isDigit accepts digits of other scripts as well as 0-9.
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否全是中文字符（空串不是）
	 */
	public static boolean checkNameChese(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(name.charAt(i));
			// Checks each char on its own. A character outside the Basic Multilingual Plane
			// arrives as two surrogate chars, which are in none of these blocks, so it fails the
			// test.
			if (block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					&& block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					&& block != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
				return false;
			}
		}
		return true;
	}

	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isTopPackage(Context context) {
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		// The system may return null here, and the method then reports the app as not in front.
		List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
			// Only the process whose name equals the package name counts, which is the app's
			// default process.
			if (packageName.equals(info.processName)) {
				return info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * 用Universal Image Loader的默认选项显示图片
	 */
	public static void displayImage(String uri, ImageView imageView) {
		// Before the loader is initialized, and for a null view, nothing is shown and no error is
		// raised.
		if (imageView == null || !ImageLoader.getInstance().isInited()) {
			return;
		}
		ImageLoader.getInstance().displayImage(uri, imageView);
	}

	/**
	 * 用Universal Image Loader显示图片（JinXinApplication初始化它）
	 */
	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		if (imageView == null || !ImageLoader.getInstance().isInited()) {
			return;
		}
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
