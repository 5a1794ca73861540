/*
 * Hosts one live room screen: it settles on a room id, sets up the title bar, a sliding left menu
 * and a StudioFragment, then reacts to two streams of results. HTTP replies arrive through
 * imServiceHelperCallback, keyed by msgId and then apiId; IM server pushes arrive through the
 * EventBus onEventMainThread handlers. Room details lead to initStudio and a permission request, a
 * good permission reply is cached, stored and re-posted, and a successful EnterRoomResponse runs
 * initData, which clears stale rows and asks for users, history, bills or stock, talks and
 * applications. Most replies are passed to DBManager keyed by studioRoomId and the cached user id,
 * and onDestroy runs processKeyBack to leave the room and clear caches.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.BillBean;
import com.prilavia.jinxin.bean.LectureHttpBean;
import com.prilavia.jinxin.bean.OpenAccountApplicationBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.bean.StockInfoBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UpdateStockBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.bean.VipApplyBean;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.util.UserPermissionDBBuilder;
import com.prilavia.jinxin.event.CloseEvent;
import com.prilavia.jinxin.event.DelEvent;
import com.prilavia.jinxin.event.MessageResumeEvent;
import com.prilavia.jinxin.event.PublishViewPointEvent;
import com.prilavia.jinxin.i.IGetRoomId;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.response.EnterRoomResponse;
import com.prilavia.jinxin.im.bean.response.HistroyLectureGetResponse;
import com.prilavia.jinxin.im.bean.response.HistroyTextChatGetResponse;
import com.prilavia.jinxin.im.bean.response.LectureMsgResponse;
import com.prilavia.jinxin.im.bean.response.LiveLectureInfResponse;
import com.prilavia.jinxin.im.bean.response.RecentTalkObjResponse;
import com.prilavia.jinxin.im.bean.response.RecentTalkTextInfoResponse;
import com.prilavia.jinxin.im.bean.response.RoomUserInfoChgInfResponse;
import com.prilavia.jinxin.im.bean.response.TransDataInfResponse;
import com.prilavia.jinxin.im.bean.response.TransDataResponse;
import com.prilavia.jinxin.im.bean.response.UserInfoResponse;
import com.prilavia.jinxin.im.bean.response.UserListResponse;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.manager.EnterRoomManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.provider.ContactsProvider;
import com.prilavia.jinxin.provider.LectureMsgProvider;
import com.prilavia.jinxin.provider.UserPermissionProvider;
import com.prilavia.jinxin.provider.VIPApplyProvider;
import com.prilavia.jinxin.service.AppService;
import com.prilavia.jinxin.service.IMServiceHelper;
import com.prilavia.jinxin.ui.fragment.LeftSlidingMenuFragment;
import com.prilavia.jinxin.ui.fragment.StudioFragment;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.MessageNotifyUtil;
import com.prilavia.jinxin.util.SharePreferenceUtil;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/** 聊天室界面 **/
public class StudioActivity extends GenericActivity implements IMServiceHelper.IMServiceHelperCallback, View.OnClickListener,IGetRoomId {
	
	/**
	 * Built in initViews and filled with LeftSlidingMenuFragment; fragments reach it through
	 * getActivitySlidingMenu.
	 */
	protected SlidingMenu mSlidingMenu;
	private ImageButton backBtn;
	private TextView title;
	private ImageView rightBtn;
	
	/**
	 * The room this screen shows, taken from the intent, saved state or cached StudioBean; it keys
	 * every DB call and request and is saved under "studio_room_id".
	 */
	private int studioRoomId;
	
	/**
	 * The StudioFragment in content_frame; initStudio reuses one the fragment manager already
	 * holds instead of adding another.
	 */
	Fragment fragment;
	
	/**
	 * Authorize level of the user-list page being fetched; it steps 200, 50, 30, 10, 5, 0 as each
	 * level runs out, and -1 ends paging.
	 */
	private int currAuthorize = 200;
	private final int GETUSERLISTCOUNT = 10;
	private final int START_ID = 0;
	private final int COUNT = 50;
	/**
	 * getType, startId and count are the arguments of the history chat request in initData; count
	 * (15) is also the page size for the viewpoint fetch on dataId 15.
	 */
	private int getType = 0;
	private int startId = 0;
	private int count = 15;
	
