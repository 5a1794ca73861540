/*
 * Keeps StudioFragment's pager, tab strip, selection and caching, and only swaps the fragment made
 * for each tab position for its second-generation counterpart.
 */
package com.prilavia.jinxin.ui.fragment;

import android.support.v4.app.Fragment;

import com.prilavia.jinxin.constant.Constant;

/**
 * StudioActivity2 的页签：与 StudioFragment 相同，用第二代的页面。
 */
public class StudioFragment2 extends StudioFragment {

	@Override
	protected Fragment newTab(int position) {
		switch (position) {
		case Constant.GROUPPOSITION:
			return GroupChatFragment2.newInstance();
		case Constant.VIEWPOINTPOSITION:
			return ViewPointFragment2.newInstance();
		case Constant.STOCKPOSITION:
			return StockFragment2.newInstance();
		case Constant.MESSAGEPOSITION:
			return MessageFragment2.newInstance();
		default:
			// As in the base class, every unmatched position falls back to the trading-order page.
			return TradingOrderFragment2.newInstance();
		}
	}
}
