/*
 * A subclass with no behaviour of its own; the list passed in goes straight to
 * StockInfoListItemAdapter2, which does all the rendering.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;

import com.prilavia.jinxin.bean.StockContent;

import java.util.List;

/**
 * The stock entry list of StockInfoActivity3: the same rows as StockInfoListItemAdapter2.
 */
public class StockInfoListItemAdapter3 extends StockInfoListItemAdapter2 {

	public StockInfoListItemAdapter3(Context context, List<StockContent> stockContent) {
		super(context, stockContent);
	}
}
