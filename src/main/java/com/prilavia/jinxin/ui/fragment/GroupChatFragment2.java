/*
 * Runs a group chat screen inside a studio. It shows the local chat table through a CursorLoader
 * whose LIMIT grows over time, and it writes each text, voice or picture message into that table
 * before handing it to the IM layer or to an upload task. Event-bus callbacks deliver history
 * pages, incoming messages and send results, and these are stored through DBManager. The shared
 * field limit links these paths: each send adds one, each history page adds its size, and the new
 * value is pushed into the loader's selection arguments. Input is a set of exclusive panels
 * (keyboard, emoji grid, photo picker, hold-to-talk button) switched by click and touch handlers,
 * with delayed messages on mHandler and recorder events on the static uiHandler.
 */
package com.prilavia.jinxin.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.GroupChatListAdapter2;
import com.prilavia.jinxin.async.TaskCallback;
import com.prilavia.jinxin.async.UploadFileAsyncTask;
import com.prilavia.jinxin.async.UploadFileType;
import com.prilavia.jinxin.bean.ChatBean;
import com.prilavia.jinxin.bean.ChatMessageBean;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.db.util.ChatBuilder;
import com.prilavia.jinxin.db.util.ChatMessageBuilder;
import com.prilavia.jinxin.event.CreateActivityEvent;
import com.prilavia.jinxin.event.VisitorEvent;
import com.prilavia.jinxin.i.IGetRoomId;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.response.HistroyTextChatGetResponse;
import com.prilavia.jinxin.im.bean.response.TextChatInfResponse;
import com.prilavia.jinxin.im.bean.response.TextChatMsgResponse;
import com.prilavia.jinxin.im.bean.response.TextChatSendResponse;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.ui.ImageLibraryActivity;
import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.downloader.FileCache;
import com.prilavia.jinxin.util.downloader.FileWorker;
import com.prilavia.jinxin.util.qqFace.QQFace;
import com.prilavia.jinxin.util.qqFace.QQFaceEditText;
import com.prilavia.jinxin.util.qqFace.QQFaceGridFragment;
import com.prilavia.jinxin.util.recorder.AudioRecordHandler;
import com.prilavia.jinxin.util.recorder.RecordListener;
import com.prilavia.jinxin.widget.SimpleViewPager;
import com.prilavia.jinxin.widget.recorder.RecordDialog;
import com.prilavia.jinxin.widget.recorder.RecordPlayDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Listens to its own views through the View interfaces, to the emoji grid through the QQFace
 * callbacks, and to the pull-to-refresh list for history paging. The hosting activity must
 * implement IGetRoomId.
 */
