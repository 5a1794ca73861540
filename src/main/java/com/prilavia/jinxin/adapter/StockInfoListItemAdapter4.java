/*
 * Adds nothing to StockInfoListItemAdapter2; the constructor only hands over the context and the
 * first entries, which change(List) can replace later.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;

import com.prilavia.jinxin.bean.StockContent;

import java.util.List;

/**
 * The stock entry list of StockInfoActivity4: the same rows as StockInfoListItemAdapter2, filled
 * with change(List) as the entries load.
 */
public class StockInfoListItemAdapter4 extends StockInfoListItemAdapter2 {

	public StockInfoListItemAdapter4(Context context, List<StockContent> stockContent) {
		super(context, stockContent);
	}
}
