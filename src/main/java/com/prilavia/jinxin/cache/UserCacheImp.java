/*
 * Keeps the logged-in UserBean in a static field and persists it twice: as Gson JSON under "user"
 * in the application's shared preferences, and as a local object file. getUserBean restores it
 * from the preferences first and the file second. getUserId derives the id from it and gives -1
 * when there is no user. The keyed map is separate from this bean.
 */
package com.prilavia.jinxin.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.util.FileUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 当前账户缓存
 */
public class UserCacheImp implements Cache{
	private static UserCacheImp instance;
	private static Map<String, UserBean> userMap = new ConcurrentHashMap<String, UserBean>();
	private static UserBean userBean;


	public static UserCacheImp instance(){
		if(instance == null){
			instance = new UserCacheImp();
		}
		return instance;
	}
	
	public void setUserBean(UserBean userBeans) {
		UserCacheImp.userBean = userBeans;
		// A null bean stores an empty string, which getUserBean treats as absent.
		if (userBeans == null) {
			JinXinApplication.getSharedPreferences().edit().putString("user",
					"").commit();
		} else{
			JinXinApplication.getSharedPreferences().edit().putString("user",
					new Gson().toJson(userBeans)).commit();
		}
		// The file is cleared and saved after the preference in every case.
		FileUtil.clearLocalObj("/jinxin/userInfo.bat");
		FileUtil.saveLocalObj("/jinxin/userInfo.bat", userBeans);
	}

	public UserBean getUserBean() {
		
		if(userBean == null){
			String sp = JinXinApplication.getSharedPreferences().getString("user", "");
			if (!TextUtils.isEmpty(sp)) {
				// A non-empty JSON string is parsed first; if that still leaves null, the object
				// file is tried next.
				userBean= new Gson().fromJson(sp, UserBean.class);
			}
			if(userBean == null){
				userBean = (UserBean) FileUtil.readLocalObj("/jinxin/userInfo.bat");
			}
		}
		return userBean;
	}
	
	
	
	public long getUserId(){
		// With no bean in memory, preferences or file, this stays -1, which PushBroadCastReciever
		// treats as logged out.
		long userId = -1;
		
		if (getUserBean() != null) {
			userId = getUserBean().getId();
		}
		
		return userId;
	}
	
	public void clear(){
		userBean = null;
		JinXinApplication.getSharedPreferences().edit().putString("user","").commit();
		FileUtil.clearLocalObj("/jinxin/userInfo.bat");
	}
	
	public void clearAll() {
		userBean = null;
		// Dropping the singleton means the next instance() call creates a fresh object; userMap is
		// not cleared here.
		instance = null;
		JinXinApplication.getSharedPreferences().edit().putString("user","").commit();
		FileUtil.clearLocalObj("/jinxin/userInfo.bat");
	}
	
	@Override
	public boolean set(String key, Object value) {
		boolean flag = true;

		if (key == null) {
			flag = false;
		} else {
			if (value != null) {
				userMap.put(key, (UserBean) value);
			} else {
				userMap.remove(key);
			}

			flag = true;
		}

		return flag;
	}

	@Override
	public Object get(String key) {
		if (key == null || !userMap.containsKey(key)) {
			return null;
		}

		return userMap.get(key);
	}
	
}
