/*
 * Receives a task's result, which may be null or, for uploads, an exception.
 */
package com.prilavia.jinxin.async;

public interface TaskCallback {
	void callback(Object ret);
}
