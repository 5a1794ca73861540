/*
 * Turns rows of a chat-message cursor into list items. Each item holds an incoming and an outgoing
 * layout, and bindView shows one of them, hides every optional block, then reveals only the blocks
 * that the parsed message body needs: text, voice clip, web link card and up to three images.
 * Sender details come from the contact cache. When a sender is missing from it, a Volley request
 * is sent, and its listener fills userDetailMap and the cache, then posts to the fragment's UI
 * handler. One SoundPlayer is shared by all rows, and trackMessageId with currSoundPlayBar record
 * which message is playing so that a recycled row can restart its animation on rebind.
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
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.logger.Log;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.ui.BrowseActivity;
import com.prilavia.jinxin.ui.ChatActivity;
import com.prilavia.jinxin.ui.ViewPointImageActivity;
import com.prilavia.jinxin.ui.fragment.GroupChatFragment;
import com.prilavia.jinxin.util.NetworkUtil;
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

public class GroupChatListAdapter extends BaseCursorAdapter {
	
	/**
	 * Message id of the clip now playing, or -1 when none is playing. bindView compares it with
	 * each row's message id so that the playing animation follows the message, not the recycled
	 * view. SpbOnClickListener sets it; a second tap on the same clip or the completion callback
	 * clears it.
	 */
	private long trackMessageId = -1L;
	
	/**
	 * Sender details fetched from the server, keyed by sender id. Only RequestListener fills it,
	 * and only for responses with a non-empty nickname. A key here stops bindView from queuing
	 * another request, and its value is copied into the contact cache on the next bind.
	 */
	private Map<Long,ContactsBean> userDetailMap = new HashMap<Long, ContactsBean>();
	
	private ContentResolver contentResolver;
	/**
	 * Avatars use a loading placeholder for loading, empty URI and failure. The single and multi
	 * image sets carry identical settings with the chat displayer, and web previews fall back to
	 * the article placeholder.
	 */
	private DisplayImageOptions headOptions;
	private DisplayImageOptions singleOptions;
	private DisplayImageOptions multiOptions;
	private DisplayImageOptions webImgOptions;
    RequestQueue queue;
	
	PopupWindow window = null;
	
	private FileWorker fileWorker;
	
	/**
	 * The constructor casts the given context to Activity, so this adapter must be built with an
	 * Activity. It is used to launch screens and to set the volume control stream.
	 */
	Activity mContext;
	private LayoutInflater inflater;
	/**
	 * Supplied by the caller; this adapter switches it to call mode when a clip starts and back to
	 * normal mode when playback ends, fails or is stopped.
	 */
	AudioManager am;
	private SoundPlayer soundPlayer;
	/**
	 * Bar animating for trackMessageId. It can still point at a view whose row was rebound to
	 * another message; bindView has then already stopped that bar and re-points this field when
	 * the tracked message is bound again.
	 */
	private SoundPlayBar currSoundPlayBar;

	/**
	 * Listener attached once to the shared player; state changes are ignored.
	 */
	private SoundPlayer.OnPlaybackListener playbackListener = new SoundPlayer.OnPlaybackListener() {
		
		@Override
		public void onStateChanged(int state) {
			
		}
		
		@Override
		public void onError(int error) {
			// Only the audio mode is restored here; trackMessageId and currSoundPlayBar keep their
			// values after a playback error.
			am.setMode(AudioManager.MODE_NORMAL);
		}
		
		@Override
		public void onCompletion() {
			// Clears the tracked message even when its bar was already stopped by recycling, so no
			// row restarts the animation after the clip has ended.
			if(currSoundPlayBar != null && currSoundPlayBar.isRunning()) {
				currSoundPlayBar.stop();
			}
			currSoundPlayBar = null;
			trackMessageId = -1L;
			am.setMode(AudioManager.MODE_NORMAL);
		}
	};
	
	public GroupChatListAdapter(Context context,FileWorker fileWorker,AudioManager am) {
		super(context, null, 0);
		
		// Throws ClassCastException if the context is not an Activity.
		this.mContext = (Activity)context;
		this.fileWorker = fileWorker;
		inflater = LayoutInflater.from(context);
		contentResolver = context.getContentResolver();
		// Built once per adapter and reused for every bind, so image loading keeps the same
		// caching and placeholders across rows.
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_online_loading)
		.showImageForEmptyUri(R.drawable.head_online_loading)
		.showImageOnFail(R.drawable.head_online_loading)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		singleOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new ChatBitmapDisplayer())
		.build();
		
		multiOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new ChatBitmapDisplayer())
		.build();
		
		webImgOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.article_url)
		.showImageForEmptyUri(R.drawable.article_url)
		.showImageOnFail(R.drawable.article_url)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new ChatBitmapDisplayer())
		.build();
		
		this.am = am;
		// One player for the whole list, so starting a clip in one row has to stop the clip of any
		// other row first, as SpbOnClickListener does.
		soundPlayer = new SoundPlayer();
		soundPlayer.setOnPlaybackListener(playbackListener);

        // One Volley queue shared by all adapters; each detail request for an unknown sender is
        // queued here from bindView.
        queue = JinXinApplication.getRequestQueue(mContext);
	}
	
	/**
	 * Column indexes come from the holder and were computed in newView from the cursor that
	 * inflated the view, so every cursor bound later must have the same column layout. The message
	 * column holds JSON that is split into text, image URLs, audio and web parts before any view
	 * is touched.
	 */
	@Override
	public void bindView(final View view, Context context, Cursor cursor) {
		final ViewHolder viewHolder = (ViewHolder)view.getTag();
		long targetGid = cursor.getLong(viewHolder.targetGidColumnIndex);
		final long senderId = cursor.getLong(viewHolder.senderIdColumnIndex);
		int direction = cursor.getInt(viewHolder.directionColumnIndex);
		int deliveryStatus = cursor.getInt(viewHolder.deliveryStatusColumnIndex);
		// The message id tags the voice bar and is matched against trackMessageId.
		long messageId = cursor.getLong(viewHolder.messageIdColumnIndex);
		long messageTime = cursor.getLong(viewHolder.messageTimeColumnIndex);
		String message = cursor.getString(viewHolder.messageColumnIndex);
		String content = null;
		ArrayList<String> imageUrls = null;
		LectureBean.A audioInfo = null;
		LectureBean.W webInfo = null;
		// A null message or a parse failure leaves all four parts null, so the row shows only its
		// header and avatar. The exception is printed and binding continues.
		if (message != null) {
			try {
				LectureBean lb = HttpParseJsonUtil.getInstance().toLectureObject(
						message);
				if (lb != null) {
					content = lb.getC();
					imageUrls = lb.getI();
					audioInfo = lb.getA();
					webInfo = lb.getW();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Stays null when the sender is neither cached nor fetched yet; the header then falls back
		// to the visitor name or an empty name.
		ContactsBean contactsBean = null;
		// Direction 1 binds the incoming layout and 2 the outgoing one. Any other value touches no
		// view, so a recycled row keeps what it showed before.
		if(direction==1){
			viewHolder.incominglay.setVisibility(View.VISIBLE);
			viewHolder.outgoinglay.setVisibility(View.GONE);
			
			// Every optional block is hidden and the level badge cleared first, because the view
			// may be recycled from a row of another kind. Each branch below shows only what this
			// message needs.
			viewHolder.titlelay.setVisibility(View.GONE);
			viewHolder.inMessageTv.setVisibility(View.GONE);
			viewHolder.inImglay1.setVisibility(View.GONE);
			viewHolder.inImglay2.setVisibility(View.GONE);
			viewHolder.inSoundPlayBar.setVisibility(View.GONE);
			viewHolder.inImglay3.setVisibility(View.GONE);
			viewHolder.inImglay4.setVisibility(View.GONE);
			viewHolder.inWebInfo.setVisibility(View.GONE);
			viewHolder.inLevel.setVisibility(View.GONE);
			viewHolder.inLevel.setImageResource(0);
			
			ContactCacheImp contactCacheImp = ContactCacheImp.instance();
			// The cache is keyed by the decimal string of the sender id.
			contactsBean = (ContactsBean) contactCacheImp.get(String.valueOf(senderId));
			if(contactsBean!=null){
				Utils.displayImage(contactsBean.headImg, viewHolder.inUserIv, headOptions);
			    if(contactsBean.getAuthorize()!=null && !"".equals(contactsBean.getAuthorize())){
			    	setImageResource(contactsBean, viewHolder.inLevel);
			    }
			}else{
				viewHolder.inLevel.setVisibility(View.GONE);
				viewHolder.inLevel.setImageResource(0);
				String senderIdStr =String.valueOf(senderId);
				// Ids with ten or more digits are treated as visitors: they get a fixed avatar and
				// no request is made. For example, 1234567890 has ten digits and gets the visitor
				// image, while 123456789 has nine and goes to the lookup below.
				if(senderIdStr!=null && senderIdStr.length()>=10){
					viewHolder.inUserIv.setImageResource(R.drawable.visitor);
				}else{
					// The same listener object serves as both success and error callback, and the
					// placeholder avatar stays until a later bind finds the sender in the map or
					// cache.
					if(!userDetailMap.containsKey(senderId)){
					    viewHolder.inUserIv.setImageResource(R.drawable.unloginhead);
                        RequestListener<JSONObject> listener = new RequestListener<JSONObject>(senderId);
                        queue.add(new JsonObjectRequest(Request.Method.POST, UrlBuildUtil.getUserDetail(senderId), null,
                                listener, listener));
					}else{
						contactsBean = userDetailMap.get(senderId);
						// Copying the fetched bean into the cache makes later binds of this sender
						// take the cache branch directly.
						contactCacheImp.set(String.valueOf(senderId),contactsBean);
						Utils.displayImage(contactsBean.headImg, viewHolder.inUserIv, headOptions);
					    if(contactsBean.getAuthorize()!=null && !"".equals(contactsBean.getAuthorize())){
					    	setImageResource(contactsBean, viewHolder.inLevel);
					    }
					}
				}
			}
			// The name and time header appears only for target groups 0, 1 and 2; rows of any
			// other group hide it.
			if(targetGid == 1L || targetGid == 2L || targetGid==0L){
				viewHolder.titlelay.setVisibility(View.VISIBLE);
				// Formatted as month-day and 24-hour hour:minute in the device's default time
				// zone; a new formatter is built on each bind.
				viewHolder.msgTimeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(messageTime)));
				if(contactsBean!=null){
					viewHolder.nickNameTv.setText(contactsBean.nickName);
				}else{
					String senderIdStr =String.valueOf(senderId);
					if(senderIdStr!=null && senderIdStr.length()>=10){
						// The visitor name is a fixed prefix plus the last four digits of the id,
						// so id 1234567890 yields the prefix followed by 7890.
						viewHolder.nickNameTv.setText("游客"+senderIdStr.substring(senderIdStr.length()-4, senderIdStr.length()));
					}else{
						viewHolder.nickNameTv.setText("");
					}
				}
			}else{
				viewHolder.titlelay.setVisibility(View.GONE);
			}
			// The branches are ordered: text wins over audio, and audio over the web card. A body
			// with both text and audio shows only the text, while images are handled separately
			// below.
			if(!TextUtils.isEmpty(content)){
				viewHolder.inMessageTv.setVisibility(View.VISIBLE);
				viewHolder.inMessageTv.setText(content);
			}else if(audioInfo!=null){
				String url = audioInfo.getUrl();
				long timeLength = audioInfo.getTimeLength();
				viewHolder.inSoundPlayBar.setTimeLength(timeLength);
				// The message id stored as tag is what SpbOnClickListener unboxes to decide
				// whether a tap stops or starts playback.
				viewHolder.inSoundPlayBar.setTag(messageId);
				viewHolder.inSoundPlayBar.setOnClickListener(new SpbOnClickListener());
				viewHolder.inSoundPlayBar.setVisibility(View.VISIBLE);
				fileWorker.loadFile(url, viewHolder.inSoundPlayBar);
				// Any animation left from the row this view showed before is stopped first. It is
				// restarted only when this message is the tracked one, and currSoundPlayBar is
				// re-pointed at this view so that a later stop reaches the bar on screen.
				if(viewHolder.inSoundPlayBar.isRunning()){
					viewHolder.inSoundPlayBar.stop();
				}
				if(trackMessageId == messageId && !viewHolder.inSoundPlayBar.isRunning()) {
					viewHolder.inSoundPlayBar.start();
					currSoundPlayBar = viewHolder.inSoundPlayBar;
				}
				
			}else if(webInfo!=null){
				viewHolder.inWebInfo.setVisibility(View.VISIBLE);
				final String imageUrl = webInfo.getP();
				final String title = webInfo.getT();
				final String webContent = webInfo.getC();
				final String webUrl = webInfo.getU();
				// The incoming preview image is loaded only when NetworkUtil reports a network;
				// otherwise no load is started for this view.
				if(NetworkUtil.isNetWorkAvalibleBool(mContext)){
					Utils.displayImage(imageUrl, viewHolder.inWebPicIv, webImgOptions);
				}
				// Empty or missing content falls back to fixed text. The title also falls back
				// when it is only whitespace, while the content check does not trim.
				if(webContent!=null && !"".equals(webContent)){
					viewHolder.inWebContentTv.setText(webContent);
				}else{
					viewHolder.inWebContentTv.setText("文章内容");
				}
				if(title!=null && !"".equals(title.trim())){
					viewHolder.inWebTitleTv.setText(title);
				}else{
					viewHolder.inWebTitleTv.setText("新闻标题");
				}
				// The click opens BrowseActivity with title, URL, content and image URL under the
				// browse_ keys, using the values captured when this row was bound.
				viewHolder.inWebInfo.setOnClickListener(new View.OnClickListener() {
					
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
			// One image with text uses the first image layout and moves the text into
			// inMessageTv1; one image alone uses the third layout. Two or more images use the
			// second layout with text or the fourth without it. Only the first three URLs are
			// shown, and the third slot appears only when there are exactly three; with four or
			// more it stays hidden.
			if(imageUrls!=null && imageUrls.size()>0){
				if(imageUrls.size()==1){
					if(content!=null && !TextUtils.isEmpty(content)){
						viewHolder.inMessageTv.setVisibility(View.GONE);
						
						viewHolder.inMessageTv1.setVisibility(View.VISIBLE);
						viewHolder.inMessageTv1.setText(content);
						
						viewHolder.inImglay1.setVisibility(View.VISIBLE);
						// The image is cleared before loading so that a recycled view does not
						// show the previous row's picture while the new one loads.
						viewHolder.inContentIv.setImageResource(0);
						Utils.displayImage(imageUrls.get(0), viewHolder.inContentIv, singleOptions);
						// The tag holds the whole URL list so that ImageOnClickListener can open
						// the viewer on all of the message's images.
						viewHolder.inContentIv.setTag(imageUrls);
						viewHolder.inContentIv.setOnClickListener(new ImageOnClickListener());
					}else{
						viewHolder.inImglay3.setVisibility(View.VISIBLE);
						viewHolder.inContentIv4.setImageResource(0);
						Utils.displayImage(imageUrls.get(0), viewHolder.inContentIv4, singleOptions);
						viewHolder.inContentIv4.setTag(imageUrls);
						viewHolder.inContentIv4.setOnClickListener(new ImageOnClickListener());
					}
				}else {
					if(content!=null && !TextUtils.isEmpty(content)){
						viewHolder.inMessageTv.setVisibility(View.GONE);
						
						viewHolder.inMessageTv2.setVisibility(View.VISIBLE);
						viewHolder.inMessageTv2.setText(content);
						
						viewHolder.inImglay2.setVisibility(View.VISIBLE);
						viewHolder.inContentIv1.setImageResource(0);
						viewHolder.inContentIv2.setImageResource(0);
						viewHolder.inContentIv3.setImageResource(0);
						viewHolder.inContentIv1.setVisibility(View.VISIBLE);
						viewHolder.inContentIv2.setVisibility(View.VISIBLE);
						// The third slot is hidden by default and revealed below only for exactly
						// three URLs; for two URLs it keeps its cleared image and stays hidden.
						viewHolder.inContentIv3.setVisibility(View.GONE);
						viewHolder.inContentIv1.setTag(imageUrls);
						viewHolder.inContentIv2.setTag(imageUrls);
						viewHolder.inContentIv3.setTag(imageUrls);
						viewHolder.inContentIv1.setOnClickListener(new ImageOnClickListener());
						viewHolder.inContentIv2.setOnClickListener(new ImageOnClickListener());
						viewHolder.inContentIv3.setOnClickListener(new ImageOnClickListener());
						Utils.displayImage(imageUrls.get(0), viewHolder.inContentIv1, multiOptions);
						Utils.displayImage(imageUrls.get(1), viewHolder.inContentIv2, multiOptions);
						if(imageUrls.size()==3){
							viewHolder.inContentIv3.setVisibility(View.VISIBLE);
							Utils.displayImage(imageUrls.get(2), viewHolder.inContentIv3, multiOptions);
						}
					}else{
						viewHolder.inImglay4.setVisibility(View.VISIBLE);
						viewHolder.inContentIv5.setImageResource(0);
						viewHolder.inContentIv6.setImageResource(0);
						viewHolder.inContentIv7.setImageResource(0);
						viewHolder.inContentIv5.setVisibility(View.VISIBLE);
						viewHolder.inContentIv6.setVisibility(View.VISIBLE);
						viewHolder.inContentIv7.setVisibility(View.GONE);
						viewHolder.inContentIv5.setTag(imageUrls);
						viewHolder.inContentIv6.setTag(imageUrls);
						viewHolder.inContentIv7.setTag(imageUrls);
						viewHolder.inContentIv5.setOnClickListener(new ImageOnClickListener());
						viewHolder.inContentIv6.setOnClickListener(new ImageOnClickListener());
						viewHolder.inContentIv7.setOnClickListener(new ImageOnClickListener());
						Utils.displayImage(imageUrls.get(0), viewHolder.inContentIv5, multiOptions);
						Utils.displayImage(imageUrls.get(1), viewHolder.inContentIv6, multiOptions);
						if(imageUrls.size()==3){
							viewHolder.inContentIv7.setVisibility(View.VISIBLE);
							Utils.displayImage(imageUrls.get(2), viewHolder.inContentIv7, multiOptions);
						}
				    }
					
				}	
			}
			
			// Tapping the sender's avatar does nothing for the current user's own messages. For
			// the current user's roles 30, 50 and 200, it sets the shared static chat target to 0
			// and the partner to the sender, then opens ChatActivity with the same values in the
			// bundle. Any other role does nothing.
			viewHolder.inUserIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long userId = UserCacheImp.instance().getUserId();
					if(senderId == userId)
						return;
					Bundle bundle;
					switch (UserPermissionCacheImp.instance().getRoleId(
							mContext)) {
					case 30:
					case 50:
					case 200: {
						bundle = new Bundle();
						StudioCacheImp.targetGid = 0L;
						StudioCacheImp.withUid = senderId;
						bundle.putLong("chatTarget", 0L);
						bundle.putLong("chatWithUid", senderId);
						UICommon.INSTANCE.showActivity(mContext,
								ChatActivity.class, bundle);
						break;
					}
					default:
						break;
					}
					
				}
			});
		}else if(direction==2){
			// Outgoing rows reset their optional blocks, the spinner, the failed icon and the
			// badge for the same recycling reason as incoming rows.
			viewHolder.outgoinglay.setVisibility(View.VISIBLE);
			viewHolder.incominglay.setVisibility(View.GONE);
			
			viewHolder.outImglay1.setVisibility(View.GONE);
			viewHolder.outImglay2.setVisibility(View.GONE);
			viewHolder.outLinear.setVisibility(View.GONE);
			viewHolder.outMessageTv.setVisibility(View.GONE);
			viewHolder.outSoundPlayBar.setVisibility(View.GONE);
			viewHolder.sdProgressBar.setVisibility(View.GONE);
			viewHolder.outImglay3.setVisibility(View.GONE);
			viewHolder.outImglay4.setVisibility(View.GONE);
			viewHolder.sendFailedIv.setVisibility(View.GONE);
			viewHolder.outWebInfo.setVisibility(View.GONE);
			viewHolder.outLevel.setVisibility(View.GONE);
			viewHolder.outLevel.setImageResource(0);
            UserBean user_bean=UserCacheImp.instance().getUserBean();
            // The avatar always comes from the logged-in user's bean, not from the row's sender
            // id.
            Utils.displayImage(user_bean.getFace_url(), viewHolder.outUserIv, headOptions);
			if(targetGid == 1L || targetGid == 2L || targetGid==0L){
				viewHolder.outUsertitlelay.setVisibility(View.VISIBLE);
				viewHolder.outUsermsgTimeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(messageTime)));
				ContactCacheImp contactCacheImp = ContactCacheImp.instance();
				// The badge uses the contact cache's own bean rather than the sender's, and
				// appears only when the header is shown. setImageResource may hide it again for
				// levels 0 and 5.
				ContactsBean contactsBean1 = contactCacheImp.getContactsBean();
			    if(contactsBean1!=null && contactsBean1.getAuthorize()!=null && !"".equals(contactsBean1.getAuthorize())){
					viewHolder.outLevel.setVisibility(View.VISIBLE);
			    	setImageResource(contactsBean1, viewHolder.outLevel);
			    }
				// When the user bean has no name, only ids with ten or more digits get the visitor
				// name; for shorter ids the name text is not set.
				if((user_bean.getName()!=null)){
					viewHolder.outUsernickNameTv.setText(user_bean.getName());
				}else{
					String senderIdStr = String.valueOf(senderId);
					if(senderIdStr!=null && senderIdStr.length()>=10){
						viewHolder.outUsernickNameTv.setText("游客"+senderIdStr.substring(senderIdStr.length()-4, senderIdStr.length()));
					}
				}
			}else{
				viewHolder.outUsertitlelay.setVisibility(View.GONE);
			}
			
			if(content!=null && !TextUtils.isEmpty(content)){
				viewHolder.outLinear.setVisibility(View.VISIBLE);
				viewHolder.outMessageTv.setVisibility(View.VISIBLE);
				viewHolder.outMessageTv.setText(content);
				// Status 5 shows the sending spinner; 3, 4 and 6 hide it; any other status keeps
				// the spinner hidden as reset above. Status 6 shows the failed icon.
				if(deliveryStatus == 5){
					viewHolder.sdProgressBar.setVisibility(View.VISIBLE);
					viewHolder.sendFailedIv.setVisibility(View.GONE);
				}else if(deliveryStatus == 3 || deliveryStatus == 4){
					viewHolder.sdProgressBar.setVisibility(View.GONE);
				}else if(deliveryStatus == 6){
					viewHolder.sdProgressBar.setVisibility(View.GONE);
					viewHolder.sendFailedIv.setVisibility(View.VISIBLE);
				}
			}else if(audioInfo!=null){
				viewHolder.outLinear.setVisibility(View.VISIBLE);
				String url = audioInfo.getUrl();
				String filePath = audioInfo.getFilePath();
				long timeLength = audioInfo.getTimeLength();
				viewHolder.outSoundPlayBar.setTimeLength(timeLength);
				viewHolder.outSoundPlayBar.setTag(messageId);
				viewHolder.outSoundPlayBar.setOnClickListener(new SpbOnClickListener());
				viewHolder.outSoundPlayBar.setVisibility(View.VISIBLE);
				if(filePath!=null){
					File file = new File(filePath);
					viewHolder.outSoundPlayBar.setFile(file);
				}else{
					fileWorker.loadFile(url, viewHolder.outSoundPlayBar);
				}
				if(viewHolder.outSoundPlayBar.isRunning()){
					viewHolder.outSoundPlayBar.stop();
				}
				if(trackMessageId == messageId && !viewHolder.outSoundPlayBar.isRunning()) {
					viewHolder.outSoundPlayBar.start();
					currSoundPlayBar = viewHolder.outSoundPlayBar;
				}
			}else if(webInfo!=null){
				viewHolder.outWebInfo.setVisibility(View.VISIBLE);
				final String imageUrl = webInfo.getP();
				final String title = webInfo.getT();
				final String webContent = webInfo.getC();
				final String webUrl = webInfo.getU();
				// Unlike the incoming card, the outgoing preview is loaded without a network
				// check.
				Utils.displayImage(imageUrl, viewHolder.outWebPicIv, webImgOptions);
				if(webContent!=null && !"".equals(webContent)){
					viewHolder.outWebContentTv.setText(webContent);
				}else{
					viewHolder.outWebContentTv.setText("文章内容");
				}
				if(title!=null && !"".equals(title.trim())){
					viewHolder.outWebTitleTv.setText(title);
				}else{
					viewHolder.outWebTitleTv.setText("新闻标题");
				}
				viewHolder.outWebInfo.setOnClickListener(new View.OnClickListener() {
					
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
			if(imageUrls!=null && imageUrls.size()>0){
				if(imageUrls.size()==1){
					if(content!=null && !TextUtils.isEmpty(content)){
						// The text moves next to the image, so outLinear, which was shown above
						// for text, is hidden again along with outMessageTv.
						viewHolder.outLinear.setVisibility(View.GONE);
						viewHolder.outMessageTv.setVisibility(View.GONE);
						
						viewHolder.outMessageTv1.setVisibility(View.VISIBLE);
						viewHolder.outMessageTv1.setText(content);
						
						viewHolder.outImglay1.setVisibility(View.VISIBLE);
						viewHolder.outContentIv.setImageResource(0);
						Utils.displayImage(imageUrls.get(0), viewHolder.outContentIv, singleOptions);
						viewHolder.outContentIv.setTag(imageUrls);
						viewHolder.outContentIv.setOnClickListener(new ImageOnClickListener());
					}else{
						viewHolder.outImglay3.setVisibility(View.VISIBLE);
						viewHolder.outContentIv4.setImageResource(0);
						Utils.displayImage(imageUrls.get(0), viewHolder.outContentIv4, singleOptions);
						viewHolder.outContentIv4.setTag(imageUrls);
						viewHolder.outContentIv4.setOnClickListener(new ImageOnClickListener());
					}
				}else {
					if(content!=null && !TextUtils.isEmpty(content)){
						viewHolder.outLinear.setVisibility(View.GONE);
						viewHolder.outMessageTv.setVisibility(View.GONE);
						
						viewHolder.outMessageTv2.setVisibility(View.VISIBLE);
						viewHolder.outMessageTv2.setText(content);
						
						viewHolder.outImglay2.setVisibility(View.VISIBLE);
						viewHolder.outContentIv1.setImageResource(0);
						viewHolder.outContentIv2.setImageResource(0);
						viewHolder.outContentIv3.setImageResource(0);
						viewHolder.outContentIv1.setVisibility(View.VISIBLE);
						viewHolder.outContentIv2.setVisibility(View.VISIBLE);
						viewHolder.outContentIv3.setVisibility(View.GONE);
						viewHolder.outContentIv1.setTag(imageUrls);
						viewHolder.outContentIv2.setTag(imageUrls);
						viewHolder.outContentIv3.setTag(imageUrls);
						viewHolder.outContentIv1.setOnClickListener(new ImageOnClickListener());
						viewHolder.outContentIv2.setOnClickListener(new ImageOnClickListener());
						viewHolder.outContentIv3.setOnClickListener(new ImageOnClickListener());
						Utils.displayImage(imageUrls.get(0), viewHolder.outContentIv1, multiOptions);
						Utils.displayImage(imageUrls.get(1), viewHolder.outContentIv2, multiOptions);
						if(imageUrls.size()==3){
							viewHolder.outContentIv3.setVisibility(View.VISIBLE);
							Utils.displayImage(imageUrls.get(2), viewHolder.outContentIv3, multiOptions);
						}
					}else{
						viewHolder.outImglay4.setVisibility(View.VISIBLE);
						viewHolder.outContentIv5.setImageResource(0);
						viewHolder.outContentIv6.setImageResource(0);
						viewHolder.outContentIv7.setImageResource(0);
						viewHolder.outContentIv5.setVisibility(View.VISIBLE);
						viewHolder.outContentIv6.setVisibility(View.VISIBLE);
						viewHolder.outContentIv7.setVisibility(View.GONE);
						viewHolder.outContentIv5.setTag(imageUrls);
						viewHolder.outContentIv6.setTag(imageUrls);
						viewHolder.outContentIv7.setTag(imageUrls);
						viewHolder.outContentIv5.setOnClickListener(new ImageOnClickListener());
						viewHolder.outContentIv6.setOnClickListener(new ImageOnClickListener());
						viewHolder.outContentIv7.setOnClickListener(new ImageOnClickListener());
						Utils.displayImage(imageUrls.get(0), viewHolder.outContentIv5, multiOptions);
						Utils.displayImage(imageUrls.get(1), viewHolder.outContentIv6, multiOptions);
						if(imageUrls.size()==3){
							viewHolder.outContentIv7.setVisibility(View.VISIBLE);
							Utils.displayImage(imageUrls.get(2), viewHolder.outContentIv7, multiOptions);
						}
					}
					
				}	
			}
		}
		
	}


	/**
	 * The start position is taken from the clicked view's id: inContentIv and inContentIv1 give 0,
	 * inContentIv2 gives 1, and inContentIv3 gives 2. Any other id, such as the outgoing image
	 * views or inContentIv4 to inContentIv7, adds no position, so the viewer receives only the URL
	 * list.
	 */
	public class ImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			@SuppressWarnings("unchecked")
			ArrayList<String> imageUrls = (ArrayList<String>) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("view_point_image_urls", imageUrls);
			if (viewId == R.id.inContentIv) {
				bundle.putInt("view_point_image_position", 0);
			} else if (viewId == R.id.inContentIv1) {
				bundle.putInt("view_point_image_position", 0);
			} else if (viewId == R.id.inContentIv2 ) {
				bundle.putInt("view_point_image_position", 1);
			} else if (viewId == R.id.inContentIv3) {
				bundle.putInt("view_point_image_position", 2);
			}
			UICommon.INSTANCE.showActivity(mContext,
					ViewPointImageActivity.class, bundle);
		}
		
	}
	
	/**
	 * Builds one holder per inflated view. It stores view references and the cursor's column
	 * indexes, and getColumnIndex returns -1 for any column the cursor lacks. The holder is kept
	 * as the view's tag and read back in bindView.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating with a null root means the layout's own root layout parameters are not applied
		// from the list.
		View view = inflater.inflate(R.layout.chat_list_item_copy,null );
		
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.total_relativeLayout = (RelativeLayout)view.findViewById(R.id.total_relativeLayout);
		viewHolder.incominglay = (RelativeLayout)view.findViewById(R.id.incominglay);
		viewHolder.inUserIv = (RoundedImageView)view.findViewById(R.id.inUserIv);
		viewHolder.titlelay = (LinearLayout)view.findViewById(R.id.titlelay);
		viewHolder.nickNameTv = (TextView)view.findViewById(R.id.nickNameTv);
		viewHolder.inLevel = (ImageView)view.findViewById(R.id.inLevel);
		viewHolder.msgTimeTv = (TextView)view.findViewById(R.id.msgTimeTv);
		viewHolder.inMessageTv = (QQFaceTextView)view.findViewById(R.id.inMessageTv);
		viewHolder.inImglay1 = (RelativeLayout)view.findViewById(R.id.inImglay1);
		viewHolder.inContentIv = (ImageView)view.findViewById(R.id.inContentIv);
		viewHolder.inContentMaskIv = (ImageView)view.findViewById(R.id.inContentMaskIv);
		viewHolder.inImglay2 = (LinearLayout)view.findViewById(R.id.inImglay2);
		viewHolder.inContentIv1 = (ImageView)view.findViewById(R.id.inContentIv1);
		viewHolder.inContentIv2 = (ImageView)view.findViewById(R.id.inContentIv2);
		viewHolder.inContentIv3 = (ImageView)view.findViewById(R.id.inContentIv3);
		viewHolder.inSoundPlayBar = (SoundPlayBar)view.findViewById(R.id.inSoundPlayBar);
		viewHolder.outgoinglay = (RelativeLayout)view.findViewById(R.id.outgoinglay);
		viewHolder.outUserIv = (RoundedImageView)view.findViewById(R.id.outUserIv);
		viewHolder.outMessageTv = (QQFaceTextView)view.findViewById(R.id.outMessageTv);
		viewHolder.outSoundPlayBar = (SoundPlayBar)view.findViewById(R.id.outSoundPlayBar);
		viewHolder.sdProgressBar = (ProgressBar)view.findViewById(R.id.sdProgressBar);
		viewHolder.outUsernickNameTv = (TextView)view.findViewById(R.id.outUsernickNameTv);
		viewHolder.outUsermsgTimeTv = (TextView)view.findViewById(R.id.outUsermsgTimeTv);
		viewHolder.outUsertitlelay = (LinearLayout)view.findViewById(R.id.outUsertitlelay);
		viewHolder.inMessageTv1 = (TextView)view.findViewById(R.id.inMessageTv1);
		viewHolder.inMessageTv2 = (TextView)view.findViewById(R.id.inMessageTv2);
		viewHolder.outImglay2 = (LinearLayout)view.findViewById(R.id.outImglay2);
		viewHolder.outContentIv1 = (ImageView)view.findViewById(R.id.outContentIv1);
		viewHolder.outContentIv2 = (ImageView)view.findViewById(R.id.outContentIv2);
		viewHolder.outContentIv3 = (ImageView)view.findViewById(R.id.outContentIv3);
		
		viewHolder.outImglay1 = (LinearLayout)view.findViewById(R.id.outImglay1);
		viewHolder.outContentIv = (ImageView)view.findViewById(R.id.outContentIv);
		viewHolder.outContentMaskIv = (ImageView)view.findViewById(R.id.outContentMaskIv);
		viewHolder.outMessageTv1 = (TextView)view.findViewById(R.id.outMessageTv1);
		viewHolder.outMessageTv2 = (TextView)view.findViewById(R.id.outMessageTv2);
		viewHolder.outLinear = (LinearLayout)view.findViewById(R.id.outLinear);
		
		viewHolder.idColumnIndex = cursor.getColumnIndex("_id");
		viewHolder.targetGidColumnIndex = cursor.getColumnIndex("_targetGid");
		viewHolder.senderIdColumnIndex = cursor.getColumnIndex("_senderId");
		viewHolder.directionColumnIndex = cursor.getColumnIndex("_direction");
		viewHolder.deliveryStatusColumnIndex = cursor.getColumnIndex("_deliveryStatus");
		viewHolder.messageIdColumnIndex = cursor.getColumnIndex("_messageId");
		viewHolder.messageTimeColumnIndex = cursor.getColumnIndex("_messageTime");
		viewHolder.propertyColumnIndex = cursor.getColumnIndex("_property");
		viewHolder.messageColumnIndex = cursor.getColumnIndex("_message");
		
		viewHolder.outImglay3 =(LinearLayout)view.findViewById(R.id.outImglay3);
		viewHolder.outImglay4 =(LinearLayout)view.findViewById(R.id.outImglay4);
		
		viewHolder.outContentIv4 = (ImageView)view.findViewById(R.id.outContentIv4);
		viewHolder.outContentIv5 = (ImageView)view.findViewById(R.id.outContentIv5);
		viewHolder.outContentIv6= (ImageView)view.findViewById(R.id.outContentIv6);
		viewHolder.outContentIv7 = (ImageView)view.findViewById(R.id.outContentIv7);
		
		viewHolder.inWebInfo = (RelativeLayout)view.findViewById(R.id.inWebInfo);
		viewHolder.inWebTitleTv = (TextView)view.findViewById(R.id.inWebTitleTv);
		viewHolder.inWebPicIv = (ImageView)view.findViewById(R.id.inWebPicIv);
		viewHolder.inWebContentTv = (TextView)view.findViewById(R.id.inWebContentTv);
		viewHolder.outWebInfo = (RelativeLayout)view.findViewById(R.id.outWebInfo);
		viewHolder.outWebTitleTv = (TextView)view.findViewById(R.id.outWebTitleTv);
		viewHolder.outWebPicIv = (ImageView)view.findViewById(R.id.outWebPicIv);
		viewHolder.outWebContentTv = (TextView)view.findViewById(R.id.outWebContentTv);
		
		viewHolder.inImglay3 = (LinearLayout)view.findViewById(R.id.inImglay3);
		viewHolder.inImglay4 = (LinearLayout)view.findViewById(R.id.inImglay4);
		viewHolder.inContentIv4 = (ImageView)view.findViewById(R.id.inContentIv4);
		viewHolder.inContentIv5 = (ImageView)view.findViewById(R.id.inContentIv5);
		viewHolder.inContentIv6 = (ImageView)view.findViewById(R.id.inContentIv6);
		viewHolder.inContentIv7 = (ImageView)view.findViewById(R.id.inContentIv7);
		viewHolder.sendFailedIv = (ImageView)view.findViewById(R.id.sendFailedIv);
		
		viewHolder.outLevel = (ImageView)view.findViewById(R.id.outLevel);
		
		view.setTag(viewHolder);
		return view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		return v;
	}
	
	/**
	 * The authorize string is parsed with Integer.valueOf, and the user level with Byte.valueOf,
	 * so a non-numeric value throws NumberFormatException; callers check only for null and empty.
	 * Codes 200, 30 and 50 show fixed badges, while 0 and 5 hide the view. Code 10 picks a badge
	 * by user level from 1 to 5, so authorize "10" with level "3" shows the third one. Other codes
	 * leave the view as the caller reset it.
	 */
	private void setImageResource(ContactsBean contactsBean,ImageView imageView){
		if(contactsBean!=null && imageView!=null){
			switch (Integer.valueOf(contactsBean.getAuthorize())) {
			case 200:
				imageView.setImageResource(R.drawable.twofangzhu);
				imageView.setVisibility(View.VISIBLE);
				break;
			case 30:
				imageView.setImageResource(R.drawable.twovipkefu);
				imageView.setVisibility(View.VISIBLE);
				break;
			case 50:
				imageView.setImageResource(R.drawable.twojiangshi);
				imageView.setVisibility(View.VISIBLE);
				break;
			case 0:
				imageView.setVisibility(View.GONE);
				break;
			case 5:
				imageView.setVisibility(View.GONE);
				break;
			case 10:
				switch (Byte.valueOf(contactsBean.getUserlevel())) {
				case 1:
					imageView.setImageResource(R.drawable.twovip1);
					break;
				case 2:
					imageView.setImageResource(R.drawable.twovip2);
					break;
				case 3:
					imageView.setImageResource(R.drawable.twovip3);
					break;
				case 4:
					imageView.setImageResource(R.drawable.twovip4);
					break;
				case 5:
					imageView.setImageResource(R.drawable.twovip5);
					break;
				default:
					break;
				}
				// For code 10 the view is made visible even when the level is outside 1 to 5, and
				// it then shows whatever image it had, which the callers clear to none.
				imageView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * View references and column indexes for one row, looked up once in newView so that bindView
	 * does no findViewById or column lookup per bind.
	 */
	static class ViewHolder {
		RelativeLayout total_relativeLayout;
		RelativeLayout incominglay;
		RoundedImageView  inUserIv;
		LinearLayout titlelay;
		TextView nickNameTv;
		ImageView inLevel;
		TextView msgTimeTv;
		QQFaceTextView inMessageTv;
		RelativeLayout inImglay1;
		ImageView inContentIv;
		ImageView inContentMaskIv;
		LinearLayout inImglay2;
		ImageView inContentIv1;
		ImageView inContentIv2;
		ImageView inContentIv3;
		SoundPlayBar inSoundPlayBar;
		RelativeLayout outgoinglay;
		RoundedImageView outUserIv;
		QQFaceTextView outMessageTv;
		SoundPlayBar outSoundPlayBar;
		ProgressBar sdProgressBar;
		TextView outUsernickNameTv;
		TextView outUsermsgTimeTv;
		LinearLayout outUsertitlelay;
		TextView inMessageTv1;
		TextView inMessageTv2;
		LinearLayout outImglay2;
		ImageView outContentIv1;
		ImageView outContentIv2;
		ImageView outContentIv3;
		LinearLayout outImglay1;
		ImageView outContentIv;
		ImageView outContentMaskIv;
		TextView outMessageTv1;
		TextView outMessageTv2;
		LinearLayout outLinear;
		int idColumnIndex;
		int targetGidColumnIndex;
		int senderIdColumnIndex;
		int directionColumnIndex;
		int deliveryStatusColumnIndex;
		int messageIdColumnIndex;
		int messageTimeColumnIndex;
		int propertyColumnIndex;
		int messageColumnIndex;
		LinearLayout outImglay3;
		LinearLayout outImglay4;
		ImageView outContentIv4;
		ImageView outContentIv5;
		ImageView outContentIv6;
		ImageView outContentIv7;
		
		RelativeLayout inWebInfo;
		TextView inWebTitleTv;
		ImageView inWebPicIv;
		TextView inWebContentTv;
		RelativeLayout outWebInfo;
		TextView outWebTitleTv;
		ImageView outWebPicIv;
		TextView outWebContentTv;
		
		LinearLayout inImglay3;
		LinearLayout inImglay4;
		ImageView inContentIv4;
		ImageView inContentIv5;
		ImageView inContentIv6;
		ImageView inContentIv7;
		
		ImageView sendFailedIv;
		
		ImageView outLevel;
		
	}

	
	/**
	 * Sets the row's delivery status to 4 on a new background thread. The row URI is the provider
	 * URI plus "/" and the id, so id 15 updates CONTENT_URI/15. The caller gets no signal when the
	 * update finishes.
	 */
	public void markAsRead(final int id) {
	    Thread thread = new Thread() {
	    	public void run() {
	    		Uri rowUri = Uri.parse(ChatProvider.CONTENT_URI + "/" + id);
	    		ContentValues values = new ContentValues();
	    		values.put("_deliveryStatus", 4);
	    		contentResolver.update(rowUri, values, null, null);
	    	}
	    };
	    thread.start();
	}
	
	/**
	 * Runs the contact lookup task; its callback refreshes the whole list whatever the result is.
	 */
	private void getUserInfo(Long userId){
		GetContactsInfoAsyncTask getInfoAsyncTask = new GetContactsInfoAsyncTask(mContext,userId);
		getInfoAsyncTask.setCallback(new GetUserTaskCallback());
		getInfoAsyncTask.execute();
	}
	
	class GetUserTaskCallback implements TaskCallback{

		@Override
		public void callback(Object result) {
			notifyDataSetChanged();
		}
	}
	
	public static void copy(String content, Context context){
	}
	
	/**
	 * Deletes the chat-message rows that match the current room, the current user and the given
	 * partner id. The three selection arguments are bound in the same order as the placeholders,
	 * and the delete runs on the calling thread.
	 */
	private void deleteUsers(long withUid){
		String localSelection = "_roomId=? AND _userId=? AND _withUid=? ";
		String localRoomId = StudioCacheImp.instance().getRoomId()+"";
		String userId = UserCacheImp.instance().getUserId()+"";
		String withUid1 = withUid+"";
		String[] selectionArgs1 = { localRoomId,userId,withUid1 };
		mContext.getContentResolver().delete(ChatMessageProvider.CONTENT_URI, localSelection, selectionArgs1);
	}

	/**
	 * Reacts only once the bar has a file with a non-empty path. A tap on the tracked message
	 * stops it, but only if its bar is still running. A tap on any other message stops the running
	 * clip, makes this bar current, starts its animation and plays the file.
	 */
	class SpbOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SoundPlayBar spb = (SoundPlayBar)v;
			// The tag must be the boxed message id set in bindView; any other tag type fails this
			// cast.
			long id = (Long)spb.getTag();
			File mFile = spb.getFile();
			if(mFile!=null){
				String s = mFile.getPath();
				if(s!=null && !"".equals(s)){
					if(id == trackMessageId) {
						if(currSoundPlayBar != null && currSoundPlayBar.isRunning()) {
							currSoundPlayBar.stop();
							soundPlayer.stopPlayback();
							am.setMode(AudioManager.MODE_NORMAL);
							currSoundPlayBar = null;
							trackMessageId = -1L;
						}
					}else {
						if(currSoundPlayBar != null && currSoundPlayBar.isRunning()) {
							soundPlayer.stopPlayback();
							currSoundPlayBar.stop();
						}
						currSoundPlayBar = spb;
						trackMessageId = id;
						currSoundPlayBar.start();
						// route playback through the earpiece in call mode
						am.setSpeakerphoneOn(false);
						mContext.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
						// Call mode lasts while the clip plays; its end, a failure or a stop
						// sets the normal mode again.
						am.setMode(AudioManager.MODE_IN_CALL);
						soundPlayer.startPlayback(mFile);
					}
				}
				
			}
		}
		
	}

    /**
     * Handles a sender-detail request for one user id. Errors are ignored, so the sender stays out
     * of userDetailMap and the next bind of that sender queues a new request.
     */
    private class RequestListener<T> implements Response.Listener<T>, Response.ErrorListener {

        private long userId;

        public RequestListener(long userId) {
            this.userId = userId;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }

        @Override
        public void onResponse(T response) {
            try {
                // The response is cast to JSONObject, so this listener only works with JSON object
                // requests.
                ContactsBean contactsBean = HttpParseJsonUtil.getInstance().toContactsBean(
                        (JSONObject) response);
                // A missing bean or an empty nickname removes the sender from the contact cache
                // and deletes that partner's rows for the current room and user.
                if (contactsBean == null || contactsBean.getNickName() == null
                        || "".equals(contactsBean.getNickName())) {
                    ContactCacheImp.instance().remove(String.valueOf(userId));
                    deleteUsers(userId);
                } else {
                    // The requested id is stamped onto the bean before it is stored, so the map,
                    // the cache and the bean agree on it. The message code 278 is then sent to the
                    // fragment's UI handler.
                    contactsBean.setUserId(userId);
                    userDetailMap.put(userId, contactsBean);
                    ContactCacheImp.instance().set(String.valueOf(userId), contactsBean);
                    GroupChatFragment.getUIHandler().sendEmptyMessage(278);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Forwards to the app logger under the given function name.
	 */
	public void log(String fun, String info) {
		Log.log(fun, info);
	}
	
}
