/*
 * A task with nothing to do: doTask returns null, so any callback receives null.
 */
package com.prilavia.jinxin.async;

public class DownLoadFileAsyncTask extends JXBaseTask {

	@Override
	public Object doTask() {
		return null;
	}
}
