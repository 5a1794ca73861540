/*
 * Connects a caller to IMService and relays the service's results back to it. bindService starts
 * an asynchronous bind; when the binder arrives, the connection stores the service, registers this
 * helper as its observer, gives it a new Volley queue and reports a bound notice. Every ResultData
 * the service pushes through imServiceCallback is wrapped in a Message and handed to the
 * IMServiceHelperCallback by mHandler, on the thread whose looper created the helper. The request
 * wrappers forward to the bound service with this helper's hashCode() and a fixed integer tag, so
 * they may be used only after the connection callback has run. unBindService unregisters the
 * observer and releases the binding.
 */
package com.prilavia.jinxin.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.prilavia.jinxin.bean.ResultData;

import java.util.Map;

import org.json.JSONObject;

public class IMServiceHelper implements IMService.IMServiceCallback {
    /**
     * Used both to bind the service and to build the Volley request queue handed to it on
     * connection.
     */
    Context mContext;
    /**
     * Null until onServiceConnected runs. The request wrappers and generatePackId dereference it
     * through getBondService() with no null check, so calling them earlier throws
     * NullPointerException, while dealWithUndoTask and deleteUndoTask simply do nothing.
     */
    IMService imService;
    IMServiceHelperCallback imServiceHelperCallback;
    /**
     * Set true on connection and false in unBindService; onServiceDisconnected leaves it
     * unchanged, so it follows this helper's bind calls rather than the live state of the service.
     */
    private boolean isServiceBond;


    public IMServiceHelper(Context mContext, IMServiceHelperCallback imServiceHelperCallback) {
        this.mContext = mContext;
        this.imServiceHelperCallback = imServiceHelperCallback;
    }

