/*
 * Shows the activity_stock_comment layout without wiring up any views.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;

import com.prilavia.jinxin.R;

public class StockCommentActivity extends BaseActivity {
	@Override
	protected int getContentViewResId() {
		return R.layout.activity_stock_comment;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
	}
}
