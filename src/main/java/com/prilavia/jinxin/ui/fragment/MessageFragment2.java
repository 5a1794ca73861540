/*
 * Shows one message list for the current room and user, built from four cursor-backed sections:
 * public chat, the newest account-opening application, the newest VIP application and private
 * chats. initData adds the section adapters to a MergeAdapter in that order and starts one
 * CursorLoader per section. onCreateLoader builds each query from the room and user ids cached in
 * StudioCacheImp and UserCacheImp, and onLoadFinished routes each cursor to its adapter by loader
 * id. onItemClick maps a row back to its section using the adapters' counts and the role id, then
 * opens the matching screen.
 */
package com.prilavia.jinxin.ui.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.ApplicationChatMsgListAdapter;
import com.prilavia.jinxin.adapter.MergeAdapter;
import com.prilavia.jinxin.adapter.PrivateChatMsgListAdapter;
import com.prilavia.jinxin.adapter.PublicChatMsgListAdapter;
import com.prilavia.jinxin.adapter.VIPApplyMsgListAdapter;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.event.ContactsEvent;
import com.prilavia.jinxin.event.CreateActivityEvent;
import com.prilavia.jinxin.event.MessageResumeEvent;
import com.prilavia.jinxin.im.bean.response.EnterRoomResponse;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.ApplicationProvider;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.provider.TradingOrderProvider;
import com.prilavia.jinxin.provider.VIPApplyProvider;
import com.prilavia.jinxin.ui.ChatActivity;
import com.prilavia.jinxin.ui.OpenAccountApplicationActivity;
import com.prilavia.jinxin.ui.VIPApplyActivity;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;

/**
 * Implements LoaderCallbacks itself, so every started loader id must be handled in all three
 * callbacks; an id not matched in onCreateLoader yields a null loader.
 */