	/**
	 * Each flag is false until its first non-empty history batch is stored, is passed to DBManager
	 * with that batch, then stays true.
	 */
	private boolean isLecFirst = false;
	private boolean isFirst = false;
	
	@Override
	protected int getContentViewResId() {
		return R.layout.studio_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id is restored before super.onCreate so any setup done inside it already sees the
		// room; initViews keeps a non-zero id when the intent carries none.
		log("onCreate", getNewTime());
		if (savedInstanceState != null && savedInstanceState.getInt("studio_room_id",0)>0) {
			studioRoomId = savedInstanceState.getInt("studio_room_id",0);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		log("initViews", getNewTime());
		
		// A positive intent extra wins; otherwise a value already set is kept, then saved state,
		// then the cached StudioBean. Example: extra 0, no saved state, no cached bean, so
		// getStudioBean() is null, getId throws and is caught, the id stays 0 and the
		// RuntimeException below stops start-up.
		if (getIntent().getIntExtra("studio_room_id", 0)>0) {
			studioRoomId = getIntent().getIntExtra("studio_room_id", 0);
		}else {
			if (studioRoomId == 0) {
				if (savedInstanceState != null && savedInstanceState.getInt("studio_room_id",0)>0) {
					studioRoomId = savedInstanceState.getInt("studio_room_id",0);
				}else {
					try {
						studioRoomId = StudioCacheImp.instance().getStudioBean().getId();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (studioRoomId == 0) {
					throw new  RuntimeException("该房间不存在"); 
				}
			}
		}
		
		backBtn = (ImageButton) findViewById(R.id.backIv);
		title = (TextView) findViewById(R.id.main_title);
		rightBtn = (ImageView) findViewById(R.id.headRightBtn);
		
		backBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		
		rightBtn.setImageResource(R.drawable.setting_btn);
		
		// SLIDING_CONTENT wraps only the content view, and the menu layout is inflated before the
		// fragment below is put into its frame.
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMenu(R.layout.left_menu_frame);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// replace rather than add, so a recreated activity swaps the restored menu fragment
		// instead of stacking a second one.
		getSupportFragmentManager().beginTransaction().replace(R.id.left_menu_frame, new LeftSlidingMenuFragment()).commit();
	}
	
	
	
	/**
	 * Runs once room details are known (msgId 12577 when not opened from the top, or a good apiId
	 * 19 reply) and reads the cached StudioBean for the title, falling back to a fixed name.
	 */
	private void initStudio() {
		log("initStudio", getNewTime());
		if (StudioCacheImp.instance().getStudioBean() != null) {
			title.setText(StudioCacheImp.instance().getStudioBean().getName());
		}else {
			title.setText("金信");
		}
		
		// Clears the notification posted under this room's id, since the user is now inside the
		// room.
		Utils.getNotificationManager(this).cancel(studioRoomId);
		
		DBManager.instance().onItemClick(this, studioRoomId);
		if (getIntent().getExtras() != null) {
			// The tab to open first; getInt returns 0 when "enterWhitchItem" is absent, the same
			// as the no-extras branch.
			StudioCacheImp.currentFragment = getIntent().getExtras().getInt("enterWhitchItem");
		}else {
			StudioCacheImp.currentFragment = 0;
		}
		
		FragmentManager manager = getSupportFragmentManager();
	    fragment = manager.findFragmentById(R.id.content_frame);
		log("initStudioFragment", getNewTime());
	    FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
	    // Details can arrive more than once (msgId 12577 and then apiId 19), so the fragment is
	    // added only on the first pass and just shown later.
	    if (fragment == null) {
	    	fragment = new StudioFragment();
	    	transaction.add(R.id.content_frame, fragment);
		}else {
			transaction.show(fragment);
		}
	    // This runs from a network callback that may arrive after onSaveInstanceState, where a
	    // plain commit() would throw IllegalStateException.
	    transaction.commitAllowingStateLoss();
	    log("initStudioEnd", getNewTime());
	}
	
	@Override
	public void onPause() {
		log("onPause", getNewTime());
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		log("onStart", getNewTime());
		super.onStart();
	}
	
	@Override
	public void onResume() {
		log("onResume", getNewTime());
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		log("onNewIntent", getNewTime());
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		log("onDestroy", getNewTime());
		// Every exit path here ends in finish(), so leaving the room and clearing caches happen in
		// one place before the base class tears down.
		processKeyBack();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The support library hands a result a room tab asked for on to that tab.
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 returns viewpoint text and 19 returns a picked image.
		if (resultCode == RESULT_OK) {
			if (requestCode == 10) {
				//观点
				String content = data.getExtras().getString("viewPointText");
				PublishViewPointEvent event=new PublishViewPointEvent();
				// The code tells subscribers what the content holds: 17 for viewpoint text here, 0
				// for the image path posted below.
				event.setCode(17);
				event.setContent(content);
				EventBus.getDefault().post(event);
				
			}else if (requestCode == 19) {	//图片
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// The picked image Uri is resolved to a file path through the MediaStore DATA
				// column; nothing is posted when the provider gives no row or no such column.
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				if (cursor == null) {
					return;
				}
				String picturePath = null;
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
				}
				cursor.close();
				if (picturePath == null) {
					return;
				}
				
				PublishViewPointEvent event=new PublishViewPointEvent();
				event.setContent(picturePath);
				event.setCode(0);
				EventBus.getDefault().post(event);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow finishes the room and the right button opens settings.
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.headRightBtn:
			UICommon.INSTANCE.showActivity(this, SettingActivity.class);
			break;
		default:
			break;
		}
		
	}

	public SlidingMenu getActivitySlidingMenu() {
		return mSlidingMenu;
	}
	
	@Override
	public void imServiceHelperCallback(ResultData data) {
		log("ResultData", getNewTime());
		if (data!=null) {
			int msgId = data.getMsgId();
			int apiId = data.getApiId();
			log("ResultData:apiId"+apiId+"\t", getNewTime());
			if (msgId == 12577) {
				//直播间详情返回
				Intent intent = getIntent();
				// When opened with "is_from_top", a room id of 0 just closes the screen; otherwise
				// the previous room is left and cleared and details for the new id are fetched, so
				// the apiId 19 reply finishes setup.
				if (intent != null && intent.getBooleanExtra("is_from_top", false)==true) {
					int roomId = intent.getIntExtra("studio_room_id", 0);
					if (roomId == 0) {
						finish();
					}else {
						try {
							// Quitting is tried only while a room is cached, and any failure is
							// swallowed so clearing still goes on.
							if (StudioCacheImp.instance().getStudioBean() != null) {
								if (MSGManager.instance().getIMManager(this) != null) {
									MSGManager.instance().getIMManager(this).quitRoom();
								}
							}
						} catch (Exception e) {
						}
						// Room and permission caches are cleared before the detail request so
						// nothing from the old room is read while it is pending.
						StudioCacheImp.instance().clearStudioBean(this);
						UserPermissionCacheImp.instance().clearPermision();
						DBManager.instance().onItemClick(this, roomId);
						serviceHelper.getRoomDetail(UrlBuildUtil.getRoomDetail(roomId));
					}
				}else {
					// Details are already cached in this case, so setup goes straight on to
					// permissions.
					initStudio();
					log("getUserPermission"+msgId+"\t", getNewTime());
					getUserPermission();
				}
				
			}else if (msgId == 8449) {
				// With ret 0 the permission is cached, handed to EnterRoomManager with the loading
				// dialog, local room data is initialised, the row is stored and the bean is
				// posted; any other reply closes the dialog and shows a toast.
				if (apiId == 18) {   //获取用户权限列表   
					log("getUserPermissionFromNetEnd", getNewTime());
					final UserPermission userPermissionBean =(UserPermission) data.getData();
					if (userPermissionBean != null && userPermissionBean.getRet() == 0) {
						UserPermissionCacheImp.instance().setUserPermission(userPermissionBean, this);
						EnterRoomManager.instance().handleUserPermission(userPermissionBean, this, loadingDialog);
						
						long userId = UserCacheImp.instance().getUserId();
						DBManager.instance().initStudioDatas(this, studioRoomId, userId);
						
						// The room id is set before the background insert and the post, so both
						// the stored row and the subscribers see this room.
						userPermissionBean.setRoomId(studioRoomId);
						ThreadExecutorsUtil.execute(new Runnable() {
							@Override
							public void run() {
								StudioActivity.this.getContentResolver().insert(UserPermissionProvider.CONTENT_URI, new UserPermissionDBBuilder().deconstruct(userPermissionBean));
							}
						});
						
						
						log("SendUserPermission", getNewTime());
						EventBus.getDefault().post(userPermissionBean);
					}else {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						JinXinToast.showToast(this,getResources().getString(R.string.getUserPermissionFailed),1);
					}
				}else if (apiId ==21) {		//牛币股数
					// A null stock reply falls back to updateStockInfo; a real one goes to
					// handleStockData with the stored timestamp from isFirstInRoom.
					StockBean stockBean = (StockBean) data.getData();
					if (stockBean != null) {
						DBManager.instance().handleStockData(this, stockBean, serviceHelper,isFirstInRoom(),studioRoomId,UserCacheImp.instance().getUserId());
					}else {
						long userId = UserCacheImp.instance().getUserId();
						DBManager.instance().updateStockInfo(this,serviceHelper,studioRoomId,userId);
					}
				}else if (apiId == 22) {		//交易指令单列表
					BillBean billBean = (BillBean) data.getData();
					long userId = UserCacheImp.instance().getUserId();
					DBManager.instance().handleTradingOrderListResponse(billBean, this, userId, studioRoomId);
				}else if (apiId == 23) {		//开通账户申请列表
					OpenAccountApplicationBean listBean = (OpenAccountApplicationBean) data.getData();
					if (listBean != null) {
						DBManager.instance().handleOpenAccountApplicationResponse(this,listBean,studioRoomId,UserCacheImp.instance().getUserId());
					}
				}else if (apiId == 25) {
					// Stored only when ret is 0; other replies are dropped.
					StockInfoBean bean = (StockInfoBean) data.getData();
					if (bean != null && bean.getRet() == 0) {
						long userId = UserCacheImp.instance().getUserId();
						DBManager.instance().insertStudioInfoBeanIntoDB(this,userId,studioRoomId,bean);
					}
					
				}else if (apiId == 19) {	//直播间详情
					// The bean is cached first because initStudio reads the title from the cache
					// and getUserPermission relies on the room being set.
					StudioBean studioBean = (StudioBean) data.getData();
					// studioBean is null-checked before getRet() is called, like the other
					// replies handled here.
					if (studioBean != null && studioBean.getRet() == 0) {
						StudioCacheImp.instance().setStudioBean(studioBean,this);
						title.setText(studioBean.getName());
						DBManager.instance().onItemClick(this,studioBean.getId());
						DBManager.instance().insertMyHistory(this,StudioCacheImp.instance().getStudioBean());
						initStudio();
						getUserPermission();
					}
				}else if (apiId == 34) {	//牛币股数更新
					// Only a reply with ret 0 updates the stored stock data.
					UpdateStockBean bean = (UpdateStockBean) data.getData();
					if (bean != null && bean.getRet() == 0) {
						long userId = UserCacheImp.instance().getUserId();
						DBManager.instance().updateStockInfo(this,studioRoomId,userId,bean);
					}
				}else if (apiId == 37) {
					// Only a non-null, non-empty list of VIP applications is stored.
					VipApplyBean vipApplyBean = (VipApplyBean) data.getData();
					if (vipApplyBean != null && vipApplyBean.getLists() != null && vipApplyBean.getLists().size() > 0) {
						long userId = UserCacheImp.instance().getUserId();
						DBManager.instance().handlerVipApply(vipApplyBean,studioRoomId,userId,getApplicationContext());
					}
				}else if (apiId == 43) {		//历史观点
					// Stored only when ret is 0 and the list holds at least one viewpoint.
					LectureHttpBean bean = (LectureHttpBean) data.getData();
					if (bean != null && bean.getRet() == 0 && bean.getLists().size() > 0) {
						long userId = UserCacheImp.instance().getUserId();
						DBManager.instance().insertHistoryViewPoint(this,bean.getLists(),userId,studioRoomId,false);
					}
				}
			}
		}
	}
	
	/**
	 * When no positive user id is cached the request is built with user id 0.
	 */
	private void getUserPermission() {
		log("getUserPermissionStart", getNewTime());
		long userId = 0l;
		if (UserCacheImp.instance().getUserId() > 0) {
			userId = UserCacheImp.instance().getUserId();
		}
		serviceHelper.getUserPermission(UrlBuildUtil.getUserPermission(userId, studioRoomId));
		log("getUserPermissionEnd", getNewTime());
	}
	
	/**
	 * Runs after a successful room entry. Stale local rows are removed on a worker thread, then
	 * requests go out for chat history, bills or stock, recent talks and pending applications.
	 */
	private void initData() {
		log("0000000000000000000", getNewTime());
		final long userId =  UserCacheImp.instance().getUserId();
		UserCacheImp.instance().getUserBean().getServerToken();
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
				
				String where = "_roomId=? AND _loginUserId=?";
				String[] selectionArgs = new String[]{String.valueOf(studioRoomId),String.valueOf(userId)};
				StudioActivity.this.getContentResolver().delete(ContactsProvider.CONTENT_URI, where, selectionArgs);
				try {
					// Asked for once the old rows are gone, so the reply is not cleared with them. The
					// user list is paged by authorize level, starting at 200 and taking
					// GETUSERLISTCOUNT (10) users per request; see the UserListResponse handler.
					MSGManager.instance().getIMManager(StudioActivity.this).getUserListRequest(currAuthorize,0,GETUSERLISTCOUNT);
				} catch (Exception e) {
				}
				
				// Lecture rows whose _unReadCount is 4 and chat rows whose _deliveryStatus is 5 or
				// 6 are removed for this user and room.
				String lecWhere = "_userId=? AND _roomId=? AND _unReadCount=?";
				String[] lecSelectionArgs = new String[]{String.valueOf(userId),String.valueOf(studioRoomId),String.valueOf(4)};
				StudioActivity.this.getContentResolver().delete(LectureMsgProvider.CONTENT_URI, lecWhere, lecSelectionArgs);
				
				String chatWhere = "_userId=? AND _roomId=? AND (_deliveryStatus=? OR _deliveryStatus=?)";
				String[] chatlecSelectionArgs = new String[]{String.valueOf(userId),String.valueOf(studioRoomId),String.valueOf(5),String.valueOf(6)};
				StudioActivity.this.getContentResolver().delete(ChatProvider.CONTENT_URI, chatWhere, chatlecSelectionArgs);
				
			}
		});
		
		try {
			// IM failures are swallowed so the HTTP requests below still go out.
			IMManager.instance().histroyTextChatGetRequest(startId, 0, 1, getType, count);
		} catch (Exception e) {
		}

		// The cached StudioBean must be set here. Rooms whose type is not 1 fetch bills from the
		// newest stored bill id; type 1 rooms fetch stock from a long stored in preferences under
		// the user id and room id.
		if (StudioCacheImp.instance().getStudioBean().getType() !=1) {
			serviceHelper.getBill(UrlBuildUtil.getBill(studioRoomId,userId,DBManager.instance().getBillLastId(this, studioRoomId, userId)));
		}else {
			serviceHelper.getStock(UrlBuildUtil.getStock(studioRoomId, userId,SharePreferenceUtil.getLongStatus(this,String.valueOf(userId),String.valueOf(studioRoomId))));
		}
		
		
		try {
			// Asks for the first 50 single-chat partners; the reply is handled by the
			// RecentTalkObjResponse handler.
			MSGManager.instance().getIMManager(this).RecentTalkObjGetRequest(0,50);
		} catch (Exception e) {
		}
		
		
		checkMessage();
		
	}
	
