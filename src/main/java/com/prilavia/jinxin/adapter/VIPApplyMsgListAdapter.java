package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.BadgeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPApplyMsgListAdapter extends BaseCursorAdapter {
	
	private LayoutInflater inflater;
	
	private RequestQueue queue;
	
	/**
	 * Keys are user ids as decimal strings.
	 */
	private Map<String, ContactsBean> map = new HashMap<String, ContactsBean>();

	public VIPApplyMsgListAdapter(Context context) {
		super(context, null, 0);
		inflater = LayoutInflater.from(context);
		queue = JinXinApplication.getRequestQueue(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag();
		String time = cursor.getString(holder.vipApplyTimeColumnIndex);
		long user_id = cursor.getLong(holder.vipApplyUserIdColumnIndex);
		String msgCount = cursor.getString(holder.msgCountColumnIndex);
		if(time!=null&&!"".equals(time)){
			// Shows characters 5 to 15 of the trimmed time. Example: "2020-01-02 03:04:05" shows
			// "01-02 03:04". A value shorter than 16 characters throws here.
			holder.vipApplyTime.setText(time.trim().subSequence(5, 16));
		}
		
		// A user id of 0, which is also what getLong returns for a null column, means there is no
		// applicant.
		if(user_id==0){
			holder.vipApplyContent.setText("无人申请VIP");
		}else{
			// With no cached entry the content text is left as it was until the reply arrives and
			// triggers a rebind.
			if(map.get(String.valueOf(user_id))==null){
				RequestListener<JSONObject> l = new RequestListener<JSONObject>(user_id);
				JsonObjectRequest r = new JsonObjectRequest(
						Method.POST, UrlBuildUtil.getUserDetail(user_id), null, l,l);
				queue.add(r);
			}else{
				ContactsBean cb = map.get(String.valueOf(user_id));
				if(cb.getNickName()!=null&&!"".equals(cb.getNickName())){
					holder.vipApplyContent.setText( cb.getNickName()+ " 申请VIP");
				}else{
					// Falls back to the self nickname when the stored nickname is empty.
					holder.vipApplyContent.setText( cb.getSelfNickName()+ " 申请VIP");
				}
				
			}
		}
		try{
			// A count that is null or not a number throws, the exception is ignored, and the badge
			// keeps its previous state.
			int count = Integer.valueOf(msgCount);
			if(count>0){
				// Counts above 99 are capped in the badge. Example: 150 shows "99+".
				if(count>99){
					holder.msgCountTvVipApply.setText("99+");
				}else{
					holder.msgCountTvVipApply.setText(msgCount);
				}
				
				holder.msgCountTvVipApply.setVisibility(View.VISIBLE);
			}else{
				holder.msgCountTvVipApply.setVisibility(View.INVISIBLE);
			}
		}catch(Exception e){
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.vip_apply_msg_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.vipApplyTime = (TextView)view.findViewById(R.id.vipApplyTime);
		holder.vipApplyContent = (TextView)view.findViewById(R.id.vipApplyContent);
		holder.msgCountTvVipApply = (BadgeView)view.findViewById(R.id.msgCountTvVipApply);
		holder.vipApplyTimeColumnIndex = cursor.getColumnIndex("_applyTime");
		holder.vipApplyUserIdColumnIndex = cursor.getColumnIndex("_user_id");
		holder.msgCountColumnIndex = cursor.getColumnIndex("unreadMsgCount");
		view.setTag(holder);
		return view;
	}

	class ViewHolder{
		TextView vipApplyTime;
		TextView vipApplyContent;
		BadgeView msgCountTvVipApply;
		int vipApplyTimeColumnIndex;
		int vipApplyUserIdColumnIndex;
		int msgCountColumnIndex;
	}
	
	private class RequestListener<T> implements Response.Listener<T>, Response.ErrorListener {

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
				ContactsBean bean = HttpParseJsonUtil.getInstance()
						.toContactsBean((JSONObject) response);
				if (bean != null && bean.getNickName() != null
						&& !"".equals(bean.getNickName())) {
					bean.setUserId(userId);
					// The map is cleared before each store, so it only ever holds the most
					// recently fetched user. Other rows request their user again when rebound.
					map.clear();
					map.put(String.valueOf(userId), bean);
					VIPApplyMsgListAdapter.this.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
