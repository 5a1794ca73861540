/*
 * Shows an in-memory list of StudioBean objects as rows with a logo, name, description and follow
 * toggle. getView reuses recycled row views through a ViewHolder tag and replaces the toggle's
 * click listener on each call for the current position. A tap sends a follow or unfollow POST
 * through the shared Volley queue only when a user is cached and is not a visitor; anyone else is
 * sent to the login screen. On a ret of 0 the bean's isatten string is flipped, the database flag
 * and followed-studio table are updated to match, and the list is refreshed.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenStudioListAdapterBack extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Held by reference, so isatten changes made after a successful request also show up in the
	 * caller's list.
	 */
	private List<StudioBean> lists;
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private RequestQueue queue;
	private MethodType type;

	public OpenStudioListAdapterBack(List<StudioBean> lists, Context context,
			MethodType type) {
		this.lists = lists;
		mContext = context;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_preview_loading)
				.showImageForEmptyUri(R.drawable.pic_preview_loading).showImageOnFail(R.drawable.pic_preview_loading)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		// Follow requests from every row go through the application-wide Volley queue.
		queue = JinXinApplication.getRequestQueue(context);
		this.type = type;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order, not the studio.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row view and its holder are built only when there is no recycled view; otherwise the
		// holder is taken back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.open_studio_frg_item_layout, null);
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Utils.displayImage(lists.get(position).getLogoUrl(), holder.logoView, options);
		holder.title.setText(lists.get(position).getName());
		holder.describtion.setText(lists.get(position).getDescription());
		// The toggle is hidden in FROMSETTING mode, but the rest of the row is still bound.
		if (this.type == MethodType.FROMSETTING) {
			holder.addAtten.setVisibility(View.GONE);
		}
		// Only the exact string "true" shows the followed state; null or any other value shows the
		// follow state.
		if ("true".equals(lists.get(position).getIsatten())) {
			holder.addAtten.setBackgroundResource(R.drawable.alreadyattention);
			holder.addAtten.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 取消关注
					if(UserCacheImp.instance().getUserBean() != null &&
							!Utils.judgeIsVisitor(
									UserCacheImp.instance().getUserId())){
					// position is captured when the row is bound, so this relies on lists still
					// holding the same bean at that index when the reply arrives.
					queue.add(new JsonObjectRequest(Method.POST,
					UrlBuildUtil.delAtten(UserCacheImp.instance().getUserId() + "",lists.get(position).getId()
							+ ""), null,
							new Response.Listener<JSONObject>() {
		
								@Override
								public void onResponse(JSONObject response) {
									try {
										AddDelAttenBean bean = HttpParseJsonUtil
												.getInstance()
												.toAddDelAttenBean(response);
										// A null bean or any ret other than 0 counts as a failed
										// unfollow and leaves the bean unchanged.
										if (bean != null && bean.getRet() == 0) {
		
											// The bean is flipped first because the database
											// update just below reads the new value back from it.
											lists.get(position).setIsatten("false");
											DBManager.instance().updateIsAtten(mContext, UserCacheImp.instance().getUserId()+"", lists.get(position).getId()+"", lists.get(position).getIsatten());
											// Removes the studio from the followed table for the
											// cached user, keeping the table in step with the
											// flag.
											DBManager.instance().deleteAttStudio(mContext, lists.get(position).getId(), UserCacheImp.instance().getUserId());
		
											notifyDataSetChanged();
										} else {
											JinXinToast
													.showToast(
															mContext,
															R.string.delAttFail,
															2500);
										}
										notifyDataSetChanged();
									} catch (JSONException e) {
										// A JSON parse error is only logged, without a toast, and
										// the bean keeps its old state.
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Network and HTTP errors report a failed unfollow, and the
									// bean is not changed.
									JinXinToast.showToast(mContext, R.string.delAttFail, 2500);
								}
							}));
					}else{
						UICommon.INSTANCE.showActivity(mContext, LoginActivity.class);
					}
				}
			});
		} else {
			holder.addAtten.setBackgroundResource(R.drawable.unattention);
			holder.addAtten.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关注
					if(UserCacheImp.instance().getUserBean() != null &&
							!Utils.judgeIsVisitor(
									UserCacheImp.instance().getUserId())){
						queue.add(new JsonObjectRequest(
								Method.POST,
								UrlBuildUtil.addAtten(UserCacheImp.instance()
										.getUserId() + "", lists.get(position).getId() + ""),
								null, new Response.Listener<JSONObject>() {
	
									@Override
									public void onResponse(JSONObject response) {
										try {
											AddDelAttenBean bean = HttpParseJsonUtil
													.getInstance()
													.toAddDelAttenBean(response);
											if (bean != null && bean.getRet() == 0) {
												// Set before the inserts below so the database row
												// and the followed-table entry both carry "true".
												lists.get(position).setIsatten("true");
												DBManager.instance().updateIsAtten(mContext, UserCacheImp.instance().getUserId()+"", lists.get(position).getId()+"", lists.get(position).getIsatten());
												
												// The whole bean is inserted, so the followed table
												// gets the same fields this row displays.
												DBManager.instance().insertAttStudio(mContext, lists.get(position));
												notifyDataSetChanged();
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
									public void onErrorResponse(VolleyError error) {
										// Network and HTTP errors report a failed follow, and the
										// bean stays unfollowed.
										JinXinToast.showToast(mContext, R.string.addAttFail, 2500);
									}
								}));
					}else{
						// Before the login screen opens, users who are not logged in, or who are
						// visitors, are told to log in.
						JinXinToast.showToast(mContext, R.string.login_first, 2500);
						
						UICommon.INSTANCE.showActivity(mContext, LoginActivity.class);
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Caches the row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		RelativeLayout layout;
		RoundedImageView logoView;
		TextView title;
		TextView describtion;
		ImageView addAtten;
	}

}
