/*
 * Requests one user's details by POST and stores the parsed UserBean in the user cache. doTask
 * only queues the request; onResponse caches the bean under the id as text, but only when its name
 * is present and non-empty.
 */
package com.prilavia.jinxin.async;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoAsyncTask extends JXBaseTask implements Response.Listener<JSONObject>, Response.ErrorListener {

	private Context mContext;
	/**
	 * Boxed here, and unboxed when the request URL is built.
	 */
	private Long userId;

	public GetUserInfoAsyncTask(Context context,long userId) {
		this.mContext = context;
		this.userId = userId;
	}

	@Override
	public Object doTask() {
		RequestQueue queue = JinXinApplication.getRequestQueue(mContext);
		
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, UrlBuildUtil.getUserDetail(userId.longValue()), null, this, this);

		queue.add(req);
		return null;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}

	@Override
	public void onResponse(JSONObject obj) {
		try {
			UserBean bean = HttpParseJsonUtil.getInstance().toUserBean(obj);
			// A null bean, a null name or an empty name leaves any cached entry as it was.
			if (bean != null && bean.getName() != null && !"".equals(bean.getName())) {
				// For id 42 the key is "42".
				UserCacheImp.instance().set("" + userId, bean);
			}
		} catch (JSONException e) {
			// On a parse error nothing is cached.
			e.printStackTrace();
		}
	}
}
