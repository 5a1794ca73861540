/*
 * Drives one conversation screen whose message list is a CursorLoader over the local chat table,
 * showing the newest limit rows oldest first. Each send path first writes to the local database
 * and then contacts the server. Text goes out through IMManager at once, while voice recordings
 * and camera or gallery pictures are stored as rows with deliveryStatus 5 and uploaded by
 * UploadFileAsyncTask. Older history arrives through EventBus as HistroyTextChatGetResponse after
 * a pull-down; it is bulk-inserted and widens the query by raising limit and moving startId. The
 * loader starts only after imServiceHelperCallback sees message id 0x3121, and its first result
 * turns on pull-to-refresh. uiHandler runs the recorder's messages, while mHandler runs the panel
 * delays and the end of a refresh.
 */
package com.prilavia.jinxin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.ChatListAdapter;
import com.prilavia.jinxin.async.TaskCallback;
import com.prilavia.jinxin.async.UploadFileAsyncTask;
import com.prilavia.jinxin.async.UploadFileType;
import com.prilavia.jinxin.bean.ChatBean;
import com.prilavia.jinxin.bean.ChatMessageBean;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.db.ChatMessageDBHelper;
import com.prilavia.jinxin.db.util.ChatBuilder;
import com.prilavia.jinxin.db.util.ChatMessageBuilder;
import com.prilavia.jinxin.event.DelEvent;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.response.HistroyTextChatGetResponse;
import com.prilavia.jinxin.im.bean.response.TextChatMsgResponse;
import com.prilavia.jinxin.im.bean.response.TextChatSendResponse;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.downloader.FileCache;
import com.prilavia.jinxin.util.downloader.FileWorker;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.qqFace.QQFace;
import com.prilavia.jinxin.util.qqFace.QQFaceEditText;
import com.prilavia.jinxin.util.qqFace.QQFaceGridFragment;
import com.prilavia.jinxin.util.recorder.AudioRecordHandler;
import com.prilavia.jinxin.util.recorder.RecordListener;
import com.prilavia.jinxin.widget.recorder.RecordPlayDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Serves as its own listener for clicks, touches, face-grid input, both loaders, pull-to-refresh,
 * list scrolling and list size changes, so every callback reads and writes the same fields below.
 */
