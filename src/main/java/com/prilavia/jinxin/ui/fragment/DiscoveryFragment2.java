/*
 * Lists discovery items inside the hall_dongtai layout: cached rows from the local discovery table
 * are shown first and then replaced and extended by server pages, always sorted newest first.
 * Message 12577 from the service starts the cursor loader. The loader's first result attaches the
 * view, fills the adapter and triggers onRefresh. Server answers go through
 * imServiceHelperCallback, which removes repeated tids within a page, advances the time cursor
 * picked by isPullDown and stores the page locally. EventBus handlers reset paging on login and
 * logout, refresh when the network state becomes 2, open rooms, and ignore CreateActivityEvent.
 */
package com.prilavia.jinxin.ui.fragment;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.DiscoveryListAdapter;
import com.prilavia.jinxin.bean.DiscoveryBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.db.util.DisDBBuilder;
import com.prilavia.jinxin.event.CreateActivityEvent;
import com.prilavia.jinxin.event.DataInsertEvent;
import com.prilavia.jinxin.event.EnterRoomDisEvent;
import com.prilavia.jinxin.event.EnterRoomEvent;
import com.prilavia.jinxin.event.LoginEvent;
import com.prilavia.jinxin.event.LogoutEvent;
import com.prilavia.jinxin.event.NetChangedEvent;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.provider.DiscoveryProvider;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;
import com.prilavia.jinxin.widget.xListView.XListView;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DiscoveryFragment2 extends ProgressFragment implements LoaderManager.LoaderCallbacks<Cursor>, XListView.IXListViewListener{

	/**
	 * Pattern MM-dd HH:mm used for the text given to setRefreshTime.
	 */
	private DateFormat md;
	private XListView XListView;
	private DiscoveryListAdapter adapter;
	/**
	 * Number of items asked for in each server request, independent of the local limit.
	 */
	private int pageSize = 10;
	
	private DisDBBuilder builder;

	/**
	 * Set on the first loader result so that later cursor deliveries do not refill the adapter.
	 */
	private boolean initialize = false;
	
	/**
	 * Records which gesture sent the last request: true after onRefresh, false after onLoadMore;
	 * the next page uses it to choose between downTime and upTime.
	 */
	private boolean isPullDown = false;
	/**
	 * Cleared on login and logout; while false, the next non-empty page wipes the adapter and
	 * seeds both cursors from its ends.
	 */
	private boolean isFirst = false;

	/**
	 * Loading dialog for a room-detail request; the apiId 19 branch dismisses it whether or not
	 * the room is entered.
	 */
	protected SpotsDialog loadingDialog;
	
	/**
	 * Held until onLoadFinished passes it to setContentView.
	 */
	private View contentView;
	
	/**
	 * Id used with initLoader and checked in each loader callback.
	 */
	private final int LOADERDATA = 1;
	/**
	 * Columns listed in both SELECT clauses of the local query.
	 */
	private final String[] PROJECTION = new String[]{
		"_id",
		"_uid",
		"_dtype",  
		"_ispraise",
		"_memo",
		"_praise",
		"_roomid",
		"_senderid",
		"_sendtime",
		"_tid",
		"_title",
		"_inprice",
		"_outprice",
		"_type"
	};
	
	//查询discovery数据表的条目数量
	private int limit = 10;
	
	public static DiscoveryFragment2 newInstance(){
		return new DiscoveryFragment2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This layout is only stored; super.onCreateView supplies the view returned now.
		contentView = inflater.inflate(R.layout.hall_dongtai, container, false);
		
		/**************初始化适配器 开始*********************** */
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		adapter = new DiscoveryListAdapter(getActivity(), dm);
		/**************初始化适配器 结束*********************** */
		
		/**************初始化xListView数据 开始*********************** */
		XListView = (XListView) contentView.findViewById(R.id.xListView);
		XListView.setPullLoadEnable(true);
		XListView.setCacheColorHint(0);
		// Color 0 is transparent, so the selector, cache hint and zero fading edge remove default
		// highlight and edge shading.
		XListView.setSelector(new ColorDrawable(0));
		XListView.setFadingEdgeLength(0);
		XListView.setAdapter(adapter);
		// Lets the list call back into onRefresh and onLoadMore on this fragment.
		XListView.setXListViewListener(this);
		md = new SimpleDateFormat("MM-dd HH:mm");
		/**************初始化xListView数据  结束*********************** */
		builder = new DisDBBuilder();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void imServiceHelperCallback(final ResultData data) {
		// Nothing happens for a null result.
		if(data != null){    
			int apiId = data.getApiId();   
			int msgId = data.getMsgId();
			
			if(msgId == 12577){
				// A second 12577 message reuses the loader created for LOADERDATA instead of
				// building a new one.
				getLoaderManager().initLoader(LOADERDATA, null, this);
				
			}else if(msgId == 8449){
				// apiId 4 answers hold a discovery page; apiId 19 answers hold room detail.
				if(apiId == 4){
					final DiscoveryBean bean = (DiscoveryBean)data.getData();

					HashMap<String, DiscoveryBean> map = new HashMap<String, DiscoveryBean>();
					List<DiscoveryBean> newDataList = new ArrayList<DiscoveryBean>();
					
					if(bean != null && bean.getList() != null && bean.getList().size() > 0){
						
						log("TestIn", "DiscoveryBean  bean : " + bean.toString());
						// The first non-empty page drops the cached local rows and sets upTime
						// from its last raw item and downTime from its first.
						if(!isFirst){
							isFirst = true;
							upTime = bean.getList().get(bean.getList().size() -1).getSendTime() + "";
							downTime = bean.getList().get(0).getSendTime() + "";
							adapter.clear();
						}
						// 按tid去重
						for(DiscoveryBean dbi : bean.getList() ){
							if(map.containsKey(String.valueOf(dbi.getTid())) ){
								map.put(String.valueOf(dbi.getTid()), dbi);
							}else {
								map.put(String.valueOf(dbi.getTid()), dbi);
								newDataList.add(dbi);
							}
						}
						
						adapter.addAll(newDataList);
						
						// The page was non-empty and its first item is always kept, so both index
						// lookups are valid. A load-more answer moves upTime to the last new item;
						// a refresh moves downTime to the first.
						if(!isPullDown ){  //上提
							upTime = newDataList.get(newDataList.size() -1).getSendTime() + "";
						} else {
							downTime = newDataList.get(0).getSendTime() + "";
						}
						
						// Newest first by send time: 50, 90, 70 sorts to 90, 70, 50; ties return
						// 0.
						adapter.sort(new Comparator<DiscoveryBean>(){
						    @Override
						    public int compare(DiscoveryBean lhs, DiscoveryBean rhs) {
						    	if(lhs.getSendTime() > rhs.getSendTime()){
						    		return -1;
						    	}else if(lhs.getSendTime() < rhs.getSendTime()){
						    		return 1;
						    	}
						    	return 0;
						    }
						});
						
						XListView.stopRefresh();
						XListView.setRefreshTime(md.format(System.currentTimeMillis()));
						XListView.stopLoadMore();

						adapter.notifyDataSetChanged();
						
						// The deduplicated page is saved to the local table after the adapter is
						// updated.
						DBManager.instance().insertDisData(getActivity(), newDataList);
						
					}else {
						// On an empty or absent page only the loading states end and the refresh
						// time is updated; cursors and items stay as they were.
						XListView.stopRefresh();
						XListView.setRefreshTime(md.format(System.currentTimeMillis()));
						XListView.stopLoadMore();
					}
					
					// Any apiId 4 answer reveals the content.
					if(!isContentShow()){
						setContentShow(true);
					}
					
				}else if(apiId == 19){
					StudioBean studioBean = (StudioBean)data.getData();
					// A missing bean or a nonzero ret skips entering the room, but the loading
					// dialog is dismissed either way.
					if(studioBean != null && studioBean.getRet() == 0){
						enterRoomReady(studioBean);
					}
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
				}
				
			}else if(msgId == 8450){
				// Message 8450 ends both loading states and reveals the content, changing no data.
				if(!isContentShow()){
					setContentShow(true);
				}
				XListView.stopRefresh();
				XListView.stopLoadMore();
			}
		}
	}
	
	/************************************EventBus 事件处理 Start****************************************************/

	public void onEventMainThread(DataInsertEvent event) {
		// The list is redrawn on a data insert only when StudioCacheImp holds no entries.
		if(StudioCacheImp.instance().getSize() == 0){
			adapter.notifyDataSetChanged();
		}
	}
	
	/*
	 * 网络发生改变
	 */
	public void onEventMainThread(NetChangedEvent event){
		// State 0 stops the loading states; state 2 also reveals the content and calls onRefresh;
		// all other states are ignored.
		switch (event.getState()) {
		case 0:  //断网
			XListView.stopRefresh();
			XListView.stopLoadMore();
			break;
		case 2:
			
			if(!isContentShow()){
				setContentShow(true);
			}
			XListView.stopRefresh();
			XListView.stopLoadMore();
			
			onRefresh();
			break;

		default:
			break;
		}

	}
	
	/**
	 * 发布活动，此页面不处理
	 */
	@Override
	public void onEventMainThread(CreateActivityEvent event){
	}
	
	/**
	 * 进入房间
	 */
	public void onEventMainThread(EnterRoomDisEvent event){
		// A supplied bean enters the room directly; without one the dialog is shown and room
		// detail is fetched, finishing in the apiId 19 branch.
		if(event.getStudioBean() != null){
			enterRoomReady(event.getStudioBean());
		}else {
			loadingDialog	= SpotsDialog.show(getActivity(), true, null);
			serviceHelper.getRoomDetail(UrlBuildUtil.getRoomDetail(event.getRoomId()));
		}
		
	}
	
	/**
	 * Stores the bean in StudioCacheImp and posts an EnterRoomEvent whose id and bundle key
	 * "studio_room_id" both hold the room id.
	 */
	private void enterRoomReady(StudioBean studioBean){
		StudioCacheImp.instance().setStudioBean(studioBean, getActivity());
		Bundle bundle = new Bundle();
		bundle.putInt("studio_room_id", studioBean.getId());
		EnterRoomEvent event = new EnterRoomEvent(studioBean.getId());
		event.setBundle(bundle);
		EventBus.getDefault().post(event);
	}

	public void onEventMainThread(LoginEvent event){
		// With downTime empty and isFirst false, the refresh asks for the newest page without a
		// cursor and the first non-empty reply resets both cursors; upTime is replaced only then.
		downTime = "";
		isFirst = false;
		adapter.clear();
		onRefresh();
	}
	
	public void onEventMainThread(LogoutEvent event){
		downTime = "";
		isFirst = false;
		adapter.clear();
		onRefresh();
	}
	
	/************************************EventBus 事件处理 End****************************************************/
	
	/**********************************LoaderCallbacks 实现方法 开始**********************************************/
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Any id other than LOADERDATA yields null.
		CursorLoader loader = null;
		if(id == LOADERDATA){
			// Arrays.toString produces "[_id, _uid, ..., _type]"; removing the first and last
			// characters leaves the bare column list.
			String projectionStr = Arrays.toString(PROJECTION);
			projectionStr=projectionStr.substring(1, projectionStr.length()-1);
			// The inner SELECT picks the newest limit rows for this user and the outer SELECT
			// orders them newest first. The full statement travels as the selection, with null
			// projection and sort order, bound to the user id and limit.
			String selection = "SELECT " + projectionStr +" FROM (SELECT "+ projectionStr +" FROM discovery" +
					" WHERE _uid=? " +
					" ORDER BY _sendtime DESC LIMIT ?) ORDER BY _sendtime DESC ";
			String[] selectionArgs = new String[]{String.valueOf(UserCacheImp.instance().getUserId()),
					String.valueOf(limit)} ;
			loader = new CursorLoader(getActivity(), DiscoveryProvider.CONTENT_URI,
					null, selection, selectionArgs, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if(loader.getId() == LOADERDATA){
			// Only the first cursor is read; the loader keeps ownership of it, so it is not closed
			// here.
			if(!initialize){
				initialize = true;
				
				setContentView(contentView);
				
				while (cursor.moveToNext()) {
					DiscoveryBean bean = builder.build(cursor);
					adapter.add(bean);
				}
				
				// The content shows now only if cached rows exist; otherwise a server answer
				// reveals it.
				if(cursor.getCount() != 0){
					if(!isContentShow()){
						setContentShow(true);
					}
				}
				
				if(adapter.getCount() != 0){
					adapter.sort(new Comparator<DiscoveryBean>(){
					    @Override
					    public int compare(DiscoveryBean lhs, DiscoveryBean rhs) {
					    	if(lhs.getSendTime() > rhs.getSendTime()){
					    		return -1;
					    	}else if(lhs.getSendTime() < rhs.getSendTime()){
					    		return 1;
					    	}
					    	return 0;
					    }
					});
					
					adapter.notifyDataSetChanged();
				}
				
				// Asks the server for the newest page once the cached rows are in place.
				onRefresh();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Resetting the loader does not change the adapter.
		if(loader.getId() == LOADERDATA){
		}
	}
	
	/**********************************LoaderCallbacks 实现方法 结束**********************************************/
	
	/**********************************IXListViewListener 实现方法 开始**********************************************/
	private final int oldData = 0;
	/**
	 * First URL argument: newData goes with downTime on refresh, oldData with upTime on load more.
	 */
	private final int newData = 1;
	/**
	 * String send-time cursors; an empty string means no cursor yet.
	 */
	private String upTime = "";
	private String downTime = "";
	
	@Override
	public void onRefresh() {  //下拉
		isPullDown = true;
		// When the user id is -1L, the request carries an empty uid.
		if(UserCacheImp.instance().getUserId() == -1L) {
			serviceHelper.getAllInfoDetail(UrlBuildUtil.getAllInfoDetailUrl(newData, pageSize, "", downTime));
		}else {
			serviceHelper.getAllInfoDetail(UrlBuildUtil.getAllInfoDetailUrl(newData, pageSize, UserCacheImp.instance().getUserId() + "", downTime));
		}
	}

	@Override
	public void onLoadMore() {  //上提
		// The reply to this request will move upTime because isPullDown is false.
		isPullDown = false;
		if(UserCacheImp.instance().getUserId() == -1L) {
			serviceHelper.getAllInfoDetail(UrlBuildUtil.getAllInfoDetailUrl(oldData, pageSize, "", upTime));
		} else {
			serviceHelper.getAllInfoDetail(UrlBuildUtil.getAllInfoDetailUrl(oldData, pageSize, UserCacheImp.instance().getUserId() + "", upTime));
		}
	}
	/**********************************IXListViewListener 实现方法 结束**********************************************/

}
