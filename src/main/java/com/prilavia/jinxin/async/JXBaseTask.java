/*
 * Bridges ITask onto AsyncTask: doInBackground runs doTask on a worker thread, and onPostExecute
 * hands its result to the callback on the UI thread.
 */
package com.prilavia.jinxin.async;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public abstract class JXBaseTask extends AsyncTask<Object, Integer, Object> implements ITask {
	protected TaskCallback callback;
	protected Map<String, Object> params = new HashMap<String, Object>();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public JXBaseTask() {
		super();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The execute arguments are not passed on, because doTask takes none.
		return doTask();
	}

	@Override
	protected void onPostExecute(Object result) {
		doCallback(result);
	}

	@Override
	public ITask setCallback(TaskCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	public void doCallback(Object result) {
		// With no callback set, the result is dropped.
		if (callback != null) {
			callback.callback(result);
		}
	}

	@Override
	public boolean addParams(String name, Object value) {
		boolean flag = false;
		// A null name changes nothing, and a null value removes the key; only a stored pair
		// returns true.
		if (name != null) {
			if (value != null) {
				params.put(name, value);
				flag = true;
			} else {
				params.remove(name);
			}
		}
		return flag;
	}
	@Override
	public Object getParams(String name) {
		return name == null ? null : params.get(name);
	}
}
