/*
 * Contract for a unit of work with a result callback and named parameters.
 */
package com.prilavia.jinxin.async;

public interface ITask {
	void doCallback(Object ret);

	Object doTask();

	ITask setCallback(TaskCallback callback);

	boolean addParams(String name,Object value);

	Object getParams(String name);
}
