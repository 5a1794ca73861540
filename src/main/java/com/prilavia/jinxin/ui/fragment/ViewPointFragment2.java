/*
 * Shows the current user's viewpoint feed for one room and lets users with a permitted role
 * publish text or picture viewpoints. A CursorLoader reads the room's rows from the lectureMsg
 * provider, and onLoadFinished hands the cursor to the adapter. History pages arrive in
 * imServiceHelperCallback, where they are inserted into the provider. Sends first store a pending
 * row by packId through storePending and then go out through serviceHelper and the IM manager.
 * LectureObserver is registered in onCreate and unregistered in onDestroy, and it requeries the
 * shared mCursor when the provider URI changes. The input bar switches between the soft keyboard,
 * a QQFaceGridFragment emoji panel and a photo panel; each panel is shown through mHandler after a
 * short delay once the keyboard is hidden.
 */
package com.prilavia.jinxin.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.ViewPointListAdapter;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.LectureHttpBean;
import com.prilavia.jinxin.bean.LectureMsgBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.SendViewPointBean;
import com.prilavia.jinxin.bean.UploadBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.LectureMsgDBHelper;
import com.prilavia.jinxin.db.util.LectureMsgBuilder;
import com.prilavia.jinxin.event.LiveLectureEvent;
import com.prilavia.jinxin.event.PublishViewPointEvent;
import com.prilavia.jinxin.event.ViewPointEvent;
import com.prilavia.jinxin.event.VisitorEvent;
import com.prilavia.jinxin.i.IGetRoomId;
import com.prilavia.jinxin.im.bean.response.LectureSendResponse;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.LectureMsgProvider;
import com.prilavia.jinxin.ui.PublishViewPointActivity;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.HttpRequest;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.util.qqFace.QQFace;
import com.prilavia.jinxin.util.qqFace.QQFaceEditText;
import com.prilavia.jinxin.util.qqFace.QQFaceGridFragment;
import com.prilavia.jinxin.widget.xListView.XListView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class ViewPointFragment2 extends GenericFragment implements XListView.IXListViewListener,View.OnClickListener,View.OnTouchListener, LoaderManager.LoaderCallbacks<Cursor>,QQFaceGridFragment.OnQQFaceItemClickedListener,QQFaceGridFragment.OnQQFaceBackspaceClickedListener {

	private static final int MOREDATA = 89;
	private XListView XListView;
	private FragmentManager manager;
	private Fragment fragment;
	private Cursor mCursor;

	ViewPointListAdapter adapter;

	private final static int REQUEST_IMAGE_CROP = 3;
	private InputMethodManager imm;

	private DateFormat md;

	/**
	 * Oldest local lecture id sent with the last load-more request. A reply holding just one item
	 * whose m_lecture_id equals it makes the callback show a "loading complete" toast.
	 */
	private long oldId;
	/**
	 * Room whose feed is shown. It is set in onCreateView before the loader starts, and it is used
	 * in the query, in every request and in every stored row.
	 */
	private int studioRoomId;

	public LectureObserver observer=new LectureObserver();

	/**
	 * Columns read by the loader. onCreateLoader joins them by cutting the brackets off
	 * Arrays.toString, so each entry must be a plain lectureMsg column name.
	 */
	private static final String[] PROJECTION_FROM = new String[] {
		"_id",             //0 
		"_lecture",      // 1
		"_lectureId",         // 2
		"_lecturerId",   // 3
		"_lectureTime",   // 4
		"_packId",   // 5
		"_property",   // 6
		"_roomId",
		"_unReadCount",
		"_userId",
		"_dataLen",
	};

	/**
	 * Loader id that each LoaderCallbacks method checks before acting.
	 */
	private final int LOADDATA = 1;


	private int getType = 0;
	private long startId = 0;
	/**
	 * Set on the first onLoadFinished so that firstRefresh runs once per fragment. Later reloads,
	 * such as the restart on VisitorEvent, do not repeat it.
	 */
	private boolean initialize = false;
	private int limit = 15;

	/**
	 * Set by initSendData and read by SignUpTask on its background thread.
	 */
	private File currentPhotoFile;
	private final int SHOW_PHOTO = 17;
	private final int SHOW_QQFACE = 18;

	/**
	 * Delay in milliseconds between hiding the keyboard and posting the photo or emoji panel
	 * message.
	 */
	private final int SHOW_PHOTO_DELAYTIMES = 80;
	private final int SHOW_QQFACE_DELAYTIMES = 80;
	/**
	 * Page size of every viewpoint request. It is copied into count.
	 */
	private final int VIEW_POINT_COUNT = 15;

	public static ViewPointFragment2 newInstance() {
		ViewPointFragment2 fragment = new ViewPointFragment2();
		return fragment;
	}


	View container;
	ImageView viewPointChatQqFaceIv;
	ImageView viewPointShowKeyboardIv; 
	ImageView viewPointAddPhotoIv;
	ImageView viewPointAddPhotoShowKeyboardIv;

	QQFaceEditText viewPointEditText;
	Button viewPointChatSendBtn;
	View viewPointQqFaceContainer;
	View viewPointAddPhotoContainer;
	View viewPointChatSendOpsContainer;
	ImageView viewPointPublisIv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing true as notifyForDescendants makes changes under any child URI of CONTENT_URI
		// reach the observer as well. This registration must stay paired with the unregister call
		// in onDestroy.
		getActivity().getContentResolver().registerContentObserver(LectureMsgProvider.CONTENT_URI, true, observer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpoint_frag_layout, container, false);
		initView(view);
		// The emoji fragment is added through the activity's fragment manager, into a container
		// that lives inside this fragment's view.
		manager = getActivity().getSupportFragmentManager();
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Formats the label shown as the list's last refresh time, as month-day hour:minute.
		md=new SimpleDateFormat("MM-dd HH:mm");
		// The host activity must implement IGetRoomId. Otherwise a RuntimeException carrying the
		// cached room id is thrown before the loader starts.
		if (getActivity() instanceof IGetRoomId) {
			studioRoomId = ((IGetRoomId) getActivity()).getRoomId();
			log("studioRoomId", "studioRoomId" + studioRoomId);
		} else {
			studioRoomId=StudioCacheImp.instance().getRoomId();
			throw new RuntimeException("studioRoomId"+StudioCacheImp.instance().getRoomId());
		}  
		// Must run after studioRoomId is set, because onCreateLoader reads it for the query
		// arguments.
		getLoaderManager().initLoader(LOADDATA, null, this); 
		return view;
	}

	private void initView(View view) {
		XListView=(XListView) view.findViewById(R.id.viewPointPtrListView);
		// Turned on only for the first load; onLoadFinished then sets it from the row count.
		XListView.setPullLoadEnable(true);
		XListView.setCacheColorHint(0);
		XListView.setSelector(new ColorDrawable(0x00000000));
		XListView.setFadingEdgeLength(0);
		XListView.setXListViewListener(this);

		XListView.setOnTouchListener(this);

		container = view.findViewById(R.id.viewPointContainter);
		viewPointChatQqFaceIv = (ImageView)view.findViewById(R.id.viewPointChatQqFaceIv);
		viewPointShowKeyboardIv = (ImageView)view.findViewById(R.id.viewPointShowKeyboardIv);
		viewPointAddPhotoIv = (ImageView)view.findViewById(R.id.viewPointAddPhotoIv);
		viewPointAddPhotoShowKeyboardIv = (ImageView)view.findViewById(R.id.viewPointAddPhotoShowKeyboardIv);
		viewPointEditText = (QQFaceEditText)view.findViewById(R.id.viewPointEditText);
		viewPointChatSendBtn = (Button)view.findViewById(R.id.viewPointChatSendBtn);
		viewPointQqFaceContainer = view.findViewById(R.id.viewPointQqFaceContainer);
		viewPointAddPhotoContainer = view.findViewById(R.id.viewPointAddPhotoContainer);
		viewPointPublisIv = (ImageView)view.findViewById(R.id.viewPointPublisIv);
		viewPointBg=(TextView) view.findViewById(R.id.viewPointBg);
		viewPointBg.setVisibility(View.GONE);
		DisplayMetrics outMetrics = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics); 
		// The adapter receives the screen width in pixels.
		adapter = new ViewPointListAdapter(getActivity(), outMetrics.widthPixels);
		XListView.setAdapter(adapter);
		
		judgeHasPerPublishViewPoint();

		// The input bar starts hidden. The focus handling in onResume and onStop only acts once it
		// is visible.
		container.setVisibility(View.GONE);

		viewPointEditText.setOnTouchListener(this);
		viewPointChatQqFaceIv.setOnClickListener(this);
		viewPointShowKeyboardIv.setOnClickListener(this);
		viewPointChatSendBtn.setOnClickListener(this);
		viewPointAddPhotoIv.setOnClickListener(this);
		viewPointAddPhotoShowKeyboardIv.setOnClickListener(this);
		viewPointPublisIv.setOnClickListener(this);
	}

	private void judgeHasPerPublishViewPoint() {
		// A user id of -1 or a visitor id always hides the publish button. Otherwise roles 30, 50
		// and 200 show it, and other roles hide it. When permissions are not cached yet the button
		// stays hidden until the UserPermission event applies the same rule.
		if(UserCacheImp.instance().getUserId()==-1||Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())){
			viewPointPublisIv.setVisibility(View.GONE);
		}else{
			if(UserPermissionCacheImp.instance().getUserPermission(getActivity())!=null){
				switch(UserPermissionCacheImp.instance().getRoleId(getActivity())){
				case 30: 
				case 50:
				case 200:
					viewPointPublisIv.setVisibility(View.VISIBLE);
					break;
				default:
					viewPointPublisIv.setVisibility(View.GONE);
					break;
				}
			}else{
				viewPointPublisIv.setVisibility(View.GONE);
			}
		}
	}

	@Override  
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState); 
		if(UserCacheImp.instance().getUserId()==-1){}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Moves focus to the list and makes the edit text focusable again, which undoes the
		// setFocusable(false) done in onStop.
		if(container.getVisibility()==View.VISIBLE){
			XListView.requestFocus();  
			XListView.requestFocusFromTouch();
			viewPointEditText.setFocusable(true);  
			viewPointEditText.setFocusableInTouchMode(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// While the fragment is stopped, focus goes to the list and the edit text cannot take
		// focus.
		if(container.getVisibility()==View.VISIBLE){
			XListView.requestFocus();  
			XListView.requestFocusFromTouch();
			viewPointEditText.setFocusable(false);  
		}
	}

	@Override
	public void onDestroy() {
		getActivity().getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	private TextView viewPointBg;
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_REFRESH:
				viewPointBg.setVisibility(View.GONE);
				XListView.setVisibility(View.VISIBLE);
				break;
			case SHOW_PHOTO:
				hideQQFaceFragment();
				viewPointAddPhotoContainer.setVisibility(View.VISIBLE);
			break;
			case SHOW_QQFACE:
				showQQFaceFragment();
				break;
			default:
				break;
			}
		};
	};




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	};

	public void onEventMainThread(ViewPointEvent event) {

	}

	public void onEventMainThread(LectureSendResponse event) {
		// Hands the IM send reply to DBManager together with this room, the current user,
		// serviceHelper and the flag 1. The pending row stored under packId is matched there.
		DBManager.instance().updateLectureMsgInfo(getActivity(), studioRoomId, UserCacheImp.instance().getUserId(), event, serviceHelper, 1);
	}

	public void onEventMainThread(LiveLectureEvent event) {
	}

	/** A visitor's id comes only after entry (EnterRoomManager): the list is queried again for it. */
	public void onEventMainThread(VisitorEvent event) {
		getLoaderManager().restartLoader(LOADDATA, null, this);
	}

	public void onEventMainThread(UserPermission userPermissionBean) {
		// Applies the same role rule as judgeHasPerPublishViewPoint once the permission object
		// arrives.
		switch(userPermissionBean.getRoleId()){
		case 30: 
		case 50:
		case 200:
			viewPointPublisIv.setVisibility(View.VISIBLE);
			break;
		default:
			viewPointPublisIv.setVisibility(View.GONE);
			break;
		}
	}

	public void onEventMainThread(PublishViewPointEvent event) {
		// Code 17 carries text, code 18 is ignored, and any other code carries an image path that
		// goes to initSendData.
		if(event.getCode()==17){

			String content = event.getContent();
			long userId = UserCacheImp.instance().getUserId();
			final int roomId = studioRoomId;
			final long packId = Utils.generatePackId();
			int property=0;

			LectureBean lb = new LectureBean();
			if (content !=null) {
				// Text is cut to its first 10000 characters: a 12000-character text is stored and
				// sent as 10000.
				if(content.length()>10000){
					lb.setC(content.substring(0, 10000));
				}else{
					lb.setC(content);
				}
				String msg = new Gson().toJson(lb);
				// The pending row is written before either send, so the reply can find it by
				// packId.
				storePending(msg, packId);
				// Sends the same JSON over HTTP with the user's server token. The IM send below
				// goes out under packId.
				serviceHelper.sendViewPointMsg(UrlBuildUtil.sendViewPointMsg(), 
						UrlBuildUtil.sendViewPointMsg(
								String.valueOf(roomId), msg, 
								String.valueOf(userId), String.valueOf(property), UserCacheImp.instance().getUserBean().getServerToken()));
				// Copies the text into the studio message store on a worker thread, timestamped at
				// the moment it runs.
				ThreadExecutorsUtil.execute(new Runnable() {

					@Override
					public void run() {
						DBManager.instance().insertStudioMessageIntoAttStudioDB(getActivity(), roomId, userId, -1, content, System.currentTimeMillis(), userId);
					}
				});
				// An IM send failure is only printed, and the pending row stays in place.
				try {
					MSGManager.instance().getIMManager(getActivity()).lectureSendRequest(packId, property, roomId, msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This goes through timeProtected, so it is skipped if a refresh ran less than 500
				// ms earlier.
				try {
					onRefresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(event.getCode()!=18){
			String path = event.getContent();
			initSendData(path,null);
		}
	}

	/**
	 * fragment is null until the first show, so only the container is hidden then. INVISIBLE keeps
	 * the panel's layout space. commitAllowingStateLoss lets this run after the activity has saved
	 * its state.
	 */
	public void hideQQFaceFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		if (fragment != null) {
			transaction.hide(fragment);
		}
		viewPointQqFaceContainer.setVisibility(View.INVISIBLE);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The emoji fragment is created and added once. Later calls only show the same instance.
	 */
	public void showQQFaceFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		if (fragment == null) {
			fragment = QQFaceGridFragment.newInstance(this);
			transaction.add(R.id.viewPointQqFaceContainer, fragment);
		}
		transaction.show(fragment);
		viewPointQqFaceContainer.setVisibility(View.VISIBLE);
		transaction.commitAllowingStateLoss();
	}

	@Override  
	public boolean onTouch(View v, MotionEvent event) { 
		switch(v.getId()){
		case R.id.viewPointPtrListView:
			hideQQFaceFragment();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
			imm.hideSoftInputFromWindow(viewPointEditText.getWindowToken(), 0);
			viewPointChatQqFaceIv.setVisibility(View.VISIBLE);
			viewPointShowKeyboardIv.setVisibility(View.GONE);
			viewPointAddPhotoContainer.setVisibility(View.GONE);
			break;
		case R.id.viewPointEditText:
			viewPointChatQqFaceIv.setVisibility(View.VISIBLE);
			viewPointShowKeyboardIv.setVisibility(View.GONE);
			viewPointEditText.requestFocus();
			hideQQFaceFragment();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
			if(viewPointAddPhotoContainer.getVisibility()==View.VISIBLE){
				viewPointAddPhotoContainer.setVisibility(View.GONE);
				viewPointAddPhotoIv.setVisibility(View.VISIBLE);
				viewPointAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			}
			break;
		}
		return false; 
	}  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewPointPublisIv:
			// With no cached permission a "data loading" toast is shown. Roles 30, 50 and 200 open
			// PublishViewPointActivity with request code 10, and other roles get a "no permission"
			// toast.
			if(UserPermissionCacheImp.instance().getUserPermission(getActivity())==null){
				JinXinToast.showToast(getActivity(), "数据加载中...", 2500);
			}else{
				switch(UserPermissionCacheImp.instance().getRoleId(getActivity())){
				case 30: 
				case 50:
				case 200:
					UICommon.INSTANCE.showActivityForResult(this.getActivity(), PublishViewPointActivity.class, 10);
					break;
				default:
					JinXinToast.showToast(getActivity(), "无权限进行此操作", 2500);
					break;
				}
			}
			break;
		case R.id.viewPointChatQqFaceIv:
			// Uses pan mode and hides the keyboard, then shows the emoji panel after
			// SHOW_QQFACE_DELAYTIMES. An open photo panel is closed and its icons are reset.
			viewPointChatQqFaceIv.setVisibility(View.GONE);
			viewPointShowKeyboardIv.setVisibility(View.VISIBLE);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
			imm.hideSoftInputFromWindow(viewPointEditText.getWindowToken(), 0);
			mHandler.sendEmptyMessageDelayed(SHOW_QQFACE, SHOW_QQFACE_DELAYTIMES);
			if(viewPointAddPhotoContainer.getVisibility()==View.VISIBLE){
				viewPointAddPhotoContainer.setVisibility(View.GONE);
				viewPointAddPhotoIv.setVisibility(View.VISIBLE);
				viewPointAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			}
			if(viewPointEditText.getVisibility()==View.GONE){
				viewPointEditText.setVisibility(View.VISIBLE);
				viewPointShowKeyboardIv.setVisibility(View.GONE);
			}
			break;
		case R.id.viewPointShowKeyboardIv:
			// Reverses the emoji button: it closes the panel, switches to resize mode, focuses the
			// edit text and forces the keyboard open.
			viewPointChatQqFaceIv.setVisibility(View.VISIBLE);
			viewPointShowKeyboardIv.setVisibility(View.GONE);
			hideQQFaceFragment();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
			viewPointEditText.requestFocus();
			imm.showSoftInput(viewPointEditText,InputMethodManager.SHOW_FORCED); 
			if(viewPointEditText.getVisibility()==View.GONE){
				viewPointEditText.setVisibility(View.VISIBLE);
				viewPointShowKeyboardIv.setVisibility(View.GONE);
			}
			break;
		case R.id.viewPointAddPhotoIv:
			// The photo panel appears after the delay. The SHOW_PHOTO handler also closes the
			// emoji panel.
			viewPointChatQqFaceIv.setVisibility(View.VISIBLE);
			viewPointShowKeyboardIv.setVisibility(View.GONE);
			viewPointAddPhotoIv.setVisibility(View.GONE);
			viewPointAddPhotoShowKeyboardIv.setVisibility(View.VISIBLE);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
			imm.hideSoftInputFromWindow(viewPointEditText.getWindowToken(), 0);
			mHandler.sendEmptyMessageDelayed(SHOW_PHOTO, SHOW_PHOTO_DELAYTIMES);
			if(viewPointEditText.getVisibility()==View.GONE){
				viewPointEditText.setVisibility(View.VISIBLE);
				viewPointShowKeyboardIv.setVisibility(View.GONE);
			}
			break;
		case R.id.viewPointAddPhotoShowKeyboardIv:
			// Closes the photo panel and restores the add-photo icon.
			viewPointAddPhotoIv.setVisibility(View.VISIBLE);
			viewPointAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			viewPointAddPhotoContainer.setVisibility(View.GONE);
			if(viewPointEditText.getVisibility()==View.GONE){
				viewPointEditText.setVisibility(View.VISIBLE);
				viewPointShowKeyboardIv.setVisibility(View.GONE);
			}
			break;
		}
	}




	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returns null for any id other than LOADDATA.
		CursorLoader loader = null;
		if(LOADDATA == id){
			// Arrays.toString gives "[_id, _lecture, ...]", and the substring removes both
			// brackets, giving "_id, _lecture, ..." for both SELECT lists.
			String projectionStr = Arrays.toString(PROJECTION_FROM);
			projectionStr = projectionStr.substring(1, projectionStr.length() - 1);

			// The whole SELECT is passed as the selection, with a null projection. Both levels
			// order by _lectureTime descending, so the newest row comes first.
			String sqlString =  "SELECT " +
					projectionStr + 
					" FROM (" + "SELECT " +
					projectionStr + " FROM " +
					"lectureMsg" + " WHERE " +
					"_roomId" + " = ? AND " +
					"_userId" + " = ?   " +
					" ORDER BY " + "_lectureTime" + " DESC" + ")" +			
					" ORDER BY " + 
					"_lectureTime" + " DESC ";
			// Fills the two ? placeholders in order: room id first, then user id.
			String[] selectArgument = new String[] { String.valueOf(studioRoomId), String.valueOf(UserCacheImp.instance().getUserId())};
			loader = new CursorLoader(getActivity(), LectureMsgProvider.CONTENT_URI, null, sqlString, selectArgument, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		if(LOADDATA == id){
			// Kept so that LectureObserver can requery the same cursor.
			mCursor = cursor;
			if(adapter!=null){
				adapter.swapCursor(cursor);
			}
		} 
		if(!initialize){
			initialize = true;
			firstRefresh();
		}
		// Queued rather than run at once, so the removeMessages below can cancel it for an empty
		// result and keep the empty-state text visible.
		mHandler.sendEmptyMessage(SHOW_REFRESH);

		if(cursor!=null){
			int count = cursor.getCount();
			cursor.moveToFirst();
			// Load-more is set by row count: 0 rows shows the empty text, 5 rows turns load-more
			// off, and 15 rows leaves it on.
			if(count==0){
				mHandler.removeMessages(SHOW_REFRESH);
				viewPointBg.setVisibility(View.VISIBLE);
				XListView.setVisibility(View.GONE);
			}else if(count<10){
				XListView.setPullLoadEnable(false);
			}else{
				XListView.setPullLoadEnable(true);
			}
		} 
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(LOADDATA == loader.getId()){
			// Detaches the cursor from the adapter when the loader is reset.
			adapter.swapCursor(null);
		}
	}


	private final int SHOW_REFRESH = 49;
	private final int HIDE_REFRESH = 50;

	private int lastId = 0;


	@Override  
	public void imServiceHelperCallback(ResultData resultData){
		if(resultData != null){
			final int msgId = resultData.getMsgId();
			int apiId = resultData.getApiId();					
			switch(msgId){
			case 12577:
				break;
			case 8449:
				switch(apiId){
				case 29:
					break;
				case 42:
					final long userId = UserCacheImp.instance().getUserId();
					SendViewPointBean vp = (SendViewPointBean)resultData.getData();
					if(vp!=null){
						// ret 0 and 100100 both give the success toast, and 100101 gives the
						// failure toast. Any other ret shows nothing.
						if(vp.getRet()==0 || vp.getRet()==100100){
							try {
								DBManager.instance().getViewPointLastId(getActivity(),studioRoomId, userId);
								log("发布观点Result",  "发布观点成功");
								Toast.makeText(getActivity(), "发布观点成功", Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								e.printStackTrace();
								log("发布观点Result",  "发布观点失败");
								Toast.makeText(getActivity(), "发布观点失败", Toast.LENGTH_LONG).show();
							}
						}else if(vp.getRet()==100101){
							log("发布观点Result",  "发布观点失败");
							Toast.makeText(getActivity(), "发布观点失败", Toast.LENGTH_LONG).show();
						}
					}
					break;
				case 43:
					LectureHttpBean bean=(LectureHttpBean) resultData.getData();
					// Both indicators are stopped before the data is checked, so a failed or empty
					// page still ends the spinner.
					XListView.stopLoadMore();
					XListView.stopRefresh();
					if(bean!=null&&bean.getRet()==0){
						if (bean.getLists() != null&&bean.getLists().size() > 0) {
							if(!isPullDown&&!isPullDown){
								try {
									// After a load-more, a one-item page whose id equals oldId
									// shows the "loading complete" toast. For example, with oldId
									// 500 and one returned item of id 500, nothing older remains.
									if(bean.getLists().size() == 1&&oldId == bean.getLists().get(bean.getLists().size()-1).getM_lecture_id()){
										Toast.makeText(getContext(), "加载完毕", Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
								}
							}
							XListView.setRefreshTime(md.format(Long.valueOf(System.currentTimeMillis())));
							// Inserts the page under the current user and room with the flag
							// false, then notifies the provider URI.
							DBManager.instance().insertHistoryViewPoint(getActivity(), bean.getLists(), UserCacheImp.instance().getUserId(),studioRoomId,false); 
							// observer is passed as the originator. LectureObserver keeps the
							// default deliverSelfNotifications of false, so this call does not
							// reach it.
							getActivity().getContentResolver().notifyChange(LectureMsgProvider.CONTENT_URI, observer);
						}
					}else{
						XListView.stopLoadMore();
						XListView.stopRefresh();
					}
					break;
				}
				break;
			default:
				XListView.stopLoadMore();
				XListView.stopRefresh();
				break;
			}
		}
	}


	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Removes the character or emoji before the cursor.
		QQFaceGridFragment.backspace(viewPointEditText);
	}


	@Override
	public void OnQQFaceItemClicked(QQFace qqFace) {
		// Inserts the chosen emoji into the edit text.
		QQFaceGridFragment.input(viewPointEditText, qqFace);
	}

	//刷新数据

	public void firstRefresh() {
		// Not throttled by timeProtected. If the service is not bound, no request is sent.
		if (serviceHelper != null && serviceHelper.isServiceBond()) {
			isPullDown = true;
			// Requests the newest page of count items with the arguments 1 and 0, the same ones
			// onRefresh uses.
			serviceHelper.getViewPointMsg(UrlBuildUtil.getViewPointMsg(), UrlBuildUtil.getViewPointMsg(studioRoomId,1, 0, count));
		}
	}

	private boolean isPullDown = false;
	private final int count = VIEW_POINT_COUNT;

	@Override
	public void onRefresh() {
		if (timeProtected()) {
			if (serviceHelper != null && serviceHelper.isServiceBond()) {
				// Lets the callback tell a pull-down reply from a load-more reply.
				isPullDown = true;
				serviceHelper.getViewPointMsg(UrlBuildUtil.getViewPointMsg(), UrlBuildUtil.getViewPointMsg(studioRoomId, 1, 0, count));
			}
		}
	}

	@Override
	public void onLoadMore() { 
		try {
			if (timeProtected()) {
				if (serviceHelper != null && serviceHelper.isServiceBond()) {
					isPullDown = false;
					log("oldId", oldId+"");
					// The oldest id comes from the local DB for this room and user and is sent
					// with the argument 0. Any exception is swallowed, so the list just keeps its
					// current state.
					long oldestId = new LectureMsgDBHelper(getContext()).getOldestId(studioRoomId,UserCacheImp.instance().getUserId());
					log("oldestId", oldestId+"");
					oldId = oldestId;
					serviceHelper.getViewPointMsg(UrlBuildUtil.getViewPointMsg(), UrlBuildUtil.getViewPointMsg(studioRoomId, 0, oldestId, count));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts at construction, so a refresh within 500 ms of creating the fragment is rejected.
	 */
	long time0 = System.currentTimeMillis();

	// Returns false when called again within 500 ms of the previous call.
	private boolean timeProtected() {
		long time1 = System.currentTimeMillis();
		// time0 is updated even when the call is rejected. Calls at 0, 400 and 800 ms therefore
		// all fail, because each gap is below 500.
		boolean result = time1 - time0 < 500 ? false : true;
		time0 = time1;
		return result;
	}

	/**
	 * Its Handler binds to the thread that builds the fragment, so onChange runs there.
	 */
	private class LectureObserver extends  ContentObserver {
		public LectureObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			if(adapter!=null){
				if(mCursor!=null){
					// requery refreshes the kept cursor in place, and notifyDataSetChanged then
					// redraws the list.
					mCursor.requery();
					adapter.swapCursor(mCursor);
					adapter.notifyDataSetChanged();
				} 
			}
		};
	}

	/**
	 * The only caller passes null content, so the JSON holds just the one-element image list with
	 * the local path.
	 */
	private void initSendData(String imgUrl, String content) {
		final LectureBean lb = new LectureBean();

		if (content != null) {
			lb.setC(content);
		}

		if (imgUrl != null) {
			ArrayList<String> imageLists = new ArrayList<String>();
			imageLists.add(imgUrl);
			currentPhotoFile = new File(imgUrl);
			lb.setI(imageLists);
		}
		String data = new Gson().toJson(lb);

		// The row holds the local path until the upload succeeds and SignUpTask replaces it with
		// the server URL.
		final LectureMsgBean bean = storePending(data, Utils.generatePackId());
		SignUpTask task = new SignUpTask(bean);
		task.execute();
	}

	/**
	 * Stores the viewer's viewpoint under packId before it is sent (a text from the send event,
	 * pictures from initSendData): the 1020 reply (updateLectureMsgInfo) finds the row by it and
	 * posts the viewpoint to the feed.
	 */
	private LectureMsgBean storePending(String lecture, long packId) {
		final long userId = UserCacheImp.instance().getUserId();
		final LectureMsgBean bean = new LectureMsgBean();
		bean.lecture = lecture;
		bean.lectureId = packId;
		bean.lecturerId = userId;
		bean.lectureTime = System.currentTimeMillis();
		bean.userId = userId;
		bean.roomId = studioRoomId;
		bean.packId = packId;
		bean.property = 0;
		bean.dataLen = 0;
		bean.unReadCount = 0;
		ContentValues values  = new LectureMsgBuilder().deconstruct(bean);
		getActivity().getContentResolver().insert(LectureMsgProvider.CONTENT_URI, values);
		return bean;
	}

	/**
	 * Only a successful HTTP response with state 0 leads to the DB update and the send. A failed
	 * upload leaves the row holding the local path and is reported with a toast.
	 */
	private class SignUpTask extends AsyncTask<Void, Void, Void>{
		private LectureMsgBean bean;
		private boolean failed = false;
		public SignUpTask(LectureMsgBean bean) {
			this.bean = bean;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// With no photo the task returns at once. failed stays false, so no toast is
				// shown.
				if (currentPhotoFile == null || currentPhotoFile == null) {
					return null;
				}
				// Cleared once the image is uploaded and sent; a refused upload is reported too.
				failed = true;
				HttpRequest request = HttpRequest.post("https://img.upload.example/upload/");
				// Multipart upload with the parts "file" and "fileExt".
				request.part("file", currentPhotoFile.getName(), currentPhotoFile);
				request.part("fileExt", ".jpg");
				if (request.ok()) {
					UploadBean uploadBean = HttpParseJsonUtil.getInstance().toUploadObject(request.body());
					if (uploadBean != null && uploadBean.getState() == 0) {
						String faceUrl = uploadBean.getContent().getData();

						LectureBean lb = new LectureBean();
						ArrayList<String> imageLists = new ArrayList<String>();
						imageLists.add(faceUrl);
						lb.setI(imageLists);
						String msg = new Gson().toJson(lb);
						// The row's JSON is replaced with the uploaded URL first. The IM send then
						// reuses the row's packId, so the reply matches the same row.
						DBManager.instance().updateLectureMsgImageUrl(getActivity(), msg, bean);
						MSGManager.instance().getIMManager(getActivity()).lectureSendRequest(bean.packId, bean.property, studioRoomId, msg);
						failed = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The check on getActivity skips the toast if the fragment was detached while the
			// upload ran.
			if (failed && getActivity() != null) {
				log("发布观点Result",  "发布观点失败");
				Toast.makeText(getActivity(), "发布观点失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
