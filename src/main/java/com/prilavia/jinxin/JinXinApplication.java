/*
 * Keeps app-wide objects in static fields: the running Application instance, a private
 * SharedPreferences store, one Volley request queue and a compiled emoticon pattern. onCreate
 * records the instance, creates the cache directory, configures Universal Image Loader on that
 * directory and builds the pattern. getSharedPreferences reaches its store through the instance
 * that onCreate records.
 */
package com.prilavia.jinxin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.prilavia.jinxin.util.FileUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.regex.Pattern;

/**
 * 重写Application类
 * 1，获取上下文　getInstance（）
 * 2，获取sharedPreferences　getSharedPreferences()
 * 3，设置图片加载类初始配置
 * 4，添加后期需要加载的东西，到oncreate()中
 *
 */
public class JinXinApplication extends Application {

	private static JinXinApplication application;

	public static JinXinApplication getInstance() {
		if (application == null) {
			application = new JinXinApplication();
		}
		return application;
	}

	private static SharedPreferences sharedPreferences = null;

	/**
	 * 获取仓库
	 *
	 * @return
	 */
	public static SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			// Opened once under the name jinxinapp in private mode, then reused for every caller.
			sharedPreferences = getInstance().getSharedPreferences("jinxinapp", MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	private static RequestQueue requestQueue;

	/** The app's one Volley queue, built from the application context on first use. */
	public static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			// Using the application context keeps the queue from holding on to whichever activity
			// first asked for it.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// This is set before the cache directory and image loader are set up, so any of that work
		// that calls getInstance gets this running instance.
		application = this;

		// 判断文件磁盘缓存目录是否存在
		FileUtil.createJinXinFile();
		// 初始化imageloader配置
		initImageLoader(getApplicationContext());

		simblePattern = buildPattern();
	}

	/**
	 * 初始化UniversalImageLoader配置
	 *
	 * @param context
	 */
	private void initImageLoader(Context context) {
		// The thread priority works out to 5 minus 2, i.e. 3. LIFO starts the most recently
		// requested image first. 50 * 1024 * 1024 sets the disk cache size to 52,428,800 bytes,
		// and cached files are named by the MD5 of each image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2) // 设置加载现场优先级
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory() // 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.diskCacheExtraOptions(480, 800, null) // 这个是硬盘缓存的时候，图片的大小
				.diskCache(new UnlimitedDiscCache(FileUtil.getImageCacheFile()))
				// 设置磁盘缓存大小
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/***************** 声音的静音 **********************/
	public static long lastSoundTime = 0;


	/***************** 表情的懒加载 ********************/
	public static Pattern simblePattern;

	/**
	 * Joins every entry of the biaoqingSimble array into one alternation such as (a|b|c).
	 * Pattern.quote makes each symbol match literally even if it holds regex characters. The
	 * trailing bar is overwritten by the closing parenthesis, so the array needs at least one
	 * entry.
	 */
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder();
		patternString.append('(');
		for (String s : getResources().getStringArray(R.array.biaoqingSimble)) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}
}