	/**
	 * 获取本地VIP入会申请中排序最前的ID
	 */
	private int getVIPApplyLastId(int roomId,long userId) {
		log("getVIPApplyLastId", getNewTime());
		int roomLastId = 0;
		String selection = "_userId=? AND _roomId=?";
		String[] selectionArgs = new String[]{String.valueOf(userId),String.valueOf(roomId)};
		String[] projections = {"_vipId"};
		String sortOrder = "_vipId ASC ";
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(VIPApplyProvider.CONTENT_URI, projections, selection, selectionArgs, sortOrder);
			if (cursor.moveToNext()) {
				roomLastId = cursor.getInt(cursor.getColumnIndex("_vipId"));
			}
		} catch (Exception e) {
			// The cursor is closed and nulled here so the finally block does not close it a second
			// time.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return roomLastId;
	}
	
	// 用户正常退出
	public void onEventMainThread(final CloseEvent closeEvent) {
		// finish() leads to onDestroy, which leaves the room and clears caches.
		finish();
	}
	

	public void onEventMainThread(RoomUserInfoChgInfResponse ruiciResponse) {
		log("RoomUserInfoChgInfResponse", getNewTime());
		if (ruiciResponse != null) {
			DBManager.instance().updateRoomUserInfoChgInfo(this,ruiciResponse,UserCacheImp.instance().getUserId());
		}
	}
	
