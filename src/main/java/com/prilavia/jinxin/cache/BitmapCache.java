/*
 * Gives Volley's ImageLoader an in-memory LRU store keyed by URL and sized in bytes. newInstance
 * works out the byte limit, and the private constructor builds the LruCache with a sizeOf that
 * weighs each bitmap.
 */
package com.prilavia.jinxin.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片内存缓存：最近使用的图片保留在内存里，总大小不超过可用内存的八分之一
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> cache;

	private BitmapCache(int maxSizeBytes) {
		cache = new LruCache<String, Bitmap>(maxSizeBytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weighs entries in bytes rather than counting them; a 100x100 ARGB_8888 bitmap
				// has 400 row bytes and so weighs 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static BitmapCache newInstance() {
		// maxMemory returns a long; capping it at Integer.MAX_VALUE stops the int cast from
		// wrapping.
		int maxMemory = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory());
		// The limit is an eighth of the heap but never below 1 MiB; a 256 MiB heap gives 32 MiB,
		// and an 4 MiB heap gives the 1 MiB floor.
		return new BitmapCache(Math.max(1024 * 1024, maxMemory / 8));
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// LruCache.put throws on a null key or value, so nulls are dropped here.
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}
}
