/*
 * Because it extends SwipeRefreshLayout's listener, an implementation can be passed directly as
 * the refresh listener; onRefresh is declared again to fit that contract.
 */
package com.prilavia.jinxin.i;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh (onRefresh) plus loading the next page (onLoadMore).
 */
public interface RecyclerViewRefreshListener extends SwipeRefreshLayout.OnRefreshListener {

	void onRefresh();

	void onLoadMore();
}
