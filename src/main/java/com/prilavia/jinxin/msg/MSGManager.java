/*
 * Keeps the parameters for entering a chat room and uses them to start and bind AppService.
 * initialize stores them, starts the service with the initialize action and replaces any earlier
 * binding. On connect, the binder's service is published in the static appService field, entering
 * is optionally enabled, and the room is entered. A disconnect of the current connection rebinds
 * with type false. getIMManager returns null until a service is bound, and in that case it reruns
 * EnterRoomManager's permission handling, which may call initialize.
 */
package com.prilavia.jinxin.msg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.manager.EnterRoomManager;
import com.prilavia.jinxin.service.AppService;

public class MSGManager {

	private static MSGManager inst;

	/**
	 * Set in onServiceConnected; getIMManager checks it to decide whether a service is bound.
	 */
	public static AppService appService;
	
	private Context ctx;
	
	private int roomId = 0;
	
	private int institutionId = 0;
	
	private long userId = 0;
	
	private String serverToken = "";
	
	private short version = 0;
	
	private String nickName = "";
	
	private String headImgUrl = "";
	
	private byte roleId = 0;
	
	private long inviteUserId = 0;
	
	/**
	 * When true, entering is enabled on connect; the rebind after a disconnect passes false.
	 */
	private boolean type = true;
	
	private ServiceConnection connection;
	
	private MSGManager() {
		
	}
	
	public static MSGManager instance() {
		synchronized(MSGManager.class) {
			if(inst == null) {
				inst = new MSGManager();
			}
			return inst;
		}
	}
	
	public void initialize(Context context, int roomId, int institutionId, long userId, String serverToken, short version, String nickName, String headImgUrl, byte roleId, long inviteUserId) {
		// Defaults type to true, so entering is enabled once the service connects.
		initialize(context, roomId, institutionId, userId, serverToken, version, nickName, headImgUrl, roleId, inviteUserId, true);
	}
	
	public void initialize(Context context, int roomId, int institutionId, long userId, String serverToken, short version, String nickName, String headImgUrl, byte roleId, long inviteUserId, boolean type) {
		try {
			this.ctx = context;
			this.roomId = roomId;
			this.institutionId = institutionId;
			this.userId = userId;
			this.serverToken = serverToken;
			this.version = version;
			this.nickName = nickName;
			this.headImgUrl = headImgUrl;
			this.roleId = roleId;
			this.inviteUserId = inviteUserId;
			this.type = type;
			Intent intentReStart = new Intent(context.getApplicationContext(), AppService.class);
			intentReStart.putExtra("action", MSG.ACTION_SERVICE_INITIALIZE);
			context.getApplicationContext().startService(intentReStart);
			// Unbinding a connection the system no longer holds raises IllegalArgumentException,
			// which is ignored so the new binding can proceed.
			if(connection != null) {
				try {
					context.getApplicationContext().unbindService(connection);
				} catch(IllegalArgumentException e) {
				}
				connection = null;
			}
			connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName componentName, IBinder arg1) {
					AppService.LocalBinder binder = (AppService.LocalBinder)arg1;
					appService = binder.getService();
					// Reads the field at callback time, so a later initialize call decides the
					// value used here.
					if(MSGManager.this.type) {
						getIMManager(ctx).setEnableEnt(true);
					}
					enterRoom(ctx);
				}

				@Override
				public void onServiceDisconnected(ComponentName componentName) {
					// Rebinds with the stored values and type false; a connection already replaced
					// by a newer one rebinds nothing.
					if(connection != this) {
						return;
					}
					initialize(ctx, MSGManager.this.roomId, MSGManager.this.institutionId, MSGManager.this.userId,
							MSGManager.this.serverToken, MSGManager.this.version, MSGManager.this.nickName,
							MSGManager.this.headImgUrl, MSGManager.this.roleId, MSGManager.this.inviteUserId, false);
				}
			};
			// BIND_AUTO_CREATE creates the service if it is not already running.
			context.getApplicationContext().bindService(intentReStart, connection, Context.BIND_AUTO_CREATE);
		}catch(Exception e) {
			
		}
	}
	
	/**
	 * Returns the context from the last initialize call, or null before the first one.
	 */
	public Context getdefaultCtx() {
		return ctx;
	}
	
	/**
	 * With no bound service, this reruns permission handling for the cached permission and returns
	 * null, so callers must handle null.
	 */
	public IMManager getIMManager(Context mContext) {
		IMManager iMManager = null;
		if(appService == null) {
			com.prilavia.jinxin.bean.UserPermission bean = UserPermissionCacheImp.instance().getUserPermission(mContext);
			EnterRoomManager.instance().handleUserPermission(bean, mContext, null);
		} else {
			iMManager = appService.getIMManager();
		}
		return iMManager;
	}
	
	private void enterRoom(Context mContext) {
		// Enters only for a positive room id, when the IM manager is not online and entering is
		// enabled.
		if(roomId > 0 && !getIMManager(mContext).isOnline() && getIMManager(mContext).isEnableEnt()) {
			getIMManager(mContext).enterRoom(roomId, institutionId, userId, serverToken, version, nickName, headImgUrl, roleId, inviteUserId);
		}
	}
	
}
