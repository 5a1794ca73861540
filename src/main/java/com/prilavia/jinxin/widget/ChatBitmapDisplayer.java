/*
 * Image loader displayer for chat pictures: before the bitmap is set, it resizes the wrapped
 * view's layout params to the size that fit works out from the bitmap and from the dp limits
 * turned into pixels.
 */
package com.prilavia.jinxin.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a picture of a chat message: its view takes the picture's proportions, with the longer side
 * at most MAX_SIDE_DP and the shorter at least MIN_SIDE_DP, so that tall and wide pictures both fit
 * the bubble.
 */
public class ChatBitmapDisplayer implements BitmapDisplayer {

	private static final int MAX_SIDE_DP = 120;
	private static final int MIN_SIDE_DP = 40;

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		View view = imageAware.getWrappedView();
		// With no view, no bitmap or an empty bitmap, the view keeps its size and the bitmap is
		// set as it is.
		if (view != null && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			float density = view.getResources().getDisplayMetrics().density;
			int[] size = fit(bitmap.getWidth(), bitmap.getHeight(), (int) (MAX_SIDE_DP * density),
					(int) (MIN_SIDE_DP * density));
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Without layout params there is nothing to resize; the bitmap is still set below.
			if (params != null) {
				params.width = size[0];
				params.height = size[1];
				view.setLayoutParams(params);
			}
		}
		imageAware.setImageBitmap(bitmap);
	}

	/**
	 * Width and height for a width x height picture: e.g. 800x400 with max 240 and min 80 gives
	 * 240x120; 1000x50 gives 240x80.
	 */
	static int[] fit(int width, int height, int max, int min) {
		// Scales so the longer side becomes max, then raises either side below min to min; a
		// raised side departs from the proportions, as the 1000x50 case ends at 240x80 rather than
		// 240x12.
		float scale = (float) max / Math.max(width, height);
		int w = Math.max(min, Math.round(width * scale));
		int h = Math.max(min, Math.round(height * scale));
		return new int[] { w, h };
	}
}
