/*
 * Binds each cursor row into a list item showing the author's head image and nickname, the post
 * time, the post text, up to three pictures and an optional linked web article card. newView
 * inflates the row and stores its views and the cursor's column indexes in a ViewHolder tag, and
 * bindView reads the author id, time and raw post string through those indexes. Author details
 * come from ContactCacheImp; on a miss a Volley POST is queued and RequestListener caches the
 * parsed contact and calls notifyDataSetChanged, so visible rows bind again. Taps open
 * ChatActivity, ViewPointImageActivity or BrowseActivity with extras taken from the bound row.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.ui.BrowseActivity;
import com.prilavia.jinxin.ui.ChatActivity;
import com.prilavia.jinxin.ui.ViewPointImageActivity;
import com.prilavia.jinxin.util.NetworkUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.recorder.SoundPlayBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPointListAdapter extends BaseCursorAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Row width in pixels used to size the picture grid: bindView takes away leftMargin and three
	 * imageMargins and splits the rest into three squares.
	 */
	private int layoutWidth;
	/**
	 * 80dp and 6dp converted to pixels once in the constructor, so they follow the device density.
	 */
	private final float leftMargin, imageMargin;

	private DisplayImageOptions headOptions;
	private DisplayImageOptions msgOptions;
	private DisplayImageOptions webImgOptions;

	RequestQueue queue;

	/**
	 * Ids given to the created picture views; ImageOnClickListener turns them back into the
	 * positions 0, 1 and 2 of the URL list.
	 */
	private final int leftIvId = 1;
	private final int middleIvId = 2;
	private final int rightIvId = 3;

	public ViewPointListAdapter(Context context, int layoutWidth) {
		super(context, null, false);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.layoutWidth = layoutWidth;

		// With a density of 3.0, leftMargin becomes 240px and imageMargin 18px.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm);
		imageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);

		// Each option set uses one placeholder for loading, empty URI and failure, and caches in
		// memory and on disk.
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_online_loading)
				.showImageForEmptyUri(R.drawable.head_online_loading)
				.showImageOnFail(R.drawable.head_online_loading).cacheInMemory(true).cacheOnDisk(true)
				.build();

		msgOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_preview_loading)
				.showImageForEmptyUri(R.drawable.pic_preview_loading)
				.showImageOnFail(R.drawable.pic_preview_loading).cacheInMemory(true).cacheOnDisk(true)
				.build();

		webImgOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.article_url)
				.showImageForEmptyUri(R.drawable.article_url).showImageOnFail(R.drawable.article_url)
				.cacheInMemory(true).cacheOnDisk(true).build();

		// Shared application queue; the contact lookups in bindView are added to it.
		queue = JinXinApplication.getRequestQueue(mContext);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder was attached in newView, so every view passed here must have come from
		// newView.
		final ViewHolder holder = (ViewHolder) view.getTag();

		// The column indexes were found in newView, so later cursors must keep the same column
		// layout.
		final long lecturerId = cursor.getLong(holder.lecturerIdColumnIndex);
		final long lectureTime = cursor.getLong(holder.lectureTimeColumnIndex);
		final String lecture = cursor.getString(holder.lectureColumnIndex);
		
		holder.userheadIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lecturerId == UserCacheImp.instance().getUserId()) {
					return;
				}
			}
		});

		// On a cache miss the contact is fetched. The nickname and head show empty defaults
		// until RequestListener caches the result and calls notifyDataSetChanged, which
		// binds the row again. With no network nothing is fetched.
		ImageLoader.getInstance().cancelDisplayTask(holder.userheadIv);
		// A recycled row may still have a head load pending for an earlier author; cancelling it
		// first stops that load from replacing this row's head.
		holder.userheadIv.setImageResource(R.drawable.head_online_loading);
		holder.nickNameTv.setText("");
		// The cache key is the id as text, e.g. 1024 gives "1024"; RequestListener stores under
		// the same key.
		if (ContactCacheImp.instance().get(lecturerId + "") == null) {
			if (NetworkUtil.isNetWorkAvalibleBool(mContext)) {
				// One listener object serves as both the success and the error callback of the
				// request.
				RequestListener<JSONObject> listener = new RequestListener<JSONObject>(lecturerId);
				queue.add(new JsonObjectRequest(Request.Method.POST, UrlBuildUtil.getUserDetail(lecturerId),
						null, listener, listener));
			}
		}
		else {
			ContactsBean contactsBean = (ContactsBean) ContactCacheImp.instance().get(lecturerId + "");
			// The head image is loaded only when the network is available. Otherwise the view
			// keeps the default head image.
			if (NetworkUtil.isNetWorkAvalibleBool(mContext)) {
				Utils.displayImage(contactsBean.getHeadImg(), holder.userheadIv, headOptions);
			}

			String nickName = contactsBean.getNickName();
			String slefNickName = contactsBean.getSelfNickName();
			// The nickname wins over the self nickname. If both are null, the text stays empty.
			if (nickName != null) {
				holder.nickNameTv.setText(nickName);
			}
			else if (nickName == null && slefNickName != null) {
				holder.nickNameTv.setText(slefNickName);
			}
		}

		// lectureTime is taken as epoch milliseconds and shown as month-day hour:minute, without a
		// year, in the device time zone.
		holder.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(lectureTime)));

		// Rows are recycled, so pictures, text, sound bar and web card from the previous row are
		// cleared or hidden before this row's content is shown.
		holder.imageLay.removeAllViews();
		holder.imageLay.setVisibility(View.GONE);

		holder.lectureTv.setVisibility(View.GONE);
		holder.soundPlayBar.setVisibility(View.GONE);
		holder.pointWebInfo.setVisibility(View.GONE);

		// A null post string leaves every content section hidden, showing only head, nickname and
		// time.
		if (lecture != null) {
			LectureBean lb = null;

			try {
				lb = LectureBean.getInstance(lecture);
			}
			catch (Exception e) {
				lb = new LectureBean();
				lb.setC(lecture);
			}

			if (lb != null) {
				String content = lb.getC();
				if (!TextUtils.isEmpty(content)) {
					holder.lectureTv.setVisibility(View.VISIBLE);
					holder.lectureTv.setText(content);
				}

				ArrayList<String> imageUrls = lb.getI();

				// One URL gets a wrap-content picture, two or three get fixed squares; more than
				// three fall to the default case, which adds no picture views.
				if (imageUrls != null && imageUrls.size() > 0) {
					holder.imageLay.setVisibility(View.VISIBLE);

					switch (imageUrls.size()) {
					case 1:
						LinearLayout.LayoutParams lpOne = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lpOne.rightMargin = (int) imageMargin;
						ImageView leftIvOne = createImageView(mContext, leftIvId, imageUrls);
						holder.imageLay.addView(leftIvOne, lpOne);
						Utils.displayImage(imageUrls.get(0), leftIvOne, msgOptions);
						break;
					case 2:
					case 3:
						// Example: layoutWidth 1080 with leftMargin 240 and imageMargin 18 gives
						// (1080 - 240 - 54) / 3 = 262px for each square side.
						int imageWidth = (int) ((layoutWidth - leftMargin - imageMargin * 3) / 3);
						int imageHeight = imageWidth;

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth,
								imageHeight);
						// The left and middle pictures share this right margin; the right picture
						// uses lp1, which has none, so the row ends flush.
						lp.rightMargin = (int) imageMargin;
						ImageView leftIv = createImageView(mContext, leftIvId, imageUrls);
						ImageView middleIv = createImageView(mContext, middleIvId, imageUrls);
						// All three views are added even for two URLs; the loop below then loads
						// only the left and middle ones.
						ImageView rightIv = createImageView(mContext, rightIvId, imageUrls);
						holder.imageLay.addView(leftIv, lp);
						holder.imageLay.addView(middleIv, lp);

						LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(imageWidth,
								imageHeight);
						holder.imageLay.addView(rightIv, lp1);

						for (int i = 0; i < imageUrls.size(); i++) {
							if (i == 0) {
								Utils.displayImage(imageUrls.get(i), leftIv, msgOptions);
							}
							else if (i == 1) {
								Utils.displayImage(imageUrls.get(i), middleIv, msgOptions);
							}
							else if (i == 2) {
								Utils.displayImage(imageUrls.get(i), rightIv, msgOptions);
							}
						}
						break;
					default:
						break;
					}
				}

				LectureBean.W w = lb.getW();

				// The web card is shown only when the parsed post carries a W part.
				if (w != null) {
					holder.pointWebInfo.setVisibility(View.VISIBLE);

					final String imageUrl = w.getP();
					final String title = w.getT();
					final String webContent = w.getC();
					final String webUrl = w.getU();

					Utils.displayImage(imageUrl, holder.pointWebPicIv, webImgOptions);

					// Empty content falls back to a fixed placeholder text; the title is trimmed
					// first, so a title of only spaces also gets its placeholder.
					if (webContent != null && !"".equals(webContent)) {
						holder.pointWebContentTv.setText(webContent);
					}
					else {
						holder.pointWebContentTv.setText("文章内容");
					}

					if (title != null && !"".equals(title.trim())) {
						holder.pointWebTitleTv.setText(title);
					}
					else {
						holder.pointWebTitleTv.setText("新闻标题");
					}

					// The listener captures this row's values and is set again on each bind, so a
					// recycled card always opens the article it currently shows.
					holder.pointWebInfo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// BrowseActivity receives the raw title and content, not the
							// placeholder texts shown in the card.
							Intent intent = new Intent();
							intent.putExtra("browse_title", title);
							intent.putExtra("browse_url", webUrl);
							intent.putExtra("browse_content", webContent);
							intent.putExtra("browse_imageUrl", imageUrl);
							intent.putExtra("browse_time", lectureTime);
							intent.putExtra("browse_userId", lecturerId);
							intent.setClass(mContext, BrowseActivity.class);
							mContext.startActivity(intent);
						}
					});
				}
			}
		}

		// This listener replaces the one set above. A tap on one's own head does nothing; for any
		// other author a private chat opens only when the role id is 30, 50 or 200.
		holder.userheadIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lecturerId == UserCacheImp.instance().getUserId()) {
					return;
				}

				// 不是自己，私聊
				Bundle bundle = new Bundle();
				int roleId = UserPermissionCacheImp.instance().getRoleId(mContext);

				switch (roleId) {
				case 30:
				case 50:
				case 200:
					// The static StudioCacheImp fields are set before ChatActivity starts, with a
					// group target of 0 and the author as chat partner.
					StudioCacheImp.targetGid = 0;
					StudioCacheImp.withUid = lecturerId;
					// 直播间临时会话ID,0 代表 私聊
					bundle.putLong("chatTarget", 0);
					bundle.putLong("chatWithUid", lecturerId);
					UICommon.INSTANCE.showActivity(mContext, ChatActivity.class, bundle);
					break;

				default:
					break;
				}

			}
		});

		holder.userheadIv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the click listener above still
				// fires.
				return false;
			}
		});

		// Unlike the head tap, the nickname tap opens a private chat for every role and does not
		// set the StudioCacheImp fields.
		holder.nickNameTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lecturerId == UserCacheImp.instance().getUserId()) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putLong("chatTarget", 0);
				bundle.putLong("chatWithUid", lecturerId);
				UICommon.INSTANCE.showActivity(mContext, ChatActivity.class, bundle);
			}
		});

	} // end bindView

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// getColumnIndex below returns -1 for a missing column, so a cursor without one of these
		// columns fails only when bindView reads it.
		View view = inflater.inflate(R.layout.view_point_item_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.userheadIv = (RoundedImageView) view.findViewById(R.id.userheadIv);
		holder.nickNameTv = (TextView) view.findViewById(R.id.nickNameTv);
		holder.lectureTv = (TextView) view.findViewById(R.id.lectureTv);
		holder.timeTv = (TextView) view.findViewById(R.id.timeTv);
		holder.pointWebTitleTv = (TextView) view.findViewById(R.id.pointWebTitleTv);
		holder.pointWebContentTv = (TextView) view.findViewById(R.id.pointWebContentTv);
		holder.imageLay = (LinearLayout) view.findViewById(R.id.imageLay);
		holder.soundPlayBar = (SoundPlayBar) view.findViewById(R.id.soundPlayBar);
		holder.soundPlayBar = (SoundPlayBar) view.findViewById(R.id.soundPlayBar);
		holder.pointWebInfo = (RelativeLayout) view.findViewById(R.id.pointWebInfo);
		holder.pointWebPicIv = (ImageView) view.findViewById(R.id.pointWebPicIv);

		// Indexes are looked up once per created view and then reused by every bind of that view.
		holder.lectureColumnIndex = cursor.getColumnIndex("_lecture");
		holder.lectureIdColumnIndex = cursor.getColumnIndex("_lectureId");
		holder.lectureTimeColumnIndex = cursor.getColumnIndex("_lectureTime");
		holder.lecturerIdColumnIndex = cursor.getColumnIndex("_lecturerId");
		holder.propertyColumnIndex = cursor.getColumnIndex("_property");
		holder.roomIdColumnIndex = cursor.getColumnIndex("_roomId");
		holder.userIdColumnIndex = cursor.getColumnIndex("_userId");
		holder.unReadCountColumnIndex = cursor.getColumnIndex("_unReadCount");

		view.setTag(holder);
		return view;
	}

	/**
	 * Loads a contact through GetContactsInfoAsyncTask; the callback ignores its result and only
	 * calls notifyDataSetChanged so rows bind again.
	 */
	private void getUserInfo(Long userId) {
		GetContactsInfoAsyncTask task = new GetContactsInfoAsyncTask(mContext, userId);
		task.setCallback(new GetUserTaskCallback());
		task.execute();
	}

	class GetUserTaskCallback implements TaskCallback {
		@Override
		public void callback(Object result) {
			notifyDataSetChanged();
		}
	}

	/**
	 * 创建imageView并设置onclick事件
	 */
	private ImageView createImageView(Context context, int id, ArrayList<String> imageUrls) {
		ImageView iv = new ImageView(context);
		iv.setId(id);

		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setOnClickListener(new ImageOnClickListener());
		iv.setTag(imageUrls);
		return iv;
	}

	/**
	 * Filled once in newView and reused through the view tag, so bindView does no findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView nickNameTv, lectureTv, timeTv, pointWebTitleTv, pointWebContentTv;
		RoundedImageView userheadIv;
		LinearLayout imageLay;
		SoundPlayBar soundPlayBar;
		RelativeLayout pointWebInfo;
		ImageView pointWebPicIv;
		int lectureIdColumnIndex;
		int lectureColumnIndex;
		int unReadCountColumnIndex;
		int lectureTimeColumnIndex;
		int roomIdColumnIndex;
		int userIdColumnIndex;
		int lecturerIdColumnIndex;
		int propertyColumnIndex;
	}

	public class ImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The clicked view's id picks the start position; an id matching none of the three
			// leaves the position out of the bundle.
			int id = v.getId();

			@SuppressWarnings("unchecked")
			ArrayList<String> imageUrls = (ArrayList<String>) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("view_point_image_urls", imageUrls);

			if (id == leftIvId) {
				bundle.putInt("view_point_image_position", 0);
			}
			else if (id == middleIvId) {
				bundle.putInt("view_point_image_position", 1);
			}
			else if (id == rightIvId) {
				bundle.putInt("view_point_image_position", 2);
			}

			UICommon.INSTANCE.showActivity(mContext, ViewPointImageActivity.class, bundle);
		}
	}

	/**
	 * 本地缓存没有联系人信息，从网络中获取
	 */
	private class RequestListener<T> implements Response.Listener<T>, Response.ErrorListener {
		/**
		 * Id of the author whose details were requested; the parsed contact has it set before
		 * caching.
		 */
		private long userId;

		public RequestListener(long userId) {
			this.userId = userId;
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}

		@Override
		public void onResponse(T response) {
			try {
				// The response is taken as a JSONObject. A contact with a non-empty nickname is
				// cached and the list refreshed; a contact without one is removed from the cache
				// and deleteUsers runs; a null result changes nothing.
				ContactsBean bean = HttpParseJsonUtil.getInstance().toContactsBean((JSONObject) response);
				if (null != bean && null != bean.getNickName() && !"".equals(bean.getNickName())) {
					bean.setUserId(userId);
					ContactCacheImp.instance().set(userId + "", bean);
					notifyDataSetChanged();
				}
				else if (bean != null) {
					ContactCacheImp.instance().remove(userId + "");
					deleteUsers(userId);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Deletes rows of ChatMessageProvider that match the current room, the current user and the
	 * given partner id, all passed as text arguments.
	 */
	private void deleteUsers(long withUid) {
		final String where = "_roomId=? AND _userId=? AND _withUid=? ";
		final String[] selectionArgs = new String[] {
				String.valueOf(StudioCacheImp.instance().getRoomId()),
				String.valueOf(UserCacheImp.instance().getUserId()), String.valueOf(withUid) };
		mContext.getContentResolver().delete(ChatMessageProvider.CONTENT_URI, where, selectionArgs);
	}
}
