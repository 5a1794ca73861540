/*
 * Stores any object by key in a static concurrent map shared by all instances; a null value
 * deletes the key, and only a null key is rejected with false.
 */
package com.prilavia.jinxin.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JXCacheImp implements Cache{
	private static Map<String, Object> storeMap = new ConcurrentHashMap<String, Object>();
	
	@Override
	public boolean set(String key, Object value) {
		if (key == null) {
			return false;
		}

		if (value != null)
			storeMap.put(key, value);
		else
			storeMap.remove(key);

		return true;
	}

	@Override
	public Object get(String key) {
		if (key == null || !storeMap.containsKey(key)) {
			return null;
		}

		return storeMap.get(key);
	}
	
}
