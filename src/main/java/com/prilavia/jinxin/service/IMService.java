/*
 * Sends the app's HTTP API calls through a Volley queue and hands each outcome, wrapped in a
 * ResultData, to the registered callback whose hashCode was passed with the call. A client binds
 * through IMBinder, supplies the queue with setHttpRequestQueue, and registers a callback whose
 * hashCode then tags its requests. Each named API method only picks a body style, both POST: a
 * JSON object body via jsonObjectRequest, or form parameters via stringObjectRequest. Requests
 * made while offline, and the last queued request after a failure, are kept in undoRequests until
 * dealWithUndoTask resends them or deleteUndoTask drops them.
 */
package com.prilavia.jinxin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.util.NetworkUtil;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 本地绑定服务，处理HTTP请求并回调给注册的观察者
 * */

public class IMService extends Service {


	/**
	 * Returned by onBind so a bound client gets this service instance and calls its methods
	 * directly.
	 */
	private final IMBinder binder = new IMBinder();
	/**
	 * Stays null until setHttpRequestQueue is called; while null, requests are built and returned
	 * but never sent, and cancel and dealWithUndoTask do nothing.
	 */
	RequestQueue httpRequestQueue;//http 请求队列

	/**
	 * Reset to null at the start of every request build and set only on the online path, so a
	 * request built offline never becomes lastRequest.
	 */
	Request<?> lastRequest;//上一次请求，请求失败时加入等待队列
	/**
	 * Created in onCreate; offline builds append to it, while onErrorResponse clears it and stores
	 * only lastRequest.
	 */
	public  List<Request> undoRequests;//等待队列

	public class IMBinder extends Binder{
		public IMService getIMService(){
			return IMService.this;
		}
	}

	//回调接口
	public interface IMServiceCallback
	{
		/**
		 * 通过该方法实现调用类的回调方法
		 */
		public void imServiceCallback(ResultData data);
	}

