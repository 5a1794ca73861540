/*
 * A Volley ImageLoader that requests each image at a height scaled from the aspect ratio of the
 * last bitmap it received. onGetImageSuccess records that bitmap's size in fields shared by every
 * request. The wrapping listener in get turns the size into newMaxHeight, which the next call to
 * get passes as its height limit. The optional ImageView's width is only written to the log.
 */
package com.prilavia.jinxin.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.prilavia.jinxin.logger.Log;

public class AutoSizeImageLoader extends ImageLoader {

	int bitmapWidth;
	int bitmapHeight;
	/**
	 * Starts at 0, so the first request through a new loader passes a height of 0.
	 */
	int newMaxHeight = 0;
	ImageView imageView;

	public AutoSizeImageLoader(RequestQueue queue, ImageCache imageCache, ImageView imageView) {
		this(queue, imageCache);
		this.imageView = imageView;
	}

	public AutoSizeImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}

	@Override
	protected void onGetImageError(String cacheKey, VolleyError error) {
		super.onGetImageError(cacheKey, error);
	}

	@Override
	protected void onGetImageSuccess(String cacheKey, Bitmap response) {
		// The size fields are overwritten for every successful image, so they describe whichever
		// bitmap arrived last across all requests.
		if (response != null) {
			bitmapWidth = response.getWidth();
			bitmapHeight = response.getHeight();
			Log.d("bitmapWidth", bitmapWidth);
			Log.d("bitmapHeight", bitmapHeight);
		}
		super.onGetImageSuccess(cacheKey, response);
		if (response != null) {
			bitmapWidth = response.getWidth();
			bitmapHeight = response.getHeight();
			Log.d("bitmapWidth", bitmapWidth);
			Log.d("bitmapHeight", bitmapHeight);
		}
	}

	@Override
	public ImageContainer get(String requestUrl, final ImageListener imageListener, int maxWidth, int maxHeight) {
		// Wraps the listener so the height for the next request follows the last bitmap's aspect ratio
		Log.d("newMaxWidth", imageView == null ? maxWidth : imageView.getWidth());
		// The height argument is evaluated now, so it carries the value computed from an earlier
		// response, not from this one.
		return super.get(requestUrl, new ImageListener() {

			@Override
			public void onErrorResponse(VolleyError paramVolleyError) {
				if (imageListener != null) {
					imageListener.onErrorResponse(paramVolleyError);
				}
			}

			@Override
			public void onResponse(ImageContainer paramImageContainer, boolean paramBoolean) {
				Log.d("maxWidth", maxWidth);
				Log.d("maxHeight", maxHeight);
				if (bitmapWidth > 0) {
					// Integer arithmetic: maxWidth 300 with a 600×400 bitmap gives 300 * 400 / 600
					// = 200. While no bitmap width is known, the previous value stays.
					newMaxHeight = maxWidth * bitmapHeight / bitmapWidth;
				}
				Log.d("newMaxHeight", newMaxHeight);
				if (imageListener != null) {
					imageListener.onResponse(paramImageContainer, paramBoolean);
				}
				if (bitmapWidth > 0) {
					newMaxHeight = maxWidth * bitmapHeight / bitmapWidth;
				}

			}

		}, maxWidth, getNewMaxHeight());
	}

	private int getNewMaxHeight() {
		return newMaxHeight;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

}