public class GroupChatFragment2 extends GenericStudioFragment implements View.OnClickListener, View.OnTouchListener,
		QQFaceGridFragment.OnQQFaceItemClickedListener, QQFaceGridFragment.OnQQFaceBackspaceClickedListener,
		LoaderManager.LoaderCallbacks<Cursor>, PullToRefreshBase.OnRefreshListener2<ListView>,
		PullToRefreshListView.OnSizeChangedListener, AbsListView.OnScrollListener {
	/**
	 * Both the gallery picker and the camera's crop step come back under this code, so one branch
	 * of onActivityResult sends pictures from either source.
	 */
	private static final int REQUEST_IMAGE_CROP = 2;
	/**
	 * A camera result is not sent directly; onActivityResult forwards it into the crop step first.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;

	/**
	 * Loader for the rows shown in the list. UNREAD_MSG_LOADER_ID instead counts the rows whose
	 * delivery status is 3.
	 */
	private final int LOADER_ID = 1;
	private final int UNREAD_MSG_LOADER_ID = 2;
	/**
	 * These are what codes for mHandler. The uiHandler uses its own literal codes, and 17 and 18
	 * mean different things on the two handlers.
	 */
	private final int SHOW_PHOTO = 17;
	private final int SHOW_QQFACE = 18;
	/**
	 * Wait in milliseconds between asking the keyboard to hide and showing the photo or emoji
	 * panel.
	 */
	private final int SHOW_PHOTO_DELAYTIMES = 80;
	private final int SHOW_QQFACE_DELAYTIMES = 80;
	/**
	 * Interval in milliseconds at which mUpdateAmp polls the recorder amplitude while the button
	 * is held.
	 */
	private final int POST_DELAYED = 100;
	/**
	 * Shortest take, in milliseconds, that a release can mark ready. Shorter takes only flash the
	 * short-recording tip.
	 */
	private final int MIN_RECORD_TIME = 500;
	private final int MSG_RECORD = 1;
	private final int MSG_DATA_COMPLETE = 2;

	InputMethodManager imm;
	LinearLayout groupAddPhotoContainer;
	Button groupChatSendBtn;
	ImageView groupChatQqFaceIv;
	QQFaceEditText groupEditText;
	ImageView groupAddPhotoIv;
	ImageView groupAddPhotoShowKeyboardIv;
	ImageView groupShowKeyboardIv;
	View groupQqFaceContainer;
	View groupTextChangeOpsContainer;
	View groupVoiceChangeOpsContainer;
	View groupTakeCameraLayout;
	View groupTakePhotoLayout;
	TextView groupRecordVoiceBtn;
	private View groupPicLayout;

	private Fragment fragment;
	View container;

	private int containerHeight;// 容器高度
	private FragmentManager manager;
	private TranslateAnimation anim;
	private RecordDialog recordDialog;
	private File currentPhotoFile;
	private String savePath;

	/**
	 * 指定区域的监听
	 */
	float firstMotionX;
	float firstMotionY;

	PullToRefreshListView ptrListView;
	ListView listView;
	private CursorLoader chatCursorLoader;
	private GroupChatListAdapter2 adapter;
	private FileWorker fileWorker;
	/**
	 * Static, so getUIHandler can hand it out without a fragment reference. It is reassigned each
	 * time initView runs, so callers always get the handler of the latest view.
	 */
	private static Handler uiHandler = null;// 发送语音更新语音音量的handler
	private int studioRoomId;
	/**
	 * Message id at which the next history request starts. A value of 0 means no page has loaded
	 * and no send has been confirmed, and the next history page then resets limit instead of
	 * growing it.
	 */
	private long startId = 0;
	private AudioManager audioManager = null;
	/**
	 * Set by each send and cleared by the next chat load, which then scrolls the list to its last
	 * row.
	 */
	private boolean isSendChat = false;
	/**
	 * Guards the one-time setup in onLoadFinished, which runs on the first load of either loader.
	 */
	private boolean initialize = false;
	/**
	 * Row count the chat query keeps, used as its LIMIT. It starts at 15 and grows by one per
	 * send; the first history page resets it to the page size and each later page adds its size.
	 * Example: 15 after a first page of 15, 30 after a second page of 15, then 31 after one text
	 * send.
	 */
	private int limit = 15;

	private Dialog soundVolumeDialog = null;
	private LinearLayout soundVolumeLayout = null;
	private ImageView soundVolumeImg = null;
	private Thread audioRecorderThread = null;
	private boolean isRecordEnabled = true;

	/**
	 * Columns of the chat query. onCreateLoader joins them into the SELECT list.
	 */
	private final String[] PROJECTION_FROM = { "_id", "_targetGid", "_withUid", "_direction", "_deliveryStatus",
			"_packId", "_messageId", "_senderId", "_recverId", "_messageTime", "_property", "_message" };
	private final String[] UNREAD_MSG_PROJECTION_FROM = { "COUNT() AS unreadMsgCount" };

	/**
	 * withUserId 0 and targetGid 1 are fixed. They go into every query, insert and request made
	 * here, and history responses for any other targetGid are dropped.
	 */
	private final long withUserId = 0;
	private final long targetGid = 1;
	private final int getType = 0;
	/**
	 * Page size asked for by each pull-down history request.
	 */
	private final int count = 15;

	public static GroupChatFragment2 newInstance() {
		GroupChatFragment2 fragment = new GroupChatFragment2();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity must implement IGetRoomId or this cast throws ClassCastException. The
		// room id is read before initView because initView already uses it.
		studioRoomId = ((IGetRoomId) getActivity()).getRoomId();
		View view = inflater.inflate(R.layout.group_frg_layout2, container, false);
		initView(view);
		// Emoji fragment transactions go through the activity's support manager, not through a
		// child manager of this fragment.
		manager = getActivity().getSupportFragmentManager();
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		return view;
	}

	private void initView(View view) {
		ptrListView = (PullToRefreshListView) view.findViewById(R.id.groupPtrListView);
		listView = ptrListView.getRefreshableView();
		// Id 0 is how onTouch tells list touches apart, through its case 0.
		listView.setId(0);
		// 防止拖动ListView时出现黑色的背景
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0));
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setOnScrollListener(this);
		ptrListView.setOnSizeChangedListener(this);

		// Runs once per view creation for the fixed group and peer, the current user and this
		// room.
		DBManager.instance().updateChatMsgUnreadMsgCount(getActivity().getApplicationContext(), targetGid, withUserId,
				UserCacheImp.instance().getUserId(), studioRoomId);

		// Set up the worker fragment that manages the cache and background
		// tasks.
		FileCache.FileCacheParams cacheParams = new FileCache.FileCacheParams(getActivity().getApplicationContext(),
				"files");

		fileWorker = new FileWorker();
		// FileWorker is handed the platform FragmentManager, not the support one used for the
		// emoji grid.
		fileWorker.addFileCache(getActivity().getFragmentManager(), cacheParams);

		audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		adapter = new GroupChatListAdapter2(getActivity(), fileWorker, audioManager);
		listView.setAdapter(adapter);

		container = view.findViewById(R.id.groupContainterLayout);
		// Recomputes containerHeight on every layout pass, so the value follows resizes caused by
		// the keyboard.
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				containerHeight = container.getHeight();
			}
		});

		groupQqFaceContainer = view.findViewById(R.id.groupQqFaceContainer);
		groupChatQqFaceIv = (ImageView) view.findViewById(R.id.groupChatQqFaceIv);
		groupShowKeyboardIv = (ImageView) view.findViewById(R.id.groupShowKeyboardIv);
		groupAddPhotoIv = (ImageView) view.findViewById(R.id.groupAddPhotoIv);
		groupAddPhotoShowKeyboardIv = (ImageView) view.findViewById(R.id.groupAddPhotoShowKeyboardIv);
		groupEditText = (QQFaceEditText) view.findViewById(R.id.groupEditText);
		groupChatSendBtn = (Button) view.findViewById(R.id.groupChatSendBtn);
		groupAddPhotoContainer = (LinearLayout) view.findViewById(R.id.groupAddPhotoContainer);
		groupVoiceChangeOpsContainer = view.findViewById(R.id.groupVoiceChangeOpsContainer);
		groupRecordVoiceBtn = (TextView) view.findViewById(R.id.groupRecordVoiceBtn);
		groupTextChangeOpsContainer = view.findViewById(R.id.groupTextChangeOpsContainer);
		groupTakePhotoLayout = view.findViewById(R.id.groupTakePhotoLayout);
		groupTakeCameraLayout = view.findViewById(R.id.groupTakeCameraLayout);
		groupPicLayout = view.findViewById(R.id.groupPicLayout);

		// The starting state matches what GroupTextWatcher sets for empty text: voice toggle
		// shown, send button hidden.
		groupPicLayout.setVisibility(View.GONE);
		groupVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
		groupChatSendBtn.setVisibility(View.GONE);

		listView.setOnTouchListener(this);
		groupEditText.setOnTouchListener(this);
		groupChatQqFaceIv.setOnClickListener(this);
		groupShowKeyboardIv.setOnClickListener(this);
		groupChatSendBtn.setOnClickListener(this);
		groupAddPhotoIv.setOnClickListener(this);
		groupTextChangeOpsContainer.setOnClickListener(this);
		groupAddPhotoShowKeyboardIv.setOnClickListener(this);
		groupVoiceChangeOpsContainer.setOnClickListener(this);
		groupTakePhotoLayout.setOnClickListener(this);
		groupTakeCameraLayout.setOnClickListener(this);
		groupRecordVoiceBtn.setOnTouchListener(this);
		groupEditText.addTextChangedListener(new GroupTextWatcher());

		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);

		// Recorder events land here. 17 deletes the current take, 18 sends it only if a release
		// marked it ready, 19 sets the volume icon from arg1, 20 sends it at maximum length, and
		// 278 redraws the list.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 20:
					doFinishRecord((AudioRecordHandler) msg.obj);
					break;
				case 17:
					deleteFile((AudioRecordHandler) msg.obj);
					break;
				case 18:
					// audioReday is set on release, after the recorder thread may have ended
					if (audioReday) {
						onRecordEnd((AudioRecordHandler) msg.obj);
					}
					break;
				case 19:
					updateDisplay(msg.arg1);
					break;
				case 278:
					// update view
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		};
		// The dialog is built once per view and reused for every recording.
		initDialog();
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
	}

	public void initDialog() {
		soundVolumeDialog = new Dialog(getActivity(), R.style.SoundVolumeStyle);
		/* 去掉Dialog顶部的title */
		soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		soundVolumeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		soundVolumeDialog.setContentView(R.layout.record_layout);
		// Neither the back key nor outside touches close it. Only the touch and recorder handlers
		// dismiss it.
		soundVolumeDialog.setCanceledOnTouchOutside(false);
		soundVolumeDialog.setCancelable(false);
		soundVolumeImg = (ImageView) soundVolumeDialog.findViewById(R.id.sound_volume_img);
		soundVolumeLayout = (LinearLayout) soundVolumeDialog.findViewById(R.id.sound_volume_bk);
	}

	/**
	 * 隐藏表情Fragment
	 */
	@SuppressLint("CommitTransaction")
	public void hideQQFaceFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		// The fragment is null until the first showQQFaceFragment call. The container is still
		// hidden in that case.
		if (fragment != null)
			transaction.hide(fragment);
		groupQqFaceContainer.setVisibility(View.INVISIBLE);
		// commitAllowingStateLoss lets this run from touch and handler paths after state has been
		// saved without throwing IllegalStateException.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 显示表情Fragment
	 */
	@SuppressLint("CommitTransaction")
	public void showQQFaceFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		// The fragment is created and added only once. Later calls show the same instance, so the
		// emoji grid keeps its state between openings.
		if (fragment == null) {
			fragment = QQFaceGridFragment.newInstance(this);
			transaction.add(R.id.groupQqFaceContainer, fragment);
		}
		transaction.show(fragment);
		groupQqFaceContainer.setVisibility(View.VISIBLE);
		// Unlike hideQQFaceFragment, this uses a plain commit, which throws if the activity state
		// has already been saved.
		transaction.commit();
	}

	/**
	 * 获取服务器返回的历史聊天信息，保存在本地并显示
	 * 
	 * @param htcgResponse
	 */
	public void onEventMainThread(HistroyTextChatGetResponse htcgResponse) {
		log("HistroyTextChatGetResponse", "getNewTime:" + getNewTime());

		if (htcgResponse != null) {
			ArrayList<TextChatMsgResponse> textChatMsgList = htcgResponse.textChatMsgList;
			// A page for another group returns here, before onRefreshComplete runs, so the refresh
			// indicator is left as it is.
			if (htcgResponse.targetGid != targetGid)
				return;

			if (textChatMsgList != null && textChatMsgList.size() > 0) {
				int size = textChatMsgList.size();
				TextChatMsgResponse response = textChatMsgList.get(0);
				TextChatMsgResponse lastTCMR = textChatMsgList.get(size - 1);

				log("HistroyTextChatGetResponse", "size:" + size);

				ChatBuilder cBuilder = new ChatBuilder();
				ContentValues[] valuess = new ContentValues[size];
				int roomId = htcgResponse.roomId;
				long userId = UserCacheImp.instance().getUserId();
				// The whole page is stored before limit changes, so the reload below already finds
				// the new rows.
				DBManager.instance().insertHisGroupChatIntoDB(getContext(), textChatMsgList, roomId, userId, false);

				log("startId", (startId + ""));

				// First page: limit becomes the page size and the list jumps to its end. No loader
				// restart happens on this path.
				if (startId == 0) {
					limit = textChatMsgList.size();
					log("limit", limit);
					listView.setSelection(listView.getCount());
				} else {
					// Later page: for example, a limit of 15 plus a page of 15 gives 30. The inner
					// query then keeps the 30 newest rows, which now include the older page.
					limit = limit + textChatMsgList.size();
					log("limit", limit);

					String[] selectionArgs = { String.valueOf(roomId),
							String.valueOf(UserCacheImp.instance().getUserId()), String.valueOf(targetGid),
							String.valueOf(withUserId), String.valueOf(limit) };

					if (chatCursorLoader != null) {
						chatCursorLoader.setSelectionArgs(selectionArgs);
					}

					// query
					Bundle bundle = new Bundle();
					bundle.putStringArray("selectionArgs", selectionArgs);
					// The bundle carries the same arguments, so onCreateLoader uses them instead
					// of building its own from the fields.
					getLoaderManager().restartLoader(LOADER_ID, bundle, this);
				}

				// The id of the page's last element becomes the start of the next page, which
				// onPullDownToRefresh sends.
				startId = lastTCMR.messageId;

				if (ptrListView.isRefreshing()) {
					ptrListView.onRefreshComplete();
				}

			} else {
				if (ptrListView.isRefreshing()) {
					ptrListView.onRefreshComplete();
				}
			}
		}
	}

	/**
	 * 用户的账号发生了变化
	 * 
	 * @param event
	 */
	public void onEventMainThread(VisitorEvent event) {
		// 发送账号更改事件后，userId一直为-1，除非再用正式账号登录时，userId为正常数值，才重新加载数据
		if (UserCacheImp.instance().getUserId() != -1)
			getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	/** 收到的聊天消息 (1026): 存入数据库 **/
	public void onEventMainThread(TextChatInfResponse tciResponse) {
		DBManager.instance().updateTextChatInfo(getActivity().getApplicationContext(), tciResponse,
				UserCacheImp.instance().getUserId(), studioRoomId, StudioCacheImp.currentFragment);
	}

	/**
	 * 返回服务器发送响应。此处，根据服务器返回的结果做不同的消息状态的转换。
	 * 
	 * @param response
	 */
	public void onEventMainThread(TextChatSendResponse response) {
		// Results 7 and 9 go to createExitDialog with a message and write no status. Result 0
		// becomes status 4; any other result, or a null response, becomes status 6.
		if (response != null && response.result == 7) {
			createExitDialog("对不起，您聊天的用户已离开，无法接收消息！");
		} else if (response != null && response.result == 9) {
			createExitDialog("对不起，你没有权限，请登录后再试！");
		} else {
			int deliveryStatus;
			if (response != null && response.result == 0) {
				deliveryStatus = 4;

				// A confirmed send sets startId when no history page has loaded yet, so the next
				// history request starts from that message.
				if (startId == 0) {
					startId = response.messageId;
				}
			} else {
				deliveryStatus = 6;
			}
			long userId = UserCacheImp.instance().getUserId();
			// The response passed here may be null, which is the status 6 case.
			DBManager.instance().updateChatMessageInfo(getActivity().getApplicationContext(), response, deliveryStatus,
					targetGid, withUserId, userId, studioRoomId);
		}
	}

	public void createExitDialog(String content) {
	}

	@Override
	public void onResume() {
		super.onResume();

		// The list takes focus on resume, and the edit text is made focusable again after onStop
		// turned that off.
		listView.requestFocus();
		listView.requestFocusFromTouch();
		groupEditText.setFocusable(true);
		groupEditText.setFocusableInTouchMode(true);
	}

	@Override
	public void onStop() {
		super.onStop();

		listView.requestFocus();
		listView.requestFocusFromTouch();
		groupEditText.setFocusable(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_TAKE_PHOTO) {
				// currentPhotoFile was set by the camera click just before the camera started.
				Uri uri = Uri.fromFile(currentPhotoFile);

				// 调用系统裁剪图片的功能,并保存到指定位置
				Intent photoCorpIntent = new Intent("com.android.camera.action.CROP");
				photoCorpIntent.setDataAndType(uri, "image/*");
				photoCorpIntent.putExtra("crop", "true");
				photoCorpIntent.putExtra("aspectX", 1);
				photoCorpIntent.putExtra("aspectY", 1);
				photoCorpIntent.putExtra("outputX", 150);
				photoCorpIntent.putExtra("outputY", 150);
				photoCorpIntent.putExtra("scale", true);
				photoCorpIntent.putExtra("noFaceDetection", true);
				// With return-data false, the cropped image is delivered only through the output
				// file, not as a bitmap extra.
				photoCorpIntent.putExtra("return-data", false);
				photoCorpIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				photoCorpIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(photoCorpIntent, REQUEST_IMAGE_CROP);
			} else if (requestCode == REQUEST_IMAGE_CROP) {
				// Each picture picked in the gallery, or the camera's crop, is sent as a message of its own.
				for (File picture : ImageLibraryActivity.picked(data, currentPhotoFile)) {
					initSendData(picture, 0, UploadFileType.imageFile);
				}
			}
		}
	}

	// 音量跟新成员实现
	private AudioRecordHandler audioRecorderInstance = null;
	/**
	 * Gate read by message 18 on uiHandler. It is cleared on each press and set only by a
	 * qualifying release.
	 */
	private boolean audioReday = false;
	/**
	 * Polls the amplitude by reposting itself every POST_DELAYED milliseconds. It stops when
	 * removeCallbacks runs on release, cancel, delete or finish, or when no recorder is set.
	 */
	private Runnable mUpdateAmp = new Runnable() {
		public void run() {
			if (audioRecorderInstance != null) {
				updateDisplay((int) audioRecorderInstance.getAmplitude());
				uiHandler.postDelayed(mUpdateAmp, POST_DELAYED);
			}
		}
	};

	// 录音结束后的回调
	private RecordListener rdListener = new RecordListener() {

		// Every voice send in this class, from onRecordEnd or doFinishRecord, goes through here
		// into initSendData.
		@Override
		public void sendRecord(File file, long timeLength) {
			initSendData(file, timeLength, UploadFileType.voiceFile);
		}

		@Override
		public void playRecord(File file, long timeLength) {
			// Only takes longer than 1000 ms can be replayed. Exactly 1000 ms or less shows the
			// too-short toast instead.
			if (timeLength > 1000) {
				RecordPlayDialog rpDialog = new RecordPlayDialog.Builder(getActivity()).setRecordFile(file)
						.setRecordTimeLength(timeLength).build();
				rpDialog.setListener(rpListener);
				rpDialog.show();
			} else {
				JinXinToast.showToast(getActivity(), R.string.record_to_short, 2500);
			}
		}

		@Override
		public void onDismiss() {
			isRecordEnabled = true;
		}
	};

	private RecordPlayDialog.RecordPlayListener rpListener = new RecordPlayDialog.RecordPlayListener() {
		@Override
		public void sendRecord(File file, long timeLength) {// 未使用
		}
	};

	public static Handler getUIHandler() {
		return uiHandler;
	}

	// 监听键盘大小的改变更新 ListView的位置
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a shrink, such as the keyboard opening, jumps to the last row. Growth leaves the
		// scroll position alone.
		if (h < oldh) {
			listView.setSelection(listView.getCount());
		}
	}

	private float y1 = 0;// 按下位置
	private float y2 = 0;// 手指移动到的位置，变化中
	private float y3 = 0;// 松开手指的位置
	private float y4 = 0;// 手指在预览区域移动

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dispatches on view id. Case 0 is the list, because initView set its id to 0.
		switch (v.getId()) {
		case R.id.groupEditText:
			groupChatQqFaceIv.setVisibility(View.VISIBLE);
			groupShowKeyboardIv.setVisibility(View.GONE);
			groupEditText.requestFocus();
			listView.setSelection(listView.getCount());
			hideQQFaceFragment();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if (groupAddPhotoContainer.getVisibility() == View.VISIBLE) {
				groupAddPhotoContainer.setVisibility(View.GONE);
				groupAddPhotoIv.setVisibility(View.VISIBLE);
				groupAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			}
			break;
		case R.id.groupRecordVoiceBtn:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 手指按下
				((SimpleViewPager) getActivity().findViewById(R.id.studioViewPager)).setCanScroll(false);
				// y2 is reset too, so a release with no move sees a difference of 0 and counts as
				// a send.
				y1 = y2 = event.getY();
				groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg_pressed);
				groupRecordVoiceBtn.setTextColor(Color.WHITE);
				groupRecordVoiceBtn.setText(R.string.stop_speak_label);

				soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_01);
				soundVolumeImg.setVisibility(View.VISIBLE);
				soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_default_bk);
				soundVolumeDialog.show();// 录音时显示对话框

				// A random file name gives each take its own file, so takes never overwrite each
				// other.
				savePath = FileUtil.getMediaSavePath(UUID.randomUUID().toString() + ".aac");
				audioRecorderInstance = new AudioRecordHandler(savePath, new AudioRecordHandler.TaskCallback() {

					@Override
					public void callback() {
						// audioReday is set only on ACTION_UP or ACTION_CANCEL when the take is
						// long enough and not cancelled, so a recorder that finishes in any other
						// case sends nothing (message 18 checks it: release may come after this).
						if (uiHandler != null) {
							Message msg = uiHandler.obtainMessage();
							msg.what = 18;
							msg.obj = audioRecorderInstance;
							uiHandler.sendMessage(msg);
						}
					}
				}, uiHandler);

				audioRecorderThread = new Thread(audioRecorderInstance);
				// Cleared before the thread starts, so a flag left over from the previous take
				// cannot send this one.
				audioReday = false;
				audioRecorderInstance.setRecording(true);
				audioRecorderThread.start();

				uiHandler.postDelayed(mUpdateAmp, POST_DELAYED);
				// Returning true keeps the MOVE, UP and CANCEL events of this gesture coming to
				// this listener.
				return true;
			case MotionEvent.ACTION_MOVE:// 手指在预览区域移动
				((SimpleViewPager) getActivity().findViewById(R.id.studioViewPager)).setCanScroll(false);
				y2 = event.getY();
				// An upward drag of more than 50 px shows the cancel look. Example: y1 400 and y2
				// 340 give 60, so the cancel background appears.
				if (y1 - y2 > 50) {// 发出取消提示 手指松开时，将被取消发送
					soundVolumeImg.setVisibility(View.GONE);
					soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_cancel_bk);
				} else {
					soundVolumeImg.setVisibility(View.VISIBLE);
					soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_default_bk);
				}
				return true;
			case MotionEvent.ACTION_UP:// 手指松开，结束预览

				if (audioRecorderInstance.isRecording()) {
					audioRecorderInstance.setRecording(false);
					uiHandler.removeCallbacks(mUpdateAmp);
				}
				if (soundVolumeDialog != null) {
					if (soundVolumeDialog.isShowing()) {
						try {
							soundVolumeDialog.dismiss();
						} catch (Exception e) {
						}
					}
				}
				groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
				groupRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
				groupRecordVoiceBtn.setText(R.string.press_speak_label);

				// At exactly 50 px, MOVE shows the normal look (50 > 50 is false), but this test
				// also fails (50 < 50 is false), so the take goes to the delete branch.
				if (y1 - y2 < 50) {// 未发出取消提示 手指松开时，可以发送
					// A take at or above Constant.MAX_SOUND_RECORD_TIME leaves audioReday false
					// here, so message 18 sends nothing for it.
					if (audioRecorderInstance.getRecordTime() >= MIN_RECORD_TIME) {
						if (audioRecorderInstance.getRecordTime() < Constant.MAX_SOUND_RECORD_TIME) {
							audioReday = true;
						}
					} else {
						soundVolumeImg.setVisibility(View.GONE);
						soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_short_tip_bk);
						soundVolumeDialog.show();

						// The Timer runs the task on its own thread after 700 ms. cancel() inside
						// it only stops this TimerTask.
						Timer timer = new Timer();
						TimerTask timeTask = new TimerTask() {
							@Override
							public void run() {
								if (soundVolumeDialog != null) {
									if (soundVolumeDialog.isShowing()) {
										try {
											soundVolumeDialog.dismiss();
										} catch (Exception e) {
										}
									}
								}
								cancel();
							}
						};
						timer.schedule(timeTask, 700); // 700毫秒后关闭提示框
					}

				} else {// 发出取消提示 手指松开时，将被取消发送
					// A take cancelled by dragging up goes to message 17, which stops the recorder
					// and deletes the file.
					Message msg = uiHandler.obtainMessage();
					msg.obj = audioRecorderInstance;
					msg.what = 17;
					uiHandler.sendMessage(msg);
				}
				((SimpleViewPager) getActivity().findViewById(R.id.studioViewPager)).setCanScroll(true);
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (audioRecorderInstance.isRecording()) {
					audioRecorderInstance.setRecording(false);
					uiHandler.removeCallbacks(mUpdateAmp);
				}
				if (soundVolumeDialog != null && soundVolumeDialog.isShowing()) {
					try {
						soundVolumeDialog.dismiss();
					} catch (Exception e) {
					}
				}
				groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
				groupRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
				groupRecordVoiceBtn.setText(R.string.press_speak_label);
				if (y1 - y2 < 50) {// 未发出取消提示 手指松开时，可以发送
					// The same thresholds as ACTION_UP, 500 and 60000 ms. A short take here also
					// queues a delete.
					if (audioRecorderInstance.getRecordTime() >= MIN_RECORD_TIME) {
						if (audioRecorderInstance.getRecordTime() < Constant.MAX_SOUND_RECORD_TIME) {
							audioReday = true;
						}
					} else {
						soundVolumeImg.setVisibility(View.GONE);
						soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_short_tip_bk);
						soundVolumeDialog.show();

						Timer timer = new Timer();
						TimerTask timeTask = new TimerTask() {
							@Override
							public void run() {
								if (soundVolumeDialog != null) {
									if (soundVolumeDialog.isShowing()) {
										try {
											soundVolumeDialog.dismiss();
										} catch (Exception e) {
										}
									}
								}
								cancel();
							}
						};
						timer.schedule(timeTask, 700); // 700毫秒后关闭提示框

						Message msg = uiHandler.obtainMessage();
						msg.obj = audioRecorderInstance;
						msg.what = 17;
						uiHandler.sendMessage(msg);
					}
				}
				((SimpleViewPager) getActivity().findViewById(R.id.studioViewPager)).setCanScroll(true);
				return true;
			default:
				break;
			}
			break;
		case 0:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Start point for the tap test on ACTION_UP.
				firstMotionX = event.getX();
				firstMotionY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				final float lastMotionX = event.getX();
				final float lastMotionY = event.getY();
				final float xDiff = Math.abs(lastMotionX - firstMotionX);
				final float yDiff = Math.abs(lastMotionY - firstMotionY);
				final int touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
				// A touch that moved less than the system touch slop on both axes counts as a tap.
				// It closes the emoji panel, the keyboard and the photo panel; larger moves are
				// left to scrolling.
				if (xDiff < touchSlop && yDiff < touchSlop) {
					hideQQFaceFragment();
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					imm.hideSoftInputFromWindow(groupEditText.getWindowToken(), 0);
					groupChatQqFaceIv.setVisibility(View.VISIBLE);
					groupShowKeyboardIv.setVisibility(View.GONE);
					groupAddPhotoContainer.setVisibility(View.GONE);
				}
				break;
			}
			break;
		}

		// Returns false, so the list and the edit text still get their default touch handling. The
		// record button returns true earlier instead.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groupChatQqFaceIv: {
			groupChatQqFaceIv.setVisibility(View.GONE);
			groupShowKeyboardIv.setVisibility(View.VISIBLE);
			// The window is switched to PAN while the emoji panel is shown. Every path that brings
			// the keyboard back sets RESIZE again.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			imm.hideSoftInputFromWindow(groupEditText.getWindowToken(), 0);
			// 延时显示表情Fragment
			mHandler.sendEmptyMessageDelayed(SHOW_QQFACE, SHOW_QQFACE_DELAYTIMES);
			if (groupAddPhotoContainer.getVisibility() == View.VISIBLE) {
				groupAddPhotoContainer.setVisibility(View.GONE);
				groupAddPhotoIv.setVisibility(View.VISIBLE);
				groupAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			}
			if (groupEditText.getVisibility() == View.GONE) {
				groupEditText.setVisibility(View.VISIBLE);
				groupRecordVoiceBtn.setVisibility(View.GONE);
			}
			if (groupVoiceChangeOpsContainer.getVisibility() == View.GONE) {
				groupVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				groupChatSendBtn.setVisibility(View.GONE);
			}
			if (groupTextChangeOpsContainer.getVisibility() == View.VISIBLE) {
				groupTextChangeOpsContainer.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.groupShowKeyboardIv: {
			groupChatQqFaceIv.setVisibility(View.VISIBLE);
			groupShowKeyboardIv.setVisibility(View.GONE);
			hideQQFaceFragment();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			groupEditText.requestFocus();
			// SHOW_FORCED opens the keyboard even though the emoji icon click closed it.
			imm.showSoftInput(groupEditText, InputMethodManager.SHOW_FORCED);
			if (groupEditText.getVisibility() == View.GONE) {
				groupEditText.setVisibility(View.VISIBLE);
				groupRecordVoiceBtn.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.groupAddPhotoIv: {
			groupChatQqFaceIv.setVisibility(View.VISIBLE);
			groupShowKeyboardIv.setVisibility(View.GONE);
			groupAddPhotoIv.setVisibility(View.GONE);
			groupAddPhotoShowKeyboardIv.setVisibility(View.VISIBLE);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			imm.hideSoftInputFromWindow(groupEditText.getWindowToken(), 0);
			mHandler.sendEmptyMessageDelayed(SHOW_PHOTO, SHOW_PHOTO_DELAYTIMES);

			if (groupEditText.getVisibility() == View.GONE) {
				groupEditText.setVisibility(View.VISIBLE);
				groupRecordVoiceBtn.setVisibility(View.GONE);
			}
			if (groupVoiceChangeOpsContainer.getVisibility() == View.GONE) {
				groupVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				groupChatSendBtn.setVisibility(View.GONE);
			}
			if (groupTextChangeOpsContainer.getVisibility() == View.VISIBLE) {
				groupTextChangeOpsContainer.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.groupAddPhotoShowKeyboardIv: {
			groupAddPhotoIv.setVisibility(View.VISIBLE);
			groupAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			groupAddPhotoContainer.setVisibility(View.GONE);
			if (groupVoiceChangeOpsContainer.getVisibility() == View.GONE) {
				groupVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				groupChatSendBtn.setVisibility(View.GONE);
			}
			if (groupTextChangeOpsContainer.getVisibility() == View.VISIBLE) {
				groupTextChangeOpsContainer.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.groupChatSendBtn:
			String message = groupEditText.getText().toString();
			// An empty text only shows a toast; nothing is stored or sent.
			if (message == null || "".equals(message)) {
				JinXinToast.showToast(getActivity(), R.string.please_input_content, 2500);
				break;
			}

			// Makes the next chat load scroll to the new row.
			isSendChat = true;
			// send message
			long userId = UserCacheImp.instance().getUserId();
			long packId = Utils.generatePackId();
			int property = 0;

			// One more row in the LIMIT keeps the oldest shown row in the window while the new row
			// is added. Example: 15 becomes 16.
			limit++;

			String[] selectionArgs = { String.valueOf(studioRoomId), String.valueOf(userId),
					String.valueOf(targetGid), String.valueOf(withUserId), String.valueOf(limit) };

			if (chatCursorLoader != null) {
				chatCursorLoader.setSelectionArgs(selectionArgs);
			}

			LectureBean lb = new LectureBean();
			lb.setC(message);
			String data = new Gson().toJson(lb);
			// The row is stored locally before the request goes out, and the same packId is passed
			// to both.
			DBManager.instance().insertChatMessageIntoDB(getActivity(), data, userId, studioRoomId, withUserId, targetGid, packId, message);
			IMManager.instance().textChatSendRequest(packId, withUserId, targetGid, property, data);

			// Clearing the text fires GroupTextWatcher, which swaps the send button back for the
			// voice toggle.
			groupEditText.setText("");
			break;
		case R.id.groupTextChangeOpsContainer:
			if (groupRecordVoiceBtn.getVisibility() == View.VISIBLE) {
				groupRecordVoiceBtn.setVisibility(View.GONE);
			}
			if (groupEditText.getVisibility() == View.GONE) {
				groupEditText.setVisibility(View.VISIBLE);
			}
			groupTextChangeOpsContainer.setVisibility(View.GONE);
			groupVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
			groupChatSendBtn.setVisibility(View.GONE);
			if (groupEditText.getVisibility() == View.GONE) {
				groupEditText.setVisibility(View.VISIBLE);
				groupRecordVoiceBtn.setVisibility(View.GONE);
			}
			break;
		case R.id.groupVoiceChangeOpsContainer:
			if (groupRecordVoiceBtn.getVisibility() == View.GONE) {
				groupRecordVoiceBtn.setVisibility(View.VISIBLE);
			}
			if (groupEditText.getVisibility() == View.VISIBLE) {
				groupEditText.setVisibility(View.GONE);
			}
			groupTextChangeOpsContainer.setVisibility(View.VISIBLE);
			groupVoiceChangeOpsContainer.setVisibility(View.GONE);
			hideQQFaceFragment();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			imm.hideSoftInputFromWindow(groupEditText.getWindowToken(), 0);
			groupChatQqFaceIv.setVisibility(View.VISIBLE);
			groupShowKeyboardIv.setVisibility(View.GONE);
			groupAddPhotoIv.setVisibility(View.VISIBLE);
			groupAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			groupAddPhotoContainer.setVisibility(View.GONE);
			break;
		case R.id.groupTakePhotoLayout:
			// The gallery result reuses the crop request code, so it is sent without a crop step.
			startActivityForResult(new Intent(getActivity(), ImageLibraryActivity.class), REQUEST_IMAGE_CROP);
			break;
		case R.id.groupTakeCameraLayout:
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 确保intent可用
			if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				// Create the File where the photo should go
				currentPhotoFile = null;
				try {
					currentPhotoFile = FileUtil.createImageFile();
				} catch (IOException ex) {
					// Error occurred while creating the File
				}
				// If creating the file failed, the camera is not started.
				if (currentPhotoFile != null) {
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhotoFile));
					startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * QQFaceGridFragment类中点击删除按钮时，会调用这个方法
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		QQFaceGridFragment.backspace(groupEditText);
	}

	/**
	 * QQFaceGridFragment类中点击表情时，会调用这个方法
	 */
	@Override
	public void OnQQFaceItemClicked(QQFace emojicon) {
		QQFaceGridFragment.input(groupEditText, emojicon);
	}

	/**
	 * IMServiceHelper回调最后通信状态
	 * 
	 * @param data
	 */
	@Override
	public void imServiceHelperCallback(ResultData data) {
		// Message 12577 starts the chat loader once a real user id is set. initLoader reuses an
		// existing LOADER_ID loader rather than creating another.
		if (data != null && data.getMsgId() == 12577) {
			// Initializing room loader
			if (UserCacheImp.instance().getUserId() != -1) {
				try {
					Bundle b = new Bundle();
					getLoaderManager().initLoader(LOADER_ID, b, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursorLoader = null;
		if (id == LOADER_ID) {
			// Arrays.toString gives "[_id, _targetGid, ..., _message]". The substring drops the
			// two brackets, leaving the comma list used in SELECT.
			String projectionStr = Arrays.toString(PROJECTION_FROM);
			projectionStr = projectionStr.substring(1, projectionStr.length() - 1);

			// 取最新的 limit 条记录，再按时间升序排列
			String sql = "SELECT " + projectionStr + " FROM (SELECT " + projectionStr
					+ " FROM chat WHERE _roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ? ORDER BY _messageTime DESC LIMIT ?) ORDER BY _messageTime ASC";

			String[] selectionArgs = { String.valueOf(studioRoomId), String.valueOf(UserCacheImp.instance().getUserId()),
					String.valueOf(targetGid), String.valueOf(withUserId), String.valueOf(limit) };
			// Arguments passed through restartLoader replace the ones built from the fields.
			if (args != null && args.getStringArray("selectionArgs") != null) {
				selectionArgs = args.getStringArray("selectionArgs");
			}
			// The whole SQL goes in as the selection, with a null projection, and selectionArgs
			// fill its five placeholders in order.
			cursorLoader = new CursorLoader(getActivity(), ChatProvider.CONTENT_URI, null, sql, selectionArgs, null);

			// Kept so that sends and history pages can update its selection arguments.
			chatCursorLoader = (CursorLoader) cursorLoader;
		} else if (id == UNREAD_MSG_LOADER_ID) {
			String projectionStr = Arrays.toString(UNREAD_MSG_PROJECTION_FROM);
			projectionStr = projectionStr.substring(1, projectionStr.length() - 1);
			String sql = "SELECT " + projectionStr
					+ " FROM chat WHERE _roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ? AND _deliveryStatus = ?";
			String[] selectionArgs = { String.valueOf(studioRoomId), String.valueOf(UserCacheImp.instance().getUserId()),
					String.valueOf(targetGid), String.valueOf(withUserId), String.valueOf(3) };

			if (args != null && args.getStringArray("selectionArgs") != null) {
				selectionArgs = args.getStringArray("selectionArgs");
			}

			cursorLoader = new CursorLoader(getActivity(), ChatProvider.CONTENT_URI, null, sql, selectionArgs, null);
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		int id = loader.getId();
		if (id == LOADER_ID) {
			if (adapter != null) {
				adapter.swapCursor(cursor);

				if (isSendChat == true) {
					isSendChat = false;
					// Posted so the scroll runs after the list has taken the new cursor. It is
					// skipped when the last row is already visible.
					listView.post(new Runnable() {
						public void run() {
							if (listView.getLastVisiblePosition() != listView.getCount() - 1) {
								listView.setSelection(listView.getCount());
							}
						}
					});
				}
			}
		}

		// Runs once per fragment instance, on whichever load finishes first.
		if (!initialize) {
			initialize = true;

			ptrListView.setOnRefreshListener(this);
			// NORMAL is only the starting mode; onScroll switches it between ALWAYS_SCROLL and
			// DISABLED as the user scrolls.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

			if (cursor == null || cursor.getCount() == 0) {
				// 没有数据时自动触发刷新
				ptrListView.setRefreshing(true);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int id = loader.getId();
		if (id == LOADER_ID) {
			// Releases the adapter's cursor when the loader is reset.
			adapter.swapCursor(null);
		}
	}

	/**
	 * 停止录音并删除录音文件
	 * 
	 * @param handler
	 */
	public void deleteFile(AudioRecordHandler handler) {
		// Works on the field audioRecorderInstance, not on the parameter. The handlers in this
		// class always pass that same instance.
		if (audioRecorderInstance.isRecording()) {
			audioRecorderInstance.setRecording(false);
			uiHandler.removeCallbacks(mUpdateAmp);
		}
		if (soundVolumeDialog != null) {
			if (soundVolumeDialog.isShowing()) {
				try {
					soundVolumeDialog.dismiss();
				} catch (Exception e) {
				}

			}
		}

		groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
		groupRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
		groupRecordVoiceBtn.setText(R.string.press_speak_label);

		// Only an existing file is deleted; a missing file is skipped without error.
		File file = audioRecorderInstance.getFileName();
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * 停止录音并以最长时长发送录音
	 * 
	 * @param handler
	 */
	public void doFinishRecord(AudioRecordHandler handler) {
		if (audioRecorderInstance.isRecording()) {
			audioRecorderInstance.setRecording(false);
			uiHandler.removeCallbacks(mUpdateAmp);
		}
		if (soundVolumeDialog != null && soundVolumeDialog.isShowing()) {
			try {
				soundVolumeDialog.dismiss();
			} catch (Exception e) {
			}
		}

		groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
		groupRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
		groupRecordVoiceBtn.setText(R.string.press_speak_label);

		// The length is overwritten with the maximum before sending, whatever the recorder
		// measured.
		handler.setRecordTime(Constant.MAX_SOUND_RECORD_TIME);
		rdListener.sendRecord(handler.getFileName(), handler.getRecordTime());
	}

	private void onRecordEnd(AudioRecordHandler handler) {
		// Sends with the length the recorder measured, unlike doFinishRecord.
		rdListener.sendRecord(handler.getFileName(), handler.getRecordTime());
	}

	/**
	 * 根据音量更新录音对话框的音量图标
	 * 
	 * @param signalEMA
	 */
	private void updateDisplay(int signalEMA) {
		// Maps amplitude to an icon in pairs of values. Example: 7 gives icon 04. Values of 12 and
		// up, and negative values, all give icon 07.
		switch (signalEMA) {
		case 0:
		case 1:
			soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_01);
			break;
		case 2:
		case 3:
			soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_02);
			break;
		case 4:
		case 5:
			soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_03);
			break;
		case 6:
		case 7:
			soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_04);
			break;
		case 8:
		case 9:
			soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_05);
			break;
		case 10:
		case 11:
			soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_06);
			break;
		default:
			soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_07);
			break;
		}
	}

	private class GroupTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the switch between empty and non-empty text matters; further typing leaves the
			// buttons as they are.
			if (s.length() == 0) {
				if (groupVoiceChangeOpsContainer.getVisibility() == View.GONE) {
					groupVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				}
				if (groupChatSendBtn.getVisibility() == View.VISIBLE) {
					groupChatSendBtn.setVisibility(View.GONE);
				}
			} else {
				if (groupVoiceChangeOpsContainer.getVisibility() == View.VISIBLE) {
					groupVoiceChangeOpsContainer.setVisibility(View.GONE);
				}
				if (groupChatSendBtn.getVisibility() == View.GONE) {
					groupChatSendBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Sends a finished voice note (or a picture): bumps the loader LIMIT by one so the new row
	 * stays in the window, writes the chat row (direction 2, deliveryStatus 5, messageId set to
	 * packId until the server assigns one), writes the conversation summary "[语音]" ("[图片]"),
	 * records it for the studio list, and then uploads the file. The chat row must exist before
	 * the upload task starts because the task is given the same chatBean.
	 */
	private void initSendData(File file, long timeLength, UploadFileType fileType) {
		long userId = UserCacheImp.instance().getUserId();
		isSendChat = true;
		limit++;

		String[] selectionArgs = { String.valueOf(studioRoomId), String.valueOf(userId), String.valueOf(targetGid),
				String.valueOf(withUserId), String.valueOf(limit) };

		if (chatCursorLoader != null) {
			chatCursorLoader.setSelectionArgs(selectionArgs);
		}

		// The pending bean describing the file becomes the JSON message body of the row.
		LectureBean lb = UploadFileAsyncTask.pending(file, timeLength, fileType);

		String data = new Gson().toJson(lb);
		long packId = Utils.generatePackId();

		ChatBean chatBean = new ChatBean();
		chatBean.roomId = studioRoomId;
		chatBean.userId = userId;

		chatBean.targetGid = targetGid;
		chatBean.withUid = withUserId;
		chatBean.direction = 2;
		chatBean.deliveryStatus = 5;
		chatBean.packId = packId;
		chatBean.dataLen = 0;
		chatBean.messageId = packId;

		chatBean.senderId = UserCacheImp.instance().getUserId();
		chatBean.recverId = withUserId;
		chatBean.messageTime = System.currentTimeMillis();
		chatBean.property = 0;
		chatBean.message = data;

		// insert into database
		ChatBuilder cBuilder = new ChatBuilder();
		ContentValues cValues = cBuilder.deconstruct(chatBean);

		ChatMessageBean chatMessageBean = new ChatMessageBean();
		chatMessageBean.roomId = chatBean.roomId;
		chatMessageBean.userId = chatBean.userId;
		chatMessageBean.targetGid = chatBean.targetGid;
		chatMessageBean.withUid = chatBean.withUid;
		// Any file type other than imageFile gets the voice label.
		chatMessageBean.message = fileType == UploadFileType.imageFile ? "[图片]" : "[语音]";
		chatMessageBean.property = chatBean.property;
		chatMessageBean.messageTime = chatBean.messageTime;
		chatMessageBean.unreadMsgCount = -1;

		// insert into database
		ChatMessageBuilder cmBuilder = new ChatMessageBuilder();
		ContentValues cmValues = cmBuilder.deconstruct(chatMessageBean);

		// Records this message's summary, time and sender for the room before the chat rows are
		// inserted.
		DBManager.instance().insertStudioMessageIntoAttStudioDB(getActivity(), studioRoomId, userId,
				1, chatMessageBean.message, chatBean.messageTime, chatBean.senderId);

		// insert the values
		getActivity().getContentResolver().insert(ChatProvider.CONTENT_URI, cValues);

		// insert into chat_message database
		getActivity().getContentResolver().insert(ChatMessageProvider.CONTENT_URI, cmValues);

		// The task is given the same chatBean that was just inserted, along with the file and its
		// length.
		UploadFileAsyncTask task = new UploadFileAsyncTask(file, timeLength, fileType, chatBean, getActivity());
		task.setCallback(new TaskCallback() {

			@Override
			public void callback(Object object) {
			}
		});
		task.execute();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		log("onPullDownToRefresh", "");

		// With no app service running, the refresh ends at once instead of waiting for a response.
		if (MSGManager.appService == null) {
			ptrListView.onRefreshComplete();
		} else {
			// Asks for count messages from startId. The reply arrives in
			// onEventMainThread(HistroyTextChatGetResponse), which ends the refresh.
			IMManager.instance().histroyTextChatGetRequest(startId, withUserId, targetGid, getType, count);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		log("onPullUpToRefresh", "");
	}

	@Override
	public void onEventMainThread(CreateActivityEvent event) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 列表接近底部时自动滚动到新消息，否则停止自动滚动
		if (visibleItemCount == 0 || visibleItemCount == totalItemCount || (firstVisibleItem + visibleItemCount) == totalItemCount
				|| (firstVisibleItem + visibleItemCount - 1) >= totalItemCount - 2) {
			if (listView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
		} else if (listView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED) {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_COMPLETE:
				if (ptrListView.isRefreshing()) {
					ptrListView.onRefreshComplete();
				}
				break;
			case SHOW_PHOTO:
				// The emoji panel is closed before the photo panel appears, so the two are never
				// shown together.
				hideQQFaceFragment();
				groupAddPhotoContainer.setVisibility(View.VISIBLE);
				break;
			case SHOW_QQFACE:
				showQQFaceFragment();
				break;
			}
		}
	};
}
