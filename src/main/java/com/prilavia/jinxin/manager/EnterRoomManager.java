/*
 * Decides whether the current user may enter the cached studio room, refreshes the cached user
 * when needed, and then starts the chat service through MSGManager. Denial shows a toast and
 * dismisses the optional loading dialog. If no user is cached, or the permission belongs to a
 * visitor, a new cached user is built from the permission bean. A VisitorEvent is then posted and
 * the database user id is updated. The service is started only when a studio bean is cached.
 */
package com.prilavia.jinxin.manager;

import android.content.Context;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.event.VisitorEvent;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.util.AndroidVersionUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

import de.greenrobot.event.EventBus;

public class EnterRoomManager {
	
	private static EnterRoomManager instance;
	
	/**
	 * Lazily created and not synchronized.
	 */
	public static EnterRoomManager instance() {
		if(instance == null) {
			instance = new EnterRoomManager();
		}
		return instance;
	}
	
	public void handleUserPermission(UserPermission bean, Context context, SpotsDialog loading) {
		if (bean != null) {
			// The room check runs only when a cached permission exists; with none, entry proceeds.
			if(UserPermissionCacheImp.instance() != null && UserPermissionCacheImp.instance().getUserPermission(context) != null) {
				if (!judgeHasEnterRoomPermisionOrNot(context, StudioCacheImp.instance().getStudioBean(),UserPermissionCacheImp.instance().getRoleId(context))) {
					if (loading != null) {
						loading.dismiss();
					}
					//不允许进入教室
					return;
				}
			}
			// Replaces the cached user with the permission bean's id, name, face URL and token.
			if(UserCacheImp.instance().getUserBean() == null || Utils.judgeIsVisitor(bean.getUserId())) {
				//保存到本地
				UserBean user = new UserBean();
				user.setId(bean.getUserId());
				user.setName(bean.getName());
				user.setFace_url(bean.getFaceUrl());
				user.setServerToken(bean.getServerToken());
				UserCacheImp.instance().setUserBean(user);
				
				EventBus.getDefault().post(new VisitorEvent());
				
				//DB key
				DBManager.instance().updateAttStudioDBUserId(context, bean.getUserId());
			}
			// Stays 0 when no studio is cached.
			long invitor = 0;
			if (StudioCacheImp.instance().getStudioBean() != null) {
				invitor = StudioCacheImp.instance().getStudioBean().getInvidId();
			}
			//启动聊天服务
			if (StudioCacheImp.instance().getStudioBean() != null) {
				// The nickname comes from the cached user, which the block above has filled if it
				// was missing.
				MSGManager.instance().initialize(
						context,
						StudioCacheImp.instance().getRoomId(),
						StudioCacheImp.instance().getStudioBean().getOfficeId(),
						bean.getUserId(),
						bean.getServerToken(),
						(short) AndroidVersionUtil.getVersionCode(context),
						UserCacheImp.instance().getUserBean().getName(),
						bean.getFaceUrl(), (byte) bean.getRoleId(),invitor);
			}
		}
	}
	
	/**
	 * Denies entry when property % 2 is not 1 and roleId is below 10. For example, property 4 with
	 * role 5 shows the toast for 2500 ms and returns false, while property 3 passes. A null studio
	 * always passes.
	 */
	private boolean judgeHasEnterRoomPermisionOrNot(Context context,StudioBean studioBean, int roleId) {
		if(studioBean != null) {
			if(studioBean.getProperty()%2 != 1 && roleId < 10) {
				JinXinToast.showToast(context, context.getResources().getString(R.string.noPermissionEnterSecretRoom),2500);
				return false;
			}
		}
		return true;
	}
}
