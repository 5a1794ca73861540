/*
 * Pager whose touch handling depends on a flag: while canScroll is false it neither intercepts nor
 * handles touches, so the user cannot swipe between pages.
 */
package com.prilavia.jinxin.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (the chat pages do so while the face grid or the
 * recorder is open); setCurrentItem still works.
 */
public class SimpleViewPager extends ViewPager {

	private boolean canScroll = true;

	public SimpleViewPager(Context context) {
		super(context);
	}

	public SimpleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes effect from the next touch event; page changes made in code are not affected.
	 */
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