public class MessageFragment2 extends GenericStudioFragment implements
		View.OnClickListener,AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {


	/**
	 * These ids are the dispatch keys in onCreateLoader, onLoadFinished and onLoaderReset, so each
	 * must stay distinct within this fragment's LoaderManager.
	 */
	private final int GROUP_CHAT_MSG_LOADER_ID =1;//公共消息LOADER的ID
	private final int PRIVATE_CHAT_MSG_LOADER_ID=3;//私聊消息LOADER的ID
	private final int TRADING_ORDER_MSG_LOADER_ID=4;//买卖提示消息LOADER的ID
	private final int OPEN_ACCOUNT_APPLICATION_LOADER_ID=5;//开户申请消息LOADER的ID
	private final int VIP_APPPLY_LOADER_ID =6;//VIP申请消息LOADER的ID
	private ListView messageListView;
	int count =10;
	private PublicChatMsgListAdapter publicChatMsgListAdapter;
	private ApplicationChatMsgListAdapter applicationChatMsgListAdapter;
	private PrivateChatMsgListAdapter privateChatMsgListAdapter;
	private VIPApplyMsgListAdapter vipApplyMsgListAdapter;
	/**
	 * Concatenates the section adapters; onItemClick assumes rows appear in the order the adapters
	 * were added.
	 */
	private MergeAdapter mergeAdapter;
	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper;
	 * ContactsObserverP delivers its onChange callbacks through it.
	 */
	private Handler handler=new Handler();
	//公共消息 页面
	private final String[]	CHAT_MSG_PROJECTION_FROM =new String[] { "_id","_withUid",
					"_message", "_property", "_messageTime",
					"_unreadMsgCount" };

	private final String unreadMsgCount	="SELECT COUNT(_id) FROM "
					+ "trading_order" + " inner_query WHERE "
					+ "inner_query." + "_roomId" + " = "
					+ "main_query." + "_roomId" + " AND "
					+ "inner_query." + "_userId" + " = "
					+ "main_query." + "_userId" + " AND "
					+ "_deliveryStatus = 1";

	//买卖提示消息 页面
	private final String[]	TRADING_ORDER_MSG_PROJECTION_FROM =new String[] { "_id","_billId",
					"_name", "_type", "_jc", "_time",
					"(SELECT COUNT(_id) FROM "
							+ "trading_order" + " inner_query WHERE "
							+ "inner_query." + "_roomId" + " = "
							+ "main_query." + "_roomId" + " AND "
							+ "inner_query." + "_userId" + " = "
							+ "main_query." + "_userId" + " AND "
							+ "_deliveryStatus" + " = 1) AS "
							+ "unreadMsgCount" };
	//申请消息 页面
	private final String applicationUnreadMsgCount ="SELECT COUNT(" + "_unReadCount" + ") FROM "+ "open_account" + " inner_query WHERE "
			         + "_unReadCount"  + " = 1 AND "
					 + "inner_query." + "_roomId" + " = "
					 + "main_query." + "_roomId" + " AND "
					 + "inner_query." + "_userId" + "=  "
					 + "main_query." + "_userId"   ;

	/**
	 * The last column is a correlated subquery that counts this room and user's open_account rows
	 * with _unReadCount = 1, returned as unreadMsgCount; it names the outer table main_query, so
	 * the provider's query must alias its table that way.
	 */
	private final String[]	APPLICATION_MSG_PROJECTION_FROM =new String[] { "_id", "_application_id",
			"_name", "_op_time", "_phone",
			"("+ applicationUnreadMsgCount +
					") AS "
					+ "unreadMsgCount" };
	//VIP申请消息页面
	private final String vipApplyUnreadCount="SELECT COUNT(" + "_unreadStatus" + ") FROM " + "vipTable" + " inner_query WHERE "
			+ "_unreadStatus" + "=1 AND "
			+ "inner_query." + "_roomId" + " = "
			+ "main_query." + "_roomId" + " AND "
			+ "inner_query." + "_userId" + "=  "
			+ "main_query." + "_userId";

	/**
	 * Same pattern as the application projection: unreadMsgCount counts vipTable rows with
	 * _unreadStatus = 1 for the outer row's room and user.
	 */
	private final String[] VIP_MSG_PROJECTION_FROM=new String[]{
			"_id", "_vipId","_applyTime","_user_id",
			"("+ vipApplyUnreadCount + ") AS " +"unreadMsgCount"
	};


	
	/**
	 * Public no-argument constructor, which the framework needs to recreate the fragment after a
	 * configuration change or process restart.
	 */
	public MessageFragment2() {

	}
	
	public static MessageFragment2 newInstance() {
		MessageFragment2 fragment = new MessageFragment2();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_frag_layout, container,
				false);
		messageListView = ((ListView) view.findViewById(R.id.messageListView));
		messageListView.setOnItemClickListener(this);
		// Must run after messageListView is found, because it installs the merged adapter on it;
		// initLoader reuses an existing loader with the same id, so a recreated view reconnects to
		// already loaded data.
		initData();
		return view;
	}
	
	
	private void initData() {
		// The order of the addAdapter calls fixes the section order on screen and must match the
		// position ranges computed in onItemClick.
		mergeAdapter=new MergeAdapter();
		publicChatMsgListAdapter = new PublicChatMsgListAdapter(getActivity());//公聊的adapter
		mergeAdapter.addAdapter(publicChatMsgListAdapter);//公聊在最上面；
		applicationChatMsgListAdapter=new ApplicationChatMsgListAdapter(getActivity());//开户申请消息的adapter；

		mergeAdapter.addAdapter(applicationChatMsgListAdapter);// 开户申请在第二个；
		vipApplyMsgListAdapter=new VIPApplyMsgListAdapter(getActivity());
		mergeAdapter.addAdapter(vipApplyMsgListAdapter);  // VIP申请的adapter，放在第三个；
		privateChatMsgListAdapter = new PrivateChatMsgListAdapter(
				getActivity());
		mergeAdapter.addAdapter(privateChatMsgListAdapter);  //把私聊的adapter放在最后；
		messageListView.setAdapter(mergeAdapter);
		getLoaderManager().initLoader(OPEN_ACCOUNT_APPLICATION_LOADER_ID, null, this);
		getLoaderManager().initLoader(GROUP_CHAT_MSG_LOADER_ID, null, this);
		getLoaderManager().initLoader(PRIVATE_CHAT_MSG_LOADER_ID, null, this);
		getLoaderManager().initLoader(VIP_APPPLY_LOADER_ID,null,this);
		

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted on every resume, including the return from ChatActivity or the application
		// screens opened from this list.
		post(new MessageResumeEvent());
	}

	@Override
	public void imServiceHelperCallback(ResultData resultData) {

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		//调用LOADER的时候，封装查询条件；
		CursorLoader cursorLoader = null;
		String where;
		String[] whereArgs;
		String sortOrder;
		// Public chat rows are those with _targetGid 2 and _withUid 0 for the current room and
		// user; no sort order is given, so row order is left to the provider.
		if(id == GROUP_CHAT_MSG_LOADER_ID){
			where = "_roomId" + " = ? AND "
					+ "_userId" + " = ? AND "
					+ "_targetGid" + " = ? AND "
					+ "_withUid" + " = ?";

			whereArgs = new String[] {
					String.valueOf(StudioCacheImp.instance()
							.getRoomId()),
					String.valueOf(UserCacheImp.instance()
							.getUserId()),
					String.valueOf(2),

					String.valueOf(0) };
			cursorLoader = new CursorLoader(getActivity(),
					ChatMessageProvider.CONTENT_URI, CHAT_MSG_PROJECTION_FROM,
					where, whereArgs, null);
		}else if(id == PRIVATE_CHAT_MSG_LOADER_ID){
			where = "_roomId" + " = ? AND "
					+ "_userId" + " = ? AND "
					+ "_targetGid" + " = ?";
			whereArgs = new String[] {
					String.valueOf(StudioCacheImp.instance()
							.getRoomId()),
					String.valueOf(UserCacheImp.instance()
							.getUserId()),
					String.valueOf(0) };
			 // Private rows match _targetGid 0 for any _withUid and come back newest first by
			 // _messageTime.
			 sortOrder="_messageTime"+" desc ";


			cursorLoader = new CursorLoader(getActivity(),
					ChatMessageProvider.CONTENT_URI, CHAT_MSG_PROJECTION_FROM,
					where, whereArgs, sortOrder);
		}
		else if(id==TRADING_ORDER_MSG_LOADER_ID){
			where = "_roomId" + " = ? AND "
					+ "_userId" + " = ?";
			whereArgs = new String[] {
					String.valueOf(StudioCacheImp.instance()
							.getRoomId()),
					String.valueOf(UserCacheImp.instance()
							.getUserId())
		};
					cursorLoader = new CursorLoader(getActivity(),
					TradingOrderProvider.CONTENT_LIMIT_URI, TRADING_ORDER_MSG_PROJECTION_FROM,
					where, whereArgs, null);
		}
		else if(id==OPEN_ACCOUNT_APPLICATION_LOADER_ID){
			where="_roomId" + "=? AND " + "_userId" + "=? ";
			whereArgs = new String[] {
					StudioCacheImp.instance().getRoomId()+"",
					UserCacheImp.instance().getUserId()+""
			};
			// LIMIT is appended to the sort text, so it trims the result to one row only when the
			// provider puts sortOrder at the end of its SQL, as an ORDER BY clause built by
			// SQLiteDatabase.query does.
			sortOrder="_application_id"+" DESC  limit 1 "; //只取最新的一条申请
			cursorLoader = new CursorLoader(getActivity(), ApplicationProvider.CONTENT_URI,APPLICATION_MSG_PROJECTION_FROM,
					where,whereArgs,sortOrder);
		}else if(id ==VIP_APPPLY_LOADER_ID){
			where = "_userId" + "=? AND " + "_roomId" + "=?";
			// Argument order is user id then room id, matching this where clause, which lists
			// _userId first, unlike the other queries.
			whereArgs = new String[]{
					String.valueOf(UserCacheImp.instance().getUserId()),
					String.valueOf(StudioCacheImp.instance().getRoomId())};
			// Keeps only the row with the highest _vipId, using the same LIMIT-in-sort-order
			// approach as the application query.
			sortOrder = "_vipId" + " DESC  limit 1 ";

			cursorLoader = new CursorLoader(getActivity(), VIPApplyProvider.CONTENT_URI, VIP_MSG_PROJECTION_FROM,
					where, whereArgs, sortOrder);      //VIP消息的loader
		}

		// Null for any id not matched above.
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		//这里更新专属的内容即可；
		int id = loader.getId();
		// Each cursor goes only to its own section adapter, so one section reloading leaves the
		// others untouched; the counts onItemClick reads change along with it.
		if(id == GROUP_CHAT_MSG_LOADER_ID){
			publicChatMsgListAdapter.swapCursor(data);
		}else if(id == PRIVATE_CHAT_MSG_LOADER_ID){
			privateChatMsgListAdapter.swapCursor(data);
		}

		else if(id ==TRADING_ORDER_MSG_LOADER_ID){

		}else if(id==OPEN_ACCOUNT_APPLICATION_LOADER_ID){   //申请开户消息.
			applicationChatMsgListAdapter.swapCursor(data);
		}else if(id==VIP_APPPLY_LOADER_ID){
			vipApplyMsgListAdapter.swapCursor(data);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		//重置的时候也要进行分别解除；
		int id = loader.getId();
		// Passing null lets each adapter drop the cursor the loader is about to close, so no
		// section reads a closed cursor afterwards.
		if(id == GROUP_CHAT_MSG_LOADER_ID){
			publicChatMsgListAdapter.swapCursor(null);
		}else if(id == PRIVATE_CHAT_MSG_LOADER_ID){
			privateChatMsgListAdapter.swapCursor(null);
		}

		else if(id==TRADING_ORDER_MSG_LOADER_ID){

		}else if(id == OPEN_ACCOUNT_APPLICATION_LOADER_ID){
			applicationChatMsgListAdapter.swapCursor(null);
		} else if(id ==VIP_APPPLY_LOADER_ID){
			vipApplyMsgListAdapter.swapCursor(null);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The role id decides which sections respond; roles 30, 50 and 200 can open every section.
		int roleId = UserPermissionCacheImp.instance().getRoleId(getActivity());
		// Boundaries are cumulative counts in merged order: with 1 public, 1 application and 1 VIP
		// row, publicCount is 1, applicationEnd 2 and vipEnd 3, so position 0 opens public chat, 1
		// the application, 2 the VIP application and 3 onward private chats.
		int publicCount = publicChatMsgListAdapter.getCount();
		int applicationEnd = publicCount + applicationChatMsgListAdapter.getCount();
		int vipEnd = applicationEnd + vipApplyMsgListAdapter.getCount();
		switch (roleId) {
		case 30:
		case 50:
		case 200:
			if (position < publicCount) {                             //第一个位置就是公聊；
				gotoPublicChat();
			} else if (position < applicationEnd){
				if(applicationChatMsgListAdapter !=null&&applicationChatMsgListAdapter.getCount()>0){          //开户申请
					// The cast relies on the merged adapter returning the section's Cursor moved
					// to this row; the goto helpers read their columns from it.
					Cursor cursor1 = ((Cursor) ((Adapter) parent.getAdapter())
							.getItem(position));
					gotoOpenApplication(cursor1);
				}
			}
			else if(position < vipEnd){
					Cursor cursor1 = ((Cursor) ((Adapter) parent.getAdapter())
							.getItem(position));
					gotoVIPApply(cursor1);
			}else  {   	                                            //其余的是私聊界面
				Cursor cursor1 = ((Cursor) ((Adapter) parent.getAdapter())
						.getItem(position));
				gotoPrivateChat(cursor1);
			}
			break;
		default:
			if (position < publicCount) {
				gotoPublicChat();
				break;
			}
			if (position < vipEnd) {   //开户申请和VIP申请行只对管理角色开放
				break;
			}
			// Only positions at or past vipEnd reach here, which belong to the private section.
			Cursor cursor1 = ((Cursor) ((Adapter) parent.getAdapter())
					.getItem(position));
			gotoPrivateChat(cursor1);
			break;
		}
	}
	/**
	 * Opens the application screen only when the cursor has an _application_id column with a
	 * non-zero value; zero shows a toast instead. Before opening, it deletes this room and user's
	 * rows whose _application_id is 0 and marks their applications read, so the unread subquery
	 * reports zero on the next load.
	 */
	private  void gotoOpenApplication(Cursor cursor){
		if(applicationChatMsgListAdapter !=null&&applicationChatMsgListAdapter.getCount()>0) {
			if (cursor.getColumnIndex("_application_id") != -1) {
				long applicationid = cursor.getLong(cursor.getColumnIndex("_application_id"));
				if (applicationid == 0) {
					JinXinToast.showToast(getActivity(), R.string.no_application, 2500);
				} else {
					deleteApplication();
					DBManager.instance().updateOpenAccountApplicationUnreadToRead(getActivity(), StudioCacheImp.instance().getRoomId(), UserCacheImp.instance().getUserId());
					UICommon.INSTANCE.showActivity(getActivity(), OpenAccountApplicationActivity.class);
				}

			}

		}
	}

	/**
	 * Follows the same pattern as gotoOpenApplication: a _vipId of 0 shows a toast, and any other
	 * value runs the DBManager cleanup, marks this user's VIP applications in this room read, then
	 * opens VIPApplyActivity. Both DBManager calls take the user id before the room id.
	 */
	private void gotoVIPApply(Cursor cursor){
		if(vipApplyMsgListAdapter!=null&&vipApplyMsgListAdapter.getCount()>0){
			if(cursor.getColumnIndex("_vipId")!=-1){
				int vip_about_id = cursor.getInt(cursor.getColumnIndex("_vipId"));
				if(vip_about_id==0){
					JinXinToast.showToast(getActivity(),R.string.no_vipApply,2500);
				}else{
					DBManager.instance().deleteVIPApplyUselessData(getActivity().getApplicationContext(),UserCacheImp.instance().getUserId()
							,StudioCacheImp.instance().getRoomId());
					DBManager.instance().updateUnreadVIPApplyToRead(getActivity().getApplicationContext(),UserCacheImp.instance().getUserId(),
							StudioCacheImp.instance().getRoomId());
					UICommon.INSTANCE.showActivity(getActivity(), VIPApplyActivity.class);
				}
			}
		}
	}

	/**
	 * Deletes through the ContentResolver so the provider handles it; only rows with
	 * _application_id 0 for the current room and user match.
	 */
	private void deleteApplication() {
		String where = "_roomId" + "=? AND " + "_userId" + "=? AND " + "_application_id" + "=? ";
		String[] whereArgs = new String[] {
				String.valueOf(StudioCacheImp.instance().getRoomId()),
				String.valueOf(UserCacheImp.instance().getUserId()),
				"0"
		};
		getActivity().getContentResolver().delete(ApplicationProvider.CONTENT_URI, where, whereArgs);
	}


	/**
	 * Reads _withUid from the clicked row, so the cursor must come from a projection that includes
	 * it, as CHAT_MSG_PROJECTION_FROM does. The partner goes both into the bundle and into
	 * StudioCacheImp's static targetGid and withUid before ChatActivity starts. The history
	 * request is sent afterwards.
	 */
	private void gotoPrivateChat(Cursor cursor) {
		Bundle bundle = new Bundle();
		long withId = cursor.getLong(cursor.getColumnIndex("_withUid"));
		bundle.putLong("chatTarget", 0l);
		bundle.putLong("chatWithUid", withId);
		StudioCacheImp.targetGid = 0l;
		StudioCacheImp.withUid = withId;
		UICommon.INSTANCE.showActivity(getActivity(), ChatActivity.class, bundle);
		getMsgContent(withId, 0l, 0);

	}

	/**
	 * Public chat is target group 2 with partner 0; only StudioCacheImp.targetGid is written here.
	 */
	private void gotoPublicChat() {
		Bundle bundle = new Bundle();
		bundle.putLong("chatTarget", 2l);
		bundle.putLong("chatWithUid", 0l);
		StudioCacheImp.targetGid = 2l;
		UICommon.INSTANCE.showActivity(getActivity(), ChatActivity.class, bundle);

		getMsgContent(0l, 2l, 0);

	}

	/**
	 * Does nothing until MSGManager.appService is set, and any exception from the request is
	 * caught and dropped, so opening a chat never fails because of the history request; both
	 * callers pass 0 as getType.
	 */
	private void getMsgContent(long withuid, long targetGid, int getType) {
		if (MSGManager.appService != null) {
			try {
				MSGManager.instance()
						.getIMManager(getActivity())
						.histroyTextChatGetRequest(0, withuid, targetGid,
								getType, 15); //每次获取15条历史消息
			} catch (Exception e) {

			}
		}
	}



	/**
	 * Redraws the private chat section when observed content changes; notifyDataSetChanged
	 * re-binds rows from the current cursor rather than running a new query.
	 */
	private class ContactsObserverP extends ContentObserver {

		public ContactsObserverP() {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			if (privateChatMsgListAdapter != null) {
				privateChatMsgListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onEventMainThread(CreateActivityEvent event) {
	}

	public void onEventMainThread(EnterRoomResponse enterRoomResponse) {
		if (enterRoomResponse.id == 1001) {
			int result = enterRoomResponse.result;
		}
	}

	/**
	 * Redraws the private rows from the current cursor; the null check skips events that arrive
	 * before initData has built the adapter.
	 */
	public void onEventMainThread(ContactsEvent event) {
		if (privateChatMsgListAdapter != null) {
			privateChatMsgListAdapter.notifyDataSetChanged();
		}
	}
}
