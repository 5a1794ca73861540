/*
 * Binds rows of a studio cursor to list items that show a logo, name, description and a follow
 * toggle. newView inflates the item layout and stores both its child views and the cursor's column
 * indices in a ViewHolder tag, and bindView reads those for each row. Tapping the toggle sends a
 * follow or unfollow POST through the application's shared Volley queue if a user is cached, and
 * opens the login screen if not. When the reply parses with a ret of 0, the local isatten flag and
 * the followed-studio table are updated and the list is rebound. Other replies and network errors
 * show a failure toast.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.AddDelAttenBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.db.util.OpenStudioDBBuilder;
import com.prilavia.jinxin.identity.MethodType;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.ui.LoginActivity;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenStudioListAdapter extends BaseCursorAdapter implements
		View.OnClickListener {

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private RequestQueue queue;
	/**
	 * Where the list is shown; when this is FROMSETTING, bindView hides the follow toggle on each
	 * row it binds.
	 */
	private MethodType type;
	private Context mContext;
	/**
	 * Turns the current cursor row into a StudioBean so a followed studio can be inserted into the
	 * followed-studio table.
	 */
	private OpenStudioDBBuilder builder;

	public OpenStudioListAdapter(Context context, MethodType type) {
		// No cursor is given here, so the list has no rows until a cursor is set on the adapter
		// later.
		super(context, null, 0);
		mContext = context;
		inflater = LayoutInflater.from(context);
		// The same loading drawable stands in while loading, for an empty URI and on failure, and
		// logos are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_preview_loading)
				.showImageForEmptyUri(R.drawable.pic_preview_loading).showImageOnFail(R.drawable.pic_preview_loading)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		// All adapter instances share one Volley queue, and follow requests from this list
		// go through it.
		queue = JinXinApplication.getRequestQueue(context);
		this.type = type;
		builder = new OpenStudioDBBuilder();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// newView attached this holder, so column indices are looked up once per inflated view,
		// not on every bind.
		ViewHolder holder = (ViewHolder) view.getTag();
		// roomId, userId, isAtten and studio are final locals so the click and response callbacks
		// keep this row's values after the cursor moves to other rows.
		final int roomId = cursor.getInt(holder.roomIdColumnIndex);
		cursor.getInt(holder.invidIdColumnIndex);
		cursor.getInt(holder.officeIdColumnIndex);
		cursor.getInt(holder.onlineColumnIndex);
		cursor.getInt(holder.typeColumnIndex);
		cursor.getInt(holder.attenColumnIndex);
		cursor.getInt(holder.propertyColumnIndex);
		final long userId = cursor.getLong(holder.userIdColumIndex);
		String name = cursor.getString(holder.nameColumnIndex);
		String desciption = cursor.getString(holder.descroptionColumnIndex);
		// Read as text; only the exact string "true" counts as followed, and null or any other
		// value shows the follow state.
		final String isAtten = cursor.getString(holder.isAttenColumnIndex);
		// The row's studio, for the followed list when it is followed from here.
		final StudioBean studio = builder.build(cursor);

		String logoUrl = cursor.getString(holder.logoUrlColumnIndex);
		Utils.displayImage(logoUrl, holder.logoView, options);
		holder.title.setText(name);
		holder.describtion.setText(desciption);
		// In this mode the toggle is only hidden here; the rest of the binding still runs.
		if (this.type == MethodType.FROMSETTING) {
			holder.addAtten.setVisibility(View.GONE);
		}
		if ("true".equals(isAtten)) {
			holder.addAtten.setBackgroundResource(R.drawable.alreadyattention);
			// Recycled views get a new listener on every bind, replacing the one set for whichever
			// row the view showed before.
			holder.addAtten.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 取消关注
					if (UserCacheImp.instance().getUserBean() == null) {
						UICommon.INSTANCE.showActivity(mContext, LoginActivity.class);
					} else {
						// The URL carries the cached user id and this row's room id, and the POST
						// body is null.
						queue.add(new JsonObjectRequest(
								Method.POST,
								UrlBuildUtil.delAtten(UserCacheImp.instance().getUserId() + "",
						roomId + ""), null,
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										try {
											// A missing or unparsable bean, or any ret other than
											// 0, is treated as a failed unfollow.
											AddDelAttenBean bean = HttpParseJsonUtil
													.getInstance()
													.toAddDelAttenBean(response);
											if (bean != null
													&& bean.getRet() == 0) {
												// The flag is cleared using the row's own _userId
												// column, then the studio is removed from the
												// followed table for that room and user.
												DBManager.instance().updateIsAtten(mContext, userId
														+ "", roomId
														+ "", "false");
												
												DBManager.instance().deleteAttStudio(mContext, roomId, userId);
												// Rebinding runs bindView again, so the toggle picks
												// up whatever isatten value the adapter's cursor now
												// holds.
												OpenStudioListAdapter.this.notifyDataSetChanged();
											} else {
												JinXinToast
														.showToast(
																mContext,
																R.string.delAttFail,
																2500);
											}
									 OpenStudioListAdapter.this.notifyDataSetChanged();
										} catch (JSONException e) {
											// A JSON parse error is only logged; no toast is shown
											// and the row keeps its current state.
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError error) {
										// Volley calls this for network and HTTP errors, so these
										// also report a failed unfollow.
										JinXinToast
												.showToast(
														mContext,
														R.string.delAttFail,
														2500);
									}
								}));
					}
				}
			});
		} else {
			// 关注
			holder.addAtten.setBackgroundResource(R.drawable.unattention);
			holder.addAtten.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no cached user, a toast asks the user to log in first, and then the
					// login screen opens.
					if (UserCacheImp.instance().getUserBean() == null) {

						JinXinToast
						.showToast(
								mContext,
								R.string.login_first,
								2500);
						
						UICommon.INSTANCE.showActivity(mContext, LoginActivity.class);
					} else {
						// Follow uses the same URL parameters as unfollow: the cached user id and
						// this row's room id.
						queue.add(new JsonObjectRequest(Method.POST,
								UrlBuildUtil.addAtten(UserCacheImp.instance()
										.getUserId() + "", roomId + ""), null,
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										try {
											AddDelAttenBean bean = HttpParseJsonUtil
													.getInstance()
													.toAddDelAttenBean(response);
											if (bean != null
													&& bean.getRet() == 0) {
												// Follow success sets the flag and adds the studio
												// to the followed list, as unfollow removes it.
												DBManager.instance().updateIsAtten(mContext, UserCacheImp.instance().getUserId()+"", roomId+"", "true");
												// Inserts the studio built at bind time, so the
												// followed table receives this row's data even if
												// the cursor has moved.
												DBManager.instance().insertAttStudio(mContext, studio);
												OpenStudioListAdapter.this.notifyDataSetChanged();
											} else {
												JinXinToast
														.showToast(
																mContext,
																R.string.addAttFail,
																2500);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError error) {
										JinXinToast
												.showToast(mContext,
														R.string.addAttFail,
														2500);
									}
								}));
					}
				}
			});
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Inflated with a null parent, so the item's root layout parameters are not taken from the
		// list.
		View convertView = inflater.inflate(
				R.layout.open_studio_frg_item_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.layout = (RelativeLayout) convertView
				.findViewById(R.id.open_sutdio_item_layout);
		holder.logoView = (RoundedImageView) convertView
				.findViewById(R.id.open_studio_item_head);
		holder.title = (TextView) convertView
				.findViewById(R.id.open_studio_item_title);
		holder.describtion = (TextView) convertView
				.findViewById(R.id.open_studio_item_desc);
		holder.addAtten = (ImageView) convertView
				.findViewById(R.id.open_studio_item_iv);
		
		// getColumnIndex returns -1 for a column the cursor lacks, and reading from that index in
		// bindView would fail.
		holder.roomIdColumnIndex = cursor.getColumnIndex("_roomId");
		holder.userIdColumIndex = cursor.getColumnIndex("_userId");
		holder.invidIdColumnIndex = cursor.getColumnIndex("_invidId");
		holder.officeIdColumnIndex = cursor.getColumnIndex("_officeId");
		holder.onlineColumnIndex = cursor.getColumnIndex("_online");
		holder.propertyColumnIndex = cursor.getColumnIndex("_property");
		holder.typeColumnIndex = cursor.getColumnIndex("_type");
		holder.attenColumnIndex = cursor.getColumnIndex("_atten");
		holder.nameColumnIndex = cursor.getColumnIndex("_name");
		holder.descroptionColumnIndex = cursor.getColumnIndex("_description");
		holder.logoUrlColumnIndex = cursor.getColumnIndex("_logoUrl");
		holder.isAttenColumnIndex = cursor.getColumnIndex("_isatten");
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Holds the row's child views and the cursor's column indices, so bindView needs no
	 * findViewById or column-name lookups.
	 */
	class ViewHolder {
		RelativeLayout layout;
		RoundedImageView logoView;
		TextView title;
		TextView describtion;
		ImageView addAtten;
		
		int roomIdColumnIndex;
		int typeColumnIndex;
		int invidIdColumnIndex;
		int nameColumnIndex;
		int descroptionColumnIndex;
		int onlineColumnIndex;
		int officeIdColumnIndex;
		int attenColumnIndex;
		int propertyColumnIndex;
		int logoUrlColumnIndex;
		int userIdColumIndex;
		int isAttenColumnIndex;
	}

}
