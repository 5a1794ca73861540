/*
 * Shows a pull-to-refresh list of studios and lets the user enter one. Pulling down asks the bound
 * service helper for the open-room list. The reply arrives in imServiceHelperCallback, which ends
 * the refresh, saves a non-empty result to the database and replaces the rows in place. Tapping a
 * row caches that studio and posts an EnterRoomEvent on the default EventBus. adapterList is
 * shared by the adapter, the callback and the click handler.
 */
package com.prilavia.jinxin.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.OpenStudioListAdapterBack;
import com.prilavia.jinxin.bean.MainStudioBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.EnterRoomEvent;
import com.prilavia.jinxin.identity.MethodType;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: OpenStudioActivity
 * @Description: app的主房间界面
 */
public class OpenStudioActivity extends GenericActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	private ListView listView;
	private PullToRefreshListView ptrListView;
	/**
	 * The adapter holds this same list object, so it is only ever cleared and refilled; assigning
	 * a new list would leave the adapter showing the old rows.
	 */
	List<StudioBean> adapterList;
	OpenStudioListAdapterBack adpter;

	@Override
	protected int getContentViewResId() {
		return R.layout.main_studio_frag_layout;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState) {
		ptrListView = (PullToRefreshListView) findViewById(R.id.mainStudioPtrListView);
		ptrListView.setOnRefreshListener(this);
		// Clicks and the adapter go on the inner ListView returned here, not on the
		// pull-to-refresh wrapper.
		listView = ptrListView.getRefreshableView();
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setFadingEdgeLength(0);
		listView.setOnItemClickListener(this);
		adapterList = new ArrayList<StudioBean>();
		adpter = new OpenStudioListAdapterBack(adapterList,
				this, MethodType.FROMMAINSTUDIO);
		listView.setAdapter(adpter);
	}

	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		super.imServiceHelperCallback(resultData);
		if (resultData == null) {
			return;
		}
		int apidId = resultData.getApiId();
		switch (resultData.getMsgId()) {
		case 8449: // request succeeded
			if (apidId == 5) {
				// The refresh is ended only if one is running, so a reply not started by a pull
				// leaves the widget untouched.
				if (ptrListView.isRefreshing()) {
					ptrListView.onRefreshComplete();
				}
				MainStudioBean mainRetBean = (MainStudioBean) resultData
						.getData();
				// A null or empty studio list skips the database write and keeps the rows already
				// on screen.
				if (mainRetBean != null && mainRetBean.getStudioBean() != null
						&& mainRetBean.getStudioBean().size() > 0) {
					// 更新DB
					DBManager.instance().insertStudioData(
							mainRetBean.getStudioBean(), this);
					// Clear then addAll keeps the list identity the adapter depends on;
					// notifyDataSetChanged must follow or the ListView keeps drawing stale rows.
					adapterList.clear();
					adapterList.addAll(mainRetBean.getStudioBean());
					adpter.notifyDataSetChanged();
				}
			}
			break;
		case 8450: // request failed
			if (ptrListView.isRefreshing()) {
				ptrListView.onRefreshComplete();
			}
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position counts the list's header rows first, then indexes adapterList, so the list and
		// adapter must hold the same rows in the same order.
		StudioBean studioBean = adapterList.get(position - listView.getHeaderViewsCount());
		StudioCacheImp.instance().setStudioBean(studioBean, this);
        // After the tapped studio is stored, the invid id on the bean the cache returns is reset
        // to 0 before the enter-room event goes out.
        StudioCacheImp.instance().getStudioBean().setInvidId(0L);
		EnterRoomEvent enterRoom = new EnterRoomEvent(
				studioBean.getId());
		EventBus.getDefault().post(enterRoom);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
		// If the service is not bound, no request is sent.
		if (serviceHelper != null && serviceHelper.isServiceBond()) {
			// The URL is built from 0 and the current user's id.
			String url = UrlBuildUtil.getOpenStudioUrl(0,
					UserCacheImp.instance().getUserId());
			serviceHelper.getOpenRoom(url);
		}
	}

	/**
	 * Only pull-down loads data; pulling up does nothing.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

	}
}