	/**
	 * 用于回调给调用接口类的扩展类
	 */
	public Map<Integer,IMServiceCallback> observers;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both collections are created here, so registerObserver and the request methods depend on
		// onCreate having run.
		observers = new HashMap<Integer, IMServiceCallback>();
		undoRequests = new LinkedList<Request>();
	}	

	/**
	 * Until this is called, online requests are only returned and offline ones only parked.
	 */
	public void setHttpRequestQueue(RequestQueue httpRequestQueue){
		this.httpRequestQueue = httpRequestQueue;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, without
		// redelivering the intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// observers is left null; handleResult checks for null, so callbacks arriving after
		// destruction deliver nothing.
		observers.clear();
		observers = null;
	}

	/**
	 * 注册回调
	 * @param handlerCallback
	 */
	public void registerObserver(IMServiceCallback handlerCallback)
	{
		if (handlerCallback != null)
		{
			// The same number must be passed as hashcode to the request methods for results to
			// reach this callback.
			observers.put(handlerCallback.hashCode(), handlerCallback);
		}
	}

	/**
	 * 注销回调
	 * @param handlerCallback
	 */
	public void unRegisterObserver(IMServiceCallback handlerCallback)
	{
		// Removes by hashCode, so it drops whichever callback is stored under that number.
		observers.remove(handlerCallback.hashCode());
	}

	public void handleResult(int hashcode,ResultData data){
		if(observers!=null){
			// Delivery runs on the calling thread: Volley's delivery thread for network results,
			// or the requester's own thread for the offline error.
			Collection<IMServiceCallback> observerlist=observers.values();
			if(observerlist!=null&&observerlist.size()>0){
				for(IMServiceCallback ob : observerlist) { 
					if(ob != null && ob.hashCode() == hashcode) {
						ob.imServiceCallback(data);
					}
				}
			}
		}
	}

	public synchronized long generatePackId(){
		// Returns the low 64 bits of a random UUID, so ids are not sequential and may be negative.
		UUID uuid = UUID.randomUUID();
		long backId = uuid.getLeastSignificantBits();
		return backId;
	}

	/**
	 * This and the other wrappers without a parameter map differ only in name; each posts to url
	 * through jsonObjectRequest with a null body or the given JSONObject.
	 */
	public Request<?> getOpenStudio(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}

	public Request<?> getOpenRoom(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}

	public Request<?> getAllInfoDetail(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}

	public Request<?> getAttRoom(int hashcode, int apiId, String url, JSONObject fav){
		return jsonObjectRequest(hashcode, apiId, url, fav);
	}

	public Request<?> login(int hashcode, int apiId, String url, JSONObject jo){
		return jsonObjectRequest(hashcode, apiId, url, jo);
	}

	public Request<?> sendClientId(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}

	public Request<?> smsCode(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}

	public Request<?> getAdsInterface(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}

	public Request<?> addAtten(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}
	
	public Request<?> delAtten(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}

	public Request<?> addPraise(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}
	
	public Request<?> delPraise(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}
	
	public Request<?> getUnreadCount(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}
	
	public Request<?> checkUpdate(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}
	
	/**
	 * 用于获取权限信息
	 * **/
    public Request<?> getUserPermission(int hashcode, int apiId, String url){
    	return jsonObjectRequest(hashcode, apiId, url, null);
    }
    
    /**
     * 获取房间详情
     * */
    public Request<?> getRoomDetail(int hashcode, int apiId, String url){
    	return jsonObjectRequest(hashcode, apiId, url, null);
    }
    
    public Request<?> getStock(int hashcode, int apiId, String url){
    	return jsonObjectRequest(hashcode, apiId, url, null);
    }
    
    /**
     * 获取用户资料详情
     * */
    public Request<?> getUserDetail(int hashcode, int apiId, String url){
    	return jsonObjectRequest(hashcode, apiId, url, null);
    }
    
    /**
     * 我的账单
     * */
    public Request<?> getBill(int hashcode, int apiId, String url){
    	return jsonObjectRequest(hashcode, apiId, url, null);
    }
	/**
	 * 获取开户申请列表
	 * **/
	public Request<?> getOpenAccountApplication(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}
	/**
	 * 判断是否已关注直播间
	 * */
	public Request<?> checkIsAtten(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}
	
	/**
	 * 获取直播列表
	 * */
	public Request<?> getRecommendStudio(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}
	
	public Request<?> outStock2(int hashcode, int apiId, String url){
		return jsonObjectRequest(hashcode, apiId, url, null);
	}

	/**
	 * 投资者开户申请
	 * ***/
	public Request<?> openAccount(int hashcode, int apiId, String url, Map<String,String> params){
		// This and the following Map wrappers all post form parameters through
		// stringObjectRequest; the endpoint is chosen by url, and apiId only steers parsing and
		// tagging of the result.
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	/**
	 * 
	 * 平台 发股
	 * */
	public Request<?> getStockInfo(int hashcode, int apiId, String url, Map<String, String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	/**
	 * 
	 * 设置机构名称（老师更新用户信息）
	 * */
	public Request<?> userInfo(int hashcode, int apiId, String url, Map<String, String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}
	
	public Request<?> signUp(int hashcode, int apiId, String url, Map<String, String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}
	
	/**
	 * 获取开户申请列表
	 * **/
	public Request<?> getOpenAccountApplication2(int hashcode, int apiId, String url, Map<String, String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> updateUserInfo(int hashcode, int apiId, String url, Map<String, String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}
	
	public Request<?> releaseDynamics(int hashcode, int apiId, String url, Map<String, String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	/**
	 * 投顾开户申请
	 * */
	public Request<?> vipApply(int hashcode, int apiId, String url, Map<String, String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}
	/**
	 * 添加账单
	 * ***/
	public Request<?> addBill(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}
	
	public Request<?> outStock(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}
	
	/**
	 * 点评股票记录
	 * **/
	public Request<?> commetStock(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	/**
	 * 
	 * 修改修改用户（机构）名称
	 * ***/
	public Request<?> updateStockInfo(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}
	
	/**
	 * 审核开户申请
	 * */
	public Request<?> examineVip(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}
	
	/**
	 * 拒绝开户申请
	 * */
	public Request<?> refuseVip(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}
	
	/**
	 * 获取开户资料详情
	 * */
	public Request<?> getVipApplyDetail(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> getInvestmentAdviserOnline(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> getRecommendNewerOnline(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> sendViewPointMsg(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> getViewPointMsg(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> findPwd(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> sendSmsCoe(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> findPwd2(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> findPwd3(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> checkStockCodeMobile(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> modifyUserVip(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}

	public Request<?> saveTheadInfo(int hashcode, int apiId, String url, Map<String,String> params){
		return stringObjectRequest(hashcode, apiId, url, params);
	}
	
	/**
	 * 取消HTTP请求
	 * */
	public void cancel(RequestQueue.RequestFilter filter){
		// Does nothing without a queue; requests waiting in undoRequests are never affected by
		// this.
		if(httpRequestQueue != null){
			httpRequestQueue.cancelAll(filter);
		}
	}


	/**
	 * 发送POST JSON请求，请求体带入JSON对象
	 * ***/

	public Request<?> jsonObjectRequest(int myhashcode, int apiid, String url, JSONObject jo){
		// Passes jo as the body and null for the params.
		return jsonObjectRequest(myhashcode, apiid, url, jo, null);
	}

	public final Request<?> stringObjectRequest(int myhashcode, int apiid, String url, final Map<String,String> params){
		log("VolleyRequest","url:\t" + url + "\tparams" + params);

		// Cleared first so an offline build leaves no earlier request for onErrorResponse to
		// re-save.
		lastRequest = null;
		// One listener object serves as both success and error listener and carries the caller's
		// hashcode and apiId into the result.
		RequestListener<String> requestListener = new RequestListener<String>(myhashcode, apiid);
		StringRequest request = new StringRequest(Request.Method.POST, url, requestListener, requestListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes this map into the POST body; a null map falls back to
				// Volley's default, which sends no parameters.
				return params != null ? params : super.getParams();
			}
		};
		// 6000 ms initial timeout, one retry, backoff multiplier 1.0; Volley grows the retry's
		// timeout to 6000 + 6000 × 1.0 = 12000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0F));
		// Offline, the observer receives an error result with the message text before this method
		// returns, and the request is parked in undoRequests instead of sent.
		if(!NetworkUtil.isNetWorkAvalible(this)){//网络未连接
			handleErrorMessage(myhashcode, apiid, url, "网路连接失败");
			undoRequests.add(request);
		}else{
			if(httpRequestQueue != null)httpRequestQueue.add(request);
			lastRequest = request;
		}
		return request;
	}

	/**
	 * Mirrors stringObjectRequest step for step, except that jo is sent as the JSON body.
	 */
	private final Request<?> jsonObjectRequest(final int myhashcode, final int apiid, String url, JSONObject jo, final Map<String,String> params){
		log("VolleyRequest","url:\t" + url + "\tparams" + params);

		lastRequest = null;
		RequestListener<JSONObject> requestListener = new RequestListener<JSONObject>(myhashcode, apiid);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jo, requestListener, requestListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The only caller passes null params, so this always returns Volley's default.
				return params != null ? params : super.getParams();
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0F));
		if(!NetworkUtil.isNetWorkAvalible(this)){//网络未连接
			handleErrorMessage(myhashcode, apiid, url, "网路连接失败");
			undoRequests.add(request);
		}else{
			if(httpRequestQueue != null)httpRequestQueue.add(request);
			lastRequest = request;
		}
		return request;
	}	

	/**
	 * 请求监听类
	 * */
	public class RequestListener<T> implements Response.Listener<T> , Response.ErrorListener{

		/**
		 * The caller's hashCode given at request time, used by handleResult to pick the callback
		 * to notify.
		 */
		int hashcode;
		int apiId;
		public RequestListener(int code, int apiId) {
			hashcode = code;
			this.apiId = apiId;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Error results carry msgId 8450 and the VolleyError, which may be null, as data;
			// success uses 8449, so callbacks tell the two apart by msgId.
			ResultData rd = new ResultData();
			rd.setMsgId(8450);
			rd.setApiId(apiId);
			rd.setData(error);
			if(error!=null)log("ErrorResponse",apiId + "====VolleyError is : " + error.toString());
			else log("ErrorResponse",apiId + "====NullVolleyError" );
			handleResult(hashcode,rd);

			// Reads the shared lastRequest field at error time, so the saved request is whichever
			// was most recently queued online, and any requests parked earlier are dropped by
			// clear().
			if(lastRequest != null){//失败时保存上一次请求，等待网络恢复后在进行请求
				undoRequests.clear();
				undoRequests.add(lastRequest);
			}
		}

		@Override
		public void onResponse(T response) {
			ResultData rd = new ResultData();
			rd.setMsgId(8449);
			rd.setApiId(apiId);
			// JsonObjectRequest responses arrive as JSONObject and StringRequest responses as
			// String; each goes to the matching HttpParseJsonUtil parser keyed by apiId, and any
			// other type leaves data unset.
			if(response instanceof JSONObject){
				log("ResponseJSONObject",((JSONObject)response).toString());
				rd.setData(HttpParseJsonUtil.getInstance().parseJsonObject(apiId, (JSONObject)response));
			}else if(response instanceof String){
				log("ResponseString",(String)response);
				rd.setData(HttpParseJsonUtil.getInstance().parseStringObject(apiId, (String)response));
			}
			handleResult(hashcode,rd);
		}

	}

	/**
	 * Discards its arguments, so every log call in this class has no effect.
	 */
	private void log(String tag, String content){
	}

	/**
	 * Builds the same msgId 8450 result as onErrorResponse but with the message string as data,
	 * and runs synchronously on the caller's thread.
	 */
	public void handleErrorMessage(int hashcode, int apiId, String url, String errorMsg){
		ResultData rd = new ResultData();
		rd.setMsgId(8450);
		rd.setApiId(apiId);
		rd.setData(errorMsg);
		if(errorMsg!=null)log("ErrorResponse",apiId + "====VolleyError is : " + errorMsg);
		handleResult(hashcode,rd);
	}
	
	public void dealWithUndoTask(){
		if(httpRequestQueue!=null && undoRequests!=null && undoRequests.size()>0){
			//每次取出队首请求，直到等待队列为空
			for(int i=0; i<undoRequests.size();){
				httpRequestQueue.add(undoRequests.remove(i));
			}
		}
	}
	
	public void deleteUndoTask(){
		// Replaces the list rather than clearing it, then cancels every request in the queue
		// through a filter that matches all, not only those that were waiting.
		undoRequests = new LinkedList<Request>();
		if(httpRequestQueue != null)httpRequestQueue.cancelAll(new RequestQueue.RequestFilter(){
			@Override
			public boolean apply(Request<?> request){
				return true;
			}
		});
	}

}
