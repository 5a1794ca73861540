/*
 * Shows a room's group chat as a pull-to-refresh list that a CursorLoader fills from the chat
 * content provider, and handles sending text, pictures and recorded voice into that room. Each
 * outgoing message is written to the local database first and then sent through IMManager or an
 * UploadFileAsyncTask. The loader's row cap, `limit`, grows by one for each send and by the size
 * of each history page, so the query keeps showing every row it showed before. Pulling down asks
 * for a page of history older than `startId`; the response event stores that page and reloads the
 * list. The record button's touch events start an AudioRecordHandler thread and decide whether the
 * clip is sent, cancelled or too short; `uiHandler` messages 17 and 18 then delete the clip or
 * send it.
 */
package com.prilavia.jinxin.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.db.util.ChatBuilder;
import com.prilavia.jinxin.db.util.ChatMessageBuilder;
import com.prilavia.jinxin.event.CreateActivityEvent;
import com.prilavia.jinxin.event.VisitorEvent;
import com.prilavia.jinxin.i.IGetRoomId;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.response.HistroyTextChatGetResponse;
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
 * 上课操作界面
 */
public class ChatFragment2 extends GenericStudioFragment
	implements View.OnClickListener,View.OnTouchListener, QQFaceGridFragment.OnQQFaceItemClickedListener,
		QQFaceGridFragment.OnQQFaceBackspaceClickedListener,LoaderManager.LoaderCallbacks<Cursor>,
			PullToRefreshBase.OnRefreshListener2<ListView>,PullToRefreshListView.OnSizeChangedListener,AbsListView.OnScrollListener{
	// ------------- 常量
	/** 拍照 */
	private static final int REQUEST_TAKE_PHOTO = 1;

	/** 裁剪图片 */
	private static final int REQUEST_IMAGE_CROP  = 2;
	
	/**
	 * Id of the loader that returns the newest `limit` chat rows of this room. onCreateLoader,
	 * onLoadFinished and onLoaderReset branch on it, and the history handler restarts the same
	 * loader with the literal 1.
	 */
	private final int LOADER_ID							=		1;
	
	/**
	 * Id of a second loader whose query counts this room's chat rows with `_deliveryStatus` 3
	 * through UNREAD_MSG_PROJECTION_FROM.
	 */
	private final int UNREAD_MSG_LOADER_ID 				= 		2;
	
	// ------------- 变量
	PullToRefreshListView ptrListView;
	/**
	 * The inner ListView of `ptrListView`; initView gives it the id 0, and onTouch matches that id
	 * with its `case 0`.
	 */
	ListView listView;
	private GroupChatListAdapter adapter;
	private FileWorker fileWorker;
	/**
	 * Read from the host activity in onCreateView, so the host must implement IGetRoomId or the
	 * cast throws ClassCastException; used in every query and insert as `_roomId`.
	 */
	private int studioRoomId;
	
	private TranslateAnimation anim;
	private int containerHeight;
	InputMethodManager imm;
	/**
	 * The emoji grid; showQQFaceFragment creates it once, and later show and hide calls reuse the
	 * same instance.
	 */
	private Fragment fragment;
	private FragmentManager manager;
	LinearLayout groupAddPhotoContainer;

	ImageView groupChatQqFaceIv;
	ImageView groupShowKeyboardIv;
	ImageView groupAddPhotoIv;
	ImageView groupAddPhotoShowKeyboardIv;
	
	
	Button groupChatSendBtn;
	QQFaceEditText groupEditText;
	
	TextView groupRecordVoiceBtn;
	
	View groupQqFaceContainer;
	View groupTextChangeOpsContainer;
	View groupVoiceChangeOpsContainer;
	
	View groupTakePhotoLayout;
	View groupTakeCameraLayout;
	
	private View groupPicLayout;
	
	// ------------- 构造方法
	public ChatFragment2(){
	}

	/**
	 * 获得一个ChatFragment2实例
	 * @return
	 */
	public static ChatFragment2 newInstance() {
		// Takes no arguments; the room id comes from the host activity once the view is created.
		return new ChatFragment2();
	}

	/**
	 * Runs before onActivityCreated, so the list, adapter and `manager` exist before `uiHandler`
	 * and the volume dialog are built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取房间号
		studioRoomId = ((IGetRoomId)getActivity()).getRoomId();
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.studio_chat2, container,false);
		
		initView(view);
		
		// The activity's support FragmentManager, not a child manager, holds the emoji fragment,
		// so it is added into `R.id.groupQqFaceContainer` at the activity level.
		manager = getActivity().getSupportFragmentManager();
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		return view;
	}

	/**
	 * Sets up only the list, its file cache and its adapter; the input controls used elsewhere are
	 * null-checked in onResume and onStop.
	 */
	private void initView(View view){
		ptrListView = (PullToRefreshListView) view.findViewById(R.id.studio_chat_listView);
		listView = ptrListView.getRefreshableView();
		
		// A list view has no resource id here, so it is given 0 to let onTouch tell list touches
		// apart from the other views.
		listView.setId(0);
		// Clears the cache colour hint, the selector, the fading edges and the dividers so that
		// chat rows are drawn without list decoration.
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0));
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setOnScrollListener(this);
		ptrListView.setOnSizeChangedListener(this);

		// The adapter gets a FileWorker backed by a cache named "files" in the application
		// context, together with the AudioManager.
		FileCache.FileCacheParams cacheParams = new FileCache.FileCacheParams(getActivity()
				.getApplicationContext(), "files");
		fileWorker = new FileWorker();
		fileWorker.addFileCache(getActivity().getFragmentManager(), cacheParams);
		// The `audioManager` field's `= null` initializer runs when the fragment is constructed,
		// before this line, so this value is not overwritten later.
		audioManager = (AudioManager) getActivity().getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		adapter = new GroupChatListAdapter(getActivity(), fileWorker, audioManager);
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * `uiHandler` is built here on the main thread, so AudioRecordHandler callbacks that post to
	 * it run deleteFile (17) and onRecordEnd (18) on the UI thread.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDialog();
		uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 17:
					deleteFile((AudioRecordHandler)msg.obj);
					break;
				case 18:
					onRecordEnd((AudioRecordHandler)msg.obj);
					break;
				}
			}
		};
	}	
	
	/**
	 * Builds a full-screen dialog with no title that the user cannot dismiss; onTouch and
	 * updateDisplay later swap its image and background to show the volume level, the
	 * short-recording tip or the cancel state.
	 */
	public void initDialog(){
		soundVolumeDialog = new Dialog(getActivity(),R.style.SoundVolumeStyle);
		soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		soundVolumeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		soundVolumeDialog.setContentView(R.layout.record_layout);
		soundVolumeDialog.setCanceledOnTouchOutside(false);
		soundVolumeDialog.setCancelable(false);
		soundVolumeImg = (ImageView)soundVolumeDialog.findViewById(R.id.sound_volume_img);
		soundVolumeLayout = (LinearLayout)soundVolumeDialog.findViewById(R.id.sound_volume_bk);
	}
	
	/**
	 * Switches between the voice-mode toggle and the send button: empty text shows the toggle and
	 * hides the send button, any other text does the reverse. The visibility checks only skip
	 * calls that would change nothing.
	 */
	private class GroupTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length()==0){
				if(groupVoiceChangeOpsContainer.getVisibility()==View.GONE){
					groupVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				}
				if(groupChatSendBtn.getVisibility()==View.VISIBLE){
					groupChatSendBtn.setVisibility(View.GONE);
				}
			}else{
				if(groupVoiceChangeOpsContainer.getVisibility() == View.VISIBLE){
					groupVoiceChangeOpsContainer.setVisibility(View.GONE);
				}
				
				if(groupChatSendBtn.getVisibility() == View.GONE){
					groupChatSendBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	/**
	 * Uses commitAllowingStateLoss, so it can run from delayed handler messages even after the
	 * activity has saved its state. INVISIBLE keeps the container's layout space, unlike GONE.
	 */
	public void hideQQFaceFragment(){
		FragmentTransaction transaction = manager.beginTransaction();
		if(fragment!=null){
			transaction.hide(fragment);
		}
		
		groupQqFaceContainer.setVisibility(View.INVISIBLE);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Creates and adds the grid on first use only. It uses commit(), which throws
	 * IllegalStateException if it runs after the activity saved its state.
	 */
	public void showQQFaceFragment(){
		FragmentTransaction transaction = manager.beginTransaction();
		if(fragment == null){
			fragment = QQFaceGridFragment.newInstance(this);
			transaction.add(R.id.groupQqFaceContainer, fragment);
		}
		
		transaction.show(fragment);
		
		groupQqFaceContainer.setVisibility(View.VISIBLE);
		transaction.commit();
	}
	
	/**
	 * The message id from which the next history page is requested. 0 means no page has been
	 * stored yet; it is set from the last item of each page or from the first successful send.
	 */
	private long startId=0;
	/**
	 * Fixed history request parameters. targetGid 1 and withUserId 0 match the `_targetGid = 1 AND
	 * _withUid = 0` filter of the chat query, and a page of 15 matches the initial `limit` of 15.
	 */
	private final long withUserId = 0,targetGid = 1;
	private final int getType = 0,count = 15;
	
	/**
	 * Handles a history page for the group chat only (targetGid 1). On the first page (startId 0),
	 * `limit` becomes the page size and the list jumps to its end. On later pages, `limit` grows
	 * by the page size and the loader restarts. For example, two pages of 15 give limit 15 and
	 * then 30, and the restarted query selects the newest 30 rows. The refresh spinner is stopped
	 * whether or not the page had any rows.
	 */
	public void onEventMainThread(HistroyTextChatGetResponse htcgResponse){
		log("HistroyTextChatGetResponse","getNewTime:" + getNewTime());
		if(htcgResponse != null){
			ArrayList<TextChatMsgResponse> textChatMsgList = htcgResponse.textChatMsgList;
			if(htcgResponse.targetGid == 1){
				if(textChatMsgList != null && textChatMsgList.size() > 0){
					int size = textChatMsgList.size();
					TextChatMsgResponse response = textChatMsgList.get(0);
					TextChatMsgResponse lastTCMR = textChatMsgList.get(size - 1);
					log("HistroyTextChatGetResponse","size:" + size);
					ChatBuilder cBuilder = new ChatBuilder();
					ContentValues[] values = new ContentValues[size];
					int roomId = htcgResponse.roomId;
					long userId = UserCacheImp.instance().getUserId();
					//History save to db
					DBManager.instance().insertHisGroupChatIntoDB(getContext(), textChatMsgList, roomId, userId,false);
					log("startId",startId+"");
					if(startId == 0){
						limit = textChatMsgList.size();
						log("limit",limit);
						listView.setSelection(listView.getCount());
					}else{
						limit = limit+textChatMsgList.size();
						log("limit",limit);
						String[] selectionArgs = {String.valueOf(roomId),String.valueOf(UserCacheImp.instance().getUserId()),String.valueOf(1),String.valueOf(0),String.valueOf(limit)};
						// The existing loader also gets the new arguments so that a later content
						// reload keeps the larger limit; the bundle makes onCreateLoader use them
						// after restartLoader.
						if (chatCursorLoader != null) {
							chatCursorLoader.setSelectionArgs(selectionArgs);
						}
						Bundle bundle = new Bundle();
						bundle.putStringArray("selectionArgs",selectionArgs);
						getLoaderManager().restartLoader(1, bundle, this);
					}
					
					// The next pull asks for messages from this page's last message id.
					startId = lastTCMR.messageId;
					if(ptrListView.isRefreshing()){
						ptrListView.onRefreshComplete();
					}
				}else{
					if(ptrListView.isRefreshing()){
						ptrListView.onRefreshComplete();
					}
				}
			}
		}
	}
	
	/**
	 * Starts the chat loader only when a user id is known (not -1); initLoader reuses an existing
	 * loader with this id instead of creating a second one.
	 */
	public void onEventMainThread(VisitorEvent event){
		if (UserCacheImp.instance().getUserId() != -1){
			getLoaderManager().initLoader(LOADER_ID, null, this);
		}
	}
	
	/**
	 * Results 7 and 9 only pass a message to createExitDialog. Any other response, or a null
	 * response, updates the stored message: status 4 for result 0 and status 6 otherwise. A
	 * successful send also becomes the history anchor if no page has been loaded yet.
	 */
	public void onEventMainThread(TextChatSendResponse response){
		if(response != null && response.result == 7){
			createExitDialog("对不起，您聊天的用户已离开，无法接收消息！");
		}else if(response != null && response.result == 9){
			createExitDialog("对不起，你没有权限，请登录后再试！");
		}else{
			int deliveryStatus = 6;
			if(response != null && response.result == 0){
				deliveryStatus = 4;
				if(startId == 0){
					startId = response.messageId;
				}
			}
			long userId = UserCacheImp.instance().getUserId();
				DBManager.instance().updateChatMessageInfo(getActivity().getApplicationContext(), response, deliveryStatus, 1, 0, userId,studioRoomId);
		}
	}
	
	public void createExitDialog(String content){
	}

	
	/**
	 * The list takes focus first so that the edit text does not grab it on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		listView.requestFocus();
		listView.requestFocusFromTouch();
		// studio_chat2 has only the list, so there is no edit text to focus.
		if (groupEditText != null) {
			groupEditText.setFocusable(true);
			groupEditText.setFocusableInTouchMode(true);
		}
	}
	
	/**
	 * Focus moves back to the list and the edit text becomes unfocusable while the fragment is
	 * stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		listView.requestFocus();
		listView.requestFocusFromTouch();
		if (groupEditText != null) {
			groupEditText.setFocusable(false);
		}
	}
	
	
	// ------------- 图片
	
	private File currentPhotoFile;

	/**
	 * Path of the current voice recording; each press of the record button gets a new random UUID
	 * file name ending in ".aac".
	 */
	private String savePath;
	
	/**
	 * Only RESULT_OK results are used. A camera shot is cropped next, and the crop result and the
	 * gallery picker both arrive as REQUEST_IMAGE_CROP, so both end in the same send loop.
	 * Pictures are sent with a time of 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			
			if(requestCode == REQUEST_TAKE_PHOTO){
				// `currentPhotoFile` was set in onClick before the camera started; the same URI is
				// both the crop input and its output, so the cropped picture replaces the shot.
				Uri uri = Uri.fromFile(currentPhotoFile);
				
				Intent intent = new Intent("com.android.camera.action.CROP");  
	            intent.setDataAndType(uri, "image/*");  
	            intent.putExtra("crop", "true");  
	            intent.putExtra("aspectX", 1);// 裁剪框比例  
	            intent.putExtra("aspectY", 1);  
	            intent.putExtra("outputX", 150);// 输出图片大小  
	            intent.putExtra("outputY", 150);  
	            intent.putExtra("scale", true);  
	            intent.putExtra("noFaceDetection", true);  
	            // With return-data false and EXTRA_OUTPUT set, the crop is written to the file at
	            // 150 by 150 pixels instead of being returned as a bitmap extra.
	            intent.putExtra("return-data", false);  
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
	            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
	            startActivityForResult(intent, REQUEST_IMAGE_CROP); 
			}else if(requestCode == REQUEST_IMAGE_CROP){
				// Each picture picked in the gallery, or the camera's crop, is sent as a message of its own.
				for (File picture : ImageLibraryActivity.picked(data, currentPhotoFile)) {
					initSendData(picture, 0, UploadFileType.imageFile);
				}
			}
		}
	}
	
	
	// -------------语音
	private final int POST_DELAYED							=					100;
	/**
	 * Recordings whose getRecordTime() is below this value are treated as too short and are not
	 * sent; POST_DELAYED is the amplitude polling interval.
	 */
	private final int MIN_RECORD_TIME 					=                   500;
	private final int MSG_RECORD 			 			=                    1;
	private final int MSG_DATA_COMPLETE 			 		=                    2;
	
	/**
	 * Static, so it is shared by every instance, and each onActivityCreated replaces it;
	 * getUIHandler hands it to the recorder.
	 */
	private static Handler uiHandler = null;
	private RecordDialog recordDialog;
	
	private Dialog soundVolumeDialog = null;
	private LinearLayout soundVolumeLayout = null;
	private ImageView soundVolumeImg = null;
	
	/**
	 * `y1` is where the finger went down on the record button and `y2` is its latest position;
	 * when `y1 - y2` is above 50 pixels (the finger moved up), the recording is cancelled.
	 */
	private float y1,y2,y3,y4;
    
	public static Handler getUIHandler() {
		return uiHandler;
	}

	/**
	 * When the list gets shorter, it jumps to its last row so that the newest messages stay in
	 * view.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)  
	{  
		 if(h<oldh){
			 listView.setSelection(listView.getCount());
		 }
	}  

	/**
	 * Record-button events are always consumed (return true) so the press, drag and release are
	 * all seen. Touches on the edit text and the list return false so those views still handle
	 * them.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.groupRecordVoiceBtn:
			switch (event.getAction()) {
			// Paging is locked during the press so a vertical drag does not swipe the view pager;
			// the volume dialog is reset to its default look and shown.
			case MotionEvent.ACTION_DOWN:
				((SimpleViewPager)getActivity().findViewById(R.id.studioViewPager)).setCanScroll(false);				
				y1 = y2 = event.getY();		
				groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg_pressed);
				groupRecordVoiceBtn.setTextColor(0xFFFFFFFF);
				groupRecordVoiceBtn.setText(R.string.stop_speak_label);
				
				soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_01);
				soundVolumeImg.setVisibility(View.VISIBLE);
				soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_default_bk);
				soundVolumeDialog.show(); 
											
				savePath = FileUtil.getMediaSavePath(UUID.randomUUID().toString() + ".aac");
				// The callback only forwards the recording when `audioReday` is true, and it does
				// so as message 18 through `uiHandler`, so onRecordEnd runs on the main thread.
				audioRecorderInstance = new AudioRecordHandler(savePath, new AudioRecordHandler.TaskCallback() {
			            @Override
			            public void callback() {
			            	if(audioReday && uiHandler !=null){
				            	Message msg = uiHandler.obtainMessage();
				                msg.what = 18;
				                msg.obj = audioRecorderInstance;		                
				                uiHandler.sendMessage(msg);
			            	}
			            }
			        },ChatFragment2.this.getUIHandler());					
				audioRecorderThread = new Thread(audioRecorderInstance);
				
				// `audioReday` is cleared before the thread starts, so nothing is sent until the
				// release sets it.
				audioReday = false;
				audioRecorderInstance.setRecording(true);
				audioRecorderThread.start();
				
				// Starts the amplitude polling loop; it is stopped through removeCallbacks on
				// release, on cancel and in deleteFile.
				uiHandler.postDelayed(mUpdateAmp, POST_DELAYED);

				return true;
			// Stops recording, restores the button and then decides what happens to the clip. For
			// example, with y1 800 and y2 780 the move is 20 (below 50): a 300 ms clip shows the
			// short tip and `audioReday` stays false, a clip between 500 and MAX_SOUND_RECORD_TIME
			// sets `audioReday` so the callback sends it, and a clip at or above the maximum sets
			// nothing. A move of 50 or more sends message 17, which deletes the file.
			case MotionEvent.ACTION_UP:				
				if(audioRecorderInstance.isRecording()){
					audioRecorderInstance.setRecording(false);
					uiHandler.removeCallbacks(mUpdateAmp);
				}
				
				if(null != soundVolumeDialog && soundVolumeDialog.isShowing()) {
					try {
						soundVolumeDialog.dismiss();
					} catch (Exception e) {
					}
				}
				
				groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
				groupRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
				groupRecordVoiceBtn.setText(R.string.press_speak_label);

				if(y1-y2 < 50) {
					if(audioRecorderInstance.getRecordTime()  < MIN_RECORD_TIME) {
						soundVolumeImg.setVisibility(View.GONE);
						soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_short_tip_bk);
						soundVolumeDialog.show(); 
						
						// A one-shot Timer hides the short-recording tip after 700 ms and then
						// cancels its task.
						Timer timer = new Timer();  
						timer.schedule(new TimerTask() {  
						    @Override  
						    public void run() {  
						    	if(null != soundVolumeDialog && soundVolumeDialog.isShowing()) {
						    		try {
										soundVolumeDialog.dismiss();
									} catch (Exception e) {
									}
						    	}
						    	this.cancel();					       
						    }  
						}, 700);  
					}
					else if (audioRecorderInstance.getRecordTime() >= Constant.MAX_SOUND_RECORD_TIME) {
					}else{
						audioReday = true;
					}				
				}else{
					Message msg = uiHandler.obtainMessage();
					msg.obj = audioRecorderInstance;
					msg.what = 17;
					uiHandler.sendMessage(msg);
				}
				((SimpleViewPager)getActivity().findViewById(R.id.studioViewPager)).setCanScroll(true);				
				return true;
			// Only tracks the finger: above the 50-pixel threshold the dialog shows the cancel
			// background without the volume image, otherwise the default background with it.
			case MotionEvent.ACTION_MOVE:
				((SimpleViewPager)getActivity().findViewById(R.id.studioViewPager)).setCanScroll(false);
				y2 = event.getY();
				if (y1 - y2 > 50) {
					soundVolumeImg.setVisibility(View.GONE);
					soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_cancel_bk);					
				}else{
					soundVolumeImg.setVisibility(View.VISIBLE);
					soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_default_bk);					
				}	
				return true;
			case MotionEvent.ACTION_CANCEL:
				if(audioRecorderInstance.isRecording()){
					audioRecorderInstance.setRecording(false);
					uiHandler.removeCallbacks(mUpdateAmp);
				}
				
				if(null != soundVolumeDialog && soundVolumeDialog.isShowing()) {
					try {
						soundVolumeDialog.dismiss();
					} catch (Exception e) {
					}
				}
				
				groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
				groupRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
				groupRecordVoiceBtn.setText(R.string.press_speak_label);

				if(y1-y2 < 50) {
					// The same millisecond limits as ACTION_UP.
					if(audioRecorderInstance.getRecordTime() >= MIN_RECORD_TIME) {
						if(audioRecorderInstance.getRecordTime() < Constant.MAX_SOUND_RECORD_TIME) {
							audioReday = true;
						}
					} else {
						soundVolumeImg.setVisibility(View.GONE);
						soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_short_tip_bk);
						soundVolumeDialog.show(); 
						
						Timer timer = new Timer();  
						timer.schedule(new TimerTask() {  
						    @Override  
						    public void run() {  
						    	if(null != soundVolumeDialog && soundVolumeDialog.isShowing()) {
						    		try {
										soundVolumeDialog.dismiss();
									} catch (Exception e) {
									}
						    	}
						    	this.cancel();					       
						    }  
						}, 700);   
												
						Message msg = uiHandler.obtainMessage();
						msg.obj = audioRecorderInstance;
						msg.what = 17;
						uiHandler.sendMessage(msg);						
					}
				}
				((SimpleViewPager)getActivity().findViewById(R.id.studioViewPager)).setCanScroll(true);				
				return true;
			default:
				return false;
			}			
		// Returns to keyboard mode: the emoji icon comes back, the emoji grid and the photo panel
		// close, and the window resizes for the keyboard. The case breaks to `return false` so the
		// edit text still receives the touch.
		case R.id.groupEditText:
			groupChatQqFaceIv.setVisibility(View.VISIBLE);
			groupShowKeyboardIv.setVisibility(View.GONE);
			
			groupEditText.requestFocus();
			listView.setSelection(listView.getCount());
			
			hideQQFaceFragment();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if(groupAddPhotoContainer.getVisibility() == View.VISIBLE){
				groupAddPhotoContainer.setVisibility(View.GONE);
				groupAddPhotoIv.setVisibility(View.VISIBLE);
				groupAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			}
			break;
		// Detects a tap on the list. ACTION_DOWN stores the start point; on ACTION_UP, a move
		// smaller than the touch slop on both axes closes the emoji grid, the keyboard and the
		// photo panel. Both cases return false so the list keeps scrolling and clicking.
		case 0:
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				firstMotionX = event.getX();
				firstMotionY = event.getY();
				return false;
			case MotionEvent.ACTION_UP:{
				float x = Math.abs(event.getX()-firstMotionX);
				float y = Math.abs(event.getY()-firstMotionY);
				ViewConfiguration conf = ViewConfiguration.get(getActivity());
				int touchSlop = conf.getScaledTouchSlop();
				if(x < touchSlop && y < touchSlop){
					
					hideQQFaceFragment();
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					imm.hideSoftInputFromWindow(groupEditText.getWindowToken(), 0);
					groupChatQqFaceIv.setVisibility(View.VISIBLE);
					groupShowKeyboardIv.setVisibility(View.GONE);
					
					groupAddPhotoContainer.setVisibility(View.GONE);
				}
				
				return false;
			}
			default:
				return false;
			}
		default:
			return false;
		}
		// Reached only from the edit-text case, which breaks out of the switch.
		return false;
	}
	
	float firstMotionX;
	float firstMotionY;

	/**
	 * Switches the input bar between text, emoji, photo and voice modes by showing and hiding
	 * views; the window's soft-input mode is set to PAN or RESIZE to match.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.groupChatQqFaceIv:
			groupChatQqFaceIv.setVisibility(View.GONE);
			groupShowKeyboardIv.setVisibility(View.VISIBLE);
			
			// The keyboard is hidden at once, and the emoji grid appears 80 ms later through the
			// SHOW_QQFACE message on `mHandler`.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			imm.hideSoftInputFromWindow(groupEditText.getWindowToken(), 0);  
			mHandler.sendEmptyMessageDelayed(SHOW_QQFACE, SHOW_QQFACE_DELAYTIMES);
			
			if(groupAddPhotoContainer.getVisibility() == View.VISIBLE){
				groupAddPhotoContainer.setVisibility(View.GONE);
				groupAddPhotoIv.setVisibility(View.VISIBLE);
				groupAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			}
			if(groupEditText.getVisibility() == View.GONE){
				groupEditText.setVisibility(View.VISIBLE);
				groupRecordVoiceBtn.setVisibility(View.GONE);
			}
			
			if(groupVoiceChangeOpsContainer.getVisibility() == View.GONE){
				groupVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				groupChatSendBtn.setVisibility(View.GONE);
			}
			
			if(groupTextChangeOpsContainer.getVisibility() == View.VISIBLE){
				groupTextChangeOpsContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.groupShowKeyboardIv:
			groupChatQqFaceIv.setVisibility(View.VISIBLE);
			groupShowKeyboardIv.setVisibility(View.GONE);
			
			hideQQFaceFragment();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			groupEditText.requestFocus();
			imm.showSoftInput(groupEditText, InputMethodManager.HIDE_NOT_ALWAYS);
			
			if(groupEditText.getVisibility() == View.GONE){
				groupEditText.setVisibility(View.VISIBLE);
				groupRecordVoiceBtn.setVisibility(View.GONE);
			}
			break;
		case R.id.groupAddPhotoIv:
			groupChatQqFaceIv.setVisibility(View.VISIBLE);
			groupShowKeyboardIv.setVisibility(View.GONE);
			
			groupAddPhotoIv.setVisibility(View.GONE);
			groupAddPhotoShowKeyboardIv.setVisibility(View.VISIBLE);
			
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			imm.hideSoftInputFromWindow(groupEditText.getWindowToken(), 0);
			// The photo panel is shown 80 ms later through SHOW_PHOTO, which also hides the emoji
			// grid.
			mHandler.sendEmptyMessageDelayed(SHOW_PHOTO, SHOW_PHOTO_DELAYTIMES);
			
			if(groupEditText.getVisibility() == View.GONE){
				groupEditText.setVisibility(View.VISIBLE);
				groupRecordVoiceBtn.setVisibility(View.GONE);
			}
			
			if(groupVoiceChangeOpsContainer.getVisibility() == View.GONE){
				groupVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				groupChatSendBtn.setVisibility(View.GONE);
			}
			
			if(groupTextChangeOpsContainer.getVisibility() == View.VISIBLE){
				groupTextChangeOpsContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.groupAddPhotoShowKeyboardIv:
			groupAddPhotoIv.setVisibility(View.VISIBLE);
			groupAddPhotoShowKeyboardIv.setVisibility(View.GONE);
			groupAddPhotoContainer.setVisibility(View.GONE);

			if(groupVoiceChangeOpsContainer.getVisibility() == View.GONE){
				groupVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
				groupChatSendBtn.setVisibility(View.GONE);
			}
			
			if(groupTextChangeOpsContainer.getVisibility() == View.VISIBLE){
				groupTextChangeOpsContainer.setVisibility(View.GONE);
			}
			break;
		// Empty text only shows a toast. Otherwise `limit` grows by one so the newest-rows query
		// still holds every row shown: with limit 15 and 15 rows, a new row would push the oldest
		// out, so limit 16 keeps all of them. The local row is stored under the same packId before
		// the request goes out, and `isSendChat` makes the next load scroll to the end.
		case R.id.groupChatSendBtn:{
				String message = groupEditText.getText().toString();
				if(message == null || "".equals(message)){
					JinXinToast.showToast(getActivity(), R.string.please_input_content, 2500);
					return;
				}
				isSendChat = true;
				long userId = UserCacheImp.instance().getUserId();
				long packId = Utils.generatePackId();
				int property = 0;
				limit = limit+1;
				String[] selectionArgs = {String.valueOf(studioRoomId),String.valueOf(userId),String.valueOf(1),String.valueOf(0),String.valueOf(limit)};
				if (chatCursorLoader != null) {
					chatCursorLoader.setSelectionArgs(selectionArgs);
				}
				LectureBean lectureBean = new LectureBean();
				lectureBean.setC(message);
				// The text is sent as the JSON of a LectureBean with only its `c` field set.
				String data = new Gson().toJson(lectureBean);
				DBManager.instance().insertChatMessageIntoDB(getActivity(), data, userId, studioRoomId, 0l, 1l, packId, message);
				
				IMManager.instance().textChatSendRequest(packId, 0l, 1l, property, data);
				//reset input 
				groupEditText.setText("");
				
			}
			break;
		// Back to text mode: the edit text replaces the record button and the voice toggle
		// replaces the text toggle.
		case R.id.groupTextChangeOpsContainer:
			if(groupRecordVoiceBtn.getVisibility() == View.VISIBLE){
				groupRecordVoiceBtn.setVisibility(View.GONE);
			}
			if(groupEditText.getVisibility() == View.GONE){
				groupEditText.setVisibility(View.VISIBLE);
			}
			
			groupTextChangeOpsContainer.setVisibility(View.GONE);
			groupVoiceChangeOpsContainer.setVisibility(View.VISIBLE);
			groupChatSendBtn.setVisibility(View.GONE);
			
			if(groupEditText.getVisibility() == View.GONE){
				groupEditText.setVisibility(View.VISIBLE);
				groupRecordVoiceBtn.setVisibility(View.GONE);
			}
			break;
		// Voice mode: the record button replaces the edit text, and the emoji grid, the keyboard
		// and the photo panel are all closed.
		case R.id.groupVoiceChangeOpsContainer:
			if(groupRecordVoiceBtn.getVisibility() == View.GONE){
				groupRecordVoiceBtn.setVisibility(View.VISIBLE);
			}
			if(groupEditText.getVisibility() == View.VISIBLE){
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
			// The gallery picker is started with REQUEST_IMAGE_CROP, so its result goes straight
			// to the send loop in onActivityResult.
			startActivityForResult(new Intent(getActivity(), ImageLibraryActivity.class), REQUEST_IMAGE_CROP);
			break;
		case R.id.groupTakeCameraLayout:
			// The camera starts only if some activity can handle the capture intent and a target
			// file could be created; an IOException leaves `currentPhotoFile` null.
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				currentPhotoFile = null;
				try {
					currentPhotoFile = FileUtil.createImageFile();
				} catch (IOException e) {
				}
				
				// Without a file the camera is not started.
				if (currentPhotoFile != null) {
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(currentPhotoFile));
					startActivityForResult(takePictureIntent,REQUEST_TAKE_PHOTO);
				}
			}
			break;
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Deletes the last character or emoji in `groupEditText`.
		QQFaceGridFragment.backspace(groupEditText);
	}

	@Override
	public void OnQQFaceItemClicked(QQFace qqFace) {
		// Inserts the chosen emoji into `groupEditText`.
		QQFaceGridFragment.input(groupEditText, qqFace);
	}
	
	/**
	 * These codes equal `uiHandler`'s 17 and 18, but they go to the separate `mHandler`, so they
	 * do not clash.
	 */
	private final int SHOW_PHOTO						=					17,
			SHOW_QQFACE									=					18,
			SHOW_PHOTO_DELAYTIMES						=					80,
			SHOW_QQFACE_DELAYTIMES						=					80;
	
	/**
	 * Runs the delayed panel display for onClick; what 2 ends a running refresh.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PHOTO:
				hideQQFaceFragment();
				groupAddPhotoContainer.setVisibility(View.VISIBLE);
				break;
			case SHOW_QQFACE:
				showQQFaceFragment();
				break;
			case 2:
				if(ptrListView.isRefreshing()){
					ptrListView.onRefreshComplete();
				}
			}
		};
	};
	
	/**
	 * The recording in progress; it is replaced on each press. deleteFile and doFinishRecord act
	 * on this field, not on the handler they are given.
	 */
	private AudioRecordHandler audioRecorderInstance = null;
	/**
	 * Set on release only for a clip with an accepted length; the recorder callback reads it to
	 * decide whether to send.
	 */
	private boolean audioReday = false;
	private Thread audioRecorderThread = null;
	
	/**
	 * Reads the recorder's amplitude every POST_DELAYED ms and reposts itself for as long as a
	 * recorder exists; updateDisplay turns the value into a volume image.
	 */
	private Runnable mUpdateAmp = new Runnable() {

        @Override 
        public void run() {
        	if(null != audioRecorderInstance){
                int amp = (int) audioRecorderInstance.getAmplitude();
                updateDisplay(amp);
                uiHandler.postDelayed(mUpdateAmp, POST_DELAYED);        		
        	}
        }
    };	
	
	/**
	 * Starts the chat loader when a callback with msgId 12577 arrives and a user id is known; any
	 * exception from the loader start is only printed.
	 */
	@Override
	public void imServiceHelperCallback(ResultData data) {
		if(data!=null){
			int msgId = data.getMsgId();
			if(msgId == 12577 && UserCacheImp.instance().getUserId() !=-1 ){
				try{
					Bundle bundle = new Bundle();
					getLoaderManager().initLoader(LOADER_ID, bundle, this);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onEventMainThread(CreateActivityEvent event) {
	}
	
	
	
	private boolean isRecordEnabled = true;
	
	/**
	 * sendRecord sends the file as a voice message through initSendData. playRecord opens a
	 * playback dialog only for times above 1000, otherwise it shows the too-short toast.
	 */
	private RecordListener rdListener = new RecordListener() {
		@Override
		public void sendRecord(File recordFile, long time) {	
			
			initSendData(recordFile,time, UploadFileType.voiceFile);
			
		}

		@Override
		public void playRecord(File recordFile,long time) {
			if(time>1000){
				RecordPlayDialog dialog = new RecordPlayDialog.Builder(getActivity())
							.setRecordFile(recordFile)
							.setRecordTimeLength(time)
							.build();
						 dialog.setListener(rpListener);
						 dialog.show();
			}else{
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
		public void sendRecord(File recordFile,long time) {
			
		}
	};
	
	/**
	 * Assigned in initView and passed to the adapter there.
	 */
	private AudioManager audioManager = null;
	
	/**
	 * Called through `uiHandler` message 17: stops recording and polling, closes the dialog,
	 * restores the button and removes the recorded file from disk.
	 */
	public void deleteFile(AudioRecordHandler handler) {
		if(audioRecorderInstance.isRecording()){
			audioRecorderInstance.setRecording(false);
			uiHandler.removeCallbacks(mUpdateAmp);
		}
		
		if(null != soundVolumeDialog && soundVolumeDialog.isShowing()) {
			try {
				soundVolumeDialog.dismiss();
			} catch (Exception e) {
			}
		}
		
		groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
		groupRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
		groupRecordVoiceBtn.setText(R.string.press_speak_label);
		
		File file = audioRecorderInstance.getFileName();
		if(file != null && file.exists()){
			file.delete();
		}
	}
	
	/**
	 * Does the same cleanup as deleteFile, but then sends the recording instead of deleting it.
	 */
	public void doFinishRecord(AudioRecordHandler handler){
		if(audioRecorderInstance.isRecording()){
			audioRecorderInstance.setRecording(false);
			uiHandler.removeCallbacks(mUpdateAmp);
		}
		
		if(null != soundVolumeDialog && soundVolumeDialog.isShowing()) {
			try {
				soundVolumeDialog.dismiss();
			} catch (Exception e) {
			}
		}
		
		groupRecordVoiceBtn.setBackgroundResource(R.drawable.trading_order_bg);
		groupRecordVoiceBtn.setTextColor(getResources().getColor(R.color.black));
		groupRecordVoiceBtn.setText(R.string.press_speak_label);
		
		handler.setRecordTime(Constant.MAX_SOUND_RECORD_TIME);//模拟超出1分钟  显示
		onRecordEnd(handler);
	}
	
	/**
	 * Passes the recorder's file and recorded time to rdListener, which sends it as a voice
	 * message.
	 */
	private void onRecordEnd(AudioRecordHandler task) {
		rdListener.sendRecord(task.getFileName(), task.getRecordTime());
	}

	/**
	 * Maps the amplitude to one of seven images in steps of two. For example, 5 shows image 03 and
	 * 11 shows image 06; any value of 12 or more, or below 0, shows image 07.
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
	 *     初始化发送语音（或图片）的数据    
	 * */
	private void initSendData(final File file, long time, UploadFileType fileType){
		// Stores a picture or voice message locally before its upload. `limit` grows by one as in
		// the text send, a chat row and a room summary row are inserted, and an
		// UploadFileAsyncTask is started with the same ChatBean.
		long userId = UserCacheImp.instance().getUserId();
		isSendChat = true;
		limit = limit+1;
		String[] selectionArgs = {String.valueOf(studioRoomId),String.valueOf(userId),String.valueOf(1),String.valueOf(0),String.valueOf(limit)};
		if (chatCursorLoader != null) {
			chatCursorLoader.setSelectionArgs(selectionArgs);
		}
		
		// The message body is the JSON of the pending LectureBean for the file, its type and its
		// duration.
		LectureBean lectureBean = UploadFileAsyncTask.pending(file, time, fileType);
		String data = new Gson().toJson(lectureBean);
		
		long packId = Utils.generatePackId();
		// The packId also serves as the messageId until the upload finishes.
		long messageId = packId;  
		long messageTime = System.currentTimeMillis();
		long senderId = UserCacheImp.instance().getUserId();
		long recverId = 0L;
		
		ChatBean chatBean = new ChatBean();
		chatBean.roomId = studioRoomId;
		chatBean.userId = userId;
		chatBean.targetGid = 1;
		chatBean.withUid = 0;
		chatBean.direction = 2;
		// Direction 2 and delivery status 5 are what the local row stores while the upload is
		// pending.
		chatBean.deliveryStatus = 5;
		chatBean.packId = packId;
		chatBean.dataLen = 0;
		chatBean.messageId = messageId;
		chatBean.senderId = senderId;
		chatBean.recverId = recverId;
		chatBean.messageTime = messageTime;
		chatBean.property = 0;
		chatBean.message = data;
		ChatBuilder cBuilder = new ChatBuilder();
		ContentValues cValues = cBuilder.deconstruct(chatBean);
		
		ChatMessageBean chatMessageBean = new ChatMessageBean();
		chatMessageBean.roomId = chatBean.roomId;
		chatMessageBean.userId = chatBean.userId;
		chatMessageBean.targetGid = chatBean.targetGid;
		chatMessageBean.withUid = chatBean.withUid;
		// The summary row shows a fixed placeholder text for the file type, with an unread count
		// of -1.
		chatMessageBean.message = fileType == UploadFileType.imageFile ? "[图片]" : "[语音]";
		chatMessageBean.property = chatBean.property;
		chatMessageBean.messageTime = chatBean.messageTime;
		chatMessageBean.unreadMsgCount = -1;
		
		ChatMessageBuilder cmBuilder = new ChatMessageBuilder();
		ContentValues cmValues = cmBuilder.deconstruct(chatMessageBean);
		
		
		// The room summary and both provider rows are written before the upload starts, so the
		// list shows the message at once.
		DBManager.instance().insertStudioMessageIntoAttStudioDB(getActivity(), studioRoomId, userId, 1, chatMessageBean.message, chatBean.messageTime,chatBean.senderId);
		getActivity().getContentResolver().insert(ChatProvider.CONTENT_URI, cValues);
		getActivity().getContentResolver().insert(ChatMessageProvider.CONTENT_URI, cmValues);
		
		// The upload gets the same ChatBean; the callback it is given does nothing.
		UploadFileAsyncTask task = new UploadFileAsyncTask(file,time, fileType, chatBean,getActivity());
		task.setCallback(new TaskCallback(){

			@Override
			public void callback(Object result) {
			}
			
		});
		task.execute();
	}
	/**
	 * Ends the refresh at once when `MSGManager.appService` is null. Otherwise it asks for 15
	 * group messages from `startId`, and the answer arrives as a HistroyTextChatGetResponse event.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		log("onPullDownToRefresh","");
		if(MSGManager.appService == null){
			ptrListView.onRefreshComplete();
		}else{
			IMManager.instance().histroyTextChatGetRequest(startId, withUserId, targetGid, getType, count);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		log("onPullUpToRefresh","");
	}
	
	/**
	 * Near the bottom of the list, ALWAYS_SCROLL makes new rows scroll into view; further up,
	 * scrolling is disabled so reading older messages is not interrupted. For example, with 20
	 * rows, first 10 and 9 visible, the last visible index 18 is at least 20 - 2 = 18, so the list
	 * follows new rows.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(visibleItemCount == 0 || visibleItemCount == totalItemCount || firstVisibleItem+visibleItemCount == totalItemCount || firstVisibleItem + visibleItemCount -1 >= totalItemCount-2 ){
			if(listView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL){
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
		}else{
			if(listView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED){
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	/**
	 * Set by the first onLoadFinished, so the one-time setup there runs only once.
	 */
	private boolean initialize = false;
	private CursorLoader chatCursorLoader;
	/**
	 * Number of newest rows the chat query returns; it starts at 15 and only grows.
	 */
	private int limit = 15;
	/**
	 * Turned into the comma-separated column list of the chat SQL.
	 */
	private final String[] PROJECTION_FROM = new String[] {
		"_id",
		"_targetGid",
		"_withUid",
		"_direction",
		"_deliveryStatus",
		"_packId",
		"_messageId",
		"_senderId",
		"_recverId",
		"_messageTime",
		"_property",
		"_message"
	};
	
	/**
	 * Arrays.toString gives "[_id, _targetGid, ...]", and the substring drops the brackets. The
	 * inner SELECT takes the newest `limit` rows by `_messageTime`, and the outer one sorts them
	 * oldest-first for display. The whole statement goes in the selection argument, with a null
	 * projection and sort order. A bundle with "selectionArgs" replaces the default arguments of
	 * room, user, 1, 0 and limit.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		if (id == LOADER_ID) {
			String projectionStr = Arrays.toString(PROJECTION_FROM);
			projectionStr = projectionStr.substring(1, projectionStr.length() - 1);
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT ");
			builder.append(projectionStr);
			builder.append(" FROM (SELECT ");
			builder.append(projectionStr);
			builder.append(" FROM chat WHERE _roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ? ORDER BY _messageTime DESC LIMIT ?)");
			builder.append(" ORDER BY _messageTime ASC");
			String selection = builder.toString();
			String[] selectionArgs = new String[] {String.valueOf(studioRoomId),String.valueOf(UserCacheImp.instance().getUserId()),String.valueOf(1),String.valueOf(0),String.valueOf(limit)};
			if (args != null && args.getStringArray("selectionArgs") != null) {
				selectionArgs = args.getStringArray("selectionArgs");
			}
			loader = new CursorLoader(getActivity(), ChatProvider.CONTENT_URI, null, selection, selectionArgs, null);
			// Kept so that sends and history pages can update the arguments of the live loader.
			chatCursorLoader = (CursorLoader)loader;
		}else if(id == UNREAD_MSG_LOADER_ID){
			String projectionStr = Arrays.toString(UNREAD_MSG_PROJECTION_FROM);
			projectionStr = projectionStr.substring(1, projectionStr.length() - 1);
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT ");
			builder.append(projectionStr);
			builder.append(" FROM chat");
			builder.append(" WHERE _roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ? AND _deliveryStatus = ?");
			String selection = builder.toString();
			String[] selectionArgs = new String[] {String.valueOf(studioRoomId),String.valueOf(UserCacheImp.instance().getUserId()),String.valueOf(1),String.valueOf(0),String.valueOf(3)};
			if (args != null && args.getStringArray("selectionArgs") != null) {
				selectionArgs = args.getStringArray("selectionArgs");
			}
			loader = new CursorLoader(getActivity(), ChatProvider.CONTENT_URI, null, selection, selectionArgs, null);
		}
		return loader;
	}
	/**
	 * Set by each send so that the next load of the chat loader scrolls to the end once.
	 */
	private boolean isSendChat = false;
	/**
	 * The new cursor goes to the adapter. After a send, the scroll to the end is posted so it runs
	 * after the list has laid out the new row.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		if (id == LOADER_ID && adapter != null) {
			adapter.swapCursor(cursor);
			if(isSendChat){
				isSendChat = false;
				listView.post(new Runnable() {
					@Override
					public void run() {
						if(listView.getLastVisiblePosition() != listView.getCount()-1){
							listView.setSelection(listView.getCount());
						}
					}
				});
			}
		}
		// The first load of any loader attaches the refresh listener, so pulls cannot start before
		// data arrives, and sets TRANSCRIPT_MODE_NORMAL; an empty or null cursor starts the
		// refresh indicator.
		if(!initialize){
			initialize = true;
			ptrListView.setOnRefreshListener(this);
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			if(cursor == null || cursor.getCount() == 0){
				ptrListView.setRefreshing(true);
			}
		}
	}
	
	
	/**
	 * Releases the chat cursor from the adapter when the loader is reset.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int id = loader.getId();
		if (id == LOADER_ID) {
			adapter.swapCursor(null);
		}
	}

	/**
	 * A single column that counts the matching rows under the alias unreadMsgCount.
	 */
	private final String[] UNREAD_MSG_PROJECTION_FROM = new String[] {"COUNT() AS unreadMsgCount"};
}
