/*
 * Binds rows of a chat-message cursor to list items that each hold an incoming half and an
 * outgoing half, showing one of them by the row's direction column. bindView parses each row's
 * JSON body into text, image URLs, a voice clip or a web-article card, then fills the matching
 * views. newView inflates the item and stores its child views and the cursor's column indexes in a
 * ViewHolder. Senders missing from the contact cache are fetched over Volley into userDetailMap
 * and the cache, and notifyDataSetChanged then rebinds the list. Voice playback is shared across
 * rows through trackMessageId and currSoundPlayBar, which bindView, the bar click listener and the
 * playback listener keep in step.
 */
package com.prilavia.jinxin.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.async.GetContactsInfoAsyncTask;
import com.prilavia.jinxin.async.TaskCallback;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.ui.BrowseActivity;
import com.prilavia.jinxin.ui.ViewPointImageActivity;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.downloader.FileWorker;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.util.qqFace.QQFaceTextView;
import com.prilavia.jinxin.util.recorder.SoundPlayer;
import com.prilavia.jinxin.widget.ChatBitmapDisplayer;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.recorder.SoundPlayBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 聊天消息列表的适配器
 */
public class ChatListAdapter extends BaseCursorAdapter {
	
	/**
	 * Cast from the constructor's Context, so the adapter must be built with an Activity or the
	 * cast throws. It is used to start the browser and image viewer screens and to set the volume
	 * control stream.
	 */
	Activity mContext;
	
	/* 用于下载语音文件 */
	private FileWorker fileWorker;
	/**
	 * One player is shared by every row, so only one voice clip plays at a time. Its listener
	 * clears the tracking state when a clip ends.
	 */
	private SoundPlayer soundPlayer;
	private LayoutInflater inflater;
	
	/**
	 * Used by markAsRead to update a row's delivery status from a background thread.
	 */
	private ContentResolver contentResolver;
	/* 当前正在播放的消息ID */
	private long trackMessageId = -1;

	/* 当前正在播放的语音条 */
	private SoundPlayBar currSoundPlayBar;

	/* 用于异步获取用户详情 */
	private Map<Long, ContactsBean> userDetailMap = new HashMap<Long, ContactsBean>();
	
	/**
	 * Avatar options show the same default head image while loading, for an empty URL and on
	 * failure.
	 */
	private DisplayImageOptions headOptions;
	private DisplayImageOptions singleOptions;
	private DisplayImageOptions multiOptions;
	private DisplayImageOptions webImgOptions;
	
	/**
	 * 构造方法
	 * @param context
	 */
	public ChatListAdapter(Context context, FileWorker fileWorker, AudioManager am) {
		super(context, null, 0);
		this.mContext = (Activity) context;
		this.fileWorker = fileWorker;
		this.inflater = LayoutInflater.from(context);
		this.contentResolver = context.getContentResolver();
		
		// 聊天头像
		this.headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.unloginhead) 	// 下载中显示
				.showImageForEmptyUri(R.drawable.unloginhead) 	// Uri为空显示
				.showImageOnFail(R.drawable.unloginhead) 		// 失败上显示
				.cacheInMemory(true) 	// 	缓存到内存
				.cacheOnDisk(true) 		// 	缓存到磁盘
				.build();
		