    /**
     * Returns at once: the service is usable only after onServiceConnected fires. BIND_AUTO_CREATE
     * creates the service if it is not already running.
     */
    public void bindService() {
        Intent intent = new Intent(mContext, IMService.class);
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unBindService() {
        // The observer is removed before unbinding so the service stops calling back into this
        // helper; the null check covers a bind that never completed.
        if (imService != null) {
            imService.unRegisterObserver(this);
        }
        // Android throws IllegalArgumentException if this connection is not currently bound, so
        // each call must follow a bindService.
        mContext.unbindService(connection);
        isServiceBond = false;
    }

    public void dealWithUndoTask() {
        if (imService != null) {
            imService.dealWithUndoTask();
        }
    }

    public void deleteUndoTask() {
        if (imService != null) {
            imService.deleteUndoTask();
        }
    }

    public IMService getBondService() {
        return imService;
    }

    /**
     * Lets code set the service reference without binding; all wrappers below then go to whatever
     * instance is set here.
     */
    public void setImService(IMService imService) {
        this.imService = imService;
    }

    public boolean isServiceBond() {
        return isServiceBond;
    }

    public void setServiceBond(boolean isServiceBond) {
        this.isServiceBond = isServiceBond;
    }


    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the binder to be an IMService.IMBinder, which holds for a local
            // bind in the same process.
            imService = ((IMService.IMBinder) service).getIMService();
            imService.registerObserver(IMServiceHelper.this);
            // A new Volley queue is built on every connection and given to the service, so the
            // requests it builds have a queue.
            imService.setHttpRequestQueue(Volley.newRequestQueue(mContext));
            isServiceBond = true;
            ResultData resultData = new ResultData();
            // 服务绑定成功的消息
            resultData.setMsgId(12577);
            // Sent through imServiceCallback like any service result, so the bound notice reaches
            // the caller via mHandler on the same thread as later results.
            imServiceCallback(resultData);
        }

    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this helper, so
     * imServiceHelperCallback always runs on that thread, whichever thread the service reports
     * from.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            ResultData resultData = (ResultData) msg.obj;
            imServiceHelperCallback.imServiceHelperCallback(resultData);
        }

        ;
    };


    @Override
    public void imServiceCallback(ResultData resultData) {
        // obtainMessage takes a pooled Message; the ResultData travels in obj and is unwrapped in
        // handleMessage.
        Message msg = mHandler.obtainMessage();
        msg.obj = resultData;
        mHandler.sendMessage(msg);
    }


    /**
     * Implemented by the helper's owner to receive every ResultData, including the bound notice,
     * on the handler's thread.
     */
    public static interface IMServiceHelperCallback {
        void imServiceHelperCallback(ResultData resultData);
    }

    public long generatePackId() {
        // Delegates to the bound service; throws NullPointerException if called before the
        // connection completes.
        return getBondService().generatePackId();
    }


    //=====================================for invoke http request===========================================================

    public Request<?> getOpenStudio(String url) {
        // Each wrapper passes this helper's hashCode() and a fixed integer tag to the matching
        // service method and returns the Request the service builds. Each wrapper has its own tag,
        // for example 1 here and 5 in getOpenRoom.
        return getBondService().getOpenStudio(hashCode(), 1, url);
    }

    public Request<?> getOpenRoom(String url) {
        return getBondService().getOpenRoom(hashCode(), 5, url);
    }

    public Request<?> getAllInfoDetail(String url) {
        return getBondService().getAllInfoDetail(hashCode(), 4, url);
    }

    public Request<?> login(String url, JSONObject jsonBody) {
        return getBondService().login(hashCode(), 6, url, jsonBody);
    }

    public Request<?> sendClientId(String url) {
        return getBondService().sendClientId(hashCode(), 7, url);
    }


    public Request<?> getAttRoom(String url, JSONObject jsonBody) {
        return getBondService().getAttRoom(hashCode(), 8, url, jsonBody);
    }

    public Request<?> getAdsInterface(String url) {
        return getBondService().getAdsInterface(hashCode(), 11, url);
    }

    /**
     * Calls the same service method as getAdsInterface and differs only in the tag: 11, 41 and 52
     * for the three variants.
     */
    public Request<?> getAdsInterface2(String url) {
        return getBondService().getAdsInterface(hashCode(), 41, url);
    }

    public Request<?> getAdsInterface3(String url) {
        return getBondService().getAdsInterface(hashCode(), 52, url);
    }


    public Request<?> addAtten(String url) {
        return getBondService().addAtten(hashCode(), 12, url);
    }

    public Request<?> delAtten(String url) {
        return getBondService().delAtten(hashCode(), 13, url);
    }

    public Request<?> addPraise(String url) {
        return getBondService().addPraise(hashCode(), 14, url);
    }

    public Request<?> delPraise(String url) {
        return getBondService().delPraise(hashCode(), 15, url);
    }

    public Request<?> getUnreadCount(String url) {
        return getBondService().getUnreadCount(hashCode(), 16, url);
    }

    public Request<?> checkUpdate(String url) {
        return getBondService().checkUpdate(hashCode(), 17, url);
    }

    public Request<?> getUserDetail(String url) {

        return getBondService().getUserDetail(hashCode(), 38, url);

    }

    public Request<?> getUserPermission(String url) {

        return getBondService().getUserPermission(hashCode(), 18, url);

    }

    public Request<?> getRoomDetail(String url) {

        return getBondService().getRoomDetail(hashCode(), 19, url);

    }


    public Request<?> getStock(String url) {

        return getBondService().getStock(hashCode(), 21, url);

    }

    public Request<?> getBill(String url) {

        return getBondService().getBill(hashCode(), 22, url);

    }

    public Request<?> getOpenAccountApplication(String url) {

        return getBondService().getOpenAccountApplication(hashCode(), 23, url);

    }

    public Request<?> getOpenAccountApplication2(String url, Map<String, String> map) {

        // Uses tag 23, the same as getOpenAccountApplication, and adds a form map.
        return getBondService().getOpenAccountApplication2(hashCode(), 23, url, map);

    }

    public Request<?> signUp(String url, Map<String, String> map) {

        return getBondService().signUp(hashCode(), 9, url, map);

    }

    public Request<?> smsCode(String url) {

        return getBondService().smsCode(hashCode(), 10, url);

    }

    public Request<?> userInfo(String url, Map<String, String> map) {

        return getBondService().userInfo(hashCode(), 24, url, map);

    }

    public Request<?> openAccount(String url, Map<String, String> map) {

        return getBondService().openAccount(hashCode(), 20, url, map);

    }


    public Request<?> getStockInfo(String url, Map<String, String> map) {

        return getBondService().getStockInfo(hashCode(), 25, url, map);

    }

    public Request<?> updateUserInfo(String url, Map<String, String> map) {

        return getBondService().updateUserInfo(hashCode(), 26, url, map);

    }

    public Request<?> checkIsAtten(String url) {

        return getBondService().checkIsAtten(hashCode(), 27, url);

    }

    public Request<?> getRecommendStudio(String url) {

        return getBondService().getRecommendStudio(hashCode(), 28, url);

    }

    public Request<?> releaseDynamics(String url, Map<String, String> params) {

        return getBondService().releaseDynamics(hashCode(), 29, url, params);

    }

    public Request<?> vipApply(String url, Map<String, String> params) {

        return getBondService().vipApply(hashCode(), 30, url, params);

    }

    public Request<?> addBill(String url, Map<String, String> params) {

        return getBondService().addBill(hashCode(), 31, url, params);

    }

    public Request<?> outStock(String url, Map<String, String> params) {

        return getBondService().outStock(hashCode(), 32, url, params);

    }

    public Request<?> commetStock(String url, Map<String, String> params) {

        return getBondService().commetStock(hashCode(), 33, url, params);

    }


    public Request<?> outStock2(String url) {

        // Shares tag 32 with outStock but calls outStock2 and takes no parameter map.
        return getBondService().outStock2(hashCode(), 32, url);

    }

    public Request<?> updateStockInfo(String url, Map<String, String> params) {

        return getBondService().updateStockInfo(hashCode(), 34, url, params);

    }


    public Request<?> examineVip(String url, Map<String, String> params) {

        return getBondService().examineVip(hashCode(), 35, url, params);

    }


    public Request<?> refuseVip(String url, Map<String, String> params) {

        return getBondService().refuseVip(hashCode(), 36, url, params);

    }


    public Request<?> getVipApplyDetail(String url, Map<String, String> params) {

        return getBondService().getVipApplyDetail(hashCode(), 37, url, params);

    }


    public Request<?> getInvestmentAdviserOnline(String url) {

        // Passes null as the parameter map, so this wrapper supplies no extra fields.
        return getBondService().getInvestmentAdviserOnline(hashCode(), 39, url, null);

    }

    public Request<?> getRecommendNewerOnline(String url) {

        // Same null-map form as getInvestmentAdviserOnline, with tag 40.
        return getBondService().getRecommendNewerOnline(hashCode(), 40, url, null);

    }

    public Request<?> sendViewPointMsg(String url, Map<String, String> params) {

        return getBondService().sendViewPointMsg(hashCode(), 42, url, params);

    }

    public Request<?> getViewPointMsg(String url, Map<String, String> params) {

        return getBondService().getViewPointMsg(hashCode(), 43, url, params);

    }

    public Request<?> findPwd(String url, Map<String, String> params) {

        return getBondService().findPwd(hashCode(), 44, url, params);

    }

    public Request<?> sendSmsCoe(String url, Map<String, String> params) {

        return getBondService().sendSmsCoe(hashCode(), 45, url, params);

    }

    public Request<?> findPwd2(String url, Map<String, String> params) {

        return getBondService().findPwd2(hashCode(), 46, url, params);

    }

    public Request<?> findPwd3(String url, Map<String, String> params) {

        return getBondService().findPwd3(hashCode(), 47, url, params);

    }

    public Request<?> checkStockCodeMobile(String url, Map<String, String> params) {

        return getBondService().checkStockCodeMobile(hashCode(), 48, url, params);

    }

    public Request<?> modifyUserVip(String url, Map<String, String> params) {

        return getBondService().modifyUserVip(hashCode(), 49, url, params);

    }

    public Request<?> saveTheadInfo(String url, Map<String, String> params) {

        // Across this class the tags run from 1 to 52, never use 2, 3 or 51, and use 23 and 32
        // twice.
        return getBondService().saveTheadInfo(hashCode(), 50, url, params);

    }

}