	/** 历史观点 **/
	public void onEventMainThread(HistroyLectureGetResponse response) {
		log("HistroyLectureGetResponse", getNewTime());
		if (response != null) {
			ArrayList<LectureMsgResponse> lectureMsgList = response.lectureMsgList;
			if (lectureMsgList != null && lectureMsgList.size() > 0) {
				long userId = UserCacheImp.instance().getUserId();
				// The flag tells DBManager whether this is the first batch stored since the screen
				// opened.
				DBManager.instance().insertHistoryViewPoint(this,response,false,userId,isLecFirst);
				if (!isLecFirst) {
					isLecFirst = true;
				}
			}
		}
	}
	
	/** 观点直播 **/
	public void onEventMainThread(LiveLectureInfResponse response) {
		log("LiveLectureInfResponse", getNewTime());
		if (response != null) {
			// Uses the room id from the push and the open tab in StudioCacheImp.currentFragment,
			// not studioRoomId.
			DBManager.instance().insertLiveViewPoint(this, response, StudioCacheImp.currentFragment, UserCacheImp.instance().getUserId(), response.roomId);
		}
	}
	
	/** 进入房间 **/
	public void onEventMainThread(EnterRoomResponse enterRoomResponse) {
		log("EnterRoomResponse", getNewTime());
		// Only id 1001 with result 0 runs initData; id 1001 with any other result is ignored here,
		// and any other id shows a toast and closes the screen.
		if(enterRoomResponse.id == 1001) {
			if(enterRoomResponse.result == 0){
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				initData();
			} 
		}else{
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
            JinXinToast.showToast(this, R.string.enterRoomFailed,2500);
			finish();
		}
	}
	
