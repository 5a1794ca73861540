/*
 * Fetches one user's details and keeps the contact cache in step with the reply. doTask only
 * queues a POST; onResponse parses the JSON into a ContactsBean and either caches it under the
 * user id or, when the nickname is null or empty, evicts that id and deletes its chat messages in
 * the current room.
 */
package com.prilavia.jinxin.async;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetContactsInfoAsyncTask extends JXBaseTask implements Response.Listener<JSONObject>, Response.ErrorListener {

	Context mContext;
	long userId;

	public GetContactsInfoAsyncTask(Context context, long userId) {
		this.mContext = context;
		this.userId = userId;
	}

	@Override
	public Object doTask() {
		// One request queue is shared by all runs; the request itself goes out on Volley's
		// threads, so doTask returns null before any response arrives.
		RequestQueue queue = JinXinApplication.getRequestQueue(mContext);

		// The task serves as both the success and the error listener, and the POST carries no JSON
		// body.
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, UrlBuildUtil.getUserDetail(userId), null, this, this);

		queue.add(req);
		return null;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(JSONObject obj) {
		try {
			ContactsBean bean = HttpParseJsonUtil.getInstance().toContactsBean(obj);
			if (bean != null && bean.getNickName() != null && !"".equals(bean.getNickName())) {
				bean.setUserId(userId);
				// The requested id overwrites the parsed one, and the cache key is its decimal
				// text, e.g. 1001 becomes "1001".
				ContactCacheImp.instance().set(userId+"", bean);
			} else if (bean != null) {
				// contact without a nickname: drop it from the cache and its chat messages
				ContactCacheImp.instance().remove(userId+"");
				deleteUsers(userId);
			}
		} catch (JSONException e) {
			// A parse failure leaves the cache and messages untouched, and so does a null bean.
			e.printStackTrace();
		}
	}
	private void deleteUsers(long withUid) {
		// Only rows matching all three placeholders are deleted; they are bound in order to the
		// current room, the logged-in user and withUid.
		String where = "_roomId=? AND _userId=? AND _withUid=? ";
		String[] selectionArgs = { StudioCacheImp.instance().getRoomId() + "", UserCacheImp.instance().getUserId() + "", withUid + "" };
		mContext.getContentResolver().delete(ChatMessageProvider.CONTENT_URI, where, selectionArgs);
	}
}
