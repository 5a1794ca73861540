/*
 * Runs a room's group chat. It lists the room's messages from the local chat table through a
 * CursorLoader, and it sends text, voice and pictures. A text message is written to the database
 * and sent through IMManager in one step. Voice and picture messages are stored as pending rows
 * first and then uploaded by UploadFileAsyncTask. Pulling down asks the server for an older page
 * anchored at startId; the page is written to the database, and the loader's LIMIT, kept in limit,
 * is widened so the older rows join the list. IM responses reach the onEventMainThread overloads,
 * the recorder thread reports through uiHandler messages, and the input bar switches among
 * keyboard, emoji grid, photo panel and a hold-to-talk button.
 */
package com.prilavia.jinxin.ui.fragment;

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
import com.prilavia.jinxin.adapter.GroupChatListAdapter;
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

public class GroupChatFragment extends GenericStudioFragment implements
		View.OnClickListener, View.OnTouchListener,
		QQFaceGridFragment.OnQQFaceItemClickedListener,
		QQFaceGridFragment.OnQQFaceBackspaceClickedListener,
		LoaderManager.LoaderCallbacks<Cursor>,
		PullToRefreshBase.OnRefreshListener2<ListView>,
		PullToRefreshListView.OnSizeChangedListener,
		AbsListView.OnScrollListener {

	PullToRefreshListView ptrListView;
	private Fragment fragment;
	ImageView groupShowKeyboardIv;
	ImageView groupChatQqFaceIv;
	ImageView groupAddPhotoIv;
	ImageView groupAddPhotoShowKeyboardIv;
	QQFaceEditText groupEditText;
	Button groupChatSendBtn;
	LinearLayout groupAddPhotoContainer;
	View groupVoiceChangeOpsContainer;
	TextView groupRecordVoiceBtn;
	View groupTextChangeOpsContainer;
	View groupTakePhotoLayout;
	View groupTakeCameraLayout;
	private View groupPicLayout;
	View groupQqFaceContainer;
	ListView listView;
	View container;
	private int containerHeight;
	InputMethodManager imm;
	private int studioRoomId;
	private FragmentManager manager;
	/**
	 * Ids of the two cursor loaders that onCreateLoader builds. Of the two, only LOADER_ID has a
	 * branch in onLoadFinished.
	 */
	private final int LOADER_ID = 1;
	private final int UNREAD_MSG_LOADER_ID = 2;
	/**
	 * Message codes for mHandler. The photo panel and the emoji panel each appear 80 ms after the
	 * click that asks for them.
	 */
	private final int SHOW_PHOTO = 17;
	private final int SHOW_QQFACE = 18;
	private final int SHOW_PHOTO_DELAYTIMES = 80;
	private final int SHOW_QQFACE_DELAYTIMES = 80;
	private final int POST_DELAYED = 100;
	/**
	 * Shortest recording in milliseconds, compared with getRecordTime() on release. Anything
	 * shorter gets the too-short tip instead of being sent.
	 */
	private final int MIN_RECORD_TIME = 500;
	private final int MSG_RECORD = 1;
	private final int MSG_DATA_COMPLETE = 2;
	/**
	 * Request codes for onActivityResult. The gallery picker is also started with
	 * REQUEST_IMAGE_CROP, so its result goes straight to sending with no crop step.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_IMAGE_CROP = 2;
	private GroupChatListAdapter adapter;
	private Dialog soundVolumeDialog = null;
	private LinearLayout soundVolumeLayout = null;
	private ImageView soundVolumeImg = null;
	private AudioRecordHandler audioRecorderInstance = null;
	/**
	 * Set true on release only when the recording length is within range. Each new press resets it
	 * to false.
	 */
	private boolean audioReday = false;
	private Thread audioRecorderThread = null;
	private TranslateAnimation anim;
	private boolean isRecordEnabled = true;
	private File currentPhotoFile;
	private String savePath;
	/**
	 * y1 is the y of the press on the record button and y2 the latest y. A rise of more than 50
	 * pixels (y1 - y2 > 50) marks the recording as cancelled.
	 */
	private float y1, y2, y3, y4;
	/**
	 * Number of newest rows the chat query loads, used as its LIMIT. Each sent message adds one
	 * and each later history page adds its size, so rows already shown stay in the window. The
	 * first history page replaces it with that page's size.
	 */
	private int limit = 15;
	/**
	 * Columns of the chat table read by the main loader. onCreateLoader turns this array into the
	 * comma list in its SQL.
	 */
	private final String[] PROJECTION_FROM = new String[] { "_id",
			"_targetGid", "_withUid", "_direction", "_deliveryStatus",
			"_packId", "_messageId", "_senderId", "_recverId", "_messageTime",
			"_property", "_message" };
	/**
	 * Projection for the unread-count loader: a single COUNT column.
	 */
	private final String[] UNREAD_MSG_PROJECTION_FROM = new String[] { "COUNT() AS unreadMsgCount" };
	/**
	 * Becomes true on the first onLoadFinished, which then enables pull-to-refresh and sets the
	 * transcript mode one time.
	 */
	private boolean initialize = false;
	private FileWorker fileWorker;
	private AudioManager audioManager = null;
	private RecordDialog recordDialog;
	/**
	 * The main loader as created in onCreateLoader. The send paths update its selection arguments
	 * in place, so its next reload uses the raised limit.
	 */
	private CursorLoader chatCursorLoader;
	/**
	 * Set by each send. The next onLoadFinished clears it and scrolls to the newest row.
	 */
	private boolean isSendChat = false;
	/**
	 * Static so that getUIHandler can hand it out. initView replaces it each time the view is
	 * built.
	 */
	private static Handler uiHandler = null;
	/**
	 * Where a touch on the list went down. On release it tells a tap from a drag.
	 */
	float firstMotionX;
	float firstMotionY;

	public static GroupChatFragment newInstance() {
		GroupChatFragment fragment = new GroupChatFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The hosting activity must implement IGetRoomId, or this cast throws. The room id scopes
		// every query and insert in this class.
		studioRoomId = ((IGetRoomId) getActivity()).getRoomId();
		View view = inflater.inflate(R.layout.group_frg_layout, container,
				false);
		initView(view);
		manager = getActivity().getSupportFragmentManager();
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		return view;
	}

	private void initView(View view) {
		ptrListView = (PullToRefreshListView) view
				.findViewById(R.id.groupPtrListView);
		listView = ptrListView.getRefreshableView(); // 这里就使用了继承自AbsListView的控件ListView
		// Id 0 is the value onTouch switches on to recognise touches on the list.
		listView.setId(0);
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0));
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		// The scroll and size listeners drive auto-scrolling. onScroll sets the transcript mode,
		// and onSizeChanged jumps to the end when the list shrinks.
		listView.setOnScrollListener(this);
		ptrListView.setOnSizeChangedListener(this);

		// Updates the unread count of this room's group conversation (target group 1, with-user 0)
		// for the current user as the view is built.
		DBManager.instance().updateChatMsgUnreadMsgCount(
				getActivity().getApplicationContext(),
				1L, 0L,
				UserCacheImp.instance().getUserId(), studioRoomId);

		// The file cache and the worker are handed to the adapter together with the audio manager.
		FileCache.FileCacheParams cacheParams = new FileCache.FileCacheParams(getActivity()
				.getApplicationContext(), "files");
		fileWorker = new FileWorker();
		fileWorker.addFileCache(getActivity().getFragmentManager(),
				cacheParams);
		audioManager = (AudioManager) getActivity().getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		adapter = new GroupChatListAdapter(getActivity(), fileWorker,
				audioManager);

		listView.setAdapter(adapter);
		container = view.findViewById(R.id.groupContainterLayout);

		// Stores the container height after each layout pass.
		container
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								containerHeight = container.getHeight();
							}
						});
		groupQqFaceContainer = view.findViewById(R.id.groupQqFaceContainer);
		groupChatQqFaceIv = (ImageView) view
				.findViewById(R.id.groupChatQqFaceIv);
		groupShowKeyboardIv = (ImageView) view
				.findViewById(R.id.groupShowKeyboardIv);
		groupAddPhotoIv = (ImageView) view.findViewById(R.id.groupAddPhotoIv);
		groupAddPhotoShowKeyboardIv = (ImageView) view
				.findViewById(R.id.groupAddPhotoShowKeyboardIv);
		groupEditText = (QQFaceEditText) view
				.findViewById(R.id.groupEditText);
		groupChatSendBtn = (Button) view
				.findViewById(R.id.groupChatSendBtn);
		groupAddPhotoContainer = (LinearLayout) view
				.findViewById(R.id.groupAddPhotoContainer);
		groupVoiceChangeOpsContainer = view
				.findViewById(R.id.groupVoiceChangeOpsContainer);
		groupRecordVoiceBtn = (TextView) view
				.findViewById(R.id.groupRecordVoiceBtn);
		groupTextChangeOpsContainer = view
				.findViewById(R.id.groupTextChangeOpsContainer);
		groupTakePhotoLayout = view.findViewById(R.id.groupTakePhotoLayout);
		groupTakeCameraLayout = view.findViewById(R.id.groupTakeCameraLayout);
		groupPicLayout = view.findViewById(R.id.groupPicLayout);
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
		// Handles messages from the recorder. 18 ends a recording, 20 sends a recording with its
		// length set to the maximum, 19 updates the volume image from arg1, 17 discards the
		// recording, and 278 refreshes the list.
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 18:
					// audioReday is set on release, after the recorder thread may have ended
					if (audioReday) {
						onRecordEnd((AudioRecordHandler) msg.obj);
					}
					break;
				case 20:
					doFinishRecord((AudioRecordHandler) msg.obj);
					break;
				case 19:
					updateDisplay(msg.arg1);
					break;
				case 17:
					deleteFile((AudioRecordHandler) msg.obj);
					break;
				case 278:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};

		// The volume dialog is built once here and reused for each recording.
		initDialog();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Builds the full-screen, non-cancellable dialog shown while the record button is held. Its
	 * image shows the volume level, and its layout background switches among the default, cancel
	 * and too-short states.
	 */
	public void initDialog() {
		soundVolumeDialog = new Dialog(getActivity(),
				R.style.SoundVolumeStyle);
		soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		soundVolumeDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		soundVolumeDialog.setContentView(R.layout.record_layout);
		soundVolumeDialog.setCanceledOnTouchOutside(false);
		soundVolumeDialog.setCancelable(false);
		soundVolumeImg = (ImageView) soundVolumeDialog
				.findViewById(R.id.sound_volume_img);
		soundVolumeLayout = (LinearLayout) soundVolumeDialog
				.findViewById(R.id.sound_volume_bk);
	}

	/**
	 * Hides the emoji grid if it was ever added, and makes its container invisible.
	 * commitAllowingStateLoss lets the transaction run even after the activity's state has been
	 * saved.
	 */
	public void hideQQFaceFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		if (fragment != null) {
			transaction.hide(fragment);
		}
		groupQqFaceContainer.setVisibility(View.INVISIBLE);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Adds the emoji grid to its container on first use and shows it, with this fragment as its
	 * listener. The same fragment instance is reused after that.
	 */
	public void showQQFaceFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		if (fragment == null) {
			fragment = QQFaceGridFragment.newInstance(this);
			transaction.add(R.id.groupQqFaceContainer, fragment);
		}
		transaction.show(fragment);
		groupQqFaceContainer.setVisibility(View.VISIBLE);
		transaction.commit();
	}

	/**
	 * Handles a page of server history; only pages for target group 1 are used. The rows are
	 * written to the database. On the first page (startId 0), limit becomes the page size and the
	 * list jumps to its end. On later pages, limit grows by the page size and the loader restarts
	 * with the new LIMIT. Example: a limit of 15 plus a page of 15 gives 30, so the query returns
	 * the newest 30 rows.
	 */
	public void onEventMainThread(HistroyTextChatGetResponse htcgResponse) {
		log("HistroyTextChatGetResponse", "getNewTime:" + getNewTime());
		if (htcgResponse != null) {
			ArrayList<TextChatMsgResponse> textChatMsgList = htcgResponse.textChatMsgList;
			if (htcgResponse.targetGid == 1L) {
				if (textChatMsgList != null && textChatMsgList.size() > 0) {
					final int size = textChatMsgList.size();
					TextChatMsgResponse response = textChatMsgList.get(0);
					TextChatMsgResponse lastTCMR = textChatMsgList.get(size - 1);
					log("HistroyTextChatGetResponse", "size:" + size);
					ChatBuilder cBuilder = new ChatBuilder();
					ContentValues[] valuess = new ContentValues[size];
					int roomId = htcgResponse.roomId;
					long userId = UserCacheImp.instance().getUserId();
					DBManager.instance().insertHisGroupChatIntoDB(getContext(),
							textChatMsgList, roomId, userId, false);
					log("startId", startId + "");
					if (startId == 0) {
						limit = textChatMsgList.size();
						log("limit", limit);
						listView.setSelection(listView.getCount());
					} else {
						limit += textChatMsgList.size();
						log("limit", limit);
						String[] selectionArgs = new String[] {
								String.valueOf(roomId),
								String.valueOf(UserCacheImp.instance()
										.getUserId()),
								String.valueOf(1L),
								String.valueOf(0L),
								String.valueOf(limit) };
						// The cached loader gets the new arguments too. restartLoader builds a
						// fresh loader whose onCreateLoader reads them from the bundle.
						if (chatCursorLoader != null) {
							chatCursorLoader.setSelectionArgs(selectionArgs);
						}
						Bundle bundle = new Bundle();
						bundle.putStringArray("selectionArgs", selectionArgs);
						getLoaderManager().restartLoader(LOADER_ID, bundle,
								this);
					}

					// The next pull-down asks for history starting from this id.
					startId = lastTCMR.messageId;
					// The refresh indicator is stopped whether or not the page had rows.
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
	}

	/**
	 * Starts the chat loader when a visitor event arrives and a user id is set (not -1).
	 * initLoader keeps an existing loader with this id instead of making another.
	 */
	public void onEventMainThread(VisitorEvent event) {
		if (UserCacheImp.instance().getUserId() != -1) {
			getLoaderManager().initLoader(LOADER_ID, null, this);
		}
	}

	/** 收到的聊天消息 (1026): 存入数据库 **/
	public void onEventMainThread(TextChatInfResponse tciResponse) {
		DBManager.instance().updateTextChatInfo(getActivity().getApplicationContext(), tciResponse,
				UserCacheImp.instance().getUserId(), studioRoomId, StudioCacheImp.currentFragment);
	}

	/**
	 * Handles the server's reply to a sent text. Results 7 and 9 go to createExitDialog with a
	 * message and leave the stored row as it is. Any other reply sets the stored message's
	 * delivery status: 4 for result 0, and 6 for a null reply or any other result.
	 */
	public void onEventMainThread(TextChatSendResponse response) {
		if (response != null && response.result == 7) {
			createExitDialog("对不起，您聊天的用户已离开，无法接收消息！");
		} else if (response != null && response.result == 9) {
			createExitDialog("对不起，你没有权限，请登录后再试！");
		} else {
			int deliveryStatus;
			if (response != null && response.result == 0) {
				deliveryStatus = 4;
				// If no history has been loaded yet, the sent message's id becomes the anchor for
				// the first pull-down request.
				if (startId == 0) {
					startId = response.messageId;
				}
			} else {
				deliveryStatus = 6;
			}
			long userId = UserCacheImp.instance().getUserId();
			DBManager.instance().updateChatMessageInfo(
					getActivity().getApplicationContext(), response,
					deliveryStatus, 1L,
					0L, userId, studioRoomId);
		}
	}

	public void createExitDialog(String content) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// On resume, focus goes to the list rather than to the text field. The field stays
		// focusable, so a tap can still focus it.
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
		// On stop the field is made unfocusable; onResume makes it focusable again.
		groupEditText.setFocusable(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_TAKE_PHOTO) {
				// The camera wrote into currentPhotoFile. The crop request reads that file and
				// writes a square 150 by 150 JPEG back to the same uri; with return-data false,
				// the output goes to EXTRA_OUTPUT rather than into the result intent.
				Uri uri = Uri.fromFile(currentPhotoFile);
				Intent intent = new Intent(
						"com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", 150);
				intent.putExtra("outputY", 150);
				intent.putExtra("scale", true);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(intent, REQUEST_IMAGE_CROP);
			} else if (requestCode == REQUEST_IMAGE_CROP) {
				// Each picture picked in the gallery, or the camera's crop, is sent as a message of its own.
				for (File picture : ImageLibraryActivity.picked(data, currentPhotoFile)) {
					initSendData(picture, 0, UploadFileType.imageFile);
				}
			}
		}
	}
	
	/**
	 * Returns the handler built by the latest initView, or null before any view has been built.
	 */
	public static Handler getUIHandler() {
		return uiHandler;
	}

	/**
	 * When the list gets shorter, it jumps to its last row. Example: a height change from 1200 to
	 * 700 pixels while the window resizes for the keyboard.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (h < oldh) {
			listView.setSelection(listView.getCount());
		}
	}

	/**
	 * Handles touches on the list, the text field and the record button. Only the record button
	 * consumes its down, up, move and cancel events by returning true. The list and the field
	 * return false, so scrolling and text editing still work.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case 0:
			// Tapping the list (without dragging) closes the emoji panel and the keyboard
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				firstMotionX = event.getX();
				firstMotionY = event.getY();
				break;
			case MotionEvent.ACTION_UP: {
				float offsetX = Math.abs(event.getX() - firstMotionX);
				float offsetY = Math.abs(event.getY() - firstMotionY);
				// A release counts as a tap when it moved less than the system touch slop on both
				// axes. Example: with a slop of 16 px, a drift of 5 by 3 px is a tap.
				int touchSlop = ViewConfiguration.get(getActivity())
						.getScaledTouchSlop();
				if (offsetX < touchSlop && offsetY < touchSlop) {
					// A tap closes the emoji panel, the keyboard and the photo panel, and restores
					// the emoji icon.
					hideQQFaceFragment();
					getActivity().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					imm.hideSoftInputFromWindow(groupEditText.getWindowToken(), 0);
					groupChatQqFaceIv.setVisibility(View.VISIBLE);
					groupShowKeyboardIv.setVisibility(View.GONE);
					groupAddPhotoContainer.setVisibility(View.GONE);
				}
				break;
			}
			default:
				break;
			}
			break;
		// Touching the field switches to keyboard mode. The emoji panel is hidden, the window
		// resizes for the keyboard, the list scrolls to its end, and an open photo panel is
		// closed.
		case R.id.groupEditText:
			groupChatQqFaceIv.setVisibility(View.VISIBLE);
			groupShowKeyboardIv.setVisibility(View.GONE);
			groupEditText.requestFocus();
			listView.setSelection(listView.getCount());
			hideQQFaceFragment();
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if (groupAddPhotoContainer.getVisibility() == View.VISIBLE) {
				groupAddPhotoContainer.setVisibility(View.GONE);
				groupAddPhotoIv.setVisibility(View.VISIBLE);
				groupAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			}
			break;
		case R.id.groupRecordVoiceBtn:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The studio pager is locked while the button is held; up and cancel unlock it.
				SimpleViewPager viewPager = (SimpleViewPager) getActivity()
						.findViewById(R.id.studioViewPager);
				viewPager.setCanScroll(false);
				// Both y values start at the press, so a recording with no movement counts as not
				// cancelled.
				y1 = y2 = event.getY();
				groupRecordVoiceBtn
						.setBackgroundResource(R.drawable.trading_order_bg_pressed);
				groupRecordVoiceBtn.setTextColor(Color.WHITE);
				groupRecordVoiceBtn.setText(R.string.stop_speak_label);
				soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_01);
				soundVolumeImg.setVisibility(View.VISIBLE);
				soundVolumeLayout
						.setBackgroundResource(R.drawable.tt_sound_volume_default_bk);
				soundVolumeDialog.show();

				// Each recording gets a fresh file name from a random UUID with an .aac extension.
				savePath = FileUtil.getMediaSavePath(UUID.randomUUID()
						.toString() + ".aac");
				// The UI sends the recording (message 18) only when audioReday is true. That flag
				// is set on release only for a recording of valid length, so short or cancelled
				// recordings are never sent.
				audioRecorderInstance = new AudioRecordHandler(savePath,
						new AudioRecordHandler.TaskCallback() {

							@Override
							public void callback() {
								if (uiHandler != null) {
									Message msg = uiHandler.obtainMessage();
									msg.what = 18;
									msg.obj = audioRecorderInstance;
									uiHandler.sendMessage(msg);
								}
							}
						}, uiHandler);

				// The recorder runs on its own thread. setRecording(false) on release is what
				// stops it.
				audioRecorderThread = new Thread(audioRecorderInstance);
				// 准备录音状态
				audioReday = false;
				// 开始录音
				audioRecorderInstance.setRecording(true);
				// 开启录音线程
				audioRecorderThread.start();
				// Volume polling starts 100 ms after the press and then reschedules itself through
				// mUpdateAmp.
				uiHandler.postDelayed(mUpdateAmp, 100); // 100毫秒后，调用run方法

				break;
			// On release, the recorder stops, the dialog closes and the button returns to its idle
			// look. Then the slide decides. With y1 - y2 under 50, the length is checked;
			// otherwise message 17 deletes the file. Example: pressed at y 800 and released at 720
			// gives 80, so the recording is dropped.
			case MotionEvent.ACTION_UP:
				// 判断当前状态是否需要录音
				if (audioRecorderInstance.isRecording()) {
					// 停止录音
					audioRecorderInstance.setRecording(false);
					uiHandler.removeCallbacks(mUpdateAmp);
				}
				// 当前dialog是否在显示，如果在显示的话，则隐藏
				if (soundVolumeDialog != null && soundVolumeDialog.isShowing()) {
					try {
						soundVolumeDialog.dismiss();
					} catch (Exception e) {
					}
				}
				groupRecordVoiceBtn
						.setBackgroundResource(R.drawable.trading_order_bg);
				groupRecordVoiceBtn.setTextColor(getResources().getColor(
						R.color.black));
				groupRecordVoiceBtn.setText(R.string.press_speak_label);
				// A length within [MIN_RECORD_TIME, MAX_SOUND_RECORD_TIME) sets audioReday, so
				// message 18 sends the file. A length at or above the maximum leaves the flag
				// false here. A shorter one shows the too-short tip.
				if ((y1 - y2) < 50) {
					// 判断是否达到最短录制时间
					if (audioRecorderInstance.getRecordTime() >= MIN_RECORD_TIME) {
						if (audioRecorderInstance.getRecordTime() < Constant.MAX_SOUND_RECORD_TIME) {
							audioReday = true;
						}
					} else {
						soundVolumeImg
								.setVisibility(View.GONE);
						soundVolumeLayout
								.setBackgroundResource(R.drawable.tt_sound_volume_short_tip_bk);
						soundVolumeDialog.show();
						// The tip is dismissed 700 ms later by a one-shot Timer task, which
						// cancels itself after it runs.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								if (soundVolumeDialog != null
										&& soundVolumeDialog.isShowing()) {
									try {
										soundVolumeDialog
												.dismiss();
									} catch (Exception e) {
									}
								}
								this.cancel();
							}
						}, 700);
					}
				} else {
					// 丢弃录音的声音数据
					Message msg = uiHandler.obtainMessage();
					msg.obj = audioRecorderInstance;
					msg.what = 17;
					uiHandler.sendMessage(msg);
				}
				SimpleViewPager viewPager1 = (SimpleViewPager) getActivity()
						.findViewById(R.id.studioViewPager);
				viewPager1.setCanScroll(true); 
				break;
			// While the finger moves, the dialog shows the cancel state once the finger is more
			// than 50 px above the press point. It shows the default state again when the finger
			// comes back.
			case MotionEvent.ACTION_MOVE:
				SimpleViewPager viewPager2 = (SimpleViewPager) getActivity()
						.findViewById(R.id.studioViewPager);
				viewPager2.setCanScroll(false);
				y2 = event.getY();
				if ((y1 - y2) > 50) {
					soundVolumeImg
							.setVisibility(View.GONE);
					soundVolumeLayout
							.setBackgroundResource(R.drawable.tt_sound_volume_cancel_bk);
				} else {
					soundVolumeImg
							.setVisibility(View.VISIBLE);
					soundVolumeLayout
							.setBackgroundResource(R.drawable.tt_sound_volume_default_bk);
				}
				break;
			// A cancelled gesture ends the recording as a release does, with two differences. A
			// recording shorter than MIN_RECORD_TIME is also deleted through message 17. A slide
			// of more than 50 px posts nothing.
			case MotionEvent.ACTION_CANCEL:
				// 判断当前状态是否需要录音
				if (audioRecorderInstance.isRecording()) {
					// 停止录音
					audioRecorderInstance.setRecording(false);
					uiHandler.removeCallbacks(mUpdateAmp);
				}
				// 当前dialog是否在显示，如果在显示的话，则隐藏
				if (soundVolumeDialog != null && soundVolumeDialog.isShowing()) {
					try {
						soundVolumeDialog.dismiss();
					} catch (Exception e) {
					}
				}
				groupRecordVoiceBtn
						.setBackgroundResource(R.drawable.trading_order_bg);
				groupRecordVoiceBtn.setTextColor(getResources().getColor(
						R.color.black));
				groupRecordVoiceBtn.setText(R.string.press_speak_label);
				if ((y1 - y2) < 50) {
					// 判断是否达到最短录制时间
					if (audioRecorderInstance.getRecordTime() >= MIN_RECORD_TIME) {
						if (audioRecorderInstance.getRecordTime() < Constant.MAX_SOUND_RECORD_TIME) {
							audioReday = true;
						}
					} else {
						soundVolumeImg
								.setVisibility(View.GONE);
						soundVolumeLayout
								.setBackgroundResource(R.drawable.tt_sound_volume_short_tip_bk);
						soundVolumeDialog.show();
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								if (soundVolumeDialog != null
										&& soundVolumeDialog.isShowing()) {
									try {
										soundVolumeDialog
												.dismiss();
									} catch (Exception e) {
									}
								}
								this.cancel();
							}
						}, 700);
						// 丢弃录音的声音数据
						Message msg = uiHandler.obtainMessage();
						msg.obj = audioRecorderInstance;
						msg.what = 17;
						uiHandler.sendMessage(msg);
					}

				}
				SimpleViewPager viewPager3 = (SimpleViewPager) getActivity()
						.findViewById(R.id.studioViewPager);
				viewPager3.setCanScroll(true);
				break;
			default:
				// Other actions on the record button are not consumed.
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Polls the recorder's amplitude every POST_DELAYED (100) ms and shows it through
	 * updateDisplay. The code paths that stop the recorder also remove this runnable from
	 * uiHandler.
	 */
	private Runnable mUpdateAmp = new Runnable() {
		public void run() {
			if (audioRecorderInstance != null) {
				updateDisplay((int) audioRecorderInstance.getAmplitude());
				uiHandler.postDelayed(mUpdateAmp, POST_DELAYED); // 100毫秒后，调用run方法
			}
		}
	};

	/**
	 * Switches the input bar among its modes (emoji panel, keyboard, photo panel, text, voice) and
	 * handles send, gallery and camera.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groupChatQqFaceIv:
			groupChatQqFaceIv.setVisibility(View.GONE);
			groupShowKeyboardIv.setVisibility(View.VISIBLE);
			// The window uses ADJUST_PAN while the emoji or photo panel is up and ADJUST_RESIZE
			// while typing. The emoji panel appears SHOW_QQFACE_DELAYTIMES (80) ms after the
			// keyboard is asked to hide.
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			imm.hideSoftInputFromWindow(groupEditText.getWindowToken(), 0);
			mHandler.sendEmptyMessageDelayed(SHOW_QQFACE,
					SHOW_QQFACE_DELAYTIMES);
			if (groupAddPhotoContainer.getVisibility() == View.VISIBLE) {
				groupAddPhotoContainer.setVisibility(View.GONE);
				groupAddPhotoIv.setVisibility(View.VISIBLE);
				groupAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			}
			// Leaving voice mode for the emoji panel brings back the text field and the voice
			// toggle, and hides the record button and the send button.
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
		case R.id.groupShowKeyboardIv:
			groupChatQqFaceIv.setVisibility(View.VISIBLE);
			groupShowKeyboardIv.setVisibility(View.GONE);
			hideQQFaceFragment();
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			groupEditText.requestFocus();
			// SHOW_FORCED asks the input method to open the keyboard for the focused field at
			// once.
			imm.showSoftInput(groupEditText,
					InputMethodManager.SHOW_FORCED);
			if (groupEditText.getVisibility() == View.GONE) {
				groupEditText.setVisibility(View.VISIBLE);
				groupRecordVoiceBtn.setVisibility(View.GONE);
			}
			break;
		case R.id.groupAddPhotoIv:
			groupChatQqFaceIv.setVisibility(View.VISIBLE);
			groupShowKeyboardIv.setVisibility(View.GONE);
			groupAddPhotoIv.setVisibility(View.GONE);
			groupAddPhotoShowKeyboardIv.setVisibility(View.VISIBLE);
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			imm.hideSoftInputFromWindow(groupEditText.getWindowToken(), 0);
			// The photo panel opens 80 ms later through mHandler, which first hides the emoji
			// grid.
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
		case R.id.groupAddPhotoShowKeyboardIv:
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
		case R.id.groupChatSendBtn:
			String message = groupEditText.getText().toString();
			// An empty field shows a toast for 2500 ms and sends nothing. Whitespace alone still
			// counts as content.
			if (message == null || "".equals(message)) {
				JinXinToast.showToast(getActivity(),
						R.string.please_input_content, 2500);
				break;
			}
			isSendChat = true;
			long userId = UserCacheImp.instance().getUserId();
			long packId = Utils.generatePackId();

			int property = 0;
			// limit grows by one before the new row is written, so the window keeps all rows shown
			// so far plus this one. Example: 15 becomes 16.
			limit++;
			String[] selectionArgs = new String[] { String.valueOf(studioRoomId),
					String.valueOf(userId),
					String.valueOf(1L),
					String.valueOf(0L), String.valueOf(limit) };

			if (chatCursorLoader != null) {
				chatCursorLoader.setSelectionArgs(selectionArgs);
			}
			// The text is wrapped in a LectureBean through setC and sent as its JSON. The same
			// JSON and the same packId go both to the local row and to the IM request.
			LectureBean lb=new LectureBean();
			lb.setC(message);
			String data = new Gson().toJson(lb);
			DBManager.instance().insertChatMessageIntoDB(getActivity(), data,
					userId, studioRoomId, 0L,
					1L, packId, message);
			IMManager.instance().textChatSendRequest(packId, 0L,
					1L, property, data);
			// Clearing the field fires GroupTextWatcher, which swaps the send button back for the
			// voice toggle.
			groupEditText.setText("");
			break;
		// Returns from voice mode to text mode. The field comes back, the record button hides, the
		// voice toggle returns and the send button hides.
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
		// Enters voice mode. The hold-to-talk button replaces the field, and the emoji panel,
		// keyboard and photo panel all close.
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

			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			imm.hideSoftInputFromWindow(groupEditText.getWindowToken(), 0);
			groupChatQqFaceIv.setVisibility(View.VISIBLE);
			groupShowKeyboardIv.setVisibility(View.GONE);
			groupAddPhotoIv.setVisibility(View.VISIBLE);
			groupAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			groupAddPhotoContainer.setVisibility(View.GONE);

			break;
		// The gallery result uses REQUEST_IMAGE_CROP, so onActivityResult sends the picks without
		// cropping.
		case R.id.groupTakePhotoLayout:
			startActivityForResult(new Intent(getActivity(), ImageLibraryActivity.class), REQUEST_IMAGE_CROP);
			break;
		case R.id.groupTakeCameraLayout:
			// The camera is launched only if some activity can handle the capture intent. It
			// writes to a new file, kept in currentPhotoFile for the crop step.
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(getActivity()
					.getPackageManager()) != null) {
				// Create the File where the photo should go
				currentPhotoFile = null;
				try {
					currentPhotoFile = FileUtil.createImageFile();
				} catch (IOException ex) {
					// Error occurred while creating the File
				}
				// Start the camera only if the output file was created
				if (currentPhotoFile != null) {
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(currentPhotoFile));
					startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
				}
			}
			break;
		}
	}

	/**
	 * Keeps the send button and the voice toggle mutually exclusive. An empty field shows the
	 * voice toggle; any text shows the send button.
	 */
	private class GroupTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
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

	}

	/**
	 * Passes backspace from the emoji grid to QQFaceGridFragment.backspace on the text field.
	 * Emoji picks go to QQFaceGridFragment.input in the same way.
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		QQFaceGridFragment.backspace(groupEditText);

	}

	@Override
	public void OnQQFaceItemClicked(QQFace qqFace) {
		QQFaceGridFragment.input(groupEditText, qqFace);

	}

	/**
	 * Runs the delayed panel switches that onClick posts (SHOW_PHOTO, SHOW_QQFACE). It stops the
	 * refresh indicator on MSG_DATA_COMPLETE.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PHOTO:
				hideQQFaceFragment();
				groupAddPhotoContainer.setVisibility(View.VISIBLE);
				break;
			case SHOW_QQFACE:
				showQQFaceFragment();
				break;
			case MSG_DATA_COMPLETE:
				if (ptrListView.isRefreshing()) {
					ptrListView.onRefreshComplete();
				}
				break;
			}
		};
	};

	/**
	 * Starts the chat loader when the IM service callback carries message id 12577 and a user is
	 * set. The empty bundle leaves the default selection arguments. Exceptions from the loader
	 * manager are printed and otherwise ignored.
	 */
	@Override
	public void imServiceHelperCallback(ResultData data) {
		if (data != null
				&& data.getMsgId() == 12577
				&& UserCacheImp.instance().getUserId() != -1) {
			try {
				Bundle b = new Bundle();
				getLoaderManager().initLoader(LOADER_ID, b, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds both loaders. The whole SQL statement is passed as the selection, with a null
	 * projection and sort order. The ? marks are filled from selectionArgs in order: room, user,
	 * target group, with-user, and then the limit or the delivery status.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		String[] selectionArgs;
		if (id == LOADER_ID) {
			// Arrays.toString gives "[_id, _targetGid, ...]". Dropping the first and last
			// characters leaves a comma-separated column list.
			String projectionStr = Arrays.toString(PROJECTION_FROM);
			projectionStr = projectionStr.substring(1,
					projectionStr.length() - 1);
			// The inner query takes the newest limit rows by _messageTime, and the outer query
			// puts them back in ascending order, so the list reads oldest to newest. Example: with
			// 40 rows and a limit of 15, the 15 latest rows are shown.
			String sql = "SELECT " + projectionStr + " FROM (SELECT "
					+ projectionStr
					+ " FROM chat WHERE _roomId = ? AND _userId = ? AND "
					+ "_targetGid = ? AND _withUid = ? "
					+ "ORDER BY _messageTime DESC LIMIT ?) "
					+ "ORDER BY _messageTime ASC";

			selectionArgs = new String[] {
					new StringBuilder().append(studioRoomId).toString(),
					new StringBuilder().append(
							UserCacheImp.instance().getUserId()).toString(),
					 "1", "0",
					new StringBuilder().append(limit).toString() };

			// A bundle from restartLoader overrides the defaults; this is how a history page
			// widens the LIMIT.
			if (args != null && args.getStringArray("selectionArgs") != null) {
				selectionArgs = args.getStringArray("selectionArgs");
			}
			loader = new CursorLoader(getActivity(), ChatProvider.CONTENT_URI,
					null, sql, selectionArgs, null);
			// Kept so the send paths can change its arguments in place.
			chatCursorLoader = (CursorLoader) loader;
		} else if (id == UNREAD_MSG_LOADER_ID) {
			String projectionStr = Arrays.toString(UNREAD_MSG_PROJECTION_FROM);
			projectionStr = projectionStr.substring(1,
					projectionStr.length() - 1);
			// Counts this conversation's rows whose _deliveryStatus is 3.
			String sql = "SELECT " + projectionStr + " FROM chat WHERE "
					+ "_roomId = ? AND _userId = ? AND _targetGid = ? AND "
					+ "_withUid = ? AND _deliveryStatus = ?";

			selectionArgs = new String[] {
					new StringBuilder().append(studioRoomId).toString(),
					new StringBuilder().append(
							UserCacheImp.instance().getUserId()).toString(),
					"1", "0", "3" };

			if (args != null && args.getStringArray("selectionArgs") != null) {
				selectionArgs = args.getStringArray("selectionArgs");
			}
			loader = new CursorLoader(getActivity(), ChatProvider.CONTENT_URI,
					null, sql, selectionArgs, null);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only the main chat loader updates the list; its new cursor replaces the adapter's old
		// one.
		int id = loader.getId();
		switch (id) {
		case LOADER_ID:
			if (adapter != null) {
				adapter.swapCursor(cursor);
				// After a send, the scroll is posted so it runs once the list has laid out the new
				// row. It runs only if the last row is not already visible.
				if (isSendChat) {
					isSendChat = false;
					listView.post(new Runnable() {
						@Override
						public void run() {
							if (listView.getLastVisiblePosition() != (listView
									.getCount() - 1)) {
								listView.setSelection(listView.getCount());
							}
						}
					});
				}
			}
			break;
		default:
			break;
		}
		// On the first result, pull-to-refresh is enabled and the list follows new rows. An empty
		// first result starts the refresh state.
		if (!initialize) {
			initialize = true;
			ptrListView.setOnRefreshListener(this);
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			if (cursor == null || cursor.getCount() == 0) {
				ptrListView.setRefreshing(true);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the chat loader resets.
		if (loader.getId() == LOADER_ID) {
			adapter.swapCursor(null);
		}
	}

	/**
	 * Discards a recording. It stops the recorder and the volume polling, closes the dialog,
	 * restores the record button, and deletes the file of audioRecorderInstance rather than that
	 * of the handler argument.
	 */
	public void deleteFile(final AudioRecordHandler handler) {
		// 判断当前状态是否需要录音
		if (audioRecorderInstance.isRecording()) {
			// 停止录音
			audioRecorderInstance.setRecording(false);
			uiHandler.removeCallbacks(mUpdateAmp);
		}
		// 当前dialog是否在显示，如果在显示的话，则隐藏
		if (soundVolumeDialog != null && soundVolumeDialog.isShowing()) {
			try {
				soundVolumeDialog.dismiss();
			} catch (Exception e) {
			}
		}
		groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
		groupRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
		groupRecordVoiceBtn.setText(R.string.press_speak_label);
		File file = audioRecorderInstance.getFileName();
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * Stops and resets the same way as deleteFile. It then sets the handler's record time to
	 * MAX_SOUND_RECORD_TIME and passes the file to rdListener.sendRecord.
	 */
	public void doFinishRecord(final AudioRecordHandler handler) {
		// 判断当前状态是否需要录音
		if (audioRecorderInstance.isRecording()) {
			// 停止录音
			audioRecorderInstance.setRecording(false);
			uiHandler.removeCallbacks(mUpdateAmp);
		}
		// 当前dialog是否在显示，如果在显示的话，则隐藏
		if (soundVolumeDialog != null && soundVolumeDialog.isShowing()) {
			try {
				soundVolumeDialog.dismiss();
			} catch (Exception e) {
			}
		}
		groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
		groupRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
		groupRecordVoiceBtn.setText(R.string.press_speak_label);

		handler.setRecordTime(Constant.MAX_SOUND_RECORD_TIME);
		rdListener.sendRecord(handler.getFileName(), handler.getRecordTime());
	}

	// 录音完成
	private void onRecordEnd(AudioRecordHandler handler) {
		// Sends the file and its recorded length as a voice message through rdListener.
		rdListener.sendRecord(handler.getFileName(), handler.getRecordTime());
	}

	/**
	 * Maps an amplitude level to one of seven images, two levels per image: 0–1 gives the first
	 * and 10–11 the sixth. 12 and above, or any negative value, give the seventh. Example: 5 shows
	 * tt_sound_volume_03.
	 */
	private void updateDisplay(int signalEMA) {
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

	/**
	 * Connects recording results to sending. sendRecord starts a voice upload, playRecord opens a
	 * playback dialog, and onDismiss sets isRecordEnabled back to true.
	 */
	private RecordListener rdListener = new RecordListener() {

		@Override
		public void sendRecord(File file, long timeLength) {
			 initSendData(file, timeLength, UploadFileType.voiceFile);
		}

		@Override
		public void playRecord(File file, long timeLength) {
			// Only recordings over one second open the dialog. Example: 800 ms shows the too-short
			// toast, while 1500 ms opens the dialog.
			if (timeLength > 1 * 1000) {
				RecordPlayDialog dialog = new RecordPlayDialog.Builder(
						getActivity()).setRecordFile(file)
						.setRecordTimeLength(timeLength).build();
				dialog.setListener(rpListener);
				dialog.show();
			} else {
				JinXinToast.showToast(getActivity(), R.string.record_to_short,
						2500);
			}
		}

		@Override
		public void onDismiss() {
			isRecordEnabled = true;
		}

	};

	/**
	 * A voice message (or a picture) is stored locally as pending (status 5, direction 2), using
	 * packId as its message id until the server assigns one. It is also stored as the "[语音]"
	 * ("[图片]") conversation summary. Then the file upload starts. limit is raised by one first,
	 * as for text.
	 */
	private void initSendData(File file, long timeLength, UploadFileType fileType) {
		final long userId = UserCacheImp.instance().getUserId();
		isSendChat = true;
		limit++;
		String[] selectionArgs = new String[] { String.valueOf(studioRoomId),
				String.valueOf(userId),
				String.valueOf(1L),
				String.valueOf(0L), String.valueOf(limit) };

		if (chatCursorLoader != null) {
			chatCursorLoader.setSelectionArgs(selectionArgs);
		}
		// UploadFileAsyncTask.pending builds the placeholder body from the file, its length and
		// its type, and the body is stored as JSON.
		LectureBean lb = UploadFileAsyncTask.pending(file, timeLength, fileType);
		String data=new Gson().toJson(lb);
		final long packId = Utils.generatePackId();

		ChatBean chatBean = new ChatBean();
		chatBean.roomId = studioRoomId;
		chatBean.userId = userId;
		chatBean.targetGid = 1L;
		chatBean.withUid = 0L;
		chatBean.direction = 2;
		chatBean.deliveryStatus = 5;
		chatBean.packId = packId;
		chatBean.dataLen = 0;
		chatBean.messageId = packId;
		chatBean.senderId = UserCacheImp.instance().getUserId();
		chatBean.recverId = 0L;
		chatBean.messageTime = System.currentTimeMillis();
		chatBean.property = 0;
		chatBean.message = data;

		// ChatBuilder and ChatMessageBuilder turn the two beans into ContentValues for
		// ChatProvider and ChatMessageProvider.
		ChatBuilder cBuilder = new ChatBuilder();
		ContentValues cValues = cBuilder.deconstruct(chatBean);

		ChatMessageBean chatMessageBean = new ChatMessageBean();
		chatMessageBean.roomId = chatBean.roomId;
		chatMessageBean.userId = chatBean.userId;
		chatMessageBean.targetGid = chatBean.targetGid;
		chatMessageBean.withUid = chatBean.withUid;
		chatMessageBean.message = fileType == UploadFileType.imageFile ? "[图片]" : "[语音]";
		chatMessageBean.property = chatBean.property;
		chatMessageBean.messageTime = chatBean.messageTime;
		chatMessageBean.unreadMsgCount = -1;

		ChatMessageBuilder cmBuilder = new ChatMessageBuilder();
		ContentValues cmValues = cmBuilder.deconstruct(chatMessageBean);
		DBManager.instance().insertStudioMessageIntoAttStudioDB(getActivity(), studioRoomId,
				userId, 1, chatMessageBean.message,
				chatBean.messageTime, chatBean.senderId);

		// Both rows are inserted before the upload starts, so the pending message can be listed
		// while the file is still uploading.
		getActivity().getContentResolver().insert(ChatProvider.CONTENT_URI,
				cValues);

		getActivity().getContentResolver().insert(ChatMessageProvider.CONTENT_URI,
				cmValues);
		// The task receives the same chatBean that was stored; the callback set here has an empty
		// body.
		UploadFileAsyncTask task = new UploadFileAsyncTask(file, timeLength,
				fileType, chatBean, getActivity());
		task.setCallback(new TaskCallback() {

			@Override
			public void callback(Object result) {
			}
		});
		task.execute();
	}

	private RecordPlayDialog.RecordPlayListener rpListener = new RecordPlayDialog.RecordPlayListener() {
		@Override
		public void sendRecord(File file, long timeLength) {

		}
	};

	/**
	 * Id of the oldest message fetched so far, used as the anchor for the next history request. 0
	 * means none yet; a successful send may seed it.
	 */
	private long startId = 0;
	/**
	 * Fixed history request parameters: with-user 0, target group 1, get type 0, and pages of 15
	 * messages.
	 */
	private final long withUserId = 0L;
	private final long targetGid = 1L;
	private final int getType = 0;
	private final int count = 15;

	/**
	 * Requests one page of older group history, starting from startId. If MSGManager.appService is
	 * null, the refresh ends at once. The page arrives in
	 * onEventMainThread(HistroyTextChatGetResponse).
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		log("onPullDownToRefresh", "");
		if (MSGManager.appService == null) {
			ptrListView.onRefreshComplete();
		} else {
			IMManager.instance().histroyTextChatGetRequest(startId,
					withUserId, targetGid, getType,
					count);
		}
	}

	/**
	 * Pull-up only logs; no newer page is requested.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		log("onPullUpToRefresh", "");
	}

	/**
	 * Sets how the list follows new rows. Near the bottom, meaning the last visible index is
	 * within two of the end, all rows are visible, or none are, it uses ALWAYS_SCROLL; elsewhere
	 * it uses DISABLED. Example: 30 rows, first 21, 8 visible gives last index 28 >= 28, so it
	 * follows; first 20 gives 27, so it does not.
	 */
	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		if (visible == 0 || visible == total || (first + visible) == total
				|| (first + visible - 1) >= total - 2) {
			if (listView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
		} else {
			if (listView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED) {
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
