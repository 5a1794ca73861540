/*
 * Shows the information entries for one stock in a list, filling it first from a locally cached
 * cursor row and then from a server request. Intent extras set the title, the stock id and a mark
 * that, together with the user's role, decides whether the bottom bar with two actions is shown.
 * onLoadFinished copies the cached row into the adapter and, the first time it runs, asks
 * serviceHelper for fresh data. imServiceHelperCallback replaces the list when the reply arrives,
 * and returning from either child screen with result code 1 requests the data again.
 */
package com.prilavia.jinxin.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.StockInfoListItemAdapter;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StockInfoBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.util.StockInfoDBBuilder;
import com.prilavia.jinxin.identity.UMType;
import com.prilavia.jinxin.provider.StockInfoProvider;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.util.share.Loginer;
import com.umeng.analytics.MobclickAgent;

public class StockInfoActivity extends GenericActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private StockInfoListItemAdapter adapter;
	private TextView title;
	private ListView listView;
	private ImageButton backBtn;
	private ImageView shareBtn;
	// 个股信息
	private StockInfoBean bean;
	/**
	 * Stays 0 in this class and is sent as the time argument of every stock-info request.
	 */
	private int time = 0;
	// 大家点
	private TextView stockInfoBottomDc, stockInfoBottomDp;
	private View stockInfoBottom;

	private String memo = "";
	private String stockName = "股票名称";

	private String stockCode = "";
	private int bid;
	/**
	 * Mark from the "stockMark" extra; -1 when absent. 0 allows the bottom bar and reads drPrice,
	 * while 1 hides the bar.
	 */
	private int sign = -1;
	/** 大家点价格 */
	private String drPrice = "";

	private Loginer loginer;
	private StockInfoDBBuilder builder;

	/**
	 * Loader id that onLoadFinished reacts to; results from loaders with any other id are ignored.
	 */
	private final int LOADSTUDIOINFODATA = 1;
	/**
	 * Set by the first matching onLoadFinished so that the server fetch there is issued once per
	 * activity instance.
	 */
	private boolean initialized = false;

	@Override
	protected int getContentViewResId() {
		return R.layout.stock_info_layout;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState) {

		listView = (ListView) findViewById(R.id.stockInfoListView);
		title = (TextView) findViewById(R.id.main_title);
		backBtn = (ImageButton) findViewById(R.id.backIv);
		shareBtn = (ImageView) findViewById(R.id.headRightShareBtn);
		stockInfoBottom = findViewById(R.id.stockInfoBottom);
		stockInfoBottomDc = (TextView) findViewById(R.id.stockInfoBottomDc);
		stockInfoBottomDp = (TextView) findViewById(R.id.stockInfoBottomDp);

		shareBtn.setImageResource(R.drawable.browse_share);
		stockInfoBottom.setVisibility(View.GONE);
		shareBtn.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);

		// Removes the list's cache colour hint, its selector highlight and its fading edges.
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0)); // 去黑边
		listView.setFadingEdgeLength(0);

		loginer = new Loginer(this, UMType.SHARE);
		builder = new StockInfoDBBuilder();
		// Runs after the views are found because it writes the title and attaches the bottom-bar
		// listeners.
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra and overwrites the field default, so the
		// title check below tests for null as well as empty.
		stockName = intent.getStringExtra("stockName");
		bid = intent.getIntExtra("stockBid", 0);
		memo = intent.getStringExtra("stockMemo");
		stockCode = intent.getStringExtra("stockCode");
		sign = intent.getIntExtra("stockMark", -1);

		if (sign == 0) {
			// The price is only read for mark 0, the only mark that shows the bar whose first
			// button forwards it.
			drPrice = intent.getStringExtra("stockDrPrice");
		}

		if (stockName == null || "".equals(stockName)) {
			title.setText(R.string.stockInfoTitle);
		} else {
			// For example, code "600000" and name "Foo" give the title "600000(Foo)".
			title.setText(stockCode + "(" + stockName + ")");
		}
		adapter = new StockInfoListItemAdapter(this, R.layout.stock_info_item_layout);
		listView.setAdapter(adapter);

		// A user id of -1 or a visitor id keeps the bar hidden whatever the role.
		if (UserCacheImp.instance().getUserId() == -1 || Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())) {
			stockInfoBottom.setVisibility(View.GONE);
		} else if (UserPermissionCacheImp.instance().getUserPermission(this) != null) {
			int roleId = UserPermissionCacheImp.instance().getRoleId(this);
			switch (roleId) {
			case 30:
			case 50:
			case 200:

				// A mark other than 0 or 1 leaves the bar as initViews set it, which is hidden.
				switch (sign) {
				case 0:
					stockInfoBottom.setVisibility(View.VISIBLE);
					stockInfoBottomDc.setOnClickListener(this);
					stockInfoBottomDp.setOnClickListener(this);
					break;

				case 1:
					stockInfoBottom.setVisibility(View.GONE);
					break;

				default:
					break;
				}
				break;

			default:
				stockInfoBottom.setVisibility(View.GONE);
				break;

			}
		} else {
			stockInfoBottom.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.headRightShareBtn:
			try {
				// Masks the name for sharing: "ABCDE" becomes "ABC***", and names of three or
				// fewer characters become just "***".
				if (stockName.length() > 3) {
					loginer.showDesktopStock(stockName.substring(0, 3) + "***", memo, 2, bid, StudioCacheImp.instance().getStudioBean().getLogoUrl(), null, StudioCacheImp.instance().getRoomId());
				} else {
					loginer.showDesktopStock("***", memo, 2, bid, StudioCacheImp.instance().getStudioBean().getLogoUrl(), null, StudioCacheImp.instance().getRoomId());
				}
			} catch (Exception e) {
			}
			break;
		case R.id.stockInfoBottomDc:
			// 大家点
			Bundle dcBundle = new Bundle();
			dcBundle.putInt("stockPublishKey", 2);
			dcBundle.putString("stockName", stockName);
			dcBundle.putString("stockCode", stockCode);
			dcBundle.putString("stockDrPrice", drPrice);
			dcBundle.putInt("stockBid", bid);
			// Request code 20 with publish key 2. A result code of 1 from this screen refreshes
			// the list in onActivityResult.
			UICommon.INSTANCE.showActivityForResult(this, DcStockActivity.class, 20, dcBundle);
			break;
		case R.id.stockInfoBottomDp:
			// 点评股票
			Bundle dpBundle = new Bundle();
			dpBundle.putInt("stockPublishKey", 3);
			dpBundle.putString("stockName", stockName);
			dpBundle.putString("stockCode", stockCode);
			dpBundle.putInt("stockBid", bid);
			// Request code 21 with publish key 3, carrying the same stock fields except the price.
			UICommon.INSTANCE.showActivityForResult(this, CommentStockActivity.class, 21, dpBundle);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 triggers a refetch; RESULT_OK and other codes do nothing. requestCode
		// is not checked, so either child screen can cause it.
		if (resultCode != Activity.RESULT_OK) {
			if (resultCode == 1) {
				serviceHelper.getStockInfo(UrlBuildUtil.getStockInfo(), UrlBuildUtil.getStockInfo(UserCacheImp.instance().getUserId(), StudioCacheImp.instance().getRoomId(), bid, time, UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
			}
		}
	}

	@Override
	public void imServiceHelperCallback(ResultData data) {
		super.imServiceHelperCallback(data);
		if (data != null) {
			int msgId = data.getMsgId();
			int apiId = data.getApiId();
			// On this message id the stock info is requested again, but only once a user
			// permission with a server token is cached.
			if (msgId == 12577) {
				if (UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()) != null) {
					serviceHelper.getStockInfo(UrlBuildUtil.getStockInfo(), UrlBuildUtil.getStockInfo(UserCacheImp.instance().getUserId(), StudioCacheImp.instance().getRoomId(), bid, time, UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
				}
			} else if (msgId == 8449) {
				// Only a reply with msgId 8449 and apiId 25 is treated as a StockInfoBean.
				// Clearing first means the server content replaces the cached rows instead of
				// being appended to them.
				if (apiId == 25) {
					bean = (StockInfoBean) data.getData();
					if (bean != null) {
						adapter.clear();
						adapter.addAll(bean.getContent());
						adapter.notifyDataSetChanged();
					}
				}

			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Restricts cached rows to the current user, the current room and this stock's code.
		String selection = "_userId=? AND _roomId=? AND _scode=?";
		String[] selectionArgs = { String.valueOf(UserCacheImp.instance().getUserId()), String.valueOf(StudioCacheImp.instance().getRoomId()), String.valueOf(stockCode) };
		return new CursorLoader(this, StockInfoProvider.CONTENT_URI, null, selection, selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADSTUDIOINFODATA) {
			// moveToNext moves from before the first row to row 0, so only the first matching row
			// is built and shown.
			if (data.getCount() != 0 && data.moveToNext()) {
				adapter.clear();
				adapter.addAll(builder.build(data).getContent());
				adapter.notifyDataSetChanged();
			}

			if (!initialized) {
				initialized = true;
				// *** 这里是从云端请求获取的
				if (UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()) != null) {
					serviceHelper.getStockInfo(UrlBuildUtil.getStockInfo(), UrlBuildUtil.getStockInfo(UserCacheImp.instance().getUserId(), StudioCacheImp.instance().getRoomId(), bid, time, UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
				}
			}

		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onResume() {
		// Page start here and page end in onPause are paired under the class's simple name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

}