		// Options for a lone image. multiOptions below is built the same way and serves the two-
		// and three-image grids.
		this.singleOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new ChatBitmapDisplayer())
				.build();
		
		this.multiOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new ChatBitmapDisplayer())
				.build();
		
		// Web-card thumbnail options fall back to the article placeholder while loading, for an
		// empty URL and on failure.
		this.webImgOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.article_url)
				.showImageForEmptyUri(R.drawable.article_url)
				.showImageOnFail(R.drawable.article_url)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new ChatBitmapDisplayer())
				.build();
		
		this.am = am;
		// The playback listener is attached here, before SpbOnClickListener can start any clip.
		this.soundPlayer = new SoundPlayer();
		this.soundPlayer.setOnPlaybackListener(playbackListener);
		// Volley queue that bindView uses to fetch details of senders missing from the contact
		// cache.
		queue = JinXinApplication.getRequestQueue(mContext);
	}
	
	/**
	 * Fills a recycled item from the current row. Every child of the chosen half is first hidden
	 * and then shown again only for the content this row carries, because the view may still show
	 * an earlier row's message.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// 获取视图标签
		ViewHolder holder = (ViewHolder) view.getTag();
		// 获取该视图对应的ID
		int id = cursor.getInt(holder.idColumnIndex);
		// 获取所属房间ID
		long targetGid = cursor.getLong(holder.targetGidColumnIndex);
		// 获取该视点的发布者ID
		long senderId = cursor.getLong(holder.senderIdColumnIndex);
		// 获取消息的方向(来消息1，发消息2)
		int direction = cursor.getInt(holder.directionColumnIndex);
		// 获取消息发送状态
		int deliveryStatus = cursor.getInt(holder.deliveryStatusColumnIndex);
		// 获取消息ID
		long msgId = cursor.getLong(holder.messageIdColumnIndex);
		// 获取消息发布时间
		long messageTime = cursor.getLong(holder.messageTimeColumnIndex);
		// 获取该条消息的内容
		String jsonContent = cursor.getString(holder.messageColumnIndex);

		// Each stays null when the body is missing or fails to parse, and the row then shows only
		// its avatar and header.
		String message = null;
		ArrayList<String> imageUrls = null;
		LectureBean.A audio = null;
		LectureBean.W lectureBeanWeb = null;

		if (jsonContent != null) {
			try {
				// The body's c, i, a and w parts supply the text, the image URL list, the voice
				// clip and the web card. A parse failure is printed and otherwise ignored.
				LectureBean lectureBean = HttpParseJsonUtil.getInstance().toLectureObject(jsonContent);
				if (lectureBean != null) {
					message = lectureBean.getC();
					imageUrls = lectureBean.getI();
					audio = lectureBean.getA();
					lectureBeanWeb=lectureBean.getW();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Direction 1 is an incoming message and direction 2 below is outgoing. No other value
		// changes the view.
		if (direction == 1) {
			holder.incominglay.setVisibility(View.VISIBLE);
			holder.outgoinglay.setVisibility(View.GONE);

			holder.titlelay.setVisibility(View.GONE);

			holder.inMessageTv.setVisibility(View.GONE);

			holder.inImglay1.setVisibility(View.GONE);
			holder.inImglay2.setVisibility(View.GONE);
			holder.inSoundPlayBar.setVisibility(View.GONE);
			
			holder.inImglay3.setVisibility(View.GONE);
			holder.inImglay4.setVisibility(View.GONE);
			
			holder.inWebInfo.setVisibility(View.GONE);

			// The contact cache is keyed by the sender id as a string, e.g. sender 123 is looked
			// up under "123".
			ContactsBean contactsBean = (ContactsBean) ContactCacheImp.instance().get("" + senderId);

			if (contactsBean != null) {
				Utils.displayImage(contactsBean.headImg, holder.inUserIv, headOptions);
			} else {
				String senderStr = String.valueOf(senderId);
				// Ids of ten or more digits are treated as visitors, who get a fixed icon and are
				// never looked up remotely. For example, 1234567890 has ten digits.
				if (senderStr.length() >= 10){
					holder.inUserIv.setImageResource(R.drawable.visitor);
				}else{
					// A sender not yet fetched gets the default avatar and a POST for their
					// details. The response fills userDetailMap and the cache and triggers a
					// rebind, which then takes the branch below.
					if (!userDetailMap.containsKey(senderId)) {
						// 设置默认头像
						holder.inUserIv.setImageResource(R.drawable.unloginhead);
						//如果不存在，异步获取
						RequestListener<JSONObject> requestListener = new RequestListener<JSONObject>(senderId);
						JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,UrlBuildUtil.getUserDetail(senderId),null, requestListener,requestListener);
						queue.add(jsonRequest);
					} else if (userDetailMap.containsKey(senderId)) {
						// Copies a fetched contact into the cache so that later binds find it on
						// the first lookup.
						contactsBean = userDetailMap.get(senderId);

						ContactCacheImp.instance().set("" + senderId, contactsBean);

						Utils.displayImage(contactsBean.headImg, holder.inUserIv, headOptions);
					}
				}
			}


			// Only target groups 0, 1 and 2 show the header with nickname and time. The time is
			// formatted as month-day hour:minute, e.g. 03-07 14:05.
			if (targetGid == 1 || targetGid == 2 || targetGid == 0) {
				holder.titlelay.setVisibility(View.VISIBLE);

				Date d1 = new Date(messageTime);
				SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
				holder.msgTimeTv.setText(sdf2.format(d1));

				if (contactsBean != null) {
					holder.nickNameTv.setText(contactsBean.nickName);
				}else{
					String senderStr = String.valueOf(senderId);
					if (senderStr.length() >= 10){
						// Visitors are named by the last four digits of their id, e.g. sender
						// 1234567890 becomes 游客7890.
						holder.nickNameTv.setText("游客" +senderStr.substring(senderStr.length() - 4, senderStr.length()));
					} else {
						holder.nickNameTv.setText("");
					}
				}
			}else{
				holder.titlelay.setVisibility(View.GONE);
			}

			// 如果有文本消息
			if (!TextUtils.isEmpty(message)) {
				holder.inMessageTv.setVisibility(View.VISIBLE);
				holder.inMessageTv.setText(message);
				
			} else if (audio != null) { // 语音消息
				String httpUrl = audio.getUrl(); 			// 语音路径
				long timeLength = audio.getTimeLength(); 	// 语音时长

				// The message id is stored as the bar's tag so SpbOnClickListener can compare the
				// tapped clip with trackMessageId.
				holder.inSoundPlayBar.setTimeLength(timeLength);
				holder.inSoundPlayBar.setTag(Long.valueOf(msgId));
				holder.inSoundPlayBar.setOnClickListener(new SpbOnClickListener());
				holder.inSoundPlayBar.setVisibility(View.VISIBLE);
				// The remote clip URL is handed to fileWorker together with the bar. A tap does
				// nothing until the bar holds a file.
				fileWorker.loadFile(httpUrl, holder.inSoundPlayBar);
				
				// A recycled bar may still be animating for an earlier row, so it is stopped
				// first. It is restarted only when this row is the clip now playing, and
				// currSoundPlayBar then moves to this bar so later stop calls reach the visible
				// view.
				if (holder.inSoundPlayBar.isRunning()) {
					holder.inSoundPlayBar.stop();
				}
				if (trackMessageId == msgId && !holder.inSoundPlayBar.isRunning()) {
					holder.inSoundPlayBar.start();
					currSoundPlayBar = holder.inSoundPlayBar;
				}
			}else if(lectureBeanWeb != null){
				holder.inWebInfo.setVisibility(View.VISIBLE);
				final String  imageUrl=lectureBeanWeb.getP();
				final String  title=lectureBeanWeb.getT();
				final String  webContent=lectureBeanWeb.getC();
				final String  webUrl=lectureBeanWeb.getU();
				
				// Missing text and title fall back to fixed placeholder labels. A title of only
				// spaces counts as missing, but content of only spaces does not.
				Utils.displayImage(imageUrl, holder.inWebPicIv, webImgOptions);
				if(webContent!=null&&!"".equals(webContent)){
					holder.inWebContentTv.setText(webContent);
				}else{
					holder.inWebContentTv.setText("文章内容");
				}
				if(title!=null&&!"".equals(title.trim())){
					holder.inWebTitleTv.setText(title);
				}else{
					holder.inWebTitleTv.setText("新闻标题");
				}
				
				// A tap opens BrowseActivity with this card's title, URL, text and picture,
				// captured as final locals for this row.
				holder.inWebInfo.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("browse_title", title);
						intent.putExtra("browse_url", webUrl);
						intent.putExtra("browse_content", webContent);
						intent.putExtra("browse_imageUrl", imageUrl);
						intent.setClass(mContext, BrowseActivity.class);
						mContext.startActivity(intent);
					}
				});
				
			}

			// 如果有图片
			if (imageUrls != null && imageUrls.size() > 0) {
				// The layout depends on the image count and on whether text exists. With text, the
				// plain text view is swapped for the one placed beside the images; without text,
				// an image-only layout is used. Image views are cleared before loading so a
				// recycled view does not briefly show an old picture.
				switch (imageUrls.size()) {
				case 1: // 只有一张图片
					if (message != null && !TextUtils.isEmpty(message)) {
						holder.inMessageTv.setVisibility(View.GONE);
						holder.inMessageTv1.setVisibility(View.VISIBLE);
						holder.inMessageTv1.setText(message);
						holder.inImglay1.setVisibility(View.VISIBLE);
						holder.inContentIv.setImageResource(0);
						Utils.displayImage(imageUrls.get(0), holder.inContentIv, singleOptions);
						holder.inContentIv.setTag(imageUrls);
						holder.inContentIv.setOnClickListener(new ImageOnClickListener());
						break;
					}
					holder.inImglay3.setVisibility(View.VISIBLE);
					holder.inContentIv4.setImageResource(0);
					Utils.displayImage(imageUrls.get(0), holder.inContentIv4, singleOptions);
					holder.inContentIv4.setTag(imageUrls);
					holder.inContentIv4.setOnClickListener(new ImageOnClickListener());
					break;
				default: // 多张图片，第三张只在正好三张时显示
					// 如果有图文消息
					if (message != null && !TextUtils.isEmpty(message)) {
						holder.inMessageTv.setVisibility(View.GONE);
						holder.inMessageTv2.setVisibility(View.VISIBLE);
						holder.inMessageTv2.setText(message);
						holder.inImglay2.setVisibility(View.VISIBLE);
						holder.inContentIv1.setImageResource(0);
						holder.inContentIv2.setImageResource(0);
						holder.inContentIv3.setImageResource(0);
						holder.inContentIv1.setVisibility(View.VISIBLE);
						holder.inContentIv2.setVisibility(View.VISIBLE);
						holder.inContentIv3.setVisibility(View.GONE);
						holder.inContentIv1.setTag(imageUrls);
						holder.inContentIv2.setTag(imageUrls);
						holder.inContentIv3.setTag(imageUrls);
						holder.inContentIv1.setOnClickListener(new ImageOnClickListener());
						holder.inContentIv2.setOnClickListener(new ImageOnClickListener());
						holder.inContentIv3.setOnClickListener(new ImageOnClickListener());
						// With five URLs, for example, only the first two are loaded, although
						// each view's tag still holds all five for the full-screen viewer.
						Utils.displayImage(imageUrls.get(0), holder.inContentIv1, multiOptions);
						Utils.displayImage(imageUrls.get(1), holder.inContentIv2, multiOptions);
						if (imageUrls.size() == 3) {
							holder.inContentIv3.setVisibility(View.VISIBLE);
							Utils.displayImage(imageUrls.get(2), holder.inContentIv3, multiOptions);
						}
						break;
					}
					holder.inImglay4.setVisibility(View.VISIBLE);
					holder.inContentIv5.setImageResource(0);
					holder.inContentIv6.setImageResource(0);
					holder.inContentIv7.setImageResource(0);
					holder.inContentIv5.setVisibility(View.VISIBLE);
					holder.inContentIv6.setVisibility(View.VISIBLE);
					holder.inContentIv7.setVisibility(View.GONE);
					holder.inContentIv5.setTag(imageUrls);
					holder.inContentIv6.setTag(imageUrls);
					holder.inContentIv7.setTag(imageUrls);
					holder.inContentIv5.setOnClickListener(new ImageOnClickListener());
					holder.inContentIv6.setOnClickListener(new ImageOnClickListener());
					holder.inContentIv7.setOnClickListener(new ImageOnClickListener());
					Utils.displayImage(imageUrls.get(0), holder.inContentIv5, multiOptions);
					Utils.displayImage(imageUrls.get(1), holder.inContentIv6, multiOptions);
					if (imageUrls.size() == 3) {
						holder.inContentIv7.setVisibility(View.VISIBLE);
						Utils.displayImage(imageUrls.get(2), holder.inContentIv7, multiOptions);
					}
					break;
				}
			}
			// 如果是收到的消息，一旦获取到，就设置为已读状态
			if (deliveryStatus == 3) {
				// Status 3 is rewritten to 4 in the provider. Once the row holds 4, this branch no
				// longer runs for it.
				markAsRead(id);
			}
		} else if (direction == 2) {
			// The outgoing half is reset the same way, and so are the spinner and the failed icon,
			// which only the text branch below turns back on.
			holder.outgoinglay.setVisibility(View.VISIBLE);
			holder.incominglay.setVisibility(View.GONE);

			holder.outImglay1.setVisibility(View.GONE);
			holder.outImglay2.setVisibility(View.GONE);
			holder.outLinear.setVisibility(View.GONE);
			holder.outMessageTv.setVisibility(View.GONE);
			holder.outSoundPlayBar.setVisibility(View.GONE);
			holder.sdProgressBar.setVisibility(View.GONE);
			holder.outImglay3.setVisibility(View.GONE);
			holder.outImglay4.setVisibility(View.GONE);
			
			holder.outWebInfo.setVisibility(View.GONE);
			holder.sendFailedIv.setVisibility(View.GONE);

			// Outgoing avatars and names come from the current user's profile in UserCacheImp
			// rather than from the sender id.
			UserBean userBean = UserCacheImp.instance().getUserBean();
			Utils.displayImage(userBean.getFace_url(), holder.outUserIv, headOptions);
			
			if (targetGid == 1 || targetGid == 2 || targetGid == 0) {
				holder.outUsertitlelay.setVisibility(View.VISIBLE);

				Date d1 = new Date(messageTime);
				SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
				holder.outUsermsgTimeTv.setText(sdf2.format(d1));
				if (userBean.getName() != null) {
					holder.outUsernickNameTv.setText(userBean.getName());
				}else{
					// With no cached name, only ids of ten or more digits get the 游客 label built
					// from their last four digits.
					String senderStr = String.valueOf(senderId);
					if (senderStr.length() >= 10){
						holder.outUsernickNameTv.setText("游客" +senderStr.substring(senderStr.length() - 4, senderStr.length()));
					}
				}
			}else{
				holder.outUsertitlelay.setVisibility(View.GONE);
			}

			// 如果有文本消息
			if (message != null && !TextUtils.isEmpty(message)) {
				holder.outLinear.setVisibility(View.VISIBLE);
				holder.outMessageTv.setVisibility(View.VISIBLE);
				holder.outMessageTv.setText(message);
				
				// Status 5 shows the progress spinner; 3, 4 and 6 hide it. The failed icon is
				// shown only for status 6.
				if (deliveryStatus == 5) {
					// 已发送，发送中
					holder.sdProgressBar.setVisibility(View.VISIBLE);
					holder.sendFailedIv.setVisibility(View.GONE);
					// 发送成功
				} else if (deliveryStatus == 3 || deliveryStatus == 4) {
					holder.sdProgressBar.setVisibility(View.GONE);
					// 发送失败
				} else if (deliveryStatus == 6) {
					holder.sdProgressBar.setVisibility(View.GONE);
					holder.sendFailedIv.setVisibility(View.VISIBLE);
				}
			} else if (audio != null) { // 语音消息
				holder.outLinear.setVisibility(View.VISIBLE);
				String httpPath = audio.getUrl(); 			// 语音路径
				String filePath = audio.getFilePath(); 		// 本地文件路径
				long timeLength = audio.getTimeLength(); 	// 语音时长

				holder.outSoundPlayBar.setTimeLength(timeLength);
				holder.outSoundPlayBar.setTag(Long.valueOf(msgId));
				holder.outSoundPlayBar.setOnClickListener(new SpbOnClickListener());
				holder.outSoundPlayBar.setVisibility(View.VISIBLE);
				// 播放本地语音
				if (filePath != null) {
					File file = new File(filePath);
					holder.outSoundPlayBar.setFile(file);
					// 播放远程语音
				} else {
					fileWorker.loadFile(httpPath, holder.outSoundPlayBar);
				}

				if (holder.outSoundPlayBar.isRunning()) {
					holder.outSoundPlayBar.stop();
				}
				if (trackMessageId == msgId && !holder.outSoundPlayBar.isRunning()) {
					holder.outSoundPlayBar.start();
					currSoundPlayBar = holder.outSoundPlayBar;
				}
			}else if(lectureBeanWeb!=null){
				holder.outWebInfo.setVisibility(View.VISIBLE);
				final String  imageUrl=lectureBeanWeb.getP();
				final String  title=lectureBeanWeb.getT();
				final String  webContent=lectureBeanWeb.getC();
				final String  webUrl=lectureBeanWeb.getU();
				
				Utils.displayImage(imageUrl, holder.outWebPicIv, webImgOptions);
				if(webContent!=null&&!"".equals(webContent)){
					holder.outWebContentTv.setText(webContent);
				}else{
					holder.outWebContentTv.setText("文章内容");
				}
				if(title!=null&&!"".equals(title.trim())){
					holder.outWebTitleTv.setText(title);
				}else{
					holder.outWebTitleTv.setText("新闻标题");
				}
				
				holder.outWebInfo.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("browse_title", title);
						intent.putExtra("browse_url", webUrl);
						intent.putExtra("browse_content", webContent);
						intent.putExtra("browse_imageUrl", imageUrl);
						intent.setClass(mContext, BrowseActivity.class);
						mContext.startActivity(intent);
					}
				});
				
			}

			// 如果有图片
			if (imageUrls != null && imageUrls.size() > 0) {
				switch (imageUrls.size()) {
				case 1: // 只有一张图片
					if (message != null && !TextUtils.isEmpty(message)) {

						// outLinear wraps the plain text bubble, so it is hidden along with
						// outMessageTv when the text moves beside the images.
						holder.outLinear.setVisibility(View.GONE);
						holder.outMessageTv.setVisibility(View.GONE);
						holder.outMessageTv1.setVisibility(View.VISIBLE);
						holder.outMessageTv1.setText(message);
						holder.outImglay1.setVisibility(View.VISIBLE);
						holder.outContentIv.setImageResource(0);
						Utils.displayImage(imageUrls.get(0), holder.outContentIv, singleOptions);
						holder.outContentIv.setTag(imageUrls);
						holder.outContentIv.setOnClickListener(new ImageOnClickListener());
						break;
					}
					holder.outImglay3.setVisibility(View.VISIBLE);
					holder.outContentIv4.setImageResource(0);
					Utils.displayImage(imageUrls.get(0), holder.outContentIv4, singleOptions);
					holder.outContentIv4.setTag(imageUrls);
					holder.outContentIv4.setOnClickListener(new ImageOnClickListener());
					break;
				default: // 多张图片，第三张只在正好三张时显示
					// 如果有图文消息
					if (message != null && !TextUtils.isEmpty(message)) {
						holder.outLinear.setVisibility(View.GONE);
						holder.outMessageTv.setVisibility(View.GONE);
						holder.outMessageTv2.setVisibility(View.VISIBLE);
						holder.outMessageTv2.setText(message);
						holder.outImglay2.setVisibility(View.VISIBLE);
						holder.outContentIv1.setImageResource(0);
						holder.outContentIv2.setImageResource(0);
						holder.outContentIv3.setImageResource(0);
						holder.outContentIv1.setVisibility(View.VISIBLE);
						holder.outContentIv2.setVisibility(View.VISIBLE);
						holder.outContentIv3.setVisibility(View.GONE);
						holder.outContentIv1.setTag(imageUrls);
						holder.outContentIv2.setTag(imageUrls);
						holder.outContentIv3.setTag(imageUrls);
						holder.outContentIv1.setOnClickListener(new ImageOnClickListener());
						holder.outContentIv2.setOnClickListener(new ImageOnClickListener());
						holder.outContentIv3.setOnClickListener(new ImageOnClickListener());
						Utils.displayImage(imageUrls.get(0), holder.outContentIv1, multiOptions);
						Utils.displayImage(imageUrls.get(1), holder.outContentIv2, multiOptions);
						if (imageUrls.size() == 3) {
							holder.outContentIv3.setVisibility(View.VISIBLE);
							Utils.displayImage(imageUrls.get(2), holder.outContentIv3, multiOptions);
						}
						break;
					}
					holder.outImglay4.setVisibility(View.VISIBLE);
					holder.outContentIv5.setImageResource(0);
					holder.outContentIv6.setImageResource(0);
					holder.outContentIv7.setImageResource(0);
					holder.outContentIv5.setVisibility(View.VISIBLE);
					holder.outContentIv6.setVisibility(View.VISIBLE);
					holder.outContentIv7.setVisibility(View.GONE);
					holder.outContentIv5.setTag(imageUrls);
					holder.outContentIv6.setTag(imageUrls);
					holder.outContentIv7.setTag(imageUrls);
					holder.outContentIv5.setOnClickListener(new ImageOnClickListener());
					holder.outContentIv6.setOnClickListener(new ImageOnClickListener());
					holder.outContentIv7.setOnClickListener(new ImageOnClickListener());
					Utils.displayImage(imageUrls.get(0), holder.outContentIv5, multiOptions);
					Utils.displayImage(imageUrls.get(1), holder.outContentIv6, multiOptions);
					if (imageUrls.size() == 3) {
						holder.outContentIv7.setVisibility(View.VISIBLE);
						Utils.displayImage(imageUrls.get(2), holder.outContentIv7, multiOptions);
					}
					break;
				}
			}
		}
	}

	/**
	 * Inflates an item holding both halves and resolves every child view and column index once, so
	 * bindView only reads the holder. The column indexes come from the cursor present at creation,
	 * which requires every cursor given to the adapter to have the same columns. getColumnIndex
	 * returns -1 for a missing column.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.chat_list_item_copy, null);
		// 布局内容控件持有者
		ViewHolder holder = new ViewHolder();
	
		holder.total_relativeLayout= (RelativeLayout) view.findViewById(R.id.total_relativeLayout);
		// 入站消息布局
		holder.incominglay = (RelativeLayout) view.findViewById(R.id.incominglay);
		holder.inUserIv = (RoundedImageView) view.findViewById(R.id.inUserIv);

		holder.titlelay = (LinearLayout) view.findViewById(R.id.titlelay);
		holder.nickNameTv = (TextView) view.findViewById(R.id.nickNameTv);
		holder.msgTimeTv = (TextView) view.findViewById(R.id.msgTimeTv);
		
		holder.inMessageTv = (QQFaceTextView) view.findViewById(R.id.inMessageTv);
		
		holder.inImglay1 = (RelativeLayout) view.findViewById(R.id.inImglay1);
		holder.inContentIv = (ImageView) view.findViewById(R.id.inContentIv);
		holder.inContentMaskIv = (ImageView) view.findViewById(R.id.inContentMaskIv);
		holder.inImglay2 = (LinearLayout) view.findViewById(R.id.inImglay2);
		holder.inContentIv1 = (ImageView) view.findViewById(R.id.inContentIv1);
		holder.inContentIv2 = (ImageView) view.findViewById(R.id.inContentIv2);
		holder.inContentIv3 = (ImageView) view.findViewById(R.id.inContentIv3);
		holder.inSoundPlayBar = (SoundPlayBar) view.findViewById(R.id.inSoundPlayBar);
		
		// 发布消息布局
		holder.outgoinglay = (RelativeLayout) view.findViewById(R.id.outgoinglay);

		holder.outUserIv = (RoundedImageView) view.findViewById(R.id.outUserIv);		
		holder.outMessageTv =  (QQFaceTextView) view.findViewById(R.id.outMessageTv);
		holder.outSoundPlayBar = (SoundPlayBar) view.findViewById(R.id.outSoundPlayBar);
		holder.sdProgressBar = (ProgressBar) view.findViewById(R.id.sdProgressBar);

		holder.outUsernickNameTv = (TextView) view.findViewById(R.id.outUsernickNameTv);
		holder.outUsermsgTimeTv = (TextView) view.findViewById(R.id.outUsermsgTimeTv);
		holder.outUsertitlelay = (LinearLayout) view.findViewById(R.id.outUsertitlelay);
		holder.inMessageTv1 = (TextView) view.findViewById(R.id.inMessageTv1);
		holder.inMessageTv2 = (TextView) view.findViewById(R.id.inMessageTv2);
		holder.outImglay2 = (LinearLayout) view.findViewById(R.id.outImglay2);
		holder.outContentIv1 = (ImageView) view.findViewById(R.id.outContentIv1);
		holder.outContentIv2 = (ImageView) view.findViewById(R.id.outContentIv2);
		holder.outContentIv3 = (ImageView) view.findViewById(R.id.outContentIv3);

		holder.outImglay1 = (LinearLayout) view.findViewById(R.id.outImglay1);
		holder.outContentIv = (ImageView) view.findViewById(R.id.outContentIv);
		holder.outContentMaskIv = (ImageView) view.findViewById(R.id.outContentMaskIv);
		holder.outMessageTv1 = (TextView) view.findViewById(R.id.outMessageTv1);
		holder.outMessageTv2 = (TextView) view.findViewById(R.id.outMessageTv2);
		holder.outLinear = (LinearLayout) view.findViewById(R.id.outLinear);

		holder.idColumnIndex = cursor.getColumnIndex("_id");
		holder.targetGidColumnIndex = cursor.getColumnIndex("_targetGid");
		holder.senderIdColumnIndex = cursor.getColumnIndex("_senderId");
		holder.directionColumnIndex = cursor.getColumnIndex("_direction");
		holder.deliveryStatusColumnIndex = cursor.getColumnIndex("_deliveryStatus");
		holder.messageIdColumnIndex = cursor.getColumnIndex("_messageId");
		holder.messageTimeColumnIndex = cursor.getColumnIndex("_messageTime");
		holder.propertyColumnIndex = cursor.getColumnIndex("_property");
		holder.messageColumnIndex = cursor.getColumnIndex("_message");
		holder.outImglay3=(LinearLayout) view.findViewById(R.id.outImglay3);
		holder.outImglay4=(LinearLayout)view.findViewById(R.id.outImglay4);
		holder.outContentIv4=(ImageView)view.findViewById(R.id.outContentIv4);
		holder.outContentIv5=(ImageView)view.findViewById(R.id.outContentIv5);
		holder.outContentIv6=(ImageView)view.findViewById(R.id.outContentIv6);
		holder.outContentIv7=(ImageView)view.findViewById(R.id.outContentIv7);
		
		//网址 图片 -in
		holder.inWebInfo=(RelativeLayout) view.findViewById(R.id.inWebInfo);
		holder.inWebTitleTv=(TextView) view.findViewById(R.id.inWebTitleTv);
		holder.inWebPicIv=(ImageView) view.findViewById(R.id.inWebPicIv);
		holder.inWebContentTv=(TextView) view.findViewById(R.id.inWebContentTv);
		//网址 图片 -out
		holder.outWebInfo=(RelativeLayout) view.findViewById(R.id.outWebInfo);
		holder.outWebTitleTv=(TextView) view.findViewById(R.id.outWebTitleTv);
		holder.outWebPicIv=(ImageView) view.findViewById(R.id.outWebPicIv);
		holder.outWebContentTv=(TextView) view.findViewById(R.id.outWebContentTv);
						
		holder.inImglay3 = (LinearLayout) view.findViewById(R.id.inImglay3);
		holder.inImglay4 = (LinearLayout) view.findViewById(R.id.inImglay4);
		holder.inContentIv4 = (ImageView) view.findViewById(R.id.inContentIv4);
		holder.inContentIv5 = (ImageView) view.findViewById(R.id.inContentIv5);
		holder.inContentIv6 = (ImageView) view.findViewById(R.id.inContentIv6);
		holder.inContentIv7 = (ImageView) view.findViewById(R.id.inContentIv7);
		holder.sendFailedIv = (ImageView) view.findViewById(R.id.sendFailedIv);

		// 将该视图的持有者作为标签与视图绑定
		view.setTag(holder);

		return view;
	}

	/**
	 * 	将收到的消息设置为收到并已读回执
	 */
	public void markAsRead(final int id) {

		// Runs the provider update on a new thread so binding on the UI thread is not blocked. The
		// row URI appends the local row id, e.g. id 42 gives CONTENT_URI/42.
		new Thread() {

			@Override
			public void run() {

				Uri rowUri = Uri.parse(ChatProvider.CONTENT_URI.toString() + "/" + id);
				ContentValues values = new ContentValues();
				// 设置为收到并已读回执！
				values.put("_deliveryStatus", 4);
				contentResolver.update(rowUri, values, null, null);
			}
		}.start();
	}

	/**
	 * 播放语音监听事件
	 */
	private SoundPlayer.OnPlaybackListener playbackListener = new SoundPlayer.OnPlaybackListener() {

		@Override
		public void onStateChanged(int state) {

		}

		@Override
		public void onError(int errorCode) {
			// Restores the normal audio mode that SpbOnClickListener switched to in-call before
			// playback.
			am.setMode(AudioManager.MODE_NORMAL);
		}

		@Override
		public void onCompletion() {

			// Stops the bar animation and clears tracking, so a later rebind does not restart the
			// finished clip's bar.
			if (currSoundPlayBar != null && currSoundPlayBar.isRunning()) {
				currSoundPlayBar.stop();
			}
			currSoundPlayBar = null;
			trackMessageId = -1;
			am.setMode(AudioManager.MODE_NORMAL);
		}
	};

	/**
	 * 获取单个用户详情
	 *
	 */
	class GetUserTaskCallback implements TaskCallback {

		@Override
		public void callback(Object obj) {

			// Rebinds all visible rows once the contact task finishes, so its result can be shown.
			notifyDataSetChanged();
		}
	}

	/**
	 * 获取单个用户详情
	 *
	 */
	private void getUserInfo(Long userId) {

		// Fetches one contact through GetContactsInfoAsyncTask and refreshes the list via
		// GetUserTaskCallback when the task finishes.
		GetContactsInfoAsyncTask getContactInfo = new GetContactsInfoAsyncTask(mContext, userId);
		GetUserTaskCallback getUserTaskCallback = new GetUserTaskCallback();
		getContactInfo.setCallback(getUserTaskCallback);
		getContactInfo.execute();
	}

	public static void copy(String content, Context context) {
	}

	/**
	 * Toggles voice playback for a tapped bar, using the message-id tag and the file that bindView
	 * gave the bar.
	 */
	class SpbOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			SoundPlayBar spb = (SoundPlayBar) v;
			// A bar needs both the tag set in bindView and a file. A bar whose file is not yet
			// loaded ignores taps.
			long msgId = (Long) spb.getTag();
			File filePath = spb.getFile();

			if (filePath == null) {
				return;
			}

			String path = filePath.getPath();
			if (path == null || "".equals(path)) {
				return;
			}

			// Tapping the tracked clip only stops it, and only while its bar is running. Tracking
			// then returns to the idle value -1.
			if (msgId == trackMessageId) {

				if (currSoundPlayBar != null && currSoundPlayBar.isRunning()) {
					currSoundPlayBar.stop();
					// 停止播放
					soundPlayer.stopPlayback();
					am.setMode(AudioManager.MODE_NORMAL);
					currSoundPlayBar = null;
					trackMessageId = -1;
				}

			} else {
				// Tapping a different clip first stops any clip in progress. The tapped clip then
				// becomes the tracked one before playback starts.
				if (currSoundPlayBar != null && currSoundPlayBar.isRunning()) {
					// 停止播放
					soundPlayer.stopPlayback();
					currSoundPlayBar.stop();
				}

				currSoundPlayBar = spb;
				trackMessageId = msgId;

				currSoundPlayBar.start();

				// Playback is routed to the earpiece as in a call, with the volume keys
				// controlling the voice call stream, until the clip ends, fails or is stopped.
				am.setSpeakerphoneOn(false);
				mContext.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				am.setMode(AudioManager.MODE_IN_CALL);
				// 开始播放
				soundPlayer.startPlayback(filePath);
			}
		}
	}

	/**
	 * 显示大图监听
	 */
	public class ImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			@SuppressWarnings("unchecked")
			ArrayList<String> imageUrls = (ArrayList<String>) v.getTag();
			Bundle bundle = new Bundle();

			bundle.putStringArrayList("view_point_image_urls", imageUrls);

			// The incoming views inContentIv, Iv1, Iv2 and Iv3 map to positions 0, 0, 1 and 2. Any
			// other view id, including the outgoing views and the image-only layouts, adds no
			// position to the bundle.
			if (id == R.id.inContentIv) {
				bundle.putInt("view_point_image_position", 0);
			} else if (id == R.id.inContentIv1) {
				bundle.putInt("view_point_image_position", 0);
			} else if (id == R.id.inContentIv2) {
				bundle.putInt("view_point_image_position", 1);
			} else if (id == R.id.inContentIv3) {
				bundle.putInt("view_point_image_position", 2);
			}

			UICommon.INSTANCE.showActivity(mContext, ViewPointImageActivity.class, bundle);
		}

	}
	
	/**
	 * Volley queue from the application, assigned in the constructor.
	 */
	RequestQueue queue;
	
	/**
	 * Handles one user-detail request and serves as both its success and error listener. It keeps
	 * the requested user id, which is stamped onto the parsed bean and used as the map and cache
	 * key.
	 */
	private class RequestListener<T> implements Response.Listener<T>,Response.ErrorListener{
		private long userId;
		public RequestListener(long userId){
			this.userId = userId;
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}
		@Override
		public void onResponse(T result) {
			
			//获取用户详情
			try {
				ContactsBean bean = HttpParseJsonUtil.getInstance().toContactsBean((JSONObject)result);
				// A bean with a nickname is stored under the id in both userDetailMap and the
				// cache, and the list then rebinds to show it. A parsed bean without a nickname
				// instead removes that id from the cache and deletes its messages. A null bean
				// changes nothing.
				if(bean!=null&&bean.getNickName()!=null&&!"".equals(bean.getNickName())){
					bean.setUserId(userId);
					userDetailMap.put(userId, bean);
					ContactCacheImp.instance().set(userId+"", bean);
					notifyDataSetChanged();
				}else{
					if(bean!=null){
						ContactCacheImp.instance().remove(userId+"");
						deleteUsers(userId);
					}
				}
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}		
		}
		/**
		 * 删除指定联系人
		 * @param withUid
		 */
		private void deleteUsers(final  long withUid){
			// Matches messages by the current room id, the current user's id and the other user's
			// id, all passed as strings, so only this conversation in this room is deleted.
			String selectString = "_roomId=? AND _userId=? AND _withUid=? ";
			String[] selectionArg = { StudioCacheImp.instance().getRoomId()+"",UserCacheImp.instance().getUserId()+"", withUid+""};
				
			mContext.getContentResolver().delete(ChatMessageProvider.CONTENT_URI, selectString, selectionArg);
		}
		
		
	}

	/**
	 * 布局内容控件的持有者
	 */
	static class ViewHolder {
		// 接受消息的视图
		RelativeLayout incominglay;
		RoundedImageView inUserIv;
		
		// 列表中的头部布局
		LinearLayout titlelay;
		TextView nickNameTv,msgTimeTv;

		// 消息主体
		QQFaceTextView inMessageTv;
		/**
		 * inContentIv holds a lone image shown with text and Iv1 to Iv3 the grid shown with text.
		 * Iv4 holds a lone image without text and Iv5 to Iv7 the grid without text.
		 */
		ImageView inContentIv,inContentMaskIv,inContentIv1,inContentIv2,inContentIv3,inContentIv4,inContentIv5,inContentIv6,inContentIv7;
		RelativeLayout inImglay1;
		LinearLayout inImglay2,inImglay3,inImglay4;
		TextView inMessageTv1,inMessageTv2;
		SoundPlayBar inSoundPlayBar;

		// 发送消息的视图
		RelativeLayout outgoinglay;
		RoundedImageView outUserIv;
		
		// 列表中的头部布局
		LinearLayout outUsertitlelay;
		TextView outUsernickNameTv, outUsermsgTimeTv;
		
		// 消息主体
		LinearLayout outImglay1,outImglay2,outImglay3,outImglay4;
		/**
		 * The outgoing views mirror the incoming set: Iv4 holds a lone image and Iv5 to Iv7 the
		 * grid, both without text.
		 */
		ImageView outContentIv4,outContentIv5,outContentIv6,outContentIv7;
		ImageView outContentIv, outContentMaskIv,outContentIv1, outContentIv2,
		outContentIv3; 
		QQFaceTextView outMessageTv;
		SoundPlayBar outSoundPlayBar;
		ProgressBar sdProgressBar;
		ImageView sendFailedIv;
		/**
		 * Wraps the outgoing text bubble and is shown for both text and voice messages.
		 */
		LinearLayout outLinear;
		TextView outMessageTv1,outMessageTv2;
		
		RelativeLayout total_relativeLayout;
		RelativeLayout inWebInfo;
		TextView inWebTitleTv;
		ImageView inWebPicIv;
		TextView inWebContentTv;
		
		
		RelativeLayout outWebInfo;
		TextView outWebTitleTv;
		ImageView outWebPicIv;
		TextView outWebContentTv;

		/**
		 * Column positions stored by newView and read by bindView for each row.
		 */
		int idColumnIndex;
		int targetGidColumnIndex;
		int senderIdColumnIndex;
		int directionColumnIndex;
		int deliveryStatusColumnIndex;
		int messageIdColumnIndex;
		int messageTimeColumnIndex;
		int propertyColumnIndex;
		int messageColumnIndex;

	}

	PopupWindow	window	= null;
	/**
	 * Assigned in the constructor and switched between in-call and normal modes around voice
	 * playback.
	 */
	AudioManager am;
}
