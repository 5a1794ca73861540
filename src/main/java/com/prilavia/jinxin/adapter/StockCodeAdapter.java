/*
 * List adapter for stock code suggestions built on BaseListAdapter2. getView inflates the row
 * layout only when no recycled view is offered and binds no item data, so a recycled row is
 * returned as it is.
 */
package com.prilavia.jinxin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StockCodeItem;

import java.util.List;

/**
 * 调出股票时的股票代码提示列表。A StockCodeItem carries no fields, so every row is the empty
 * suggestion row of stock_code_list_item.
 */
public class StockCodeAdapter extends BaseListAdapter2<StockCodeItem> {

	private LayoutInflater inflater;

	public StockCodeAdapter(Activity context, List<StockCodeItem> list) {
		super(context, list);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// parent is passed for the layout params, and false keeps the row unattached here
			// because the list attaches it itself.
			convertView = inflater.inflate(R.layout.stock_code_list_item, parent, false);
		}
		return convertView;
	}
}
