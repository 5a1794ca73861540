/*
 * Shows the signed-in user's stock entries for the current room as a pull-to-refresh expandable
 * list with up to two groups: the current pool (mark 0) and the history pool (mark 1). A
 * CursorLoader reads the rows from StockProvider, and onLoadFinished rebuilds groupList and
 * childList, which the adapter shares by reference. Pulling down, which onResume also triggers,
 * asks DBManager on a worker thread to request updates through serviceHelper. Replies come back in
 * imServiceHelperCallback and are written through DBManager. onScroll keeps a pinned header for
 * the group at the top and a pinned history header at the bottom, using the flat positions kept in
 * itemPosition and itemPositionBack. Child clicks are gated by the cached contact's authorize code
 * and VIP level.
 */
package com.prilavia.jinxin.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.StockListItemAdapter2;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.GenericBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.bean.StockInfoBean;
import com.prilavia.jinxin.bean.UpdateStockBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.util.StockDBBuilder;
import com.prilavia.jinxin.event.ContactsEndEvent;
import com.prilavia.jinxin.event.CreateActivityEvent;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.StockProvider;
import com.prilavia.jinxin.ui.StockDrActivity;
import com.prilavia.jinxin.ui.StockInfoActivity2;
import com.prilavia.jinxin.util.DateUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.SharePreferenceUtil;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the loader, refresh, scroll and click callbacks itself, so the fragment instance is
 * registered directly as each of those listeners.
 */
