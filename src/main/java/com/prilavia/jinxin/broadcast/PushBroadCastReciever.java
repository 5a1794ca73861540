/*
 * Dispatches push broadcasts on the integer "action" extra. For action 10001 it decodes the byte
 * payload as JSON into a TopNotifyBean and stores it through DBManager when it is meant for the
 * cached user, or turns push off when no usable user is cached. For action 10002 it compares the
 * received client id with the one kept in the "client_id_info" preferences. If the id changed and
 * a user is logged in, it posts the id to the server with Volley, and only a successful response
 * saves the id and turns push back on.
 */
package com.prilavia.jinxin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.igexin.sdk.PushManager;
import com.prilavia.jinxin.bean.TopNotifyBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.logger.Log;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import org.json.JSONObject;

public class PushBroadCastReciever extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();

        switch (bundle.getInt("action")) {
            case 10001:
                // UserCacheImp.getUserId returns -1 when no user bean is cached; the length check
                // also rejects ids with more than ten decimal digits, e.g. 12345678901.
                if (UserCacheImp.instance().getUserId() != -1 && String.valueOf(UserCacheImp.instance().getUserId()).length() <= 10) {
                    byte[] payload = bundle.getByteArray("payload");
                    // The bytes are decoded with the platform default charset.
                    String messageJson = new String(payload);
                    Log.d(PushBroadCastReciever.class.getName(), "messageJson:" + messageJson);

                    TopNotifyBean topBean;
                    // Any exception from parsing the JSON or converting the room id is caught
                    // below and only logged, so a malformed message is dropped.
                    try {
                        topBean = HttpParseJsonUtil.getInstance().toTopNotifyBean(messageJson);
                        int groupId = Integer.valueOf(topBean.getRoomId());
                        // The notification is stored only when its uid equals the cached user's
                        // id, so messages for another account are ignored.
                        if (topBean != null && topBean.getUid() == UserCacheImp.instance().getUserId()) {
                            DBManager.instance().insertNotifyIntoDB(context, topBean, groupId);
                        }
                    } catch (Exception ex) {
                        Log.e(context, ex, "PushBroadCastReciever解析错误");
                    }
                } else {
                    // 关闭透传
                    PushManager.getInstance().turnOffPush(context);
                }
                break;
            case 10002:
                final String clientId = bundle.getString("clientid");
                final SharedPreferences preference = context.getSharedPreferences("client_id_info", Context.MODE_PRIVATE);
                // A missing stored id reads as "0", which counts as not yet registered.
                String p_cid = preference.getString("cid", "0");
                // The server is contacted only when the id is new or different, so a repeated
                // broadcast with the same id sends nothing.
                if (p_cid == null || "0".equals(p_cid) || !clientId.equals(p_cid)) {
                    if (UserCacheImp.instance().getUserBean() != null && String.valueOf(UserCacheImp.instance().getUserId()).length() <= 10) {
                        RequestQueue queue = Volley.newRequestQueue(context);
                        String url = UrlBuildUtil.sendClientId(UserCacheImp.instance().getUserId()+"",clientId);
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The id is saved only after the server accepts it, so a failed
                                // POST keeps the old value and the next 10002 broadcast tries
                                // again.
                                SharedPreferences.Editor editor = preference.edit();
                                editor.putString("cid", clientId);
                                editor.commit();
                                PushManager.getInstance().turnOnPush(context);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
                        queue.add(request);
                    }
                }
                break;
            default:
                break;
        }
	}

}
