/*
 * Does the same looping, self-advancing banner work as the list-or-resource helper, but for 144 dp
 * banners that open BrowseActivity2. init builds two rows of ImageViews, starts a self-reposting
 * Handler, and attaches MyAdapter, which maps its near-endless page positions onto those rows.
 * Click handling is bound again each time a page is instantiated, using the adapter position.
 * Because of this, the listener attached in init is replaced as soon as the view is shown as a
 * page.
 */
package com.prilavia.jinxin.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilavia.jinxin.bean.BinnerBean;
import com.prilavia.jinxin.i.IImage;
import com.prilavia.jinxin.ui.BrowseActivity2;

import java.util.List;

public class ViewPagerHelper2 {

	private static final int PHOTO_CHANGE_TIME = 5000;

	private static final int MSG_CHANGE_PHOTO = 1;

	private int length;
	private MyAdapter adapter;

	private Handler mHandler;

	ViewPager viewPager;

	int[] resId;
	List<BinnerBean> binnerList;

	private ImageView[][] mImageViews;

	Context mContext;

	/**
	 * The list constructor takes an Activity, which must also implement IImage because init casts
	 * it to load the images.
	 */
	public ViewPagerHelper2(Activity mContext, List<BinnerBean> binnerList,
			ViewPager viewPager) {
		this.binnerList = binnerList;
		this.viewPager = viewPager;
		this.mContext = mContext;
		init();
	}

	public ViewPagerHelper2(Context mContext, int resId[],
			ViewPager viewPager) {
		this.resId = resId;
		this.viewPager = viewPager;
		this.mContext = mContext;
		init();
	}

	public void init() {

		if (resId != null) {
			length = resId.length;
			mImageViews = new ImageView[2][];
			mImageViews[0] = new ImageView[length];
			mImageViews[1] = new ImageView[length];
			for (int i = 0; i < mImageViews.length; i++) {
				for (int j = 0; j < mImageViews[i].length; j++) {
					ImageView imageView = new ImageView(mContext);
					imageView.setBackgroundResource(resId[j]);
					mImageViews[i][j] = imageView;
				}
			}

		}

		if (binnerList != null) {
			length = binnerList.size();
			mImageViews = new ImageView[2][];
			mImageViews[0] = new ImageView[length];
			mImageViews[1] = new ImageView[length];
			for (int i = 0; i < mImageViews.length; i++) {
				for (int j = 0; j < mImageViews[i].length; j++) {
					ImageView imageView = new ImageView(mContext);

					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							this.dipToPixels(144, mContext));
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					if (binnerList.get(j) != null
							&& binnerList.get(j).getImg_url() != null)
						((IImage) mContext).displayImage(binnerList.get(j)
								.getImg_url(), imageView);
					mImageViews[i][j] = imageView;

					// This listener is overwritten by the one set in instantiateItem whenever the
					// view is added as a page.
					final int position = j;
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (binnerList.get(position % length)
									.getUrl() != null
									&& !""
											.equals(binnerList
													.get(position)
													.getUrl())) {
								Bundle bundle = new Bundle();
								bundle.putString("browse_url", binnerList
										.get(position % length)
										.getUrl());
								bundle.putString("browsCons", "more");
								bundle.putString("browse_title", "");
								UICommon.INSTANCE.showActivity(mContext,
										BrowseActivity2.class, bundle);
							}

						}
					});
				}
			}

		}
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					// The finishing check runs before the page moves, so once the Activity is
					// finishing, no further step or repost happens.
					if (mContext instanceof Activity
							&& ((Activity) mContext).isFinishing())
						break;
					int index = viewPager.getCurrentItem();
					viewPager.setCurrentItem(index + 1);
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
					break;
				default:
					break;
				}
				super.dispatchMessage(msg);
			}
		};

		adapter = new MyAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes all touches when there are zero or one banners, which blocks swiping.
				return length == 0 || length == 1;
			}
		});
		// length*50 is a multiple of length with an even quotient, so the first page shown is row
		// 0, item 0. For example, length 4 starts at page 200.
		if (length != 1) {
			viewPager.setCurrentItem((length * 50));
			mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
					PHOTO_CHANGE_TIME);
		}
	}

	private int dipToPixels(int dip, Context context) {
		Resources r = context.getResources();
		float px = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
						r.getDisplayMetrics());
		return (int) px;
	}

	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Zero pages when empty prevents the position divisions below from dividing by zero.
			return length == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// With a single banner, the view is never detached.
			if (length != 1)
				((ViewPager) container).removeView(mImageViews[position
						/ length % 2][position % length]);
		}

		@Override
		public Object instantiateItem(View container, final int position) {

			try {
				((ViewPager) container).addView(mImageViews[position
						/ length % 2][position % length], 0);
			} catch (Exception e) {

			}
			ImageView iv = mImageViews[position
					/ length % 2][position % length];
			// Rebinds the click each time the page is instantiated, using that page's position.
			// For example, with length 4, page 202 opens the URL of list item 2.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// image-resource banners have no link targets
					if (binnerList != null
							&& binnerList.get(position
							% length).getUrl() != null
							&& !""
									.equals(binnerList
											.get(position
													% length)
											.getUrl())) {
						Bundle bundle = new Bundle();
						bundle.putString("browse_url",
								binnerList
										.get(position
												% length)
										.getUrl());
						bundle.putString("browsCons", "more");
						bundle.putString("browse_title", "");
						UICommon.INSTANCE.showActivity(
								mContext,
								BrowseActivity2.class,
								bundle);
					}

				}
			});
			return iv;
		}
	}

}