	public void onEventMainThread(UserListResponse ulResponse) {
		log("UserListResponse", getNewTime());
		ArrayList<UserInfoResponse> userList = ulResponse.userList;
		if (userList != null && userList.size()>0) {
			DBManager.instance().insertContactsIntoDB(this, ulResponse);
		}
		
		// While count is positive the next page starts after the last user, given by its authorize
		// and userId; userList must then be non-empty. At count 0 the level steps down: after 200
		// runs out the next request is (50, 0, 10), and once level 0 runs out currAuthorize
		// becomes -1 and requests stop.
		if (ulResponse.count > 0) {
			UserInfoResponse lastUser = userList.get(userList.size() - 1);
			try {
				MSGManager.instance().getIMManager(this).getUserListRequest(lastUser.authorize, lastUser.userId,GETUSERLISTCOUNT);
			} catch (Exception e) {
			}
		}else {
			if (currAuthorize == 200) {
				currAuthorize = 50;
			} else if (currAuthorize == 50) {
				currAuthorize = 30;
			} else if (currAuthorize == 30) {
				currAuthorize = 10;
			} else if (currAuthorize == 10) {
				currAuthorize = 5;
			} else if (currAuthorize == 5) {
				currAuthorize = 0;
			} else if (currAuthorize == 0) {
				currAuthorize = -1;
			}
			
			if (currAuthorize != -1) {
				MSGManager.instance().getIMManager(this).getUserListRequest(currAuthorize,0,GETUSERLISTCOUNT);
			}
		}
	}
	
