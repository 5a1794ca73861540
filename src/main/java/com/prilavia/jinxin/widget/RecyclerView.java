/*
 * Support RecyclerView with nested scrolling switched off as it is built; every constructor chains
 * to the three-argument one, so none skips that step.
 */
package com.prilavia.jinxin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RecyclerView of the stock detail screens. It sits inside a scrolling page, so it leaves nested
 * scrolling to that page.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setNestedScrollingEnabled(false);
	}
}
