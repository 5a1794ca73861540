/*
 * Renders the rows of a group chat list from a message cursor, with incoming rows on the left and
 * outgoing rows on the right. Each row is inflated once by newView, which caches child views and
 * cursor column indexes in a ViewHolder. bindView reuses that holder to parse the row's JSON
 * payload and show text, voice, web-card or image content. Sender details come from
 * ContactCacheImp first; for other uids the adapter queues a Volley request whose listener fills
 * userDetailMap and the cache and asks the fragment to refresh. Voice playback state is held in
 * trackMessageId and currSoundPlayBar, which bindView and the play-bar click listener both read
 * and write, so a recycled row can show the right playing state.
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
import android.view.View.OnClickListener;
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
import com.prilavia.jinxin.ui.fragment.GroupChatFragment2;
import com.prilavia.jinxin.util.NetworkUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.downloader.FileWorker;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.util.qqFace.QQFaceTextView;
import com.prilavia.jinxin.util.recorder.SoundPlayer;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.recorder.SoundPlayBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cursor-backed adapter whose playback, web-card and avatar click handlers all start activities
 * through mContext, so the adapter must be created with an Activity context.
 */
public class GroupChatListAdapter2 extends BaseCursorAdapter {

	private ContentResolver	contentResolver;

	private LayoutInflater	inflater;

	private FileWorker		fileWorker;
	AudioManager			am;

	/**
	 * Message id of the voice clip now playing, or -1 when nothing plays; bindView compares each
	 * row's message id with it to restart the play animation on the recycled bar.
	 */
	private long			trackMessageId	= -1;

	/**
	 * Play bar currently animating for trackMessageId; it points at a recycled view, so bindView
	 * reassigns it whenever the tracked row is bound again.
	 */
	private SoundPlayBar	currSoundPlayBar;

	private SoundPlayer		soundPlayer;
	Activity				mContext;
	RequestQueue			queue;
	PopupWindow				window			= null;

	/**
	 * Sender details that arrived from the user-detail request, keyed by uid. A uid enters this
	 * map only after a response with a non-empty nickname, and bindView copies the entry back into
	 * ContactCacheImp when the cache has no bean for that uid.
	 */
	private Map<Long, ContactsBean> userDetailMap = new HashMap<Long, ContactsBean>();

	/**
	 * Playback callbacks from SoundPlayer. Completion stops the running bar, clears the tracked id
	 * and restores normal audio mode; an error only restores the audio mode.
	 */
	private SoundPlayer.OnPlaybackListener	playbackListener	= new SoundPlayer.OnPlaybackListener() {

																	@Override
																	public void onStateChanged(int state) {
																	}

																	@Override
																	public void onError(int error) {
																		am.setMode(AudioManager.MODE_NORMAL);
																	}

																	@Override
																	public void onCompletion() {
																		// The bar may already have been stopped by a rebind
																		// or by the click listener, so it is stopped only
																		// while still running.
																		if (currSoundPlayBar != null
																				&& currSoundPlayBar.isRunning()) {
																			currSoundPlayBar.stop();
																		}
																		currSoundPlayBar = null;
																		trackMessageId = -1;
																		am.setMode(AudioManager.MODE_NORMAL);
																	}
																};

