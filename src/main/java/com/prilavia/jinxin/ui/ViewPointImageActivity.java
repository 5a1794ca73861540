/*
 * Pages through a list of picture URLs taken from the launching intent, one full-screen ImageView
 * per page, with a "current/total" label kept in step with the pager. initViews reads the list,
 * builds the shared display options, wires the pager and its listener, then jumps to the requested
 * start page. The adapter and showIndex both read imageUrls, so it must be set before either runs.
 * Every page's ImageView sends its clicks to the activity's onClick.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 查看观点/消息中的图片: shows the pictures of "view_point_image_urls" one page each, opened at
 * "view_point_image_position" (the thumbnail that was tapped). A tap on a picture closes it.
 */
public class ViewPointImageActivity extends BaseActivity {

	private ViewPager imagePager;
	private TextView indexTv;
	private ArrayList<String> imageUrls;
	private DisplayImageOptions options;

	@Override
	protected int getContentViewResId() {
		return R.layout.view_point_image_layout;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		imageUrls = getIntent().getStringArrayListExtra(Constant.VIEW_POINT_IMAGE_URLS);
		// A missing or empty list closes the screen at once, and returning here keeps the pager
		// and label from being set up with nothing to show.
		if (imageUrls == null || imageUrls.size() == 0) {
			finish();
			return;
		}
		// One placeholder drawable stands for loading, an empty URL and a failure. Memory and disk
		// caching let a page that the pager destroyed and rebuilds be shown again without another
		// download.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic_preview_loading)
		.showImageForEmptyUri(R.drawable.pic_preview_loading)
		.showImageOnFail(R.drawable.pic_preview_loading)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		indexTv = (TextView) findViewById(R.id.view_point_image_index);
		imagePager = (ViewPager) findViewById(R.id.view_point_image_pager);
		imagePager.setAdapter(new ImagePagerAdapter());
		imagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The callers send the tapped thumbnail's slot (0 to 2); a slot past the last picture
		// opens the last one.
		int position = getIntent().getIntExtra(Constant.VIEW_POINT_IMAGE_POSITION, 0);
		// Clamped into 0..size-1: with three pictures, a requested 5 opens index 2 and a negative
		// value opens index 0.
		imagePager.setCurrentItem(Math.max(0, Math.min(position, imageUrls.size() - 1)), false);
		// Called directly because setCurrentItem fires onPageSelected only when the page changes,
		// so starting on page 0 would leave the label empty. With three pictures at index 2 it
		// reads "3/3".
		showIndex(imagePager.getCurrentItem());
	}

	private void showIndex(int position) {
		indexTv.setText((position + 1) + "/" + imageUrls.size());
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ViewPointImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setTag(imageUrls.get(position));
			imageView.setOnClickListener(ViewPointImageActivity.this);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			Utils.displayImage(imageUrls.get(position), imageView, options);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page is the ImageView itself (see isViewFromObject), so dropping one only
			// removes that view from the pager.
			container.removeView((View) object);
		}
	}
}
