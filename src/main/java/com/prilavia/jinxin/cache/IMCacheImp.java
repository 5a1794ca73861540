/*
 * Provides a first-launch flag kept in the default shared preferences under "is_first_open_app",
 * plus a public static timestamp field; its Cache methods store nothing.
 */
package com.prilavia.jinxin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IMCacheImp implements Cache {

    private static IMCacheImp imCache = null;
    public static long SENDUNREADMSGREQUESTTIME;

    public static IMCacheImp newInstance() {
        if (imCache == null) {
            imCache = new IMCacheImp();
        }

        return imCache;
    }
    
    /**
     * 获取用户是否第一次登录
     */
    public static boolean isFirstLogin(Context mContext) {
    	// This reads the app-wide default preferences file, not a per-user one.
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    	// Defaults to true until setIsFirstLogin has run once.
    	boolean result = sp.getBoolean("is_first_open_app", true);
    	return result;
    }
    
    /**
     * 保存用户是一次登录状态
     */
    public static void setIsFirstLogin(Context mContext,boolean isFirstLogin) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putBoolean("is_first_open_app", false);
    	editor.commit();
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