	/**
	 * Starts with no cursor (null, flags 0); rows appear once a cursor is supplied to the base
	 * adapter. The context is cast to Activity, so any other Context type fails here.
	 */
	public GroupChatListAdapter2(Context ctx, FileWorker fileWorker, AudioManager am) {
		super(ctx, null, 0);

		mContext = (Activity) ctx;

		this.fileWorker = fileWorker;
		inflater = LayoutInflater.from(ctx);
		contentResolver = ctx.getContentResolver();

		this.am = am;

		// One player per adapter, so starting a new clip must stop the previous one through this
		// same instance.
		soundPlayer = new SoundPlayer();
		soundPlayer.setOnPlaybackListener(playbackListener);
		// All adapter instances share one Volley request queue.
		queue = JinXinApplication.getRequestQueue(mContext);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		// The holder was attached in newView; its cached column indexes assume every cursor bound
		// here has the same column layout.
		ViewHolder vh = (ViewHolder) convertView.getTag();
		final long targetGid = cursor.getLong(vh.targetGidColumnIndex);
		final long senderUid = cursor.getLong(vh.senderIdColumnIndex);
		int direction = cursor.getInt(vh.directionColumnIndex);
		int deliveryStatus = cursor.getInt(vh.deliveryStatusColumnIndex);
		long messageId = cursor.getLong(vh.messageIdColumnIndex);
		final long messageTime = cursor.getLong(vh.messageTimeColumnIndex);
		String message = cursor.getString(vh.messageColumnIndex);

		// Payload fields stay null when the message column is null, fails to parse or yields no
		// bean, which leaves every content area of the row hidden.
		String messageContent = null;
		ArrayList<String> imageUrlList = null;
		LectureBean.A audioB = null;
		LectureBean.W webInfo = null;
		if (message != null) {
			try {
				LectureBean bean = HttpParseJsonUtil.getInstance().toLectureObject(message);
				if (bean != null) {
					messageContent = bean.getC();
					imageUrlList = bean.getI();
					audioB = bean.getA();
					webInfo = bean.getW();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Direction 1 is laid out as an incoming row and 2 as an outgoing one; any other value
		// leaves the recycled view as it was last bound.
		if (direction == 1) {
			// 接收到的消息
			vh.incominglay.setVisibility(View.VISIBLE);
			vh.outgoinglay.setVisibility(View.GONE);
			// 标题栏
			vh.titlelay.setVisibility(View.GONE);
			// 文字
			vh.inMessageTv.setVisibility(View.GONE);
			// 图片center crop 1
			vh.inImglay1.setVisibility(View.GONE);
			// 图片center crop 2
			vh.inImglay2.setVisibility(View.GONE);
			// 语音
			vh.inSoundPlayBar.setVisibility(View.GONE);
			vh.inImglay3.setVisibility(View.GONE);
			vh.inImglay4.setVisibility(View.GONE);
			vh.inWebInfo.setVisibility(View.GONE);
			vh.inLevel.setVisibility(View.GONE);
			// Every incoming content area is reset to hidden first because the view is recycled;
			// each branch below then shows only the parts this message uses.
			vh.inLevel.setImageResource(0);

			// setHeadImage
			ContactsBean cb = (ContactsBean) ContactCacheImp.instance().get(senderUid + "");
			// A cached contact gives the head image and, when its authorize value is non-empty,
			// the level badge through setImageResource.
			if (cb != null) {
				displayImage(cb.headImg, vh.inUserIv);
				if (cb.getAuthorize() != null && !"".equals(cb.getAuthorize())) {
					// 设置vip
					setImageResource(cb, vh.inLevel);
				}
			} else {
				vh.inLevel.setVisibility(View.GONE);
				vh.inLevel.setImageResource(0);
				String senderUid_ = senderUid + "";
				// Uids of ten or more digits get the visitor head image and never trigger a detail
				// request; for example 1234567890 has ten digits and takes this path.
				if (senderUid_.length() >= 10) {
					// 游客头像
					vh.inUserIv.setImageResource(R.drawable.visitor);
				} else {
					// Until a successful response lands in userDetailMap, each bind of this sender
					// shows the placeholder head and queues a POST for the user's details.
					if (!userDetailMap.containsKey(senderUid)) {
						vh.inUserIv.setImageResource(R.drawable.unloginhead);
						RequestListener<JSONObject> listener = new RequestListener<JSONObject>(senderUid);
						queue.add(new JsonObjectRequest(Request.Method.POST, UrlBuildUtil.getUserDetail(senderUid), null, listener, listener));
					} else {
						// Promotes the fetched details into ContactCacheImp, so the next bind of
						// this sender takes the cached path above.
						cb = userDetailMap.get(senderUid);
						ContactCacheImp.instance().set(senderUid + "", cb);
						displayImage(cb.headImg, vh.inUserIv);
						if (cb.getAuthorize() != null && !"".equals(cb.getAuthorize())) {
							// 设置vip
							setImageResource(cb, vh.inLevel);
						}
					}
				}
			}

			// Only target gids 0, 1 and 2 show the title bar with time and nickname; other targets
			// hide it.
			if (targetGid == 1 || targetGid ==2 ||targetGid == 0) {
				vh.titlelay.setVisibility(View.VISIBLE);
				// Formats epoch milliseconds in the device's default time zone as month-day
				// hour:minute, for example 03-05 14:07.
				String time1 = new SimpleDateFormat("MM-dd HH:mm").format(new Date(messageTime));
				vh.msgTimeTv.setText(time1);
				if (cb != null) {
					vh.nickNameTv.setText(cb.nickName);
				} else {
					String senderUid_ = senderUid + "";
					if (senderUid_.length() >= 10) {
						// Visitor name is the prefix text plus the last four digits of the uid, so
						// uid 1234567890 shows the prefix followed by 7890.
						vh.nickNameTv.setText("游客" + senderUid_.substring(senderUid_.length() - 4, senderUid_.length()));
					} else {
						vh.nickNameTv.setText("");
					}
				}
			} else {
				vh.titlelay.setVisibility(View.GONE);
			}

			// Text, audio and web card are exclusive and checked in that order; a message with
			// text never shows its audio or web card.
			if (!TextUtils.isEmpty(messageContent)) {
				vh.inMessageTv.setVisibility(View.VISIBLE);
				vh.inMessageTv.setText(messageContent);
			} else if (audioB != null) {
				String url = audioB.getUrl();
				long timeLength = audioB.getTimeLength();
				vh.inSoundPlayBar.setTimeLength(timeLength);
				// The message id stored as the tag is what SpbOnClickListener reads back to decide
				// which clip is being toggled.
				vh.inSoundPlayBar.setTag(messageId);
				vh.inSoundPlayBar.setOnClickListener(new SpbOnClickListener());
				vh.inSoundPlayBar.setVisibility(View.VISIBLE);

				// The file worker attaches the downloaded audio file to the bar; until it does,
				// the bar has no file and a tap on it does nothing.
				fileWorker.loadFile(url, vh.inSoundPlayBar);

				// A recycled bar may still be animating for another message, so it is stopped
				// before deciding whether this row is the one playing.
				if (vh.inSoundPlayBar.isRunning()) {
					vh.inSoundPlayBar.stop();
				}
				// Restarts the animation when the playing clip's row is rebound and makes this bar
				// the current one, so completion and the next tap stop the visible bar.
				if (trackMessageId == messageId) {
					if (!vh.inSoundPlayBar.isRunning()) {
						vh.inSoundPlayBar.start();
						currSoundPlayBar = vh.inSoundPlayBar;
					}
				}

			} else if (webInfo != null) {
				vh.inWebInfo.setVisibility(View.VISIBLE);
				final String  imageUrl = webInfo.getP();
				final String title = webInfo.getT();
				final String webContent = webInfo.getC();
				final String webUrl = webInfo.getU();
				// The incoming web-card picture is only requested when a network is available; the
				// title and summary still fall back to placeholder text when empty.
				if (NetworkUtil.isNetWorkAvalibleBool(mContext)) {
					displayImage(imageUrl, vh.inWebPicIv);
				}
				if (webContent != null && !"".equals(webContent)) {
					vh.inWebContentTv.setText(webContent);
				} else {
					vh.inWebContentTv.setText("文章内容");
				}
				if (title != null && !"".equals(title.trim())) {
					vh.inWebTitleTv.setText(title);
				} else {
					vh.inWebTitleTv.setText("新闻标题");
				}

				// The click opens BrowseActivity with the card's title, url, summary and picture
				// url as extras, captured from this bind.
				vh.inWebInfo.setOnClickListener(new OnClickListener() {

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
			// Images are handled after the text branch because a message with images and text
			// moves its text out of inMessageTv into the caption view beside the images.
			if (imageUrlList != null && imageUrlList.size() > 0) {
				if (imageUrlList.size() == 1) {
					// One image with text uses inImglay1 with its caption; one image without text
					// uses the standalone inImglay3 cell.
					if (messageContent != null && !TextUtils.isEmpty(messageContent)) {
						vh.inMessageTv.setVisibility(View.GONE);
						vh.inMessageTv1.setVisibility(View.VISIBLE);
						vh.inMessageTv1.setText(messageContent);
						vh.inImglay1.setVisibility(View.VISIBLE);
						vh.inContentIv.setImageResource(0);
						displayImage(imageUrlList.get(0), vh.inContentIv);
						vh.inContentIv.setTag(imageUrlList);
						vh.inContentIv.setOnClickListener(new ImageOnClickListener());
					} else {
						vh.inImglay3.setVisibility(View.VISIBLE);
						vh.inContentIv4.setImageResource(0);
						displayImage(imageUrlList.get(0), vh.inContentIv4);
						vh.inContentIv4.setTag(imageUrlList);
						vh.inContentIv4.setOnClickListener(new ImageOnClickListener());
					}
				} else {
					// Two or more images fill up to three cells: the third cell shows only when
					// the list has exactly three URLs, so a list of four shows just the first two.
					if (messageContent != null && !TextUtils.isEmpty(messageContent)) {
						vh.inMessageTv.setVisibility(View.GONE);
						vh.inMessageTv2.setVisibility(View.VISIBLE);
						vh.inMessageTv2.setText(messageContent);
						vh.inImglay2.setVisibility(View.VISIBLE);
						vh.inContentIv1.setImageResource(0);
						vh.inContentIv2.setImageResource(0);
						vh.inContentIv3.setImageResource(0);
						vh.inContentIv1.setVisibility(View.VISIBLE);
						vh.inContentIv2.setVisibility(View.VISIBLE);
						// The third cell starts hidden for each bind and is reopened below only
						// for a three-image list.
						vh.inContentIv3.setVisibility(View.GONE);
						vh.inContentIv1.setTag(imageUrlList);
						vh.inContentIv2.setTag(imageUrlList);
						vh.inContentIv3.setTag(imageUrlList);
						vh.inContentIv1.setOnClickListener(new ImageOnClickListener());
						vh.inContentIv2.setOnClickListener(new ImageOnClickListener());
						vh.inContentIv3.setOnClickListener(new ImageOnClickListener());
						displayImage(imageUrlList.get(0), vh.inContentIv1);
						displayImage(imageUrlList.get(1), vh.inContentIv2);
						if (imageUrlList.size() == 3) {
							vh.inContentIv3.setVisibility(View.VISIBLE);
							displayImage(imageUrlList.get(2), vh.inContentIv3);
						}
					} else {
						vh.inImglay4.setVisibility(View.VISIBLE);
						vh.inContentIv5.setImageResource(0);
						vh.inContentIv6.setImageResource(0);
						vh.inContentIv7.setImageResource(0);
						vh.inContentIv5.setVisibility(View.VISIBLE);
						vh.inContentIv6.setVisibility(View.VISIBLE);
						vh.inContentIv7.setVisibility(View.GONE);
						vh.inContentIv5.setTag(imageUrlList);
						vh.inContentIv6.setTag(imageUrlList);
						vh.inContentIv7.setTag(imageUrlList);
						vh.inContentIv5.setOnClickListener(new ImageOnClickListener());
						vh.inContentIv6.setOnClickListener(new ImageOnClickListener());
						vh.inContentIv7.setOnClickListener(new ImageOnClickListener());
						displayImage(imageUrlList.get(0), vh.inContentIv5);
						displayImage(imageUrlList.get(1), vh.inContentIv6);
						if (imageUrlList.size() == 3) {
							vh.inContentIv7.setVisibility(View.VISIBLE);
							displayImage(imageUrlList.get(2), vh.inContentIv7);
						}
					}
				}
			}
			// Tapping the sender's head image opens a private chat with that sender when the
			// viewer is not the sender and holds role 200, 30 or 50; other roles do nothing.
			vh.inUserIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					long sessionUserId = senderUid;
					if (sessionUserId != UserCacheImp.instance().getUserId()) {
						Bundle b = new Bundle();
						// Before opening the chat, target gid 0 and the sender uid are written
						// both to StudioCacheImp's static fields and to the bundle for
						// ChatActivity.
						switch (UserPermissionCacheImp.instance().getRoleId(mContext)) {
						case 200: // 房主、客服、讲师可以私聊
						case 30:
						case 50:
							StudioCacheImp.targetGid = 0;
							StudioCacheImp.withUid = senderUid;
							b.putLong("chatTarget", 0);
							b.putLong("chatWithUid", senderUid);
							UICommon.INSTANCE.showActivity(mContext, ChatActivity.class, b);
						default:
							break;
						}
						
					}
				}				
			});

		} else if (direction == 2) {
			// 发出去的消息
			vh.outgoinglay.setVisibility(View.VISIBLE);
			vh.incominglay.setVisibility(View.GONE);
			
			// right -- image
			vh.outImglay1.setVisibility(View.GONE);
			vh.outImglay2.setVisibility(View.GONE);
			vh.outLinear.setVisibility(View.GONE);
			vh.outMessageTv.setVisibility(View.GONE);
			vh.outSoundPlayBar.setVisibility(View.GONE);
			vh.sdProgressBar.setVisibility(View.GONE);
			vh.outImglay3.setVisibility(View.GONE);
			vh.outImglay4.setVisibility(View.GONE);
			vh.sendFailedIv.setVisibility(View.GONE);
			vh.outWebInfo.setVisibility(View.GONE);
			vh.outLevel.setVisibility(View.GONE);
			vh.outLevel.setImageResource(0);
			
			//设置头像
			UserBean ub = UserCacheImp.instance().getUserBean();
			displayImage(ub.getFace_url(), vh.outUserIv);
			// Outgoing rows use the signed-in user's face URL for the head image; the title bar
			// follows the same target gid rule as incoming rows.
			if (targetGid == 1 || targetGid ==2 ||targetGid == 0) {
				vh.outUsertitlelay.setVisibility(View.VISIBLE);
				String time1 = new SimpleDateFormat("MM-dd HH:mm").format(new Date(messageTime));
				vh.outUsermsgTimeTv.setText(time1);
				// The level badge for outgoing rows comes from ContactCacheImp.getContactsBean()
				// and is shown when that bean exists and its authorize value is not empty.
				ContactsBean cb = ContactCacheImp.instance().getContactsBean();
				if (cb != null && cb.getAuthorize() != null && !"".equals(cb.getAuthorize())) {
					vh.outLevel.setVisibility(View.VISIBLE);
					setImageResource(cb, vh.outLevel);
					 
				}
				// When the user has no name, only uids of ten or more digits get the visitor
				// label; otherwise the recycled text stays as it was.
				if (ub.getName() != null) {
					vh.outUsernickNameTv.setText(ub.getName());
				} else {
					String senderUid_ = senderUid + "";
					if (senderUid_.length() >= 10) {
						vh.outUsernickNameTv.setText("游客" + senderUid_.substring(senderUid_.length() - 4, senderUid_.length()));
					}
				}
			} else {
				vh.outUsertitlelay.setVisibility(View.GONE);
			}

			// Outgoing text sits inside outLinear together with the progress spinner and the
			// failed icon that the delivery status drives.
			if (messageContent != null && !TextUtils.isEmpty(messageContent)) {
				vh.outLinear.setVisibility(View.VISIBLE);
				vh.outMessageTv.setVisibility(View.VISIBLE);
				vh.outMessageTv.setText(messageContent);

				// Delivery status codes used here are 5 for sending, 3 or 4 for sent, and 6 for
				// failed. Status 6 makes the failed icon visible.
				if (deliveryStatus == 5) {// 正在发送

					vh.sdProgressBar.setVisibility(View.VISIBLE);
					vh.sendFailedIv.setVisibility(View.GONE);

				} else if (deliveryStatus == 3 || deliveryStatus == 4) {// 发送完成

					vh.sdProgressBar.setVisibility(View.GONE);

				} else if (deliveryStatus == 6) {// 发送失败

					vh.sdProgressBar.setVisibility(View.GONE);
					vh.sendFailedIv.setVisibility(View.VISIBLE);

				}

			} else if (audioB != null) {
				// Outgoing audio plays from the local recording when its path is known and
				// otherwise loads the uploaded URL through the file worker.
				vh.outLinear.setVisibility(View.VISIBLE);
				String url = audioB.getUrl();
				String localFilePath = audioB.getFilePath();
				final long timeLength = audioB.getTimeLength();
				vh.outSoundPlayBar.setTimeLength(timeLength);
				vh.outSoundPlayBar.setTag(messageId);
				vh.outSoundPlayBar.setOnClickListener(new SpbOnClickListener());
				vh.outSoundPlayBar.setVisibility(View.VISIBLE);

				if (localFilePath != null) {
					File audioFile = new File(localFilePath);
					vh.outSoundPlayBar.setFile(audioFile);

				} else {
					fileWorker.loadFile(url, vh.outSoundPlayBar);
				}

				// Same recycling rule as incoming audio: stop whatever the reused bar was running,
				// then restart it only for the tracked message.
				if (vh.outSoundPlayBar.isRunning()) {
					vh.outSoundPlayBar.stop();
				}
				if (trackMessageId == messageId) {
					if (!vh.outSoundPlayBar.isRunning()) {
						vh.outSoundPlayBar.start();
						currSoundPlayBar = vh.outSoundPlayBar;
					}
				}

			} else if (webInfo != null) {
				vh.outWebInfo.setVisibility(View.VISIBLE);
				final String  imageUrl = webInfo.getP();
				final String title = webInfo.getT();
				final String webContent = webInfo.getC();
				final String webUrl = webInfo.getU();
					// Unlike incoming cards, the outgoing card picture is requested without a
					// network check.
					displayImage(imageUrl, vh.outWebPicIv);
				if (webContent != null && !"".equals(webContent)) {
					vh.outWebContentTv.setText(webContent);
				} else {
					vh.outWebContentTv.setText("文章内容");
				}
				if (title != null && !"".equals(title.trim())) {
					vh.outWebTitleTv.setText(title);
				} else {
					vh.outWebTitleTv.setText("新闻标题");
				}

				vh.outWebInfo.setOnClickListener(new OnClickListener() {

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
			// Mirrors the incoming image layout; hiding outLinear here also hides the text bubble,
			// since the caption view beside the images takes its place.
			if (imageUrlList != null && imageUrlList.size() > 0) {
				if (imageUrlList.size() == 1) {
					if (messageContent != null && !TextUtils.isEmpty(messageContent)) {
						vh.outLinear.setVisibility(View.GONE);
						vh.outMessageTv.setVisibility(View.GONE);
						vh.outMessageTv1.setVisibility(View.VISIBLE);
						vh.outMessageTv1.setText(messageContent);
						vh.outImglay1.setVisibility(View.VISIBLE);
						vh.outContentIv.setImageResource(0);
						displayImage(imageUrlList.get(0), vh.outContentIv);
						vh.outContentIv.setTag(imageUrlList);
						vh.outContentIv.setOnClickListener(new ImageOnClickListener());
					} else {
						vh.outImglay3.setVisibility(View.VISIBLE);
						vh.outContentIv4.setImageResource(0);
						displayImage(imageUrlList.get(0), vh.outContentIv4);
						vh.outContentIv4.setTag(imageUrlList);
						vh.outContentIv4.setOnClickListener(new ImageOnClickListener());
					}
				} else {
					if (messageContent != null && !TextUtils.isEmpty(messageContent)) {
						vh.outLinear.setVisibility(View.GONE);
						vh.outMessageTv.setVisibility(View.GONE);
						vh.outMessageTv2.setVisibility(View.VISIBLE);
						vh.outMessageTv2.setText(messageContent);
						vh.outImglay2.setVisibility(View.VISIBLE);
						vh.outContentIv1.setImageResource(0);
						vh.outContentIv2.setImageResource(0);
						vh.outContentIv3.setImageResource(0);
						vh.outContentIv1.setVisibility(View.VISIBLE);
						vh.outContentIv2.setVisibility(View.VISIBLE);
						vh.outContentIv3.setVisibility(View.GONE);
						vh.outContentIv1.setTag(imageUrlList);
						vh.outContentIv2.setTag(imageUrlList);
						vh.outContentIv3.setTag(imageUrlList);
						vh.outContentIv1.setOnClickListener(new ImageOnClickListener());
						vh.outContentIv2.setOnClickListener(new ImageOnClickListener());
						vh.outContentIv3.setOnClickListener(new ImageOnClickListener());
						displayImage(imageUrlList.get(0), vh.outContentIv1);
						displayImage(imageUrlList.get(1), vh.outContentIv2);
						if (imageUrlList.size() == 3) {
							vh.outContentIv3.setVisibility(View.VISIBLE);
							displayImage(imageUrlList.get(2), vh.outContentIv3);
						}
					} else {
						vh.outImglay4.setVisibility(View.VISIBLE);
						vh.outContentIv5.setImageResource(0);
						vh.outContentIv6.setImageResource(0);
						vh.outContentIv7.setImageResource(0);
						vh.outContentIv5.setVisibility(View.VISIBLE);
						vh.outContentIv6.setVisibility(View.VISIBLE);
						vh.outContentIv7.setVisibility(View.GONE);
						vh.outContentIv5.setTag(imageUrlList);
						vh.outContentIv6.setTag(imageUrlList);
						vh.outContentIv7.setTag(imageUrlList);
						vh.outContentIv5.setOnClickListener(new ImageOnClickListener());
						vh.outContentIv6.setOnClickListener(new ImageOnClickListener());
						vh.outContentIv7.setOnClickListener(new ImageOnClickListener());
						displayImage(imageUrlList.get(0), vh.outContentIv5);
						displayImage(imageUrlList.get(1), vh.outContentIv6);
						if (imageUrlList.size() == 3) {
							vh.outContentIv7.setVisibility(View.VISIBLE);
							displayImage(imageUrlList.get(2), vh.outContentIv7);
						}
					}
				}
			}

		}
	}

	/**
	 * Inflates the shared row layout, which holds both the incoming and the outgoing halves, and
	 * caches every child view so bindView avoids findViewById.
	 */
	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		View v = inflater.inflate(R.layout.chat_list_item_copy, null);

		ViewHolder vh = new ViewHolder();
		vh.total_relativeLayout = (RelativeLayout) v.findViewById(R.id.total_relativeLayout);
		vh.incominglay = (RelativeLayout) v.findViewById(R.id.incominglay);
		vh.inUserIv = (RoundedImageView) v.findViewById(R.id.inUserIv);
		vh.titlelay = (LinearLayout) v.findViewById(R.id.titlelay);
		vh.nickNameTv = (TextView) v.findViewById(R.id.nickNameTv);
		vh.inLevel = (ImageView) v.findViewById(R.id.inLevel);
		vh.msgTimeTv = (TextView) v.findViewById(R.id.msgTimeTv);
		vh.inMessageTv = (QQFaceTextView) v.findViewById(R.id.inMessageTv);
		vh.inImglay1 = (RelativeLayout) v.findViewById(R.id.inImglay1);
		vh.inContentIv = (ImageView) v.findViewById(R.id.inContentIv);
		vh.inContentMaskIv = (ImageView) v.findViewById(R.id.inContentMaskIv);
		vh.inImglay2 = (LinearLayout) v.findViewById(R.id.inImglay2);
		vh.inContentIv1 = (ImageView) v.findViewById(R.id.inContentIv1);
		vh.inContentIv2 = (ImageView) v.findViewById(R.id.inContentIv2);
		vh.inContentIv3 = (ImageView) v.findViewById(R.id.inContentIv3);
		vh.inSoundPlayBar = (SoundPlayBar) v.findViewById(R.id.inSoundPlayBar);

		vh.outgoinglay = (RelativeLayout) v.findViewById(R.id.outgoinglay);
		vh.outUserIv = (RoundedImageView) v.findViewById(R.id.outUserIv);
		vh.outMessageTv = (QQFaceTextView) v.findViewById(R.id.outMessageTv);
		vh.outSoundPlayBar = (SoundPlayBar) v.findViewById(R.id.outSoundPlayBar);
		vh.sdProgressBar = (ProgressBar) v.findViewById(R.id.sdProgressBar);
		vh.outUsernickNameTv = (TextView) v.findViewById(R.id.outUsernickNameTv);
		vh.outUsermsgTimeTv = (TextView) v.findViewById(R.id.outUsermsgTimeTv);
		vh.outUsertitlelay = (LinearLayout) v.findViewById(R.id.outUsertitlelay);

		vh.inMessageTv1 = (TextView) v.findViewById(R.id.inMessageTv1);
		vh.inMessageTv2 = (TextView) v.findViewById(R.id.inMessageTv2);
		vh.outImglay2 = (LinearLayout) v.findViewById(R.id.outImglay2);
		vh.outContentIv1 = (ImageView) v.findViewById(R.id.outContentIv1);
		vh.outContentIv2 = (ImageView) v.findViewById(R.id.outContentIv2);
		vh.outContentIv3 = (ImageView) v.findViewById(R.id.outContentIv3);
		vh.outImglay1 = (LinearLayout) v.findViewById(R.id.outImglay1);
		vh.outContentIv = (ImageView) v.findViewById(R.id.outContentIv);
		vh.outContentMaskIv = (ImageView) v.findViewById(R.id.outContentMaskIv);
		vh.outMessageTv1 = (TextView) v.findViewById(R.id.outMessageTv1);
		vh.outMessageTv2 = (TextView) v.findViewById(R.id.outMessageTv2);

		vh.outLinear = (LinearLayout) v.findViewById(R.id.outLinear);

		// Column indexes are looked up once per inflated row; getColumnIndex returns -1 for a
		// missing column, which the cursor getters in bindView are then called with.
		vh.idColumnIndex = cursor.getColumnIndex("_id");
		vh.targetGidColumnIndex = cursor.getColumnIndex("_targetGid");
		vh.senderIdColumnIndex = cursor.getColumnIndex("_senderId");
		vh.directionColumnIndex = cursor.getColumnIndex("_direction");
		vh.deliveryStatusColumnIndex = cursor.getColumnIndex("_deliveryStatus");
		vh.messageIdColumnIndex = cursor.getColumnIndex("_messageId");
		vh.messageTimeColumnIndex = cursor.getColumnIndex("_messageTime");
		vh.propertyColumnIndex = cursor.getColumnIndex("_property");
		vh.messageColumnIndex = cursor.getColumnIndex("_message");
		vh.outImglay3 = (LinearLayout) v.findViewById(R.id.outImglay3);
		vh.outImglay4 = (LinearLayout) v.findViewById(R.id.outImglay4);
		vh.outContentIv4 = (ImageView) v.findViewById(R.id.outContentIv4);
		vh.outContentIv5 = (ImageView) v.findViewById(R.id.outContentIv5);
		vh.outContentIv6 = (ImageView) v.findViewById(R.id.outContentIv6);
		vh.outContentIv7 = (ImageView) v.findViewById(R.id.outContentIv7);

		// Web类型
		vh.inWebInfo = (RelativeLayout) v.findViewById(R.id.inWebInfo);
		vh.inWebTitleTv = (TextView) v.findViewById(R.id.inWebTitleTv);
		vh.inWebPicIv = (ImageView) v.findViewById(R.id.inWebPicIv);
		vh.inWebContentTv = (TextView) v.findViewById(R.id.inWebContentTv);

		vh.outWebInfo = (RelativeLayout) v.findViewById(R.id.outWebInfo);
		vh.outWebTitleTv = (TextView) v.findViewById(R.id.outWebTitleTv);
		vh.outWebPicIv = (ImageView) v.findViewById(R.id.outWebPicIv);
		vh.outWebContentTv = (TextView) v.findViewById(R.id.outWebContentTv);

		vh.inImglay3 = (LinearLayout) v.findViewById(R.id.inImglay3);
		vh.inImglay4 = (LinearLayout) v.findViewById(R.id.inImglay4);
		vh.inContentIv4 = (ImageView) v.findViewById(R.id.inContentIv4);
		vh.inContentIv5 = (ImageView) v.findViewById(R.id.inContentIv5);
		vh.inContentIv6 = (ImageView) v.findViewById(R.id.inContentIv6);
		vh.inContentIv7 = (ImageView) v.findViewById(R.id.inContentIv7);

		vh.sendFailedIv = (ImageView) v.findViewById(R.id.sendFailedIv);
		vh.outLevel = (ImageView) v.findViewById(R.id.outLevel);

		// The holder becomes the view's tag, which bindView casts back on every bind.
		v.setTag(vh);
		return v;

	}

	/**
	 * Delegates to the base adapter, which calls newView for new rows and bindView for each row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		return v;
	}

	/**
	 * Chooses the level badge from the contact's authorize value parsed as an integer: 0 and 5
	 * hide it, 10 picks one of five VIP drawables by user level, and 30, 50 and 200 each get a
	 * role drawable.
	 */
	private void setImageResource(ContactsBean cb, ImageView viewVip) {
		if (cb == null || viewVip == null) {
			return;
		}
		int authorize = Integer.valueOf(cb.getAuthorize());
		switch (authorize) {
		case 0:// 游客
			viewVip.setVisibility(View.GONE);
			break;
		case 5:// 普通用户
			viewVip.setVisibility(View.GONE);
			break;
		case 10:// vip用户
			// For authorize 10 a user level outside 1 to 5 sets no new drawable, so the badge
			// shows whatever image the view already had, which bindView clears to 0 beforehand.
			byte userlevel = Byte.valueOf(cb.getUserlevel());
			switch (userlevel) {
			case 1:
				viewVip.setImageResource(R.drawable.twovip1);
				break;
			case 2:
				viewVip.setImageResource(R.drawable.twovip2);
				break;
			case 3:
				viewVip.setImageResource(R.drawable.twovip3);
				break;
			case 4:
				viewVip.setImageResource(R.drawable.twovip4);
				break;
			case 5:
				viewVip.setImageResource(R.drawable.twovip5);
				break;
			}
			viewVip.setVisibility(View.VISIBLE);
			break;
		case 30:// 客服
			viewVip.setImageResource(R.drawable.twovipkefu);
			viewVip.setVisibility(View.VISIBLE);
			break;
		case 50:// 讲师
			viewVip.setImageResource(R.drawable.twojiangshi);
			viewVip.setVisibility(View.VISIBLE);
			break;
		case 200:// 房主
			viewVip.setImageResource(R.drawable.twofangzhu);
			viewVip.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Per-row cache of cursor column indexes and child views for both row halves; filled once in
	 * newView and only read in bindView.
	 */
	static class ViewHolder {

		int idColumnIndex;
		int targetGidColumnIndex;
		int senderIdColumnIndex;
		int directionColumnIndex;
		int deliveryStatusColumnIndex;
		int messageIdColumnIndex;
		int messageTimeColumnIndex;
		int propertyColumnIndex;
		int messageColumnIndex;

		QQFaceTextView inMessageTv;

		RelativeLayout total_relativeLayout;
		RelativeLayout incominglay;
		RoundedImageView inUserIv;
		LinearLayout titlelay;
		TextView nickNameTv;
		ImageView inLevel;
		TextView msgTimeTv;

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

		LinearLayout outLinear;
		LinearLayout outImglay2;
		ImageView outContentIv1;
		ImageView outContentIv2;
		ImageView outContentIv3;

		LinearLayout outImglay1;
		ImageView outContentIv;
		ImageView outContentMaskIv;

		TextView outMessageTv1;
		TextView outMessageTv2;

		LinearLayout outImglay3;
		LinearLayout outImglay4;

		ImageView outContentIv4;
		ImageView outContentIv5;
		ImageView outContentIv6;
		ImageView outContentIv7;

		LinearLayout inImglay3;
		LinearLayout inImglay4;

		ImageView inContentIv4;
		ImageView inContentIv5;
		ImageView inContentIv6;
		ImageView inContentIv7;

		ImageView sendFailedIv;
		RelativeLayout inWebInfo;
		TextView inWebTitleTv;
		ImageView inWebPicIv;
		TextView inWebContentTv;
		RelativeLayout outWebInfo;
		TextView outWebTitleTv;
		ImageView outWebPicIv;
		TextView outWebContentTv;
		ImageView outLevel;

	}

	/**
	 * Toggles voice playback for the tapped bar, keeping trackMessageId, currSoundPlayBar, the
	 * player and the audio mode in step.
	 */
	class SpbOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			SoundPlayBar spb = (SoundPlayBar) v;
			// The tag is the message id set in bindView; a bar without that Long tag would fail
			// this cast.
			long trackId = (Long) spb.getTag();
			File audioFile = spb.getFile();

			// Nothing happens until the file worker or the local path has given the bar a file
			// with a non-empty path.
			if (audioFile != null) {
				String audioPath = audioFile.getPath();

				if (audioPath != null && !"".equals(audioPath)) {
					// Tapping the tracked clip while it runs stops the bar and the player, resets
					// the audio mode and clears tracking; if it is not running the tap does
					// nothing.
					if (trackId == trackMessageId) {
						if (currSoundPlayBar != null && currSoundPlayBar.isRunning()) {
							currSoundPlayBar.stop();
							soundPlayer.stopPlayback();
							am.setMode(AudioManager.MODE_NORMAL);
							currSoundPlayBar = null;
							trackMessageId = -1;
						}
					} else {
						// Tapping a different clip first stops the one playing, then makes this
						// bar current and starts it before playback begins.
						if (currSoundPlayBar != null && currSoundPlayBar.isRunning()) {
							soundPlayer.stopPlayback();
							currSoundPlayBar.stop();
						}

						currSoundPlayBar = spb;
						trackMessageId = trackId;
						currSoundPlayBar.start();
						// Playback is routed to the earpiece by turning the speakerphone off and
						// switching to in-call mode with voice-call volume control. The clip's end,
						// a failure or a stop sets the normal mode again.
						am.setSpeakerphoneOn(false);
						mContext.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
						am.setMode(AudioManager.MODE_IN_CALL);
						soundPlayer.startPlayback(audioFile);
					}
				}
			}
		}
	}

	/**
	 * Marks one chat row as delivery status 4 on a background thread, so the update runs outside
	 * the UI thread and completes later.
	 */
	public void markAsRead(final int id) {
		new Thread() {
			@Override
			public void run() {
				// The row URI is the provider's content URI with the row id appended, for example
				// an id of 42 gives the content URI followed by /42.
				Uri rowuri = Uri.parse(new StringBuilder(ChatProvider.CONTENT_URI.toString()).append("/").append(id).toString());
				ContentValues values = new ContentValues();
				values.put("_deliveryStatus", 4);
				contentResolver.update(rowuri, values, null, null);
			}
		}.start();
	}

	/**
	 * 获取用户信息，完成后刷新聊天列表
	 */
	private void getUserInfo(Long userId) {
		// Fetches the user's contact info through an async task and, through GetUserTaskCallback,
		// refreshes the whole list once the task reports back.
		GetContactsInfoAsyncTask taskObject = new GetContactsInfoAsyncTask(mContext, userId);
		taskObject.setCallback(new GetUserTaskCallback());
		taskObject.execute();
	}

	/**
	 * Ignores the result and only calls notifyDataSetChanged, so rows rebind and read whatever the
	 * task stored.
	 */
	class GetUserTaskCallback implements TaskCallback {

		public GetUserTaskCallback() {
		}

		@Override
		public void callback(Object result) {
			// 获取用户信息之后就刷新聊天列表
			GroupChatListAdapter2.this.notifyDataSetChanged();
		}
	}

	public static void copy(String content, Context context) {
	}

	/**
	 * 删除与该用户相关的聊天数据
	 */
	private void deleteUsers(long withUid) {
		// Deletes stored chat messages for the current room and signed-in user with the given uid;
		// all three values are passed as string selection arguments.
		String where = "_roomId=? AND _userId=? AND _withUid=? ";
		String[] selectionArgs = new String[] { StudioCacheImp.instance().getRoomId() + "", UserCacheImp.instance().getUserId() + "",
				withUid + "" };
		mContext.getContentResolver().delete(ChatMessageProvider.CONTENT_URI, where, selectionArgs);
	}

	/**
	 * Forwards to the app's logger with the reason and tag unchanged.
	 */
	public void log(String reason, String tag) {
		Log.log(reason, tag);
	}

	/**
	 * Opens the image viewer with the full URL list from the tapped view's tag and a start
	 * position chosen by view id.
	 */
	public class ImageOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			@SuppressWarnings("unchecked")
			ArrayList<String> urlList = (ArrayList<String>) v.getTag();
			Bundle b = new Bundle();
			b.putStringArrayList("view_point_image_urls", urlList);
			// Only the incoming caption-layout cells map to positions 0, 0, 1 and 2; for any other
			// image view no position is put into the bundle.
			if (viewId == R.id.inContentIv) {
				b.putInt("view_point_image_position", 0);
			} else if (viewId == R.id.inContentIv1) {
				b.putInt("view_point_image_position", 0);
			} else if (viewId == R.id.inContentIv2) {
				b.putInt("view_point_image_position", 1);
			} else if (viewId == R.id.inContentIv3) {
				b.putInt("view_point_image_position", 2);
			}
			UICommon.INSTANCE.showActivity(mContext, ViewPointImageActivity.class, b);
		}

	}

	/**
	 * Handles the user-detail response for one uid; errors are ignored, so the row keeps the
	 * placeholder head image and a later rebind queues the request again.
	 */
	private class RequestListener<T> implements Response.Listener<T>, Response.ErrorListener {

		private long userId;

		public RequestListener(long userId) {
			this.userId = userId;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		/**
		 * The response is treated as a JSONObject and parsed into a contact bean; a parse
		 * exception is only printed.
		 */
		@Override
		public void onResponse(T response) {
			try {
				ContactsBean contactsBean = HttpParseJsonUtil.getInstance().toContactsBean((JSONObject) response);
				// A missing bean or an empty nickname removes the uid from the contact cache and
				// deletes the stored chat rows with that uid.
				if (contactsBean == null || contactsBean.getNickName() == null || "".equals(contactsBean.getNickName())) {
					ContactCacheImp.instance().remove(userId + "");
					deleteUsers(userId);
				} else {
					// The uid is set on the bean before storing it in both userDetailMap and the
					// contact cache, then message 278 is posted to the fragment's UI handler.
					contactsBean.setUserId(userId);
					userDetailMap.put(userId, contactsBean);
					ContactCacheImp.instance().set(userId + "", contactsBean);
					GroupChatFragment2.getUIHandler().sendEmptyMessage(278);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
