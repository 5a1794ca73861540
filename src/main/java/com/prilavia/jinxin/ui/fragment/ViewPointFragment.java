/*
 * Shows one room's viewpoints from the local lectureMsg table, fills that table from the server,
 * and sends the user's own viewpoints. A CursorLoader queries the rows for the room and user. A
 * ContentObserver and the loader's callbacks swap the cursor into ViewPointListAdapter. Pull-down
 * and pull-up requests go through serviceHelper. Their replies arrive in imServiceHelperCallback,
 * which writes history rows and notifies the provider URI, so the list reloads from the database
 * rather than from the reply. A text viewpoint is stored as a pending row under a packId and then
 * sent over HTTP and IM. A picture is stored the same way and then uploaded by an AsyncTask before
 * the IM send. The room id must come from a host activity implementing IGetRoomId, and the publish
 * button is shown only for role ids 30, 50 and 200.
 */
package com.prilavia.jinxin.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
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

/**
 * 观点列表页面：展示、拉取和发布观点
 */
public class ViewPointFragment extends GenericFragment implements XListView.IXListViewListener,
        View.OnClickListener, View.OnTouchListener, LoaderManager.LoaderCallbacks<Cursor>,QQFaceGridFragment.OnQQFaceItemClickedListener,QQFaceGridFragment.OnQQFaceBackspaceClickedListener {
	/**
	 * Column list for the loader's SQL. Arrays.toString yields "[_id, _lecture, …, _dataLen]", and
	 * onCreateLoader strips the brackets to get "_id, _lecture, …, _dataLen" for the SELECT
	 * clause.
	 */
	private static final String[] PROJECTION_FROM = { "_id",
			"_lecture", "_lectureId",
			"_lecturerId", "_lectureTime",
			"_packId", "_property",
			"_roomId", "_unReadCount",
			"_userId", "_dataLen" };
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives for the whole fragment
	 * lifetime rather than only while the view exists.
	 */
	public LectureObserver observer = new LectureObserver();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// notifyForDescendants is true, so a change on any URI under CONTENT_URI also reaches the
		// observer.
		getActivity().getContentResolver().registerContentObserver(LectureMsgProvider.CONTENT_URI, true, observer);
	}

	/**
	 * Reloads the cursor held from the last load whenever the provider reports a change. The
	 * Handler is created when the fragment is constructed, so onChange runs on that thread's
	 * looper.
	 */
	private class LectureObserver extends ContentObserver {
		public LectureObserver() {
			super(new Handler());
		}
		@Override
		public void onChange(boolean selfChange) {
			// Both are null until initView has run and the first onLoadFinished has delivered a
			// cursor, so changes before then are ignored.
			if (adapter != null && mCursor != null) {
				mCursor.requery();
				// A CursorAdapter ignores a swap to the cursor it already holds, so going through
				// null first makes it take the requeried cursor again and rebind its rows.
				adapter.swapCursor(null);
				adapter.swapCursor(mCursor);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Latest cursor from the LOADDATA loader, kept so LectureObserver can requery it.
	 */
	private Cursor mCursor;
	/**
	 * Loader id used in initLoader, restartLoader and every loader callback.
	 */
	private final int LOADDATA = 1;
	private XListView XListView;
	ViewPointListAdapter adapter;
	private int getType = 0;
	private long startId = 0;// 起始id号
	/**
	 * Turns true on the first onLoadFinished so firstRefresh runs only once per fragment instance.
	 */
	private boolean initialize = false;
	private int limit = 15;
	/**
	 * Set in onCreateView from the host activity and used in every query, request and stored row.
	 */
	private int studioRoomId;

	/**
	 * Takes no arguments: the room id is read from the host activity in onCreateView.
	 */
	public static ViewPointFragment newInstance() {
		ViewPointFragment fragment = new ViewPointFragment();

		return fragment;
	}

	/** 底部显示区域  */
	View container;
	/** 显示键盘的按钮 */
	ImageView viewPointShowKeyboardIv;
	/** 聊天里的表情按钮 */
	ImageView viewPointChatQqFaceIv;
	/** 聊天编辑区域 */
	QQFaceEditText viewPointEditText;
	/** 发送按钮 */
	Button viewPointChatSendBtn;

	/** 待上传的图片文件 */
	private File currentPhotoFile;

	/** 底部显示区域  */
	View viewPointChatSendOpsContainer;
	View viewPointAddPhotoContainer;
	ImageView viewPointAddPhotoIv;
	ImageView viewPointAddPhotoShowKeyboardIv;

	/** Emoji显示区域 */
	View viewPointQqFaceContainer;
	/** Emoji */
	private Fragment fragment;
	private FragmentManager manager;
	private static final int REQUEST_IMAGE_CROP = 3;

	/**  键盘操作  */
	private InputMethodManager imm;

	/**
	 * Message codes for mHandler; each panel is shown 80 ms after the soft keyboard hide request,
	 * not in the same click handler.
	 */
	private static final int SHOW_PHOTO = 17;
	private static final int SHOW_QQFACE = 18;
	private static final int SHOW_PHOTO_DELAYTIMES = 80;
	private static final int SHOW_QQFACE_DELAYTIMES = 80;
	/**
	 * Page size passed in every viewpoint fetch, for both refresh and load-more.
	 */
	private static final int VIEW_POINT_COUNT = 15;
	private static final int MOREDATA = 89;

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpoint_frag_layout, container, false);
		initView(view);

		// The emoji grid is added through the activity's fragment manager into a container inside
		// this fragment's layout.
		manager = getActivity().getSupportFragmentManager();
		imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

		// Formats the list's last refresh time as month-day hour:minute.
		md = new SimpleDateFormat("MM-dd HH:mm");

		// Hosting this fragment in an activity without IGetRoomId fails at once; the cached studio
		// room id only goes into the exception message.
		if (!(getActivity() instanceof IGetRoomId)) {
			studioRoomId = StudioCacheImp.instance().getRoomId();
			throw new RuntimeException("studioRoomId" + StudioCacheImp.instance().getRoomId());
		}
		studioRoomId = ((IGetRoomId) getActivity()).getRoomId();
		log("studioRoomId", "studioRoomId" + studioRoomId);

		// Must come after studioRoomId is set, because onCreateLoader puts the room id into the
		// query's selection arguments.
		getLoaderManager().initLoader(LOADDATA, null, this);

		return view;
	}

	private void initView(View view) {
		XListView = (XListView) view.findViewById(R.id.viewPointPtrListView);
		// Load-more starts enabled; onLoadFinished turns it off when fewer than 10 rows are
		// cached.
		XListView.setPullLoadEnable(true);
		XListView.setCacheColorHint(0);
		XListView.setSelector(new ColorDrawable(0));
		XListView.setFadingEdgeLength(0);
		XListView.setXListViewListener(this);
		// List touches close the emoji, photo and keyboard panels (see onTouch).
		XListView.setOnTouchListener(this);

		container = view.findViewById(R.id.viewPointContainter);
		viewPointChatQqFaceIv = (ImageView) view.findViewById(R.id.viewPointChatQqFaceIv);
		viewPointShowKeyboardIv = (ImageView) view.findViewById(R.id.viewPointShowKeyboardIv);
		viewPointAddPhotoIv = (ImageView) view.findViewById(R.id.viewPointAddPhotoIv);
		viewPointAddPhotoShowKeyboardIv = (ImageView) view.findViewById(R.id.viewPointAddPhotoShowKeyboardIv);
		viewPointEditText = (QQFaceEditText) view.findViewById(R.id.viewPointEditText);
		viewPointChatSendBtn = (Button) view.findViewById(R.id.viewPointChatSendBtn);
		viewPointQqFaceContainer = view.findViewById(R.id.viewPointQqFaceContainer);
		viewPointAddPhotoContainer = view.findViewById(R.id.viewPointAddPhotoContainer);
		viewPointPublisIv = (ImageView) view.findViewById(R.id.viewPointPublisIv);
		viewPointBg = (TextView) view.findViewById(R.id.viewPointBg);
		// The empty-list background stays hidden until a load returns zero rows.
		viewPointBg.setVisibility(View.GONE);

		// 获取屏幕宽度实例适配器
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The adapter is given the screen width in pixels, read just above from the default
		// display.
		adapter = new ViewPointListAdapter(getActivity(), metrics.widthPixels);
		XListView.setAdapter(adapter);

		// Runs after viewPointPublisIv is bound, since it sets that view's visibility.
		judgeHasPerPublishViewPoint();
		// 底部先隐藏
		container.setVisibility(View.GONE);

		// 设置监听器
		viewPointEditText.setOnTouchListener(this);
		viewPointChatQqFaceIv.setOnClickListener(this);
		viewPointShowKeyboardIv.setOnClickListener(this);
		viewPointChatSendBtn.setOnClickListener(this);
		viewPointAddPhotoIv.setOnClickListener(this);
		viewPointAddPhotoShowKeyboardIv.setOnClickListener(this);
		viewPointPublisIv.setOnClickListener(this);
	}

	/** 判断是否有发布观点权限  */
	private void judgeHasPerPublishViewPoint() {
		//访客
		if (UserCacheImp.instance().getUserId() == -1 || Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())) {
			// A user id of -1 or a visitor id never sees the publish button.
			viewPointPublisIv.setVisibility(View.GONE);
			return;
		}

		// Permissions not yet loaded also hide the button; the UserPermission event later sets it
		// from the role.
		if (UserPermissionCacheImp.instance().getUserPermission(getActivity()) == null) {
			viewPointPublisIv.setVisibility(View.GONE);
			return;
		}
		// 只有roleID = 30 or 50 or 200 显示发布观点的按钮
		switch (UserPermissionCacheImp.instance().getRoleId(getActivity())) {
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (UserCacheImp.instance().getUserId() == -1)
			return;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only when the bottom input bar is shown: focus goes to the list and the edit box becomes
		// focusable again after onStop made it unfocusable.
		if(container.getVisibility() == View.VISIBLE)
		{
			XListView.requestFocus();
			XListView.requestFocusFromTouch();
			viewPointEditText.setFocusable(true);
			viewPointEditText.setFocusableInTouchMode(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(container.getVisibility() == View.VISIBLE)
		{
			XListView.requestFocus();
			XListView.requestFocusFromTouch();
			viewPointEditText.setFocusable(false);
		}
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy while getActivity() still returns the host, matching
		// the registration in onCreate.
		getActivity().getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}


	public void onEventMainThread(ViewPointEvent event) {
	}

	public void onEventMainThread(LectureSendResponse response) {
		// Each IM send reply is handed to DBManager with this room, the current user and
		// serviceHelper, so the pending row stored under its packId can be updated.
		DBManager.instance().updateLectureMsgInfo(getActivity(), studioRoomId, UserCacheImp.instance().getUserId(), response, serviceHelper, 1);
	}

	public void onEventMainThread(LiveLectureEvent event) {
	}

	/** A visitor's id comes only after entry (EnterRoomManager): the list is queried again for it. */
	public void onEventMainThread(VisitorEvent event) {
		// restartLoader calls onCreateLoader again, so the selection arguments pick up the user id
		// now in the cache.
		getLoaderManager().restartLoader(LOADDATA, null, this);
	}

	public void onEventMainThread(UserPermission userPermissionBean) {
		// Same role rule as judgeHasPerPublishViewPoint, applied when permissions arrive after the
		// view was built.
		switch (userPermissionBean.getRoleId()) {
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

	/**
	 * 发布观点：17 发送文字观点，18 不处理，其余按图片路径发送
	 *
	 * @param event
	 */
	public void onEventMainThread(PublishViewPointEvent event) {
		if(event.getCode() == 17)
		{
			//拼接文字消息并发送
			final String content = event.getContent();
			final long userId = UserCacheImp.instance().getUserId();
			final int roomId = studioRoomId;
			final long packId = Utils.generatePackId();
			final int property = 0;
			LectureBean lb = new LectureBean();
			// A null content sends nothing and skips the refresh.
			if (null != content) {
				// Text over 10000 characters is cut to its first 10000; for example, 12000
				// characters are sent as 10000.
				if (content.length() > 10000) {
					lb.setC(content.substring(0, 10000));
				} else {
					lb.setC(content);
				}

				final String msg = new Gson().toJson(lb);
				// The pending row is stored before any send, so a reply carrying this packId finds
				// it.
				storePending(msg, packId);
				serviceHelper.sendViewPointMsg(UrlBuildUtil.sendViewPointMsg(), UrlBuildUtil.sendViewPointMsg(String.valueOf(roomId),
						msg, String.valueOf(userId), String.valueOf(property), UserCacheImp.instance().getUserBean()
								.getServerToken()));
				// The studio message table receives the event's content text, with the current
				// time, on a background thread.
				ThreadExecutorsUtil.execute(new Runnable() {
					@Override
					public void run() {
						DBManager.instance().insertStudioMessageIntoAttStudioDB(getActivity(), roomId, userId, -1, content, System.currentTimeMillis(), userId);
					}
				});
				// The IM send reuses the same packId and JSON as the pending row; its failure is
				// only logged, so the refresh below still runs.
				try {
					MSGManager.instance().getIMManager(getActivity()).lectureSendRequest(packId, property, roomId, msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Goes through the 500 ms throttle in timeProtected, so it can be skipped
					// right after another request.
					onRefresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		else if(event.getCode() != 18)
		{
			// Every code other than 17 and 18 treats the content as a local image path.
			String path = event.getContent();
			initSendData(path, null);
		}
	}

	public void hideQQFaceFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		if(fragment !=null) {
			transaction.hide(fragment);
		}
		// INVISIBLE keeps the container's space in the layout, unlike GONE.
		viewPointQqFaceContainer.setVisibility(View.INVISIBLE);
		// Hiding may happen from touch handling after the activity has saved its state, so state
		// loss is allowed here, and in showing too (it runs from a delayed handler message).
		transaction.commitAllowingStateLoss();
	}

	public void showQQFaceFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		// The grid fragment is created and added once, then only shown or hidden on later calls.
		if (fragment == null) {
			fragment = QQFaceGridFragment.newInstance(this);
			transaction.add(R.id.viewPointQqFaceContainer, fragment);
		}
		transaction.show(fragment);
		viewPointQqFaceContainer.setVisibility(View.VISIBLE);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 发布观点按钮
	 */
	ImageView viewPointPublisIv;
	private TextView viewPointBg;
	private DateFormat md;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Permissions not loaded yet give a loading toast. Roles 30, 50 and 200 open
			// PublishViewPointActivity with request code 10, and any other role gets a
			// no-permission toast.
			case R.id.viewPointPublisIv: { // 判断权限，有权限的角色可以进入发布观点的界面
				if(UserPermissionCacheImp.instance().getUserPermission(getActivity()) == null) {
					JinXinToast.showToast(getActivity(), "数据加载中...", 2500);
					return;
				}
				switch (UserPermissionCacheImp.instance().getRoleId(getActivity())) {
				case 30:
				case 50:
				case 200:
					UICommon.INSTANCE.showActivityForResult(getActivity(), com.prilavia.jinxin.ui.PublishViewPointActivity.class, 10);
					break;
				default:
					JinXinToast.showToast(getActivity(), "无权限进行此操作", 2500);
				}
			}
			break;

			case R.id.viewPointChatQqFaceIv:
				// Emoji button: the keyboard icon replaces it, the window switches to pan mode and
				// the keyboard is hidden. The grid is then shown by the delayed SHOW_QQFACE
				// message.
				viewPointChatQqFaceIv.setVisibility(View.GONE);
				viewPointShowKeyboardIv.setVisibility(View.VISIBLE);
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				imm.hideSoftInputFromWindow(viewPointEditText.getWindowToken(), 0);
				mHandler.sendEmptyMessageDelayed(SHOW_QQFACE, SHOW_QQFACE_DELAYTIMES);

				// Opening the emoji grid closes the photo panel and restores its add-photo icon.
				if (viewPointAddPhotoContainer.getVisibility() == View.VISIBLE) {
					viewPointAddPhotoContainer.setVisibility(View.GONE);
					viewPointAddPhotoIv.setVisibility(View.VISIBLE);
					viewPointAddPhotoShowKeyboardIv.setVisibility(View.GONE);
				}
				if (viewPointEditText.getVisibility() == View.GONE) {
					viewPointEditText.setVisibility(View.VISIBLE);
					viewPointShowKeyboardIv.setVisibility(View.GONE);
				}
				break;

			case R.id.viewPointShowKeyboardIv:
				// Keyboard button: the grid is hidden and resize mode is set so the layout shrinks
				// above the keyboard. The edit box is then focused and the keyboard is forced
				// open.
				viewPointChatQqFaceIv.setVisibility(View.VISIBLE);
				viewPointShowKeyboardIv.setVisibility(View.GONE);
				hideQQFaceFragment();
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				viewPointEditText.requestFocus();
				imm.showSoftInput(viewPointEditText, InputMethodManager.SHOW_FORCED);
				if (viewPointEditText.getVisibility() == View.GONE) {
					viewPointEditText.setVisibility(View.VISIBLE);
					viewPointShowKeyboardIv.setVisibility(View.GONE);
				}
				break;

			case R.id.viewPointAddPhotoIv:
				// Add-photo button: the keyboard is hidden and the delayed SHOW_PHOTO message
				// hides the emoji grid and shows the photo panel.
				viewPointChatQqFaceIv.setVisibility(View.VISIBLE);
				viewPointShowKeyboardIv.setVisibility(View.GONE);

				viewPointAddPhotoIv.setVisibility(View.GONE);
				viewPointAddPhotoShowKeyboardIv.setVisibility(View.VISIBLE);
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				imm.hideSoftInputFromWindow(viewPointEditText.getWindowToken(), 0);
				mHandler.sendEmptyMessageDelayed(SHOW_PHOTO, SHOW_PHOTO_DELAYTIMES);

				if (viewPointEditText.getVisibility() == View.GONE) {
					viewPointEditText.setVisibility(View.VISIBLE);
					viewPointShowKeyboardIv.setVisibility(View.GONE);
				}

				break;

			case R.id.viewPointAddPhotoShowKeyboardIv:
				// Closes only the photo panel; the keyboard is not opened here.
				viewPointAddPhotoIv.setVisibility(View.VISIBLE);
				viewPointAddPhotoShowKeyboardIv.setVisibility(View.GONE);

				viewPointAddPhotoContainer.setVisibility(View.GONE);
				if (viewPointEditText.getVisibility() == View.GONE) {
					viewPointEditText.setVisibility(View.VISIBLE);
					viewPointShowKeyboardIv.setVisibility(View.GONE);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Created with the fragment on the main thread; it runs the delayed panel messages and
	 * SHOW_REFRESH from onLoadFinished.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_QQFACE:
					showQQFaceFragment();
					break;

				case SHOW_PHOTO:
					hideQQFaceFragment();
					viewPointAddPhotoContainer.setVisibility(View.VISIBLE);

					break;
				// Shows the list over the empty background; onLoadFinished removes this message
				// when the load had no rows.
				case SHOW_REFRESH:
					viewPointBg.setVisibility(View.GONE);
					XListView.setVisibility(View.VISIBLE);
					break;

				default:
					break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns false, so the list still scrolls and the edit box still gets its default
		// touch handling, which brings up the keyboard.
		switch (v.getId()) {
			case R.id.viewPointPtrListView:
				// A touch on the list closes the emoji grid, photo panel and keyboard, and
				// restores the emoji icon.
				hideQQFaceFragment();
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				imm.hideSoftInputFromWindow(viewPointEditText.getWindowToken(), 0);
				viewPointChatQqFaceIv.setVisibility(View.VISIBLE);
				viewPointShowKeyboardIv.setVisibility(View.GONE);
				viewPointAddPhotoContainer.setVisibility(View.GONE);

				break;

			case R.id.viewPointEditText:
				// A touch on the edit box closes the emoji grid and photo panel and sets resize
				// mode for the keyboard the edit box opens.
				viewPointChatQqFaceIv.setVisibility(View.VISIBLE);
				viewPointShowKeyboardIv.setVisibility(View.GONE);
				viewPointEditText.requestFocus();
				hideQQFaceFragment();
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				if (viewPointAddPhotoContainer.getVisibility() == View.VISIBLE) {
					viewPointAddPhotoContainer.setVisibility(View.GONE);
					viewPointAddPhotoIv.setVisibility(View.VISIBLE);
					viewPointAddPhotoShowKeyboardIv.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// The whole SQL statement is passed as the selection, with null projection and sort order.
		// Both SELECTs order by _lectureTime descending, so the newest rows come first. For room 5
		// and user 42 the arguments are {"5", "42"}. Other loader ids get a null loader.
		if (id == LOADDATA) {

			String projectionStr = Arrays.toString(PROJECTION_FROM);
			projectionStr = projectionStr.substring(1,
					projectionStr.length() - 1);
			String sql = "SELECT " + projectionStr + " FROM ("
					+ "SELECT " + projectionStr
					+ " FROM lectureMsg WHERE _roomId = ? AND _userId = ? "
					+ "  "
					+ " ORDER BY _lectureTime DESC) ORDER BY _lectureTime DESC ";// 倒序查询
			String[] selectionArgs = new String[] { studioRoomId + "",
					UserCacheImp.instance().getUserId() + "" };
			loader = new CursorLoader(getActivity(), LectureMsgProvider.CONTENT_URI,
					null, sql, selectionArgs, null);
		}
		return loader;
	}

	// Swaps a new cursor into the adapter
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case LOADDATA: {
				// Kept for LectureObserver, which requeries this same cursor on later changes.
				this.mCursor = cursor;
				if (adapter != null)
					adapter.swapCursor(cursor);
			}
			break;
		}
		// The cached rows are shown first; the first finished load then asks the server for the
		// newest page once.
		if (!initialize) {
			initialize = true;
			firstRefresh();
		}
		mHandler.sendEmptyMessage(SHOW_REFRESH);

		// 根据数据条数决定空背景和上拉加载
		if(cursor != null) {
			int count = cursor.getCount();
			// count is read before moveToFirst. A count of 7 turns load-more off and 15 turns it
			// on; zero rows shows the empty background instead of the list.
			cursor.moveToFirst();
			if (count == 0) {
				mHandler.removeMessages(SHOW_REFRESH);
				viewPointBg.setVisibility(View.VISIBLE);
				XListView.setVisibility(View.GONE);
			} else {
				if(count < 10) {
					XListView.setPullLoadEnable(false);
				} else {
					XListView.setPullLoadEnable(true);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is about to close.
		if (loader.getId() == LOADDATA)
			adapter.swapCursor(null);
	}

	/**
	 * 网络数据请求响应
	 *
	 * @param data
	 */
	@Override
	public void imServiceHelperCallback(ResultData data) {
		// A null result is ignored. msgId 8449 is dispatched by api id, 12577 does nothing, and
		// every other id just stops both list spinners.
		if (data != null) {
			int msgType = data.getMsgId();
			int api = data.getApiId();
			switch (msgType) {
				case 12577:
					break;
				case 8449:
					switch (api) {
						case 29:
							break;
						case 42: // 发布观点消息请求响应
						{
							SendViewPointBean bean = (SendViewPointBean) data.getData();
							if (null != bean) {
								// ret 0 and 100100 count as success unless getViewPointLastId
								// throws (its result is not used). ret 100101 reports failure, and
								// any other ret shows nothing. Toast duration 1 is
								// Toast.LENGTH_LONG.
								if (bean.getRet() == 0 || bean.getRet() == 100100) {
									long userId = UserCacheImp.instance().getUserId();
									try {
										DBManager.instance().getViewPointLastId(getActivity(), studioRoomId, userId);
										log("发布观点Result", "发布观点成功");
										Toast.makeText(getActivity(), "发布观点成功", 1).show();
									} catch (Exception e) {
										e.printStackTrace();
										log("发布观点Result", "发布观点失败");
										Toast.makeText(getActivity(), "发布观点失败", 1).show();
									}
								} else if (bean.getRet() == 100101) {
									log("发布观点Result", "发布观点失败");
									Toast.makeText(getActivity(), "发布观点失败", 1).show();
								}
							}
						}
						break;
						case 43:             //拉取观点，刷新消息列表
						{
							LectureHttpBean bean = (LectureHttpBean) data.getData();
							// Both spinners stop before the reply is inspected, so an empty or
							// failed reply still ends the refresh or load-more.
							XListView.stopLoadMore();
							XListView.stopRefresh();
							if (bean != null && bean.getRet() == 0) {
								if (bean.getLists() != null && bean.getLists().size() > 0) {
									// Only a load-more reply (isPullDown false) is checked: one
									// returned item whose lecture id equals oldId means nothing
									// older exists. For example, oldId 120 and a list holding only
									// lecture 120 shows the all-loaded toast.
									if (isPullDown || isPullDown) {
									} else {
										try {
											if (bean.getLists().size() == 1) {
												if (oldId == (bean.getLists().get(bean.getLists().size() - 1)).getM_lecture_id()) {
													Toast.makeText(getContext(), "加载完毕", 1).show();
												}
											}
										} catch (Exception e) {
										}
									}
									XListView.setRefreshTime(md.format(Long.valueOf(System.currentTimeMillis())));
									// Rows go into the database rather than straight into the
									// adapter; the notifyChange below makes the loader's query
									// show them.
									DBManager.instance().insertHistoryViewPoint(getActivity(), bean.getLists(),
											UserCacheImp.instance().getUserId(), studioRoomId, false);
									getActivity().getContentResolver().notifyChange(LectureMsgProvider.CONTENT_URI,
											observer);
								}
							} else {
								XListView.stopLoadMore();
								XListView.stopRefresh();
							}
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
		QQFaceGridFragment.backspace(viewPointEditText);
	}

	@Override
	public void OnQQFaceItemClicked(QQFace qqFace) {
		QQFaceGridFragment.input(viewPointEditText, qqFace);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void firstRefresh() {
		// Same request as onRefresh but without the 500 ms throttle. Nothing is requested if the
		// service is not bound yet, and the list then shows only cached rows.
		if (serviceHelper != null && serviceHelper.isServiceBond()) {
			isPullDown = true;
			serviceHelper.getViewPointMsg(UrlBuildUtil.getViewPointMsg(), UrlBuildUtil.getViewPointMsg(studioRoomId, 1, 0, VIEW_POINT_COUNT));
		}
	}

	private int lastId = 0;
	/**
	 * true for refresh requests, false for load-more; read by the api 43 reply to decide on the
	 * all-loaded check.
	 */
	private boolean isPullDown = false;

	@Override
	public void onRefresh() {
		// A second refresh within 500 ms of the last request is dropped.
		if (!timeProtected())
			return;
		if (serviceHelper != null && serviceHelper.isServiceBond()) {
			isPullDown = true;
			serviceHelper.getViewPointMsg(UrlBuildUtil.getViewPointMsg(), UrlBuildUtil.getViewPointMsg(studioRoomId, 1, 0, VIEW_POINT_COUNT));
		}
	}

	@Override
	public void onLoadMore() {
		// Any exception, including from the database read, is swallowed, so nothing is requested
		// in that case.
		try {
			if (!timeProtected())
				return;
			if (serviceHelper != null && serviceHelper.isServiceBond()) {
				isPullDown = false;
				log("oldId", oldId +"");
				// The oldest cached lecture id for this room and user becomes the paging cursor
				// for the request below.
				Long id = new LectureMsgDBHelper(getContext()).getOldestId(studioRoomId, UserCacheImp.instance().getUserId());
				log("oldestId", id + "");
				// Remembered so the reply can tell whether the server only returned this same
				// item.
				oldId = id;
				serviceHelper.getViewPointMsg(UrlBuildUtil.getViewPointMsg(),
					UrlBuildUtil.getViewPointMsg(studioRoomId, 0, id, VIEW_POINT_COUNT));
			}
		}  catch (Exception e) {
		}
	}
	private long oldId;
	private static final int SHOW_REFRESH = 49;
	private static final int HIDE_REFRESH = 50;
	private int count = 15;
	// 两次请求间隔不足500毫秒时不再请求
	private boolean timeProtected() {
		// Every call moves time0, even a rejected one. With time0 at 700 ms, a call at 1000 ms
		// gives 300 < 500, returns false and sets time0 to 1000, so calls less than 500 ms apart
		// keep being rejected.
		long time1 = System.currentTimeMillis();
		boolean ret = time1 - time0 < 500 ? false : true;
		time0 = time1;
		return ret;
	}
	/**
	 * Time of the last request attempt; set at construction, so a refresh within 500 ms of
	 * creation is also rejected.
	 */
	long time0 = System.currentTimeMillis();

	/**
	 * 保存观点消息到数据库并上传图片
	 * @param filePath
	 */
	private void initSendData(String filePath, String content) {
		// The image event passes null content, so the JSON holds only the one-path image list.
		LectureBean lb = new LectureBean();
		if(content != null) lb.setC(content);
		// 拼接聊天数据
		if (null != filePath) {
			final ArrayList<String> imageLists = new ArrayList<String>();
			imageLists.add(filePath);
			// 记录待上传的图片
			currentPhotoFile = new File(filePath);
			lb.setI(imageLists);
		}
		final String data = new Gson().toJson(lb);
		// The pending row holds the local path until SignUpTask replaces it with the uploaded URL
		// under the same bean.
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
		// lectureId and packId both take the generated packId, and lecturer and user are both the
		// current user.
		long userId = UserCacheImp.instance().getUserId();
		LectureMsgBean bean = new LectureMsgBean();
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

		// 转换成contentvalue  插入数据库
		ContentValues values = new LectureMsgBuilder().deconstruct(bean);
		// Inserting through the provider URI notifies LectureObserver and the loader, so the
		// pending row shows up before the send completes.
		getActivity().getContentResolver().insert(LectureMsgProvider.CONTENT_URI,
				values);
		return bean;
	}

	/**
	 * 上传图片并发送观点消息
	 *
	 */
	private class SignUpTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The pending row from storePending; its packId and property are reused for the IM send.
		 */
		private LectureMsgBean bean;
		/**
		 * Set on the worker thread and read in onPostExecute; it stays false when there is no file
		 * to upload, so nothing is reported.
		 */
		private boolean failed = false;
		public SignUpTask(LectureMsgBean bean) {
			this.bean = bean;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// 数据不为空
				if (currentPhotoFile == null || currentPhotoFile == null)
					return null;
				// Cleared once the image is uploaded and sent; a refused upload is reported too.
				failed = true;
				// Multipart upload of the file under "file", with fileExt fixed to ".jpg".
				final HttpRequest request = HttpRequest.post("http://img.upload.example/upload/");
				request.part("file", currentPhotoFile.getName(),
						currentPhotoFile);
				request.part("fileExt", ".jpg");

				if (request.ok()) {
					UploadBean uploadBean = HttpParseJsonUtil.getInstance().toUploadObject(request.body());
					// Only state 0 counts as a successful upload; the returned URL becomes the
					// only entry in the image list.
					if (uploadBean != null && uploadBean.getState() == 0) {
						String faceUrl = uploadBean.getContent().getData();
						LectureBean lb = new LectureBean();
						final ArrayList<String> imageLists = new ArrayList<String>();
						imageLists.add(faceUrl);
						lb.setI(imageLists);
						final String msg = new Gson().toJson(lb);
						// The pending row's JSON changes from the local path to the uploaded URL
						// before the IM send, so the reply updates a row that already holds the
						// URL.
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
			// The fragment may have been detached while the upload ran, so the toast needs a live
			// activity.
			if (failed && getActivity() != null) {
				log("发布观点Result", "发布观点失败");
				Toast.makeText(getActivity(), "发布观点失败", 1).show();
			}
		}
	}
}