public class StockFragment2 extends ProgressStudioFragment implements
		LoaderManager.LoaderCallbacks<Cursor>,
		PullToRefreshBase.OnRefreshListener2<ExpandableListView>, AbsListView.OnScrollListener ,View.OnClickListener {

	private View contentView;

	private LayoutInflater mInflater;

	private PullToRefreshExpandableListView ptrExListView;
	private ExpandableListView exListView;
	
	/**
	 * groupList and childList are parallel: groupList.get(i) titles childList.get(i). Both are
	 * handed to the adapter, so mutating them and then calling notifyDataSetChanged redraws the
	 * list.
	 */
	private final List<String> groupList = new ArrayList<String>();
	/**
	 * Holds the currentList and historyList objects themselves, not copies, so clearing either
	 * list also empties its group.
	 */
	private List<List<StockBean>> childList = Collections.synchronizedList(new ArrayList<List<StockBean>>());
	private final List<StockBean> currentList = new ArrayList<>(); //当前股票池list
	private final List<StockBean> historyList = new ArrayList<>(); //历史股票池list
	
	private final String CURRENTSTOCK = "当前股票池"; //当前股票池
	private final String HISTORYSTOCK = "历史股票池"; //历史股票池

	private StockListItemAdapter2 adapter;

	
	/**
	 * Loader id used by both initLoader and onCreateLoader; any other id makes onCreateLoader
	 * return null.
	 */
	private static final int LOADDATA = 1;

	private ImageButton shareBtn;
	
	/**
	 * Pinned header over the top of the list. onScroll rebinds it to whichever group owns the
	 * topmost visible row.
	 */
	private FrameLayout indicatorGroup;	//第一个group
	/**
	 * Pinned history-pool header at the bottom, shown only while the real history group row is
	 * below the visible range.
	 */
	private FrameLayout bottomGroup;    //第二个group
	
	/**
	 * Makes onScroll attach only after the first load, so scroll handling never runs against empty
	 * lists.
	 */
	private boolean isInitialized = false;
	/**
	 * Group currently mirrored by indicatorGroup; -1 until the first scroll binds one, which
	 * forces the click listener to be set then.
	 */
	private int indicatorGroupId = -1;
	/**
	 * Height of a group row, measured in onScroll; while it is 0, onScroll returns before
	 * repositioning anything.
	 */
	private int indicatorGroupHeight;
	/**
	 * Flat list position of the history group row, or -1 when the bottom header must stay hidden
	 * (fewer than two groups, or group 0 collapsed).
	 */
	private int itemPosition = -1; //第二股票池的位置 用来判断是否显示底部的股票池
	/**
	 * Kept so that re-expanding group 0 can restore itemPosition after a collapse has set it to
	 * -1.
	 */
	private int itemPositionBack = -1; //备份一下第二股票池的位置 用来判断是否显示底部的股票池
	private ImageView stockPublisIv;
	
	
	/**
	 * Count label in the bottom header, filled with the history pool size when both groups exist.
	 */
	TextView hisGroupNum;
	private static final int LOADCURRENTDATA = 1;

	private static final int LOADHISTORYDATA = 2;

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// childList contains currentList and historyList, so all four lists are emptied together.
		currentList.clear();
		historyList.clear();
		groupList.clear();
		childList.clear();
	}
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them;
	 * newInstance just calls it.
	 */
	public StockFragment2() {
	}

	public static StockFragment2 newInstance() {

		final StockFragment2 stockFragment = new StockFragment2();

		return stockFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is not returned here; onActivityCreated passes it to setContentView.
		contentView = inflater.inflate(R.layout.studio_stock2, container, false);
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		ptrExListView = (PullToRefreshExpandableListView) contentView
				.findViewById(R.id.stockPtrExListView);
		indicatorGroup  = (FrameLayout) contentView.findViewById(R.id.stockTopGroup);
		bottomGroup = (FrameLayout) contentView.findViewById(R.id.stockBottomGroup);
		
	
		
		stockPublisIv = (ImageView) contentView.findViewById(R.id.stockPublisIv);
		//发布股票按钮默认隐藏
		stockPublisIv.setVisibility(View.GONE);
		
		
		exListView = ptrExListView.getRefreshableView();
		exListView.setCacheColorHint(0);
		exListView.setSelector( new ColorDrawable(Color.TRANSPARENT));
		exListView.setGroupIndicator(null);
		exListView.setChildDivider(null);
		exListView.setDivider(null);
		exListView.setDividerHeight((int)getResources().getDimension(R.dimen.dip_size_gap));
	
		// The top header reuses the group row layout; onScroll passes this inflated child to
		// adapter.getGroupView as its convertView to rebind it.
		mInflater.inflate(R.layout.item_studio_stock_group, indicatorGroup, true);
		
		// The bottom header is always labelled as the history pool, because only group 1 can be
		// shown there.
		View viewGroup = mInflater.inflate(R.layout.item_studio_stock_group, bottomGroup, true);
		TextView groupName  = (TextView) viewGroup.findViewById(R.id.item_studio_stock_group_groupName);
		groupName.setText(HISTORYSTOCK);
		
		hisGroupNum  = (TextView) viewGroup.findViewById(R.id.item_studio_stock_group_unreadNum);
		
		//初始化开始设置成隐藏状态
		bottomGroup.setVisibility(View.GONE);
	
		adapter = new StockListItemAdapter2(getActivity(), groupList,childList,exListView);
		
		exListView.setAdapter(adapter);

		// Collapsing group 0 pulls the history row up into view, so the bottom header is disabled
		// by clearing itemPosition.
		exListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				if (groupPosition == 0) {
					itemPosition = -1;   //第一个股票池合上 第二个股票池肯定是大于可视范围，只需要将它的位置置为-1即可
				}
				
		}});
		
		// Re-expanding group 0 pushes the history row back down. With two groups and a saved
		// position, the bottom header logic is re-enabled.
		exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				if(groupPosition == 0){
							//监听第一个股票池，如果有两个股票池则恢复第二个股票池的位置 即底部的股票池
							if(groupList.size() >= 2){
								if(itemPositionBack != -1){
									//第二个股票池的可展开的节点它的位置就是这个
									itemPosition = itemPositionBack;
								}  
							}
				}
								
			}
		});
		
		exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Converts the group and child indexes to a flat position, so the bean comes from
				// the list's own item lookup.
				long packedPosition = android.widget.ExpandableListView
						.getPackedPositionForChild(groupPosition, childPosition);
				int index = parent.getFlatListPosition(packedPosition);
				
				StockBean stockBean = (StockBean) parent.getItemAtPosition(index);
				
				ContactsBean contactsBean = ContactCacheImp.instance()
						.getContactsBean();

				// With no cached contact nothing happens. Otherwise the authorize code picks a
				// branch, and codes not listed here also do nothing.
				if (contactsBean != null) {
					switch (Integer.valueOf(contactsBean.getAuthorize())) {
					
						// These authorize codes open any entry regardless of its VIP level.
						case 30:
						case 50:
						case 200:
		
							gotoStockInfo(stockBean);
		
							break;
		
						// An entry without a VIP level opens. One with a level opens only when the
						// user's level is at least that level; for example, level 3 against vip 2
						// opens, and level 1 does not.
						case 0:
						case 5:
		
							if (stockBean.getVip() == null) {
		
								gotoStockInfo(stockBean);
		
							} else if (stockBean.getVip() != null
									&& Integer.valueOf(ContactCacheImp.instance()
											.getContactsBean().getUserlevel()) >= Integer
										.valueOf(stockBean.getVip())) {
								gotoStockInfo(stockBean);
							} else {
		
								// Even when access is denied, the unread badge is cleared both in
								// memory and in the database row.
								stockBean.setUnReadCount(0);
								adapter.notifyDataSetChanged();
								DBManager
										.instance()
										.updateStockUnreadCount(
												getActivity(),
												stockBean.getBid(),
												stockBean.getUserId(),
												stockBean.getRoomId(),
												new StockDBBuilder()
														.deconstruct(stockBean));
		
								long time = SharePreferenceUtil.getLongStatus(
										getActivity().getApplicationContext(),
										"vipApplyPre",
										"vipApplyLastTime");
		
								// The application dialog appears on the first attempt (no stored
								// time) or when more than 12 h (43,200,000 ms) have passed since
								// the last time createDialog stored.
								if (time == 0
										|| System.currentTimeMillis() - time > 12 * 60 * 60 * 1000) { // 和上次申请VIP间隔大于12小时 ,或者初次申请
									createDialog();
								}
							}
		
							break;
		
						// Same VIP gating as codes 0 and 5, but a denied user only gets a toast
						// and is never offered the application dialog.
						case 10:
		
							if (stockBean.getVip() == null) {
		
								gotoStockInfo(stockBean);
		
							} else if (stockBean.getVip() != null
									&& Integer.valueOf(ContactCacheImp.instance()
											.getContactsBean().getUserlevel()) >= Integer
										.valueOf(stockBean.getVip())) {
								gotoStockInfo(stockBean);
							} else {
		
								stockBean.setUnReadCount(0);
								adapter.notifyDataSetChanged();
								DBManager
										.instance()
										.updateStockUnreadCount(
												getActivity(),
												stockBean.getBid(),
												stockBean.getUserId(),
												stockBean.getRoomId(),
												new StockDBBuilder()
														.deconstruct(stockBean));
		
								JinXinToast.showToast(getActivity(),
										R.string.withoutAuth, 2500);
							}
		
							break;
					}
		
				}
				
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});
		
		ptrExListView.setOnRefreshListener(this);
		
		//判断是否有权限发布股票
		judgeHasPerPublishStock();
		// contentView is installed later by onActivityCreated, so the superclass's view is
		// returned here.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts a refresh, so the list is re-requested each time the fragment comes
		// back to the foreground.
		onPullDownToRefresh(ptrExListView);
	}

	/**
	 * Shows the publish button only for a signed-in, non-visitor user with cached permissions
	 * whose role id is 30, 50 or 200; every other case hides it.
	 */
	private void judgeHasPerPublishStock() {

		if ((UserCacheImp.instance().getUserId() != -1)
				&& (!Utils.judgeIsVisitor(UserCacheImp.instance()
						.getUserId()))) {

			if (UserPermissionCacheImp.instance().getUserPermission(
					getActivity()) != null) {

				switch (UserPermissionCacheImp.instance().getRoleId(
						getActivity())) {

					case 30:
					case 50:
					case 200:
	
						stockPublisIv.setVisibility(View.VISIBLE);
						//点击监听事件 去发布股票页面
						stockPublisIv.setOnClickListener(this);
	
						break;
	
					default:
						stockPublisIv.setVisibility(View.GONE);
						break;
				}

			} else {
				stockPublisIv.setVisibility(View.GONE);
			}

		} else {

			stockPublisIv.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs the same visibility check as judgeHasPerPublishStock when a permission event arrives.
	 * The role is re-read from the permission cache, not taken from the event.
	 */
	public void onEventMainThread(UserPermission userPermissionBean) {

		if ((UserCacheImp.instance().getUserId() != -1)
				&& (!Utils.judgeIsVisitor(UserCacheImp.instance()
						.getUserId()))) {

			if (UserPermissionCacheImp.instance().getUserPermission(
					getActivity()) != null) {

				switch (UserPermissionCacheImp.instance().getRoleId(
						getActivity())) {

				case 30:
				case 50:
				case 200:

					stockPublisIv.setVisibility(View.VISIBLE);
					stockPublisIv.setOnClickListener(this);

					break;

				default:
					stockPublisIv.setVisibility(View.GONE);
					break;
				}

			} else {
				stockPublisIv.setVisibility(View.GONE);
			}

		} else {

			stockPublisIv.setVisibility(View.GONE);
		}

	}

	/**
	 * 提示
	 * */
	private void createDialog() {

		// Confirming sends the VIP application through serviceHelper with the room id, user id and
		// studio invid id, and stores the time the 12 h check reads. The success toast is shown at
		// once; the server's reply arrives later as apiId 30.
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity())
				.setMessage(R.string.vipAppliyOrNot)

				.setTitle(R.string.sysInfo)

				.setPositiveButton(R.string.positive,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								serviceHelper.vipApply(UrlBuildUtil.vipApply(),
										UrlBuildUtil.vipApply(String.valueOf(StudioCacheImp.instance()
														.getRoomId()), String.valueOf(UserCacheImp.instance()
														.getUserId()), String.valueOf(StudioCacheImp.instance().getStudioBean().getInvidId())));
								
								SharePreferenceUtil.setLongStatus(
										getActivity().getApplicationContext(),
										"vipApplyPre",
										"vipApplyLastTime",
										System.currentTimeMillis());

								JinXinToast.showToast(getActivity()
										.getApplicationContext(),
										R.string.applyVipSuccess,
										2500);

								dialog.dismiss();
							}
						})

				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		CustomDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Packs the entry's fields into the bundle for StockInfoActivity2. The price is added only for
	 * current-pool entries (mark 0).
	 */
	private void gotoStockInfo(StockBean stockBean) {

		// 跳到个股
		Bundle bundle = new Bundle();

		bundle.putString("stockName", stockBean.getName());

		bundle.putString("stockCode", stockBean.getCode());

		bundle.putInt("stockBid", stockBean.getBid());

		bundle.putInt("stockMark", stockBean.getMark());
		
		bundle.putString("stockMemo", stockBean.getDpmemo());

		if (stockBean.getMark() == 0) {
			bundle.putString("stockDrPrice", stockBean.getPrice());
		}
		

		// Clears the unread count in memory and persists it before launching, so the badge is gone
		// when the user returns.
		stockBean.setUnReadCount(0);
		adapter.notifyDataSetChanged();
		DBManager.instance().updateStockUnreadCount(getActivity(),
				stockBean.getBid(), stockBean.getUserId(), stockBean.getRoomId(),
				new StockDBBuilder().deconstruct(stockBean));

		UICommon.INSTANCE.showActivity(getActivity(), StockInfoActivity2.class,
				bundle);
		
		
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Hands over the view built in onCreateView before starting the loader that fills it.
		setContentView(contentView);

		LoaderManager loaderManager = getLoaderManager();

		loaderManager.initLoader(LOADDATA, null, this);

	}
	
	/**
	 * 联系人数据加载完成后刷新列表
	 * 
	 * @param contactsEndEvent
	 */
	public void onEventMainThread(ContactsEndEvent contactsEndEvent) {

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id,
			Bundle args) {

		Loader<Cursor> loader = null;

		if (id == LOADDATA) {

			// Limits rows to the signed-in user and the current room, both read from the caches
			// when the loader is created.
			String where = "_userId=? AND _roomId=?";

			String[] values = new String[] {
					String.valueOf(UserCacheImp.instance().getUserId()),
					String.valueOf(StudioCacheImp.instance().getRoomId()) };
			loader = new CursorLoader(getActivity(),
					StockProvider.CONTENT_URI, null, where, values, null);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		int id = loader.getId();

			if (id == LOADDATA) {
	
	
				// A null or empty cursor leaves the previous lists and groups untouched and skips
				// the adapter notification.
				if (data != null && data.getCount() != 0) {
	
					StockDBBuilder stockDBBuilder = new StockDBBuilder();
					
					groupList.clear();
					childList.clear();
					currentList.clear();
					historyList.clear();
	
					// Rewinds the cursor, because a redelivered cursor may not be at its initial
					// position before moveToNext.
					data.moveToPosition(-1);
					while (data.moveToNext()) {
						StockBean stockBean = stockDBBuilder.build(data);
						
						// Marks other than 0 and 1 are dropped. Duplicates, as judged by
						// StockBean.equals, are added only once.
						switch (stockBean.getMark()) {
	
							case 0:
								
								if (!currentList.contains(stockBean)) {
									currentList.add(stockBean);
								}
								
								break;
	
							case 1:
								
								if (!historyList.contains(stockBean)) {
									historyList.add(stockBean);
								}
								
								break;																	
						}
					}
					
					//第一个股票池
					if(currentList.size() != 0){
						groupList.add(CURRENTSTOCK);
						//股票池时间排序
						Collections.sort(currentList, new Comparator<StockBean>() {
							@Override
							public int compare(StockBean lhs, StockBean rhs) {
								return DateUtil.compare_date2(lhs.getTime(), rhs.getTime());
							}
						});
						childList.add(currentList);
					}
					
					//第二个股票池
					if(historyList.size() != 0){
						groupList.add(HISTORYSTOCK);
						//股票池时间排序
						Collections.sort(historyList, new Comparator<StockBean>() {
							@Override
							public int compare(StockBean lhs, StockBean rhs) {
								return DateUtil.compare_date2(lhs.getTime(), rhs.getTime());
							}
						});
						childList.add(historyList);
					}
					adapter.notifyDataSetChanged();
						
				}
				
				// Content is revealed even when the cursor was empty, which replaces the progress
				// state.
				if (!isContentShow()) {

					setContentShow(true);
				}
				
				// Every group is expanded on each load, so the flat positions computed below
				// assume group 0 is open.
				for (int i = 0; i < groupList.size(); i++) {
					exListView.expandGroup(i);
				}
				
				if (groupList.size() >= 2) {
					
					bottomGroup.setVisibility(View.VISIBLE);
					// Group 0's header and rows fill the first flat positions. For example, 5
					// current entries occupy positions 0 to 5, so the history header sits at 5 + 1
					// = 6.
					itemPositionBack = childList.get(0).size() + 1; //展开第一个股票池之后number 和 adapter 中的网状数保持一致 所以加1
					itemPosition = itemPositionBack;   //默认是大于两个股票池
					// The count is wrapped in full-width parentheses, for example "（4）" for four
					// history entries.
					hisGroupNum.setText("（" + childList.get(1).size() + "）");
					hisGroupNum.setVisibility(View.VISIBLE);
					// Tapping the bottom header expands group 1; it does not scroll the list.
					bottomGroup.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//直接打开底部股票池
							exListView.expandGroup(1);
						}
					});
				}else{
					bottomGroup.setVisibility(View.GONE);
					itemPosition = -1;
				}
				
				// The scroll listener is attached once, after the first load, and stays for the
				// fragment's lifetime.
				if (!isInitialized) {

					isInitialized = true;

					exListView.setOnScrollListener(this);
				}
			
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}

	/**
	 * msgId 8449 carries results dispatched by apiId. 8450 only stops the refresh indicator and
	 * reveals content.
	 */
	@Override
	public void imServiceHelperCallback(ResultData data) {
		super.imServiceHelperCallback(data);

		if (data == null) {
			return;
		}

		int msgId = data.getMsgId();
		int apiId = data.getApiId();

		switch (msgId) {

		case 8449:

			switch (apiId) {

				// apiId 21: stock data. Ends the refresh, then DBManager stores it, using the room
				// entry timestamp from isFirstInRoom.
				case 21:
	
					if (ptrExListView.isRefreshing()) {
						ptrExListView.onRefreshComplete();
					}
	
					if (!isContentShow()) {
	
						setContentShow(true);
					}
									
					StockBean stockBean = (StockBean) data.getData();
	
					if (stockBean != null) {
						DBManager.instance().handleStockData(getActivity(),
								stockBean, serviceHelper, isFirstInRoom(),
								StudioCacheImp.instance().getRoomId(),
								UserCacheImp.instance().getUserId());
	
					}
	
					break;
	
				// apiId 25: stock detail, inserted for the current user and room.
				case 25:
	
					StockInfoBean stockInfoBean = (StockInfoBean) data.getData();
	
					if (stockInfoBean != null) {
						DBManager.instance().insertStudioInfoBeanIntoDB(
								getActivity(), UserCacheImp.instance().getUserId(),
								StudioCacheImp.instance().getRoomId(), stockInfoBean);
					}
	
					break;
	
				// apiId 30: reply to the VIP application. On ret 0, an IM notice goes to the
				// studio invid (when positive) and to the room owner; any exception is swallowed,
				// which also skips the toast. ret 101004 means requests came too fast; other codes
				// are silent.
				case 30:
	
					GenericBean beanGeneric = (GenericBean)data.getData();
					
					if (beanGeneric != null) {
	
						if (beanGeneric.getRet() == 0) {
	
							try {
								/*
								 * 两次通知高层用户和首席 发通知
								 */
								if(StudioCacheImp.instance().getStudioBean().getInvidId() > 0){
									
									MSGManager
											.instance()
											.getIMManager(
													getActivity()
															.getApplicationContext())
											.vipApplySendRequest(
													StudioCacheImp
														.instance()
														.getStudioBean()
														.getInvidId(),
													UserCacheImp
														.instance()
														.getUserId());
								}
								
								MSGManager.instance().getIMManager(
												getActivity()
														.getApplicationContext())
										.vipApplySendRequest(
												StudioCacheImp.instance()
														.getRoomOwnerId(),
												UserCacheImp.instance()
														.getUserId());
	
							
								JinXinToast.showToast(getActivity(),
										R.string.applyVipSuccess,
										2500);
								
							} catch (Exception e) {
							}
	
						} else if (beanGeneric.getRet() == 101004) {
							JinXinToast.showToast(getActivity(), R.string.requestTooFast,
									2500);
						}
	
					}
	
					break;

					// apiId 34: reply to the update request sent from onPullDownToRefresh. It ends
					// the refresh and, on ret 0, writes the changes for the current room and user.
					case 34:
						
						if (ptrExListView.isRefreshing()) {
							ptrExListView.onRefreshComplete();
						}
						
						UpdateStockBean updateStockBean = (UpdateStockBean)data.getData();
						
						if(updateStockBean != null && updateStockBean.getRet() == 0){
						
							log("TestIn", "UpdateStockBean bean : " + updateStockBean.toString());
							
							int roomId = StudioCacheImp.instance().getRoomId();
							long userId = UserCacheImp.instance().getUserId();
							
							
							DBManager.instance().updateStockInfo(getActivity(), roomId, userId, updateStockBean);
						}
						
						break;
						
				}
			break;

		case 8450:

			if (ptrExListView.isRefreshing()) {
				ptrExListView.onRefreshComplete();
			}

			if (!isContentShow()) {

				setContentShow(true);
			}
			break;

		}

	}

	/**
	 * Returns the timestamp stored under the user id in the timeStampPreference file, not a
	 * boolean; it is passed on to handleStockData.
	 */
	private long isFirstInRoom() {
		return SharePreferenceUtil.getLongStatus(getActivity(),
				"timeStampPreference",
				String.valueOf(UserCacheImp.instance().getUserId()));
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		final ExpandableListView listView = (ExpandableListView) view;

		// With no groups, the pinned header is hidden, but the code below still runs.
		if (adapter.getGroupCount() == 0) {
			indicatorGroup.setVisibility(View.GONE);
		} else {
			indicatorGroup.setVisibility(View.VISIBLE);
		}

		// Finds the row at the list's top-left pixel; when no row is there, nothing is updated for
		// this scroll event.
		int npos = view.pointToPosition(0, 0);

		if (npos == AdapterView.INVALID_POSITION) {
			return;
		}

		long pos = listView.getExpandableListPosition(npos);

		listView
					.getExpandableListPosition((int) pos + visibleItemCount);

		int childPos = ExpandableListView.getPackedPositionChild(pos);

		int groupPos = ExpandableListView.getPackedPositionGroup(pos);

		// If the top row is itself a group header, the real header is visible, so the pinned copy
		// is hidden and the row's height is recorded.
		if (childPos == AdapterView.INVALID_POSITION) {

			View groupView = listView.getChildAt(npos
					- listView.getFirstVisiblePosition());

			indicatorGroupHeight = groupView.getHeight();

			indicatorGroup.setVisibility(View.GONE);
		} else {
			indicatorGroup.setVisibility(View.VISIBLE);
		}

		if (indicatorGroupHeight == 0) {
			return;
		}

		// Rebinds the pinned header with the top group's data and expanded state, reusing its
		// existing child view.
		adapter.getGroupView(groupPos, listView.isGroupExpanded(groupPos),
				indicatorGroup.getChildAt(0), null);

		// The click listener is replaced only when the top group changes; a tap collapses the
		// group the header mirrors.
		if (groupPos != indicatorGroupId) {

			indicatorGroupId = groupPos;

			indicatorGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listView.collapseGroup(indicatorGroupId);
				}
			});
		}

		if (indicatorGroupId != AdapterView.INVALID_POSITION) {
			
			//底部固定股票池判断
			if(itemPosition != -1){
				if(itemPosition == AdapterView.INVALID_POSITION){
					bottomGroup.setVisibility(View.GONE);
				}else if((firstVisibleItem + visibleItemCount >= itemPosition)){ //当可见列表显示到高层股票池时 不显示 第二个固定的股票池列表
					bottomGroup.setVisibility(View.GONE);
				}else{
					bottomGroup.setVisibility(View.VISIBLE);
				}
			}else{
				bottomGroup.setVisibility(View.GONE);
			}
			
			
			// Push-up effect: when the row at the header's bottom edge belongs to another group,
			// the header moves up by its height minus that row's top. For example, height 80 and
			// top 50 give a topMargin of -30.
			int showHeight = indicatorGroupHeight;

			int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);

			if (nEndPos == AdapterView.INVALID_POSITION) {
				return;
			}

			long nSecondPos = listView.getExpandableListPosition(nEndPos);

			int nSecondGroupPos = ExpandableListView
					.getPackedPositionGroup(nSecondPos);

			if (nSecondGroupPos != indicatorGroupId) {

				View viewNext = listView.getChildAt(nEndPos
						- listView.getFirstVisiblePosition());

				showHeight = viewNext.getTop();
			}

			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorGroup
					.getLayoutParams();

			layoutParams.topMargin = -(indicatorGroupHeight - showHeight);

			indicatorGroup.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onPullDownToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<ExpandableListView> refreshView) {

		// Runs only while MSGManager.appService exists. The database lookup runs on a worker
		// thread and sends update requests whose replies arrive as apiId 34.
		if (MSGManager.appService != null) {
			ThreadExecutorsUtil.execute(new Runnable() {

				public void run() {

					long userId = UserCacheImp.instance().getUserId();
					int roomId = StudioCacheImp.instance().getRoomId();

					DBManager.instance().getUpdateStockInfoBid(roomId, userId, serviceHelper, getActivity());
				}
			});
		}
		
	
	}

	@Override
	public void onPullUpToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<ExpandableListView> refreshView) {

	
	}

	/**
	 * Only the publish button is handled; it opens StockDrActivity for a result with request code
	 * 21.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stockPublisIv:
			// 直接打开发布股票页面
			UICommon.INSTANCE.showActivityForResult(getActivity(), StockDrActivity.class, 21);
			break;


		default:
			break;
		}
	}
	
	
	@Override
	public void onEventMainThread(CreateActivityEvent createActivityEvent) {

		
	}
	
}
