/*
 * Relays network changes to the IM layer: a start intent whose "action" extra is the connectivity
 * action disconnects IM when the network is gone, or re-enters the current room when it returns.
 * Bound clients reach the IMManager singleton through LocalBinder. Destroying the service
 * disconnects IM, broadcasts a restart action and kills its own process.
 */
package com.prilavia.jinxin.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.util.NetworkUtil;

/**
 * IM服务类，管理IM相关初始化和断开连接
 * 网络断开时断开IM连接，网络恢复后如果在直播间则重新进入房间
 * */
public class AppService extends Service{
	
	private LocalBinder binder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// IMManager gets this service as its context before any start command arrives; onDestroy
		// releases it with unContext.
		IMManager.instance().setContext(this);
	}
	
	/**
	 * 服务启动后相关初始化操作
	 * */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips all network handling.
		if(intent == null) return super.onStartCommand(intent, flags, startId);
		String action = intent.getStringExtra("action");
		//网络状态变化
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
			if(!NetworkUtil.isNetWorkAvalible(this)){//网络断开 断开IM连接
				IMManager.instance().disconnect();
			}else{//网络连接
				//如果在直播间时重新进入房间
				if(IMManager.instance().isEnableEnt() && IMManager.instance().getRoomId()>0){
					IMManager.instance().enterRoom();
				}
			}
		}
		// START_REDELIVER_INTENT makes the system resend the last intent if it recreates the
		// service.
		return START_REDELIVER_INTENT;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		//IM 退出登录
		IMManager.instance().disconnect();
		IMManager.instance().unContext();
		// The restart broadcast is sent before the process is killed, and is skipped when
		// MSGManager has no default context.
		Intent intent = new Intent();
    	intent.setAction("com.prilavia.jinxin.action.msg_restart");
    	if(MSGManager.instance().getdefaultCtx()!=null){
    		MSGManager.instance().getdefaultCtx().sendBroadcast(intent);
    	}
		//结束当前进程
		android.os.Process.killProcess(android.os.Process.myPid());
	} 

	/**
	 * 获取IMManager 用于其他类访问IM接口
	 * */
	public IMManager getIMManager(){
		return IMManager.instance();
	}

	public class LocalBinder extends Binder {
		public AppService getService() {
			return AppService.this;
		}
	}

}
