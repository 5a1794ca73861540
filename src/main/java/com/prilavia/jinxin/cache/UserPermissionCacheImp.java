/*
 * Caches the user's UserPermission in a static field. When the field is empty it falls back first
 * to a local object file and then to a database lookup through UserPermissionDBHelper.
 * setUserPermission replaces both the memory copy and the file. clearPermision removes both, so
 * the next read goes to the file and then the database. The Cache methods store nothing.
 */
package com.prilavia.jinxin.cache;

import android.content.Context;

import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.db.UserPermissionDBHelper;
import com.prilavia.jinxin.util.FileUtil;

public class UserPermissionCacheImp implements Cache{
	
	private static UserPermissionCacheImp instance;

	public static UserPermissionCacheImp instance(){
		if(instance == null){
			instance = new UserPermissionCacheImp();
		}
		return instance;
	}
	
	private static UserPermission userPermission;
		
	public void clearPermision() {
		userPermission = null;
		FileUtil.clearLocalObj("/jinxin/userPerInfo.bat");
	}
	
    public UserPermission getUserPermission(Context context){
    	
		if (userPermission == null){
  		    userPermission = (UserPermission) FileUtil.readLocalObj("/jinxin/userPerInfo.bat");
        }
		if (userPermission == null){
	    	// A value found in the database is kept in memory but not written to the file.
	    	UserPermissionDBHelper helper = new UserPermissionDBHelper(context);
	    	userPermission = helper.getUserPermission();
		}
		return userPermission;
    }
	
	public void setUserPermission(UserPermission userPermissions, Context context) {
		userPermission = userPermissions;
		
		FileUtil.clearLocalObj("/jinxin/userPerInfo.bat");
		FileUtil.saveLocalObj("/jinxin/userPerInfo.bat", userPermissions);
	}
	
    public int getRoleId(Context context) {
        	// Any exception, including a null permission from every source, leaves the result at
        	// 0.
        	int roleId = 0;
        	
        	try {
        		UserPermission userPer = getUserPermission(context);
        		roleId = userPer.getRoleId();
        	} catch(Exception e) {
        		
        	}

        	return roleId;
    }

	@Override
	public boolean set(String key, Object value) {
		return false;
	}

	@Override
	public Object get(String key) {
		return null;
	}
}