	/** 数据变更通知 **/
	public void onEventMainThread(TransDataInfResponse tdiResponse) {
		log("TransDataInfResponse", getNewTime());
		// Pushes for other rooms are ignored. dataId picks the action: 9 bills, 10 account
		// applications, 12 chat deletion, 13 stock, 15 viewpoints.
		if (tdiResponse.roomId == studioRoomId && tdiResponse != null) {
			TransDataResponse transDataResponse = tdiResponse.transDataResponse;
			if (transDataResponse != null) {
				//订单数据刷新
				if (transDataResponse.dataId == 9L) {
					long userId = UserCacheImp.instance().getUserId();
					DBManager.instance().getBillAfterChange(serviceHelper,this,studioRoomId,userId);
					
				}else if (transDataResponse.dataId == 10L) {		//开通账户申请列表数据刷新
					// Only roles 30, 50 and 200 refetch account applications and get a
					// notification; other roles ignore this push.
					switch (UserPermissionCacheImp.instance().getRoleId(this)) {
					case 30:
					case 50:
					case 200:
						long userId = UserCacheImp.instance().getUserId();
						serviceHelper.getOpenAccountApplication2(UrlBuildUtil.getOpenAccountApplication2(),UrlBuildUtil.getOpenAccountApplication2(studioRoomId,userId,10,1,DBManager.instance().getOpenAccountApplicationLastId(this, userId, studioRoomId),UserCacheImp.instance().getUserBean().getServerToken()));
						MessageNotifyUtil.newMessageNotify(this, studioRoomId);
						break;
					default:
						break;
					}
				}else if (transDataResponse.dataId == 12L) {		//弹幕删除
					String delData = transDataResponse.data;
					log("TestIn", "transDataResponse.dataId==12 : "+delData);
					// data has the form "roomId-msgId": "1024-77" gives index 4, roomId 1024 and
					// msgId 77; a value without '-' makes substring throw.
					int index = delData.indexOf("-");
					int roomId = Integer.valueOf(delData.substring(0, index));
					int msgId = Integer.valueOf(delData.substring(index+1, delData.length()));
					
					String where = "_userId=? AND _roomId=? AND _messageId=? ";
					String[] selectionArgs = new String[]{UserCacheImp.instance().getUserId()+"",roomId+"",msgId+""};
					// DelEvent goes out only while a room is cached, but the chat row is deleted
					// either way.
					if (StudioCacheImp.instance().getRoomId() != 0) {
            			EventBus.getDefault().post(new DelEvent());
            		}
					getContentResolver().delete(ChatProvider.CONTENT_URI, where, selectionArgs);
				}else if (transDataResponse.dataId == 13L) {		//牛币股数变更
					int roomId = studioRoomId;
					long userId = UserCacheImp.instance().getUserId();
					// Case 0 has no break and falls into case 1, so a full and an incremental
					// change both refetch stock from the stored timestamp; case 2 parses data as
					// the id of one stock item.
					switch (transDataResponse.type) {
					case 0:	//全量信息
						
					case 1:	//增量消息
						serviceHelper.getStock(UrlBuildUtil.getStock(roomId,userId,SharePreferenceUtil.getLongStatus(this,String.valueOf(userId),String.valueOf(roomId))));
						break;
					case 2:	//按信息ID获取
						serviceHelper.getStockInfo(UrlBuildUtil.getStockInfo(),UrlBuildUtil.getStockInfo(userId, roomId, Integer.valueOf(transDataResponse.data), 0,UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
						break;
					default:
						break;
					}
					
					// A notification is raised for every stock change, whatever its type.
					MessageNotifyUtil.newMessageNotify(this, roomId);
					
				}else if (transDataResponse.dataId == 15L) {	//房间内最新观点信息
					String data = transDataResponse.data;
					try {
						// The part before the first '-' is the start id for the fetch; if parsing
						// fails the local last viewpoint id is looked up instead.
						String[] datas = data.split("-");
						serviceHelper.getViewPointMsg(UrlBuildUtil.getViewPointMsg(),UrlBuildUtil.getViewPointMsg(studioRoomId,1, Long.valueOf(datas[0]), count));
					} catch (Exception e) {
						DBManager.instance().getViewPointLastId(this,studioRoomId,UserCacheImp.instance().getUserId());
					}
				}
				
				
			}
		}
	}
	
	/** 单聊所有聊天对象 **/
	public void onEventMainThread(RecentTalkObjResponse response) {
		log("RecentTalkObjResponse", getNewTime());
		if (response != null) {
			// An empty (not null) partner list also triggers a recent talk text request; the reply
			// is stored either way.
			if (response.talkList != null && response.talkList.size() == 0) {
				try {
					MSGManager.instance().getIMManager(this).getRecentTalkTextInfoRequest();
				} catch (Exception e) {
				}
			}
			long userId = UserCacheImp.instance().getUserId();
			DBManager.instance().recentTalkObjResponse(this,response,userId);
		}
	}
	
	public void onEventMainThread(RecentTalkTextInfoResponse response) {
		if (response != null) {
			DBManager.instance().recentTalkTextInfoResponse(this,response);
		}
	}
	
	/** 历史聊天 **/
	public void onEventMainThread(HistroyTextChatGetResponse htcgResponse) {
		log("HistroyTextChatGetResponse", getNewTime());
		// Only group history (targetGid 1) for this room with at least one message is stored.
		if (htcgResponse != null && htcgResponse.roomId == studioRoomId&& htcgResponse != null && htcgResponse.targetGid == 1&& htcgResponse.textChatMsgList != null&& htcgResponse.textChatMsgList.size() > 0) {
			long userId = UserCacheImp.instance().getUserId();
			DBManager.instance().insertHisGroupChatIntoDB(this,htcgResponse.textChatMsgList,studioRoomId,userId,isFirst);
			if (!isFirst) {
				isFirst = true;
			}
		}
	}
	
	public void onEventMainThread(MessageResumeEvent event) {
    	// Rechecks pending applications when the screen is resumed by the event.
    	checkMessage();
    }
    
	/**
	 *  检验未读消息
	 */
	private void checkMessage() {
		// Roles 30, 50 and 200 ask for account and VIP applications, 10 per page from page 1,
		// starting from the local ids; other roles ask for nothing.
		final long userId =  UserCacheImp.instance().getUserId();
		String token = UserCacheImp.instance().getUserBean().getServerToken();
		switch (UserPermissionCacheImp.instance().getRoleId(this)) {
		case 30:
		case 50:
		case 200:
			//开通账户申请
			serviceHelper.getOpenAccountApplication2(UrlBuildUtil.getOpenAccountApplication2(),UrlBuildUtil.getOpenAccountApplication2(studioRoomId,userId,10,1,DBManager.instance().getOpenAccountApplicationLastId(this, userId, studioRoomId),token));
			//VIP入会申请
			serviceHelper.getVipApplyDetail(UrlBuildUtil.getVipApplyDetail(), UrlBuildUtil.getVipApplyDetail(studioRoomId, userId, getVIPApplyLastId(studioRoomId, userId), 10, 1, UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
			break;
		default:
			break;
		}
	}
	
	/** 监听返回按钮 **/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on key-up and finishes directly, returning true so the default
		// handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
    /**
     * Leaves the room, clears contacts, resets the open tab, marks this room's messages read,
     * clears the cached room and image memory cache, then stops AppService.
     */
    protected void processKeyBack() {
    	log("TestIn", "=========processKeyBack==========");
    	IMManager.instance().quitRoom();
		ContactCacheImp.instance().clear();
		StudioCacheImp.currentFragment = 0;
		DBManager.instance().updateMessageToRead(this, UserCacheImp.instance().getUserId(), studioRoomId);
		StudioCacheImp.instance().clearStudioBean(this);
		ImageLoader.getInstance().clearMemoryCache();
		stopService(new Intent(this,AppService.class));
	}
    
    private long isFirstInRoom() {
    	// Returns the long stored under "timeStampPreference" for this user; apiId 21 passes it to
    	// handleStockData.
    	return SharePreferenceUtil.getLongStatus(this,"timeStampPreference",String.valueOf(UserCacheImp.instance().getUserId()));
    }
    
    @Override
    public int getRoomId() {
    	// Lets fragments read the room id through IGetRoomId.
    	return studioRoomId;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Saved so a recreated activity can restore the room when the intent carries no id.
    	outState.putInt("studio_room_id", studioRoomId);
    	super.onSaveInstanceState(outState);
    }
}