public class ChatActivity extends GenericActivity implements View.OnClickListener,
		View.OnTouchListener, QQFaceGridFragment.OnQQFaceItemClickedListener,
		QQFaceGridFragment.OnQQFaceBackspaceClickedListener,
		LoaderManager.LoaderCallbacks<Cursor>,
		PullToRefreshBase.OnRefreshListener2<ListView>, AbsListView.OnScrollListener,
		PullToRefreshListView.OnSizeChangedListener {

	/**
	 * Request codes for startActivityForResult. The gallery picker is also started with
	 * REQUEST_IMAGE_CROP, so its result and the camera's crop result reach the same branch of
	 * onActivityResult.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_IMAGE_CROP = 2;
	/**
	 * What-codes for mHandler only. uiHandler uses the literal values 17 and 18 with other
	 * meanings, so a message must go to the handler whose codes it was built for.
	 */
	private final int SHOW_PHOTO = 17;
	private final int SHOW_QQFACE = 18;
	/**
	 * Both panels are shown 80 ms after the keyboard hide request, through mHandler, instead of in
	 * the same click.
	 */
	private final int SHOW_PHOTO_DELAYTIMES = 80;
	private final int SHOW_QQFACE_DELAYTIMES = 80;
	/**
	 * Interval in milliseconds at which mUpdateAmp polls the recorder's amplitude while recording.
	 */
	private final int POST_DELAYED = 100;
	/**
	 * Recordings whose getRecordTime is below 500 are not sent; the press-to-talk handler shows
	 * the short-recording tip instead.
	 */
	private final int MIN_RECORD_TIME = 500;
	/**
	 * LOADER_ID feeds the adapter, and UNREAD_MSG_LOADER_ID counts unread rows. onLoadFinished
	 * passes the adapter only the cursor from LOADER_ID.
	 */
	private final int LOADER_ID = 1;
	private final int UNREAD_MSG_LOADER_ID = 2;
	private final int MSG_RECORD = 1;
	private final int MSG_DATA_COMPLETE = 2;
	private Dialog soundVolumeDialog = null;
	private LinearLayout soundVolumeLayout = null;
	private ImageView soundVolumeImg = null;
	private AudioRecordHandler audioRecorderInstance = null;
	/**
	 * Set true only when a press-to-talk gesture ends within the allowed time; uiHandler case 18
	 * sends the recording only while this is true, and ACTION_DOWN clears it for the next
	 * recording.
	 */
	private boolean audioReday = false;
	private Thread audioRecorderThread = null;
	private boolean isRecordEnabled = true;
	/**
	 * Number of newest rows the chat query returns. It starts at 15, grows by one for each sent
	 * message, is reset to the size of the first history page and grows by each later page's size.
	 */
	private int limit = 15;
	/**
	 * Set by each send and cleared by the next onLoadFinished, which then scrolls to the newest
	 * row once.
	 */
	private boolean isSendChat = false;

	private View container;

	private PullToRefreshListView ptrListView;
	private ListView listView;

	private View chatQqFaceContainer;

	private ImageView chatChatQqFaceIv;

	private ImageView chatShowKeyboardIv;

	private ImageView chatAddPhotoIv;

	private ImageView chatAddPhotoShowKeyboardIv;

	private QQFaceEditText chatEditText;

	private TextView chatRecordVoiceBtn;

	private Button chatChatSendBtn;
	private TextView titleLeftTV;

	private LinearLayout chatAddPhotoContainer;

	private View chatVoiceChangeOpsContainer;

	private View chatTextChangeOpsContainer;

	private View chatTakePhotoLayout;

	private View chatTakeCameraLayout;

	private View chatPicLaouyt;

	private TextView title;
	private ImageButton backIv;
	private ImageView rightBtn;

	private Fragment fragment;
	private FragmentManager manager;

	InputMethodManager imm;
	/**
	 * Conversation keys read from the intent extras in initData. They are part of every chat query
	 * and every row written here.
	 */
	private long targetGid;
	private long withUid;
	/**
	 * Message id from which the next history request starts. A value of 0 means no history page
	 * has arrived yet, which makes the history handler treat the next page as the first.
	 */
	private long startId;
	/**
	 * getType is not assigned in this class, so each history request sends 0. count is the page
	 * size of 15 asked from the server.
	 */
	private int getType;
	private int count = 15;
	private ContactsBean contactsBean;
	/**
	 * Column list of the main chat query. onCreateLoader turns it into comma-separated SQL text,
	 * so each entry must be a valid column name of the chat table.
	 */
	private final String[] PROJECTION_FROM = new String[] { "_id",
			"_targetGid", "_withUid", "_direction",
			"_deliveryStatus", "_packId", "_messageId",
			"_senderId", "_recverId", "_messageTime",
			"_property", "_message" };

	/**
	 * A single computed column that counts the matching rows of the chat table.
	 */
	private final String[] UNREAD_MSG_PROJECTION_FROM = new String[] { "COUNT() AS unreadMsgCount" };

	private FileWorker fileWorker;

	private ChatListAdapter adapter;

	private AudioManager audioManager = null;

	// 拍照上传的文件
	private File currentPhotoFile;
	// 录音文件保存路径
	private String savePath;

	@Override
	protected int getContentViewResId() {
		return R.layout.chat_layout;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState) {
		initView();
		initData();

		manager = getSupportFragmentManager();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Looks up every view, registers this activity as listener and builds uiHandler and the
	 * recording dialog; it must run before any touch or click reaches this activity.
	 */
	private void initView() {
		ptrListView = (PullToRefreshListView) findViewById(R.id.chatPtrListView);
		listView = ptrListView.getRefreshableView();
		// onTouch tells the list apart by id 0, so this id must stay unique among the views that
		// route touches here.
		listView.setId(0);
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0));
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);

		// The listener is set on the inner ListView and on the PullToRefreshListView, so onScroll
		// can switch transcript mode from either source.
		listView.setOnScrollListener(this);

		ptrListView.setOnScrollListener(this);

		container = findViewById(R.id.chatContainter);
		chatQqFaceContainer = findViewById(R.id.chatQqFaceContainer);
		chatChatQqFaceIv = (ImageView) findViewById(R.id.chatChatQqFaceIv);
		chatShowKeyboardIv = (ImageView) findViewById(R.id.chatShowKeyboardIv);
		chatAddPhotoIv = (ImageView) findViewById(R.id.chatAddPhotoIv);
		chatAddPhotoShowKeyboardIv = (ImageView) findViewById(R.id.chatAddPhotoShowKeyboardIv);
		chatEditText = (QQFaceEditText) findViewById(R.id.chatEditText);
		chatChatSendBtn = (Button) findViewById(R.id.chatChatSendBtn);

		chatAddPhotoContainer = (LinearLayout) findViewById(R.id.chatAddPhotoContainer);
		chatVoiceChangeOpsContainer = findViewById(R.id.chatVoiceChangeOpsContainer);
		chatRecordVoiceBtn = (TextView) findViewById(R.id.chatRecordVoiceBtn);
		chatTextChangeOpsContainer = findViewById(R.id.chatTextChangeOpsContainer);

		chatTakePhotoLayout = findViewById(R.id.chatTakePhotoLayout);
		chatTakeCameraLayout = findViewById(R.id.chatTakeCameraLayout);
		chatPicLaouyt = findViewById(R.id.chatPicLaouyt);

		// Starts in the empty-text state that ChatTextWatcher also produces: voice toggle shown,
		// send button hidden.
		chatVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
		chatChatSendBtn.setVisibility(View.GONE);

		title = (TextView) findViewById(R.id.main_title);
		backIv = (ImageButton) findViewById(R.id.backIv);
		rightBtn = (ImageView) findViewById(R.id.headRightBtn);
		titleLeftTV = (TextView) findViewById(R.id.mainLeftTv);

		backIv.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		chatPicLaouyt.setVisibility(View.GONE);

		listView.setOnTouchListener(this);
		chatEditText.setOnTouchListener(this);

		chatChatQqFaceIv.setOnClickListener(this);
		chatShowKeyboardIv.setOnClickListener(this);
		chatChatSendBtn.setOnClickListener(this);
		chatAddPhotoIv.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		backIv.setOnClickListener(this);
		chatTextChangeOpsContainer.setOnClickListener(this);
		chatAddPhotoShowKeyboardIv.setOnClickListener(this);
		chatVoiceChangeOpsContainer.setOnClickListener(this);
		chatTakePhotoLayout.setOnClickListener(this);
		chatTakeCameraLayout.setOnClickListener(this);

		chatRecordVoiceBtn.setOnTouchListener(this);
		chatEditText.addTextChangedListener(new ChatTextWatcher());

		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);

		// 聊天界面录音功能
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 17 deletes the current recording, 18 sends it after the recorder ends, 19
				// redraws the volume level from arg1, and 20 stops and sends a recording that
				// reached the maximum time.
				switch (msg.what) {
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
					updateDisplay_2(msg.arg1);
					break;
				case 20:
					doFinishRecord((AudioRecordHandler) msg.obj);
					break;
				default:
					break;
				}
			}

		};

		// The dialog must exist before the first ACTION_DOWN on the record button, which shows it
		// straight away.
		initDialog();
	}

	/**
	 * Reads the conversation keys, marks the other side's unread rows as read, sets the title and
	 * attaches the adapter with no cursor yet.
	 */
	private void initData() {
		// getExtras must not return null here, since both keys are read from it without a check.
		Bundle bundle = getIntent().getExtras();
		this.targetGid = bundle.getLong("chatTarget");
		this.withUid = bundle.getLong("chatWithUid");
		// 将对方发送的在途消息修改为已读
		DBManager.instance().updateUnreadChatToRead(this,
				StudioCacheImp.instance().getRoomId(),
				UserCacheImp.instance().getUserId(), targetGid, withUid);

		// 界面显示
		if (targetGid == 2) {
			// A targetGid of 2 takes the fixed title string, 0 takes a name from the contact
			// cache, and any other value takes the unknown-person string.
			title.setText(getResources().getString(R.string.group_chat));
		} else if (targetGid == 0) {
			// contactsBean is null on the first call, so the contact is looked up in memory by the
			// decimal string of withUid.
			if (contactsBean == null) {
				// 从内存缓存中获取对应的contact
				contactsBean = (ContactsBean) ContactCacheImp.instance().get(
						String.valueOf(withUid));
			}

			// 判断contact信息，获取显示nickname信息。
			if (contactsBean != null) {
				// The title falls back from nickName to getSelfNickName to a fixed string,
				// skipping both null and empty names.
				String nickName = contactsBean.nickName;
				if (nickName != null && !"".equals(nickName)) {
					title.setText(nickName);
				} else {
					nickName = contactsBean.getSelfNickName();
					if (nickName != null && !"".equals(nickName)) {
						title.setText(nickName);
					} else {
						title.setText("金信用户");
					}
				}

			} else {
				// With no cached contact, a uid of ten or more digits titles the screen with a
				// fixed prefix plus its last four digits; 1234567890 gives the suffix 7890. A
				// shorter uid leaves the title unchanged.
				String uidStr = String.valueOf(withUid);
				if (uidStr.length() >= 10) {
					title.setText("游客"
							+ uidStr.substring(uidStr.length() - 4,
									uidStr.length()));
				}
			}
		} else {
			title.setText(R.string.unknowPerple);
		}

		titleLeftTV.setText("消息");

		// 对listView对象进行初始化
		FileCache.FileCacheParams cacheParams = new FileCache.FileCacheParams(
				this.getApplicationContext(), "files");

		// The FileWorker and its file cache are passed to the adapter, so list rows load their
		// files through this worker.
		fileWorker = new FileWorker();
		fileWorker.addFileCache(getFragmentManager(), cacheParams);

		audioManager = (AudioManager) getApplicationContext().getSystemService(
				Context.AUDIO_SERVICE);

		// The adapter starts with no cursor; rows appear only after LOADER_ID finishes in
		// onLoadFinished.
		adapter = new ChatListAdapter(this, fileWorker, audioManager);

		listView.setAdapter(adapter);

	}

	/**
	 * The recording dialog is full-screen, untitled and cannot be dismissed by touch or back, so
	 * only the record-button code closes it.
	 */
	public void initDialog() {// 初始化对话框
		soundVolumeDialog = new Dialog(this, R.style.SoundVolumeStyle);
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
	 * Uses commitAllowingStateLoss because it runs from touch and click paths that may come after
	 * state is saved; the container is made invisible even when the fragment was never created.
	 */
	public void hideQQFaceFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		if (fragment != null) {
			transaction.hide(fragment);
		}
		chatQqFaceContainer.setVisibility(View.INVISIBLE);
		transaction.commitAllowingStateLoss();

	}

	/**
	 * Creates the face grid on first use and reuses it afterwards, so its state survives hide and
	 * show.
	 */
	public void showQQFaceFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		if (fragment == null) {
			fragment = QQFaceGridFragment.newInstance();
			transaction.add(R.id.chatQqFaceContainer, fragment);
		}
		transaction.show(fragment);
		chatQqFaceContainer.setVisibility(View.VISIBLE);
		transaction.commit();
	}

	public void onEventMainThread(DelEvent event) {

	}

	/**
	 * Turns a page of server history into chat rows and, on the first page, into a conversation
	 * summary row. It then moves startId to the page's last message id for the next pull. An empty
	 * page only ends the pull-to-refresh animation.
	 */
	public void onEventMainThread(HistroyTextChatGetResponse htcgResponse) {
		if (htcgResponse != null) {
			ArrayList<TextChatMsgResponse> textChatMsgList = htcgResponse.textChatMsgList;
			// Pages for targetGid 1 are dropped without touching startId, limit or the refresh
			// state.
			if (htcgResponse.targetGid == 1) {
				return;
			}

			if ((textChatMsgList != null) && (textChatMsgList.size() > 0)) {

				final int size = textChatMsgList.size();

				final TextChatMsgResponse firstTCMR = textChatMsgList.get(0);

				final TextChatMsgResponse lastTCMR = textChatMsgList
						.get(size - 1);

				ChatBuilder chatBuilder = new ChatBuilder();

				// 批量插入chat表的数据集合
				final ContentValues[] chatValues = new ContentValues[size];

				final int roomId = StudioCacheImp.instance().getRoomId();

				final long userId = UserCacheImp.instance().getUserId();

				// 遍历集合，将服务器端返回的聊天数据转换后插入到chat表。
				// 从最后一条开始遍历。
				for (int i = size - 1; i >= 0; i--) {
					// The loop runs from the end but stores each row at index i, so chatValues
					// keeps the server's order.
					TextChatMsgResponse textChatMsgResponse = textChatMsgList
							.get(i);
					ChatBean chatBean = new ChatBean();
					chatBean.roomId = roomId;
					chatBean.userId = userId;
					chatBean.targetGid = this.targetGid;
					chatBean.withUid = this.withUid;
					// Direction 2 marks rows the current user sent and 1 marks rows from others,
					// decided by senderId alone.
					if (textChatMsgResponse.senderId == userId) {
						chatBean.direction = 2;
					} else {
						chatBean.direction = 1;
					}
					// Every history row is written with deliveryStatus 4 and a fresh packId from
					// Utils, whatever its state on the server.
					chatBean.deliveryStatus = 4;
					chatBean.packId = Utils.generatePackId();
					chatBean.dataLen = textChatMsgResponse.dataLen;
					chatBean.messageId = textChatMsgResponse.messageId;
					chatBean.senderId = textChatMsgResponse.senderId;
					chatBean.recverId = textChatMsgResponse.recverId;
					chatBean.messageTime = textChatMsgResponse.messageTime;
					chatBean.property = textChatMsgResponse.property;
					// The message body is stored after replaceBrIntoString, so later readers see
					// the converted text.
					chatBean.message = Utils
							.replaceBrIntoString(textChatMsgResponse.message);

					chatValues[i] = chatBuilder.deconstruct(chatBean);
				}

				// On the first page, limit becomes the page size, so a page of 15 rows shows 15
				// rows; the list jumps to its end before the rows are written.
				if (startId == 0) {

					// 从本地数据库加载已有的最新消息。
					limit = textChatMsgList.size();
					listView.setSelection(listView.getCount());

					// Runs on a pool thread because it queries the database and parses JSON; it
					// reads only final locals and the conversation fields.
					ThreadExecutorsUtil.execute(new Runnable() {

						@Override
						public void run() {
							String[] projection = new String[] { "_id" };

							String selection = "_roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ?";

							String[] selectionArgs = new String[] {
									String.valueOf(roomId),
									String.valueOf(userId),
									String.valueOf(targetGid),
									String.valueOf(withUid) };

							ChatMessageDBHelper dbHelper = new ChatMessageDBHelper(
									ChatActivity.this);

							// The summary is written only when the query finds a row for this
							// conversation; with no such row, nothing is inserted.
							ChatMessageBean cmBean = dbHelper.query(projection,
									selection, selectionArgs);

							if (cmBean != null) {

								// The summary is built from the first message of the page, not the
								// last.
								String message = firstTCMR.message;

								String content = null;
								ArrayList<String> imageUrls = null;
								LectureBean.A a = null;
								// A body that fails to parse leaves content, images and voice all
								// null, so the summary stays an empty string.
								if (message != null) {
									try {
										LectureBean lb = HttpParseJsonUtil
												.getInstance().toLectureObject(
														message);
										if (lb != null) {
											content = lb.getC();
											imageUrls = lb.getI();
											a = lb.getA();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									// Text wins over voice, and one image marker is appended per
									// image URL; text "hi" with two images gives "hi[图片][图片]", and
									// voice with one image gives "[语音][图片]".
									String chatMsg = "";
									// 取第一个消息
									if (content != null) {

										chatMsg = Utils
												.replaceQQFaceIntoString(content);

									} else if (a != null) {
										chatMsg = "[语音]";
									}

									if ((imageUrls != null) && (imageUrls.size() > 0)) {
										if (chatMsg == null || "".equals(chatMsg)) {
											for (int i = 0; i < imageUrls.size(); i++) {
												chatMsg += "[图片]";
											}
										} else {
											for (int i = 0; i < imageUrls.size(); i++) {
												chatMsg += "[图片]";
											}
										}
									}

									ChatMessageBean chatMessageBean = new ChatMessageBean();
									chatMessageBean.roomId = roomId;
									chatMessageBean.userId = userId;
									chatMessageBean.targetGid = targetGid;
									chatMessageBean.withUid = withUid;
									chatMessageBean.message = chatMsg;
									chatMessageBean.property = firstTCMR.property;
									chatMessageBean.messageTime = firstTCMR.messageTime;
									// The unread count is written as -1, the same value
									// initSendData writes for its summary rows.
									chatMessageBean.unreadMsgCount = -1;

									ChatMessageBuilder cmBuilder = new ChatMessageBuilder();
									ContentValues cmValues = cmBuilder
											.deconstruct(chatMessageBean);

									getContentResolver().insert(
											ChatMessageProvider.CONTENT_URI,
											cmValues);
								}
							}
						}

					});

				} else {
					// A later page widens the query by its size; with limit 15 and a page of 15
					// rows, the loader is asked for 30.
					limit = limit + textChatMsgList.size();
					String[] selectionArgs = new String[] {
							String.valueOf(StudioCacheImp.instance()
									.getRoomId()),
							String.valueOf(UserCacheImp.instance().getUserId()),
							String.valueOf(targetGid), String.valueOf(withUid),
							String.valueOf(limit) };
					// This uses the loader created in onCreateLoader. If history arrives before
					// imServiceHelperCallback has started the loader, there is none to update yet.
					if (chatCursorLoader != null) {
						chatCursorLoader.setSelectionArgs(selectionArgs);
					}
				}

				// 用于获取服务器端历史记录的判断条件
				startId = lastTCMR.messageId;

				// 批量插入本地数据库
				Thread thread = new Thread() {
					@Override
					public void run() {
						// The insert runs on its own thread, and the refresh ends only after
						// bulkInsert returns, through MSG_DATA_COMPLETE on mHandler.
						getContentResolver().bulkInsert(
								ChatProvider.CONTENT_URI, chatValues);
						mHandler.sendEmptyMessage(MSG_DATA_COMPLETE);
					}
				};
				thread.start();
			} else {
				// An empty page still has to stop the refresh animation, because no insert thread
				// will post MSG_DATA_COMPLETE.
				if (ptrListView.isRefreshing()) {
					ptrListView.onRefreshComplete();
				}
			}
		}
	}

	/**
	 * Results 7 and 9 go to createExitDialog with a message and write nothing; any other response
	 * updates the stored row's delivery state.
	 */
	public void onEventMainThread(TextChatSendResponse response) {
		if (response != null && response.result == 7) {
			createExitDialog("对不起，您聊天的用户已离开，无法接收消息！");
		} else if (response != null && response.result == 9) {
			createExitDialog("对不起，你没有权限，请登录后再试！");
		} else {
			// Status 4 is written for result 0 and status 6 for a null response or any other
			// result; a null response is still passed to updateChatMessageInfo.
			int deliveryStatus = 4;
			if (response == null || (response != null && response.result != 0)) {
				deliveryStatus = 6;
			} else {
				// A successful send before any history sets startId to the new message's id, so
				// the first history request starts from it.
				if (startId == 0) {
					startId = response.messageId;
				}
			}

			int roomId = StudioCacheImp.instance().getRoomId();
			long userId = UserCacheImp.instance().getUserId();

			DBManager.instance().updateChatMessageInfo(
					this.getApplicationContext(), response, deliveryStatus,
					targetGid, withUid, userId, roomId);
		}
	}

	public void createExitDialog(String content) {

	}

	@Override
	public void onResume() {
		super.onResume();
		listView.requestFocus();
		listView.requestFocusFromTouch();
		chatEditText.setFocusable(true);
		chatEditText.setFocusableInTouchMode(true);

	}

	@Override
	public void onStop() {
		super.onStop();
		listView.requestFocus();
		listView.requestFocusFromTouch();
		chatEditText.setFocusable(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			// 如果是拍照
			if (REQUEST_TAKE_PHOTO == requestCode) {

				// currentPhotoFile was set in the camera click before the capture started; the
				// crop reads and writes this same file.
				Uri oldUri = Uri.fromFile(currentPhotoFile);

				// Requests a 1:1 crop scaled to 150 by 150 and saved as JPEG, with no bitmap
				// returned in the intent.
				Intent intent = new Intent("com.android.camera.action.CROP"); 
				intent.setDataAndType(oldUri, "image/*");
				intent.putExtra("crop", "true"); 
				intent.putExtra("aspectX", 1); 
				intent.putExtra("aspectY", 1); 
				intent.putExtra("outputX", 150); 
				intent.putExtra("outputY", 150);
				intent.putExtra("scale", true);//黑边
				intent.putExtra("noFaceDetection", true);//头像识别
				intent.putExtra("return-data", false);
				// Output goes back to the input URI, so the cropped image replaces the captured
				// one.
				intent.putExtra("output", oldUri);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString() );
				startActivityForResult(intent, REQUEST_IMAGE_CROP);
			} else if (REQUEST_IMAGE_CROP == requestCode) {
				// Each picture picked in the gallery, or the camera's crop, is sent as a message of its own.
				for (File picture : ImageLibraryActivity.picked(data, currentPhotoFile)) {
					initSendData(picture, 0, UploadFileType.imageFile);
				}
			}
		}
	}

	/**
	 * Returns the handler built by the last initView; it is null before any instance has run
	 * initView.
	 */
	public static Handler getUIHandler() {
		return uiHandler;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		StudioCacheImp.targetGid = -2;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 从服务器获取最拉取消息记录
		try {
			MSGManager.instance().getIMManager(this).histroyTextChatGetRequest(
					startId, withUid, targetGid, getType, count);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cl = null;
		if (id == LOADER_ID) {

			// Arrays.toString gives "[_id, _targetGid, ...]", and dropping the first and last
			// character leaves "_id, _targetGid, ..." for the SELECT list.
			String projectionStr = Arrays.toString(PROJECTION_FROM);
			projectionStr = projectionStr.substring(1,
					projectionStr.length() - 1);

			// 查询最新的limit条数据
			String sql = "SELECT " + projectionStr + " FROM (SELECT "
					+ projectionStr + " FROM chat WHERE"
					+ " _roomId = ? AND _userId = ? AND _targetGid = ? AND"
					+ " _withUid = ? ORDER BY _messageTime"
					+ " DESC LIMIT ?) ORDER BY _messageTime"
					+ " ASC";

			// The order of the arguments matches the placeholders: room, user, targetGid, withUid,
			// then the LIMIT value as text.
			String[] selectionArgs = new String[] {
					String.valueOf(StudioCacheImp.instance().getRoomId()),
					String.valueOf(UserCacheImp.instance().getUserId()),
					String.valueOf(targetGid), String.valueOf(withUid),
					String.valueOf(limit) };

			// The full SQL statement goes where a CursorLoader takes its selection, with a null
			// projection and no sort order.
			cl = new CursorLoader(this, ChatProvider.CONTENT_URI, null, sql,
					selectionArgs, null);
			// Kept so history, send and upload code can widen the LIMIT later through
			// setSelectionArgs.
			chatCursorLoader = cl;

		} else if (id == UNREAD_MSG_LOADER_ID) {
			// The same bracket stripping turns the array into the text of the COUNT column.
			String projectionStr = Arrays.toString(UNREAD_MSG_PROJECTION_FROM);
			projectionStr = projectionStr.substring(1,
					projectionStr.length() - 1);

			// 获取对方发送过来的未读消息
			String sql = "SELECT " + projectionStr + " FROM chat"
					+ " WHERE _roomId = ? AND"
					+ " _userId = ? AND _targetGid"
					+ " = ? AND _withUid = ? AND"
					+ " _deliveryStatus = ?";

			// Counts rows in deliveryStatus 3 for this conversation.
			String[] selectionArgs = new String[] {
					String.valueOf(StudioCacheImp.instance().getRoomId()),
					String.valueOf(UserCacheImp.instance().getUserId()),
					String.valueOf(targetGid), String.valueOf(withUid),
					String.valueOf(3) };

			cl = new CursorLoader(this, ChatProvider.CONTENT_URI, null, sql,
					selectionArgs, null);
		}

		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		if (id == LOADER_ID) {
			if (adapter != null) {
				adapter.swapCursor(cursor);
				if (isSendChat) {
					isSendChat = false;
					// Posted so the check runs after the list has taken in the new cursor; if the
					// last row is already visible, the list does not move.
					listView.post(new Runnable() {

						@Override
						public void run() {
							if (listView.getLastVisiblePosition() != listView
									.getCount() - 1) {
								listView.setSelection(listView.getCount());
							}
						}
					});
				}
			}
		}

		// The refresh listener is attached before setRefreshing(true), so the first refresh
		// started here has a receiver.
		if (!initialize) {
			initialize = true;
			ptrListView.setOnRefreshListener(this);
			ptrListView.setRefreshing(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == LOADER_ID) {
			adapter.swapCursor(null);
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		QQFaceGridFragment.backspace(chatEditText);
	}

	@Override
	public void OnQQFaceItemClicked(QQFace qqFace) {
		QQFaceGridFragment.input(chatEditText, qqFace);
	}

	/**
	 * initialize guards the one-time start of pull-to-refresh; firstMotionX and firstMotionY hold
	 * the list's ACTION_DOWN position.
	 */
	private boolean initialize = false;
	float firstMotionX;
	float firstMotionY;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case 0:// listView，id在initView中设为0
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// 记录手指按下的位置
				firstMotionX = event.getX();
				firstMotionY = event.getY();

				break;

			case MotionEvent.ACTION_UP:
				// 释放的时候判断是滑动还是点击
				float lastX = event.getX();
				float lastY = event.getY();

				float absX = Math.abs(lastX - firstMotionX);
				float absY = Math.abs(lastY - firstMotionY);

				// A release within the touch slop on both axes counts as a tap; a longer movement
				// is a scroll and leaves the panels as they are.
				int mTouchSlop = ViewConfiguration.get(this)
						.getScaledTouchSlop();

				// 如果是移动距离小于某个值，才会执行，否则就不执行
				if (absX < mTouchSlop && absY < mTouchSlop) {
					// A tap on the list closes the face panel, the keyboard and the photo panel,
					// and restores the face button.
					hideQQFaceFragment();
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);
					chatChatQqFaceIv.setVisibility(View.VISIBLE);
					chatShowKeyboardIv.setVisibility(View.GONE);
					chatAddPhotoContainer.setVisibility(View.GONE);
				}
				break;
			}
			break;

		// Touching the edit text switches to keyboard mode: the face panel is hidden, the list
		// moves to its end, and an open photo panel is closed.
		case R.id.chatEditText:
			chatChatQqFaceIv.setVisibility(View.VISIBLE);
			chatShowKeyboardIv.setVisibility(View.GONE);

			chatEditText.requestFocus();

			listView.setSelection(listView.getCount());

			hideQQFaceFragment();

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			if (chatAddPhotoContainer.getVisibility() == View.VISIBLE) {
				chatAddPhotoContainer.setVisibility(View.GONE);
				chatAddPhotoIv.setVisibility(View.VISIBLE);
				chatAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			}

			break;

		case R.id.chatRecordVoiceBtn:
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Setting y1 and y2 to the same start value means a release with no move counts as
				// zero drag.
				y1 = y2 = event.getY();

				chatRecordVoiceBtn
						.setBackgroundResource(R.drawable.trading_order_bg_pressed);
				chatRecordVoiceBtn.setTextColor(Color.WHITE);
				chatRecordVoiceBtn.setText(R.string.stop_speak_label);

				soundVolumeImg
						.setImageResource(R.drawable.tt_sound_volume_01);
				soundVolumeImg.setVisibility(View.VISIBLE);
				soundVolumeLayout
						.setBackgroundResource(R.drawable.tt_sound_volume_default_bk);
				// The dialog opens before recording starts and shows the lowest volume level until
				// mUpdateAmp first runs.
				soundVolumeDialog.show();

				// 开始录音
				savePath = FileUtil.getMediaSavePath(UUID.randomUUID()
						.toString() + ".aac");
				// Each press records to a new file with a random name. The recorder gets uiHandler
				// and a callback that posts message 18 with this recorder.
				audioRecorderInstance = new AudioRecordHandler(savePath,
						new AudioRecordHandler.TaskCallback() {
							@Override
							public void callback() {
								// The recorder calls this when it finishes. Message 18 sends only
								// when ACTION_UP has set audioReday, so a cancelled or too-short
								// recording is not sent.
								if (uiHandler != null) {
									Message msg = uiHandler.obtainMessage();
									msg.what = 18;
									msg.obj = audioRecorderInstance;
									uiHandler.sendMessage(msg);
								}
							}
						}, uiHandler);

				audioRecorderThread = new Thread(audioRecorderInstance);

				// audioReday is cleared before the thread starts, so a flag left from an earlier
				// recording cannot send this one.
				audioReday = false;
				audioRecorderInstance.setRecording(true);
				audioRecorderThread.start();

				// Starts the amplitude poll, which reposts itself every 100 ms until removed on
				// release, cancel, delete or finish.
				uiHandler.postDelayed(mUpdateAmp, POST_DELAYED);

				// Returning true keeps the move, up and cancel events of this gesture coming to
				// this view.
				return true;

			case MotionEvent.ACTION_MOVE:

				y2 = event.getY();

				// Dragging more than 50 pixels up shows the cancel background; pressing at y 400
				// and moving to 330 gives 70, which shows cancel.
				if ((y1 - y2) > 50) {
					soundVolumeImg.setVisibility(View.GONE);
					soundVolumeLayout
							.setBackgroundResource(R.drawable.tt_sound_volume_cancel_bk);
				} else {
					soundVolumeImg.setVisibility(View.VISIBLE);
					soundVolumeLayout
							.setBackgroundResource(R.drawable.tt_sound_volume_default_bk);
				}

				break;

			case MotionEvent.ACTION_UP:

				// Stopping the recorder and the amplitude poll comes before any send or delete
				// choice; sending itself waits for the recorder's callback.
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

				chatRecordVoiceBtn
						.setBackgroundResource(R.drawable.trading_order_bg);
				chatRecordVoiceBtn.setTextColor(getResources().getColor(
						R.color.black));
				chatRecordVoiceBtn.setText(R.string.press_speak_label);

				// y2 starts at the press position and follows ACTION_MOVE.
				if ((y1 - y2) < 50) {// 非取消录音

					// Below 500 ms the dialog reopens with the short-recording tip, and a Timer
					// closes it after 700 ms; audioReday stays false, so message 18 does not send.
					if (audioRecorderInstance.getRecordTime() < MIN_RECORD_TIME) {
						soundVolumeImg.setVisibility(View.GONE);
						soundVolumeLayout
								.setBackgroundResource(R.drawable.tt_sound_volume_short_tip_bk);
						soundVolumeDialog.show();
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (soundVolumeDialog.isShowing()) {
									try {
										soundVolumeDialog.dismiss();
									} catch (Exception e) {
									}
								}

								cancel();
							}
						}, 700);
					} else if (audioRecorderInstance.getRecordTime() < Constant.MAX_SOUND_RECORD_TIME) {
						// 完成录音，录音线程结束后由回调发送
						audioReday = true;
					}
				} else { // 删除录音
					// A drag of 50 pixels or more deletes the recording through uiHandler case 17.
					Message msg = uiHandler.obtainMessage();
					msg.obj = audioRecorderInstance;
					msg.what = 17;
					uiHandler.sendMessage(msg);
				}
				return true;
			// A cancelled gesture stops the recorder like a release. A short recording is also
			// deleted here, through message 17.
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

				chatRecordVoiceBtn
						.setBackgroundResource(R.drawable.trading_order_bg);
				chatRecordVoiceBtn.setTextColor(getResources().getColor(
						R.color.black));
				chatRecordVoiceBtn.setText(R.string.press_speak_label);
				if ((y1 - y2) < 50) {// 非取消录音
					// This branch compares getRecordTime against the same 500 and 60000 as
					// ACTION_UP.
					if (audioRecorderInstance.getRecordTime() < MIN_RECORD_TIME) {
						soundVolumeImg.setVisibility(View.GONE);
						soundVolumeLayout
								.setBackgroundResource(R.drawable.tt_sound_volume_short_tip_bk);
						soundVolumeDialog.show();
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (soundVolumeDialog != null
										&& soundVolumeDialog.isShowing()) {
									try {
										soundVolumeDialog.dismiss();
									} catch (Exception e) {
									}
								}

								cancel();
							}
						}, 700);
						// 删除录音
						Message msg = uiHandler.obtainMessage();
						msg.obj = audioRecorderInstance;
						msg.what = 17;
						uiHandler.sendMessage(msg);
					} else if (audioRecorderInstance.getRecordTime() < Constant.MAX_SOUND_RECORD_TIME) {
						// 完成录音
						audioReday = true;
					}
				}
				return true;
			default:
				break;
			}
			break;
		}
		// Views not handled above, and unhandled actions, fall through to false so they keep their
		// default touch behaviour.
		return false;
	}

	/**
	 * y1 holds the press position and y2 the latest move position of the record button gesture.
	 */
	private float y1, y2, y3, y4;


	/**
	 * Runs on the main thread. It shows the photo panel or the face panel after the delays set in
	 * onClick, and ends the refresh animation after history rows are inserted.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PHOTO:
				hideQQFaceFragment();
				chatAddPhotoContainer.setVisibility(View.VISIBLE);
				break;
			case SHOW_QQFACE:
				showQQFaceFragment();
				break;
			case MSG_DATA_COMPLETE:
				if (ptrListView.isRefreshing()) {
					ptrListView.onRefreshComplete();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Remains null until onCreateLoader runs for LOADER_ID; every caller of setSelectionArgs
	 * checks it first.
	 */
	private CursorLoader chatCursorLoader;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backIv:
			finish();

			break;

		// The keyboard is hidden with ADJUST_PAN first, and the face panel appears 80 ms later
		// through SHOW_QQFACE; text input is restored if voice mode was on.
		case R.id.chatChatQqFaceIv:
			chatChatQqFaceIv.setVisibility(View.GONE);
			chatShowKeyboardIv.setVisibility(View.VISIBLE);

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);

			mHandler.sendEmptyMessageDelayed(SHOW_QQFACE,
					SHOW_QQFACE_DELAYTIMES);
			if (chatAddPhotoContainer.getVisibility() == View.VISIBLE) {
				chatAddPhotoContainer.setVisibility(View.GONE);
				chatAddPhotoIv.setVisibility(View.VISIBLE);
				chatAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			}

			if (chatEditText.getVisibility() == View.GONE) {
				chatEditText.setVisibility(View.VISIBLE);
				chatRecordVoiceBtn.setVisibility(View.GONE);
			}
			if (chatVoiceChangeOpsContainer.getVisibility() == View.GONE) {
				chatVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				chatChatSendBtn.setVisibility(View.GONE);
			}
			if (chatTextChangeOpsContainer.getVisibility() == View.VISIBLE) {
				chatTextChangeOpsContainer.setVisibility(View.GONE);
			}

			break;

		case R.id.chatShowKeyboardIv:
			chatChatQqFaceIv.setVisibility(View.VISIBLE);
			chatShowKeyboardIv.setVisibility(View.GONE);

			hideQQFaceFragment();

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			chatEditText.requestFocus();

			// SHOW_FORCED opens the keyboard even when the edit text was focused without a touch.
			imm.showSoftInput(chatEditText, InputMethodManager.SHOW_FORCED);

			if (chatEditText.getVisibility() == View.GONE) {
				chatEditText.setVisibility(View.VISIBLE);
				chatRecordVoiceBtn.setVisibility(View.GONE);
			}

			break;

		// Same order as the face button: hide the keyboard, then show the photo panel after 80 ms
		// through SHOW_PHOTO, which also hides the face panel.
		case R.id.chatAddPhotoIv:

			chatChatQqFaceIv.setVisibility(View.VISIBLE);
			chatShowKeyboardIv.setVisibility(View.GONE);

			chatAddPhotoIv.setVisibility(View.GONE);
			chatAddPhotoShowKeyboardIv.setVisibility(View.VISIBLE);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);

			mHandler.sendEmptyMessageDelayed(SHOW_PHOTO, SHOW_PHOTO_DELAYTIMES);

			if (chatEditText.getVisibility() == View.GONE) {
				chatEditText.setVisibility(View.VISIBLE);
				chatRecordVoiceBtn.setVisibility(View.GONE);
			}
			if (chatVoiceChangeOpsContainer.getVisibility() == View.GONE) {
				chatVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				chatChatSendBtn.setVisibility(View.GONE);
			}
			if (chatTextChangeOpsContainer.getVisibility() == View.VISIBLE) {
				chatTextChangeOpsContainer.setVisibility(View.GONE);
			}
			break;

		case R.id.chatAddPhotoShowKeyboardIv:
			chatAddPhotoIv.setVisibility(View.VISIBLE);
			chatAddPhotoShowKeyboardIv.setVisibility(View.GONE);

			chatAddPhotoContainer.setVisibility(View.GONE);
			if (chatVoiceChangeOpsContainer.getVisibility() == View.GONE) {
				chatVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				chatChatSendBtn.setVisibility(View.GONE);
			}
			if (chatTextChangeOpsContainer.getVisibility() == View.VISIBLE) {
				chatTextChangeOpsContainer.setVisibility(View.GONE);
			}
			break;

		// An empty message shows a toast and sends nothing. Otherwise limit grows by one before
		// the insert, so the loader's next result includes the new row.
		case R.id.chatChatSendBtn:// 发送消息事件

			String msg = chatEditText.getText().toString();

			if (msg == null || "".equals(msg)) {
				JinXinToast.showToast(this, R.string.please_input_content, 2500);
				break;
			}

			isSendChat = true;
			long userId = UserCacheImp.instance().getUserId();
			int roomId = StudioCacheImp.instance().getRoomId();
			long packId = Utils.generatePackId();
			int property = 0;

			limit++;

			// 扩大查询条数，刷新列表
			String[] selectionArgs = new String[] {
					String.valueOf(StudioCacheImp.instance().getRoomId()),
					String.valueOf(UserCacheImp.instance().getUserId()),
					String.valueOf(targetGid), String.valueOf(withUid),
					String.valueOf(limit) };
			if (chatCursorLoader != null) {
				chatCursorLoader.setSelectionArgs(selectionArgs);
			}

			LectureBean lb = new LectureBean();
			lb.setC(msg);

			Gson gson = new Gson();
			// The text goes out wrapped as LectureBean JSON; the same JSON and packId are written
			// to the database and then sent to the server.
			String data = gson.toJson(lb);

			// 写入数据库
			DBManager.instance().insertChatMessageIntoDB(this, data, userId,
					roomId, withUid, targetGid, packId, msg);

			// 向服务器发送聊天消息
			IMManager.instance().textChatSendRequest(packId, withUid, targetGid,
					property, data);

			// Clearing the text makes ChatTextWatcher hide the send button and show the voice
			// toggle again.
			chatEditText.setText("");

			break;

		// Back to text mode: the record button is hidden, the edit text shown and the send button
		// hidden until text is typed.
		case R.id.chatTextChangeOpsContainer:

			if (chatRecordVoiceBtn.getVisibility() == View.VISIBLE) {
				chatRecordVoiceBtn.setVisibility(View.GONE);
			}

			if (chatEditText.getVisibility() == View.GONE) {
				chatEditText.setVisibility(View.VISIBLE);
			}

			chatTextChangeOpsContainer.setVisibility(View.GONE);
			chatVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
			chatChatSendBtn.setVisibility(View.GONE);

			if (chatEditText.getVisibility() == View.GONE) {
				chatEditText.setVisibility(View.VISIBLE);
				chatRecordVoiceBtn.setVisibility(View.GONE);
			}

			break;

		// Voice mode hides the edit text, the keyboard and both panels, and resets the face and
		// photo toggles to their default icons.
		case R.id.chatVoiceChangeOpsContainer:
			if (chatRecordVoiceBtn.getVisibility() == View.GONE) {
				chatRecordVoiceBtn.setVisibility(View.VISIBLE);
			}

			if (chatEditText.getVisibility() == View.VISIBLE) {
				chatEditText.setVisibility(View.GONE);
			}

			chatTextChangeOpsContainer.setVisibility(View.VISIBLE);
			chatVoiceChangeOpsContainer.setVisibility(View.GONE);
			hideQQFaceFragment();

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);

			chatChatQqFaceIv.setVisibility(View.VISIBLE);
			chatShowKeyboardIv.setVisibility(View.GONE);
			chatAddPhotoIv.setVisibility(View.VISIBLE);
			chatAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			chatAddPhotoContainer.setVisibility(View.GONE);

			break;

		case R.id.chatTakePhotoLayout:

			// The gallery is started with the crop request code, so its result goes straight to
			// the sending branch of onActivityResult.
			startActivityForResult(new Intent(this, ImageLibraryActivity.class), REQUEST_IMAGE_CROP);
			break;
		case R.id.chatTakeCameraLayout:
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			// The camera is started only if some activity can handle the capture intent. When
			// creating the file fails, the camera is not started.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				currentPhotoFile = null;
				try {
					currentPhotoFile = FileUtil.createImageFile();
				} catch (IOException ex) {
				}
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
	 * Static so getUIHandler can hand it out; each initView replaces it with a handler bound to
	 * the new instance.
	 */
	private static Handler uiHandler = null;// 定义一个Handler
	// 录音发送与播放
	private RecordListener rdListener = new RecordListener() {

		@Override
		public void sendRecord(File file, long timeLength) {
			initSendData(file, timeLength, UploadFileType.voiceFile);

		}

		@Override
		public void playRecord(File file, long timeLength) {
			// Playback opens only for recordings longer than 1000 ms; shorter ones show a toast.
			if (timeLength > 1000) {
				RecordPlayDialog dialog = new RecordPlayDialog.Builder(
						ChatActivity.this).setRecordFile(file)
						.setRecordTimeLength(timeLength).build();
				dialog.setListener(rpListener);
				dialog.show();
			} else {
				JinXinToast.showToast(ChatActivity.this,
						R.string.record_to_short, 2500);
			}
		}

		@Override
		public void onDismiss() {
			// Dismissing the listener's dialog turns isRecordEnabled back on.
			isRecordEnabled = true;
		}
	};

	// 播放语音
	private RecordPlayDialog.RecordPlayListener rpListener = new RecordPlayDialog.RecordPlayListener() {
		@Override
		public void sendRecord(File file, long timeLength) {

		}
	};

	/**
	 * @Description 删除文件
	 * @param arh
	 */
	public void deleteFile(AudioRecordHandler arh) {
		// Stops recording and polling, closes the dialog and resets the button, then deletes the
		// file of the current recorder field if it exists.
		if (audioRecorderInstance.isRecording()) {
			audioRecorderInstance.setRecording(false);
			uiHandler.removeCallbacks(mUpdateAmp);
		}
		// 取消录音
		if (soundVolumeDialog != null && soundVolumeDialog.isShowing()) {
			try {
				soundVolumeDialog.dismiss();
			} catch (Exception e) {
			}
		}

		chatRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
		chatRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
		chatRecordVoiceBtn.setText(R.string.press_speak_label);
		File fileName = audioRecorderInstance.getFileName();
		if (fileName != null && fileName.exists()) {
			fileName.delete();
		}
	}

	/**
	 * @Description 录音达到最长时间，结束并发送
	 * @param arh
	 */
	public void doFinishRecord(AudioRecordHandler arh) {
		// Closes the recording UI like a release, then pins the record time to the maximum before
		// sending, so the stored length equals Constant.MAX_SOUND_RECORD_TIME.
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
		chatRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
		chatRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
		chatRecordVoiceBtn.setText(R.string.press_speak_label);
		arh.setRecordTime(Constant.MAX_SOUND_RECORD_TIME);
		rdListener.sendRecord(arh.getFileName(), arh.getRecordTime());// 发送
	}

	/**
	 * @Description 录音结束
	 * @param arh
	 */
	private void onRecordEnd(AudioRecordHandler arh) {
		// Sends the recorder's file with the time it measured; uiHandler calls this only when
		// audioReday is set.
		rdListener.sendRecord(arh.getFileName(), arh.getRecordTime());
	}

	/**
	 * Stops rescheduling itself once audioRecorderInstance is null; otherwise it runs again after
	 * POST_DELAYED.
	 */
	private Runnable mUpdateAmp = new Runnable() {
		public void run() {
			if (audioRecorderInstance != null) {
				updateDisplay_2((int) audioRecorderInstance.getAmplitude());
				uiHandler.postDelayed(mUpdateAmp, POST_DELAYED);
			}
		}
	};

	/**
	 * Maps a level to one of seven images in pairs: 0 to 1 gives image 01, 6 to 7 gives 04, 10 to
	 * 11 gives 06, and any other value, including negatives and 12 or more, gives 07.
	 */
	private void updateDisplay_2(int signalEMA) {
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
		}
	}

	/**
	 * @Description 录音结束（或选好图片），设定发送数据
	 * @param file
	 * @param timeLength
	 */
	private void initSendData(File file, long timeLength, UploadFileType fileType) {
		// Stores a voice or picture message as a pending row with deliveryStatus 5 and writes its
		// conversation summary. Then it starts the upload; the list refreshes through the widened
		// loader query.
		final int roomId = StudioCacheImp.instance().getRoomId();
		final long userId = UserCacheImp.instance().getUserId();

		// As with text, limit grows by one so the new row falls inside the query.
		isSendChat = true;
		limit++;

		// 扩大查询条数，刷新列表
		String[] selectionArgs = new String[] { String.valueOf(roomId),
				String.valueOf(userId), String.valueOf(targetGid),
				String.valueOf(withUid), String.valueOf(limit) };
		if (chatCursorLoader != null) {
			chatCursorLoader.setSelectionArgs(selectionArgs);
		}

		// The stored message body is the JSON of the pending LectureBean from
		// UploadFileAsyncTask.pending.
		LectureBean lb = UploadFileAsyncTask.pending(file, timeLength, fileType);

		Gson gson = new Gson();
		final String data = gson.toJson(lb);

		// packId is used both as the row's packId and as its messageId.
		long packId = serviceHelper.generatePackId();

		// 写入ChatBean表，保存语音或图片信息
		final ChatBean chatBean = new ChatBean();
		chatBean.roomId = roomId;
		chatBean.userId = userId;
		chatBean.targetGid = this.targetGid;
		chatBean.withUid = this.withUid;
		chatBean.direction = 2;
		chatBean.deliveryStatus = 5;
		chatBean.packId = packId;
		chatBean.dataLen = 0;
		chatBean.messageId = packId;
		chatBean.senderId = userId;
		chatBean.recverId = this.withUid;
		chatBean.messageTime = System.currentTimeMillis();
		chatBean.property = 0;
		chatBean.message = data;

		// 写入ChatBuilder
		ChatBuilder cBuilder = new ChatBuilder();
		ContentValues cValues = cBuilder.deconstruct(chatBean);

		// 写入ChatMessageBean表。与ChatBean表关联，targetGid，withUid两个字段
		final ChatMessageBean chatMessageBean = new ChatMessageBean();
		chatMessageBean.roomId = chatBean.roomId;
		chatMessageBean.userId = chatBean.userId;
		chatMessageBean.targetGid = chatBean.targetGid;
		chatMessageBean.withUid = chatBean.withUid;
		// The summary text is the image marker for image files and the voice marker for any other
		// type.
		chatMessageBean.message = fileType == UploadFileType.imageFile ? "[图片]" : "[语音]";
		chatMessageBean.property = chatBean.property;
		chatMessageBean.messageTime = chatBean.messageTime;
		chatMessageBean.unreadMsgCount = -1;

		// 写入ChatMessageBuilder
		ChatMessageBuilder cmBuilder = new ChatMessageBuilder();
		ContentValues cmValues = cmBuilder.deconstruct(chatMessageBean);

		// 将聊天信息插入到附属表中
		DBManager.instance().insertStudioMessageIntoAttStudioDB(this, roomId,
				userId, (int) targetGid, chatMessageBean.message,
				chatBean.messageTime, userId);

		// 更新本地数据库，通知UI
		getContentResolver().insert(ChatProvider.CONTENT_URI, cValues);
		// The chat row is inserted before the summary row, and both before the upload starts, so
		// the list shows the message while the file is still uploading.
		getContentResolver().insert(ChatMessageProvider.CONTENT_URI, cmValues);

		// 异步上传音频或图片文件
		UploadFileAsyncTask task;
		// The task gets the same chatBean that was stored, so it works on that row's values; its
		// callback does nothing here.
		task = new UploadFileAsyncTask(file, timeLength,
				fileType, chatBean, this);
		task.setCallback(new TaskCallback() {

			@Override
			public void callback(Object obj) {

			}

		});
		task.execute();
	}

	/**
	 * Swaps the voice toggle and the send button whenever the edit text becomes empty or
	 * non-empty.
	 */
	private class ChatTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text shows the voice toggle and hides send; any text does the reverse.
			if (s.length() == 0) {
				if (chatVoiceChangeOpsContainer.getVisibility() == View.GONE) {
					chatVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				}
				if (chatChatSendBtn.getVisibility() == View.VISIBLE) {
					chatChatSendBtn.setVisibility(View.GONE);
				}
			} else {
				if (chatVoiceChangeOpsContainer.getVisibility() == View.VISIBLE) {
					chatVoiceChangeOpsContainer.setVisibility(View.GONE);
				}
				if (chatChatSendBtn.getVisibility() == View.GONE) {
					chatChatSendBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	public void imServiceHelperCallback(ResultData data) {

		// The chat loader starts only on a result whose message id is 0x3121; a repeated call with
		// the same id reuses the existing loader.
		if ((data != null) && (data.getMsgId() == 0x3121)) {
			// 初始化LoaderManager，查询chat数据。
			getLoaderManager().initLoader(LOADER_ID, null, this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Transcript mode is turned off while the user has scrolled up from the end. Example: 20
		// rows, first 5, 8 visible gives 13, not 20, and 12 < 18, so it turns off. At first 12
		// with 8 visible the sum is 20, so new rows scroll into view again.
		if (visibleItemCount != 0 && visibleItemCount != totalItemCount
				&& firstVisibleItem + visibleItemCount != totalItemCount
				&& firstVisibleItem + visibleItemCount - 1 < totalItemCount - 2) {
			if (listView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED) {
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			}
		} else {
			if (listView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// When the list gets shorter, as when the keyboard opens, it jumps to its last row;
		// growing in height leaves the position unchanged.
		if (h < oldh) {
			listView.setSelection(listView.getCount());
		}
	}
}
