/*
 * Shows the user's account-opening applications for the current room in a pull-to-refresh list
 * that is fetched page by page through the service helper. Message 12577 requests page 1, passing
 * the highest application id already stored locally. A reply with message 8449 and api id 23 is
 * wrapped in an OpenAccountApplicationEvent and posted on EventBus. onEventMainThread then records
 * the page counters, merges and sorts the new rows by op time, refreshes the adapter and saves the
 * rows to the local database. A pull in either direction asks for the next page until the page
 * number reaches the total.
 */
package com.prilavia.jinxin.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.OpenAccountApplicationListAdapter;
import com.prilavia.jinxin.bean.ApplicationBean;
import com.prilavia.jinxin.bean.OpenAccountApplicationBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.ApplicationDBHelper;
import com.prilavia.jinxin.db.util.ApplicationBuilder;
import com.prilavia.jinxin.event.OpenAccountApplicationEvent;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.util.DateUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OpenAccountApplicationActivity extends GenericActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Page size sent with every request.
	 */
	private int count = 10;
	
	private PullToRefreshListView pullToRefreshlistView;
	private ListView listView;
	private ImageButton backIv;
	private TextView titleTv;
	
	private OpenAccountApplicationListAdapter listAdapter;
	private ArrayList<ApplicationBean> dataList;
	
	/**
	 * Stays true until the first page event arrives. Pulls are ignored until then, because
	 * pageNumber and totalPage still hold -1.
	 */
	private boolean isFirstEnter = true;
	private int totalPage = -1;
	private int pageNumber = -1;
	private final int OPEN_ACCOUNT_APPLICATION_LAODER_ID = 1;
	
	@Override
	protected int getContentViewResId() {
		return R.layout.open_account_application_layout;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState) {
		pullToRefreshlistView = (PullToRefreshListView) findViewById(R.id.application_pullToRefreshListView);
		pullToRefreshlistView.setOnRefreshListener(this);
		listView = pullToRefreshlistView.getRefreshableView();
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		listView.setFadingEdgeLength(0);
		listView.setDivider(getResources().getDrawable(R.drawable.open_application_divider));
		listView.setDividerHeight((int) getResources().getDimension(R.dimen.dip_size_1));

		dataList = new ArrayList<ApplicationBean>();
    	listAdapter = new OpenAccountApplicationListAdapter(this, dataList);
		listView.setAdapter(listAdapter);
		
		backIv = (ImageButton)findViewById(R.id.backIv);
		backIv.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(this);
		titleTv = (TextView)findViewById(R.id.main_title);
		titleTv.setText(getResources().getString(R.string.openAccountApplicationProgress));

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		// dataList is set to null here, which is why onEventMainThread checks it before adding
		// rows.
		dataList.clear();
		dataList = null;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(final OpenAccountApplicationEvent event) {
		isFirstEnter = false;
		// The page counters are overwritten even when the page carries no rows.
		totalPage = Integer.valueOf(event.getBean().getTotalPage());
		pageNumber = Integer.valueOf(event.getBean().getPageNumber());
		ArrayList<ApplicationBean> lists = event.getBean().getList();
		if((lists != null) && (lists.size() > 0))
		{
			if(dataList != null)
			{
				dataList.addAll(event.getBean().getList());
				// New rows are appended and the whole list is re-sorted with
				// DateUtil.compare_date2 on op time, so the display order does not depend on which
				// page arrived first.
				Collections.sort(dataList, new Comparator<ApplicationBean>() {

					@Override
					public int compare(ApplicationBean h1, ApplicationBean h2) {
						return DateUtil.compare_date2(h1.getOp_time(), h2.getOp_time());
					}
				});
				listAdapter.notifyDataSetChanged();
				// Only the new page's rows are written, tagged with the current room id.
				DBManager.instance().insertOpenAccountApplicationIntoDB(this, lists, 
						StudioCacheImp.instance().getRoomId());
			}
		}
	}
	
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Ends the refresh spinner from a posted message rather than synchronously inside the
			// pull callback.
			pullToRefreshlistView.onRefreshComplete();
		}
	};
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		if(!isFirstEnter && serviceHelper != null && serviceHelper.isServiceBond()
				)
		{
			// With pageNumber 2 and totalPage 2, 3 > 2, so the spinner stops and noMoreData is
			// shown. With pageNumber 1, page 2 is requested with a last id of 0.
			if((pageNumber+1) > totalPage)
			{
				mHandler.sendEmptyMessage(0);
				JinXinToast.showToast(this, R.string.noMoreData, 
						2500);
			}
			else
			{
				serviceHelper.getOpenAccountApplication2(UrlBuildUtil.getOpenAccountApplication2(), 
						UrlBuildUtil.getOpenAccountApplication2(StudioCacheImp.instance().getRoomId(), 
								UserCacheImp.instance().getUserId(), count, pageNumber+1, 0, 
								UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
			}
		}
	}
	
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Same logic as onPullDownToRefresh, so both pull directions load the next page.
		if(!isFirstEnter && serviceHelper != null && serviceHelper.isServiceBond()
				)
		{
			if((pageNumber + 1) > totalPage)
			{
				mHandler.sendEmptyMessage(0);
				JinXinToast.showToast(this, R.string.noMoreData, 
						2500);
			}
			else
			{
				serviceHelper.getOpenAccountApplication2(UrlBuildUtil.getOpenAccountApplication2(), 
						UrlBuildUtil.getOpenAccountApplication2(StudioCacheImp.instance().getRoomId(), 
								UserCacheImp.instance().getUserId(), count, pageNumber+1, 0, 
								UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
			}
		}
	}
	
	/**
	 * Returns the highest _application_id stored in the open_account table for the current user
	 * and room, or 0 when there is none. It sorts descending and reads only the first row.
	 */
	public long getOpenAccountApplicationLastId(){
		long lastId = 0;
		String[] projection = { "_application_id"};
		String selection = "_userId=? AND _roomId=?"; // 查询条件
		String[] selectionArgs ={UserCacheImp.instance().getUserId()+"",
				StudioCacheImp.instance().getRoomId()+""
	    };
		String orderBy = "_application_id DESC "; 
		ApplicationDBHelper dbHelper = new ApplicationDBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.query("open_account", projection, selection, selectionArgs, null, null, orderBy);
		if(cursor.moveToFirst()){
			ApplicationBean opab = new ApplicationBuilder().build(cursor);
			lastId = opab.getId();
		}
		if(cursor != null)
			cursor.close();
		return lastId;
	}
	
	
	@Override
	public void imServiceHelperCallback(ResultData data) 
	{
		super.imServiceHelperCallback(data);
		if (data != null) {
			int msgId = data.getMsgId();
			int apiId = data.getApiId();
			switch (msgId) {
			case 12577:
				// Shows the spinner until a reply with message 8449 or 8450 ends it. Page 1 is
				// requested along with the locally stored last id.
				pullToRefreshlistView.setRefreshing(true);
				serviceHelper.getOpenAccountApplication2(UrlBuildUtil.getOpenAccountApplication2(), 
						UrlBuildUtil.getOpenAccountApplication2(StudioCacheImp.instance().getRoomId(), 
								UserCacheImp.instance().getUserId(), count, 1, getOpenAccountApplicationLastId(), 
								UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
				break;
			case 8449:
				if (apiId == 23) {
					pullToRefreshlistView.onRefreshComplete();
					OpenAccountApplicationBean bean = (OpenAccountApplicationBean) data.getData();
					OpenAccountApplicationEvent event = new OpenAccountApplicationEvent();
					event.setBean(bean);
					// Posting on EventBus moves the list update into onEventMainThread.
					EventBus.getDefault().post(event);
				}
				break;
			// Only stops the spinner; the list and the page counters stay as they were.
			case 8450:
				pullToRefreshlistView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	}
	

	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return null;
	}
	

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case OPEN_ACCOUNT_APPLICATION_LAODER_ID:
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
