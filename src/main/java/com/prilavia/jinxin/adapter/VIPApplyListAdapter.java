/*
 * Lists VIP applications in an ArrayAdapter of VipApplyBean rows, showing applicant avatar, name,
 * apply time, inviter and approval status. Applicant and inviter details come from applyMap, a
 * cache of ContactsBean keyed by user id. On a cache miss getView queues a Volley POST to the
 * user-detail URL and shows placeholders. RequestListener parses the reply, stores it under the id
 * it was built with and calls notifyDataSetChanged. getView then runs again and finds the cached
 * entry.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.VipApplyBean;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPApplyListAdapter extends ArrayAdapter<VipApplyBean>{

	private Context mContext;
	private DisplayImageOptions headOptions;
	private LayoutInflater inflater;
	private RequestQueue queue;
	/**
	 * Holds applicants and inviters under the same Long user-id keys. Entries are only added, by
	 * RequestListener.onResponse, and never removed here.
	 */
	private Map<Long, ContactsBean> applyMap = new HashMap<Long, ContactsBean>();
	public VIPApplyListAdapter(Context context){
		super(context,R.layout.vip_apply_item_layout);
		mContext = context;
		inflater = LayoutInflater.from(context);
		// One Volley queue shared by all instances, used for all user-detail lookups.
		queue = JinXinApplication.getRequestQueue(mContext);
		// The same loading drawable stands in while loading, for an empty URI and on failure.
		// Images are cached in memory and on disk.
		headOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.head_online_loading)
        .showImageForEmptyUri(R.drawable.head_online_loading)
        .showImageOnFail(R.drawable.head_online_loading)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
	}
 	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.vip_apply_item_layout, null);
			holder = new ViewHolder();
			holder.vipApplyName = (TextView) convertView.findViewById(R.id.vipApplyName);
			holder.vipApplyReason = (TextView) convertView.findViewById(R.id.vipApplyReason);
			holder.vipApplyRefused = (TextView) convertView.findViewById(R.id.vipApplyRefused);
			holder.vipApplyCheck = (Button) convertView.findViewById(R.id.vipApplyCheck);
			holder.headView = (RoundedImageView) convertView.findViewById(R.id.vipApply_item_logoIv);
			holder.vipApplyTime = (TextView) convertView.findViewById(R.id.vipApplyTime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Hidden here, then made visible again by whichever status branch runs at the end.
		holder.vipApplyRefused.setVisibility(View.GONE);
		VipApplyBean bean = getItem(position);
		if(!applyMap.containsKey(bean.getUser_id())){
			// The name is cleared and a placeholder avatar shown while the lookup is pending. Each
			// bind of a still-uncached user adds another request to the queue.
			holder.vipApplyName.setText("");
			holder.headView.setImageResource(R.drawable.head_online_loading);
			RequestListener<JSONObject> l = new RequestListener<JSONObject>(bean.getUser_id());
			// The POST is sent with a null body. One listener object serves as both the success
			// and the error callback.
			JsonObjectRequest r =  new JsonObjectRequest(Method.POST, UrlBuildUtil.getUserDetail(bean.getUser_id()), null, l, l);
			queue.add(r);
		}else{
			ContactsBean cb = applyMap.get(bean.getUser_id());
			Utils.displayImage(cb.getHeadImg(), holder.headView, headOptions);
			holder.vipApplyName.setText(cb.getNickName());
		}
		try{
			// Keeps the first 16 characters of apply_time. A null or shorter value throws, the
			// exception is swallowed, and the view keeps its previous text.
			holder.vipApplyTime.setText(getItem(position).getApply_time().substring(0, 16));
		}catch(Exception e){
		}		
		Long inviteKey = null;
		try {
			// inviteKey stays null when invite_id is null or not a valid long, since Long.valueOf
			// throws and the exception is swallowed.
			inviteKey = Long.valueOf(bean.getInvite_id());
		} catch (Exception e) {
		}
		if (inviteKey == null || !applyMap.containsKey(inviteKey)) {
			holder.vipApplyReason.setText("申请VIP");
			// The inviter is looked up only for a non-empty id other than "0". For example,
			// invite_id "42" sends a request whose listener stores the reply under 42L, so the
			// next bind takes the else branch and shows the inviter.
			if(bean.getInvite_id()!=null&&!"".equals(bean.getInvite_id())&&!"0".equals(bean.getInvite_id())){
				try{
					RequestListener<JSONObject> l = new RequestListener<JSONObject>(
							Integer.valueOf(bean.getInvite_id()));
					JsonObjectRequest r = new JsonObjectRequest(Method.POST,
							UrlBuildUtil.getUserDetail(Integer.valueOf(bean.getInvite_id())), null, l, l);
					queue.add(r);
				}catch(Exception e){
				}
			}else{
				holder.vipApplyReason.setText("申请VIP"); 
			}
		} else {
			try {
				ContactsBean cb = applyMap.get(inviteKey);
				// The reason text becomes the full apply_time followed by "邀请人:" and the inviter's
				// nickname.
				holder.vipApplyReason.setText(getItem(position).getApply_time()
						+ "邀请人:" + cb.getNickName());
			} catch (Exception e) {

			}

		}


		// apply_flag is checked first, so "true" there shows approved even if apply_flag_sorry is
		// also "true". Any other pair shows the click-to-check text.
		if ("true".equals(bean.getApply_flag())) {
			// 通过
			holder.vipApplyRefused.setText(R.string.alreadyPass);
			holder.vipApplyRefused.setVisibility(View.VISIBLE);
		} else if ("true".equals(bean.getApply_flag_sorry())) {
			// 拒绝
			holder.vipApplyRefused.setText(R.string.alreadyRefused);
			holder.vipApplyRefused.setVisibility(View.VISIBLE);
		} else {
			holder.vipApplyRefused.setText(R.string.clickCheck);
			holder.vipApplyRefused.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder{
		TextView vipApplyName;
		TextView vipApplyReason;
		TextView vipApplyRefused;
		TextView vipApplyTime;
	    Button vipApplyCheck;
	    RoundedImageView headView;
	}
	
	/**
	 * Remembers the user id it was created for, because that id is what becomes the cache key and
	 * is set on the parsed bean.
	 */
	private class RequestListener<T> implements Response.Listener<T>,Response.ErrorListener{

		private long userId;
		public RequestListener(long userId){
			this.userId = userId;
		}
		/**
		 * Errors store nothing in the cache, so the next bind of that row sends the lookup again.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}

		@Override
		public void onResponse(T response) {
			try {
				ContactsBean bean = HttpParseJsonUtil.getInstance().toContactsBean((JSONObject)response);
				// Replies without a non-empty nickname are not cached, so those users stay on
				// placeholders and are requested again on each bind.
				if(bean!=null&&bean.getNickName()!=null&&!"".equals(bean.getNickName())){
					bean.setUserId(userId);
					applyMap.put(userId, bean);
					// Rebinds the visible rows, which now find the new entry in applyMap.
					VIPApplyListAdapter.this.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		
	}
}
