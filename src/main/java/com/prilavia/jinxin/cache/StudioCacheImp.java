/*
 * Caches the current StudioBean in memory backed by a local object file, plus a static map of
 * StudioBeans by key and static fields for the room owner, the selected tab and other ids.
 * getStudioBean loads from the file when memory is empty, and getRoomId builds on it. clearStudio
 * and clear both wipe the map, the bean and the file. clear also drops the singleton, so the next
 * instance() call makes a new one.
 */
package com.prilavia.jinxin.cache;

import android.content.Context;

import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.util.FileUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StudioCacheImp implements Cache{
	private static StudioCacheImp instance;
	private static Map<String, StudioBean> studioMap = new ConcurrentHashMap<String, StudioBean>();
	private static StudioBean studioBean;
	// 当前直播间房主Id
	private static long roomOwnerId;
	
	//当前选中的直播间tab页
	public static int currentFragment = 0; 
	
	public static long targetGid;
	public static long withUid;
	public static long AUTHIRIZE_ID = -1;
	

	public static StudioCacheImp instance(){
		if(instance == null){
			instance = new StudioCacheImp();
		}
		return instance;
	}


	public StudioBean getStudioBean() {
		if (studioBean == null) {
			// Returns null if the file holds nothing either.
			studioBean = (StudioBean) FileUtil.readLocalObj("/jinxin/studioInfo.bat");
		}
		
		return studioBean;
	}

	public void setStudioBean(StudioBean studioBeans, Context context) {
		StudioCacheImp.studioBean = studioBeans;
		
		FileUtil.clearLocalObj("/jinxin/studioInfo.bat");
		FileUtil.saveLocalObj("/jinxin/studioInfo.bat", studioBeans);
	}

	public long getRoomOwnerId() {
		return roomOwnerId;
	}


	public void setRoomOwnerId(long roomOwnerId) {
		StudioCacheImp.roomOwnerId = roomOwnerId;
	}


	public int getRoomId() {
		// -1 means no studio is cached in memory or on disk.
		int roomId = -1;
		
		if (getStudioBean() != null) {
			// getStudioBean has just filled the static field, so reading the field directly gives
			// the same bean.
			roomId = studioBean.getId();
		}
		
		return roomId;
	}

	/**
	 * Leaves the keyed map untouched, unlike clearStudio.
	 */
	public void clearStudioBean(Context context) {
		studioBean = null;
		
		FileUtil.clearLocalObj("/jinxin/studioInfo.bat");
	}

	public void clearStudio(){
		studioMap.clear();
		studioBean = null;
		
		FileUtil.clearLocalObj("/jinxin/studioInfo.bat");
	}
	
	public void clear(Context context) {
		studioMap.clear();
		studioBean = null;
		instance = null;
		
		FileUtil.clearLocalObj("/jinxin/studioInfo.bat");
	}
	
	@Override
	public boolean set(String key, Object value) {
		boolean flag = true;

		if (key == null) {
			flag = false;
		} else {
			if (value != null) {
				// Values that are not StudioBean throw ClassCastException.
				studioMap.put(key, (StudioBean) value);
			} else {
				studioMap.remove(key);
			}

			flag = true;
		}

		return flag;
	}

	@Override
	public Object get(String key) {
		if (key == null || !studioMap.containsKey(key)) {
			return null;
		}

		return studioMap.get(key);
	}
	
	public int getSize(){
	    return studioMap.size();
	}

}
