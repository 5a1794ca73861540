/*
 * Minimal key-value contract implemented by the app's cache singletons.
 */
package com.prilavia.jinxin.cache;

public interface Cache {
	public boolean set(String key, Object value);
	
	public Object get(String key);
}
