/*
 * Lists VIP applications for the current room and user, loading one page from the server on each
 * pull-up. Server replies arrive in imServiceHelperCallback. For api id 37, they update the paging
 * fields and fill the adapter, replacing it for the first page after a reset and appending after
 * that. The list is then re-sorted by apply time, the last received id is kept as startId for the
 * next request, and the page is handed to DBManager. Tapping an application whose flags are not
 * set opens CheckVIPActivity. If that screen reports a change, the paging state is reset and a
 * refresh starts.
 */
package com.prilavia.jinxin.ui;

import android.content.CursorLoader;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.VIPApplyListAdapter;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.VipApplyBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.util.DateUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import java.util.Comparator;

public class VIPApplyActivity extends GenericActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Paging state, overwritten from each server reply. totalPage -1 means not yet known, so the
	 * first pull always sends a request.
	 */
	private int pageSize = 10;
	private int pageNumber = 1;
	private int totalPage = -1;

	private PullToRefreshListView ptrListView;
	
	private final int LOADDATA = 0X0111;
	private CursorLoader loader = null;

	private int limit = 10;
	/**
	 * Id of the last item in the most recent page as the server sent it, passed with the next
	 * request.
	 */
	private int startId = 0;

	private ImageButton backIv;
	private TextView title;
	private ListView listView;
	private VIPApplyListAdapter listAdapter;
	/**
	 * False means the next page received replaces the list contents instead of being appended.
	 */
	private boolean isInitialized = false;

	/**
	 * Ends the pull-up animation through a posted message instead of calling onRefreshComplete
	 * inside the refresh callback.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ptrListView.onRefreshComplete();
		};
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The stored pageNumber is whatever the server last returned; it is not incremented here.
		// For example, after a reply with page 2 of 2, the next pull shows the no-more-data toast.
		if( totalPage != -1 && pageNumber == totalPage){
			JinXinToast.showToast(getApplicationContext(), R.string.noMoreData, 2500);
			mHandler.sendEmptyMessage(0);
		}else{
			try {
				if(serviceHelper != null && serviceHelper.isServiceBond()){
					int roomId = StudioCacheImp.instance().getRoomId();
					long uid = UserCacheImp.instance().getUserId();
					serviceHelper.getVipApplyDetail(UrlBuildUtil.getVipApplyDetail(),
							UrlBuildUtil.getVipApplyDetail(
									roomId,
									uid,
									startId,
									pageNumber,
									pageSize,
									UserPermissionCacheImp.instance().
									getUserPermission(
											getApplicationContext()).
											getServerToken()));
				}
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected int getContentViewResId() {
		return R.layout.vip_apply_layout;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		ptrListView = (PullToRefreshListView) findViewById(R.id.vipApply_pullToRefreshListView);
		backIv = (ImageButton) findViewById(R.id.backIv);
		title = (TextView) findViewById(R.id.main_title);
		title.setText(R.string.vipApplyTitle);
		// Only pull-up is enabled, so onPullDownToRefresh, which is empty, is not the path that
		// loads data.
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrListView.setOnRefreshListener(this);
		listView = ptrListView.getRefreshableView();
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0x00000000));
		listView.setFadingEdgeLength(0);
		listAdapter = new VIPApplyListAdapter(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(listAdapter);
		backIv.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(this);
	}

	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		super.imServiceHelperCallback(resultData);
		if(resultData!=null){
			int state=resultData.getMsgId();
			int apiId=resultData.getApiId();
			if (state==12577) {
				ptrListView.setRefreshing(true);
			}else if (state==8449) {
				if (apiId == 37) {
					VipApplyBean b = (VipApplyBean) resultData.getData();
					if (b != null && b.getLists() != null) {
						try {
							// Blank or missing values keep the old settings. One try covers all
							// three parses, so a non-numeric value skips the fields after it.
							if (b.getPageSize() != null && !"".equals(b.getPageSize())) {
								pageSize = Integer.valueOf(b.getPageSize());
							}
							if (b.getPageNumber() != null && !"".equals(b.getPageNumber())) {
								pageNumber = Integer.valueOf(b.getPageNumber());
							}
							if (b.getTotalPage() != null && !"".equals(b.getTotalPage())) {
								totalPage = Integer.valueOf(b.getTotalPage());
							}
						} catch (Exception e) {
						}
						if (!isInitialized) {
							isInitialized = true;
							listAdapter.clear();
							listAdapter.addAll(b.getLists());
						}else {
							listAdapter.addAll(b.getLists());
						}
						// The arguments are passed as rhs then lhs, so the order is the reverse of
						// compare_date's own. The whole adapter is re-sorted after each page.
						listAdapter.sort(new Comparator<VipApplyBean>() {

							@Override
							public int compare(VipApplyBean lhs, VipApplyBean rhs) {
								return DateUtil.compare_date(rhs.getApply_time(),lhs.getApply_time());
							}
						});
						// Taken from the page in server order, before the adapter's sort, and left
						// unchanged when the page is empty.
						if (b.getLists().size() > 0) {
							startId = b.getLists().get(b.getLists().size()-1).getId();
						}
				
						int roomid = StudioCacheImp.instance().getRoomId();
						long uid = UserCacheImp.instance().getUserId();
						DBManager.instance().handlerVipApply(b, roomid, uid, getApplicationContext());
					}else {
						JinXinToast.showToast(getApplicationContext(), R.string.noMoreData, 2500);
					}
					if (ptrListView.isRefreshing()) {
						ptrListView.onRefreshComplete();
					}
				}
			}else if(state == 8450) { //获取数据失败
				if(ptrListView.isRefreshing()) {
					ptrListView.onRefreshComplete();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with change=true resets paging. The refresh that follows then
		// requests page 1 from startId 0, and its page replaces the list.
		if (resultCode == 1) {
			boolean b = data.getBooleanExtra("change", false);
			if (b) {
				pageSize = 10;
				pageNumber = 1;
				totalPage = -1;
				limit = 10;
				startId = 0;
				isInitialized = false;
				ptrListView.setRefreshing(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backIv:
				this.finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Minus one because the pull-to-refresh list puts its header view at position 0.
		VipApplyBean bean = listAdapter.getItem(position-1);
		// Applications with either flag set to "true" do not open.
		if ("true".equals(bean.getApply_flag())||"true".equals(bean.getApply_flag_sorry())) {
			return;
		}
		Bundle b = new Bundle();
		b.putSerializable("vipApplyKey", bean);
		Intent i = new Intent();
		i.setClass(VIPApplyActivity.this, CheckVIPActivity.class);
		i.putExtras(b);
		startActivityForResult(i, 1);
	}
}
