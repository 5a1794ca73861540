/*
 * Keeps one static stack of Activity instances behind a lazily created singleton. pushActivity
 * creates the stack on first use and appends to it, and popActivity removes an instance without
 * finishing it. The queries read the top entry, the one below it, or whether some entry has an
 * exact class. Every method except pushActivity and getStackSize needs the stack to exist, so
 * pushActivity must have run first.
 */
package com.prilavia.jinxin.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 专门用于管理Activity的类
 *
 */
public class ActivityManager {

	private ActivityManager() {
	}

	private static ActivityManager instance;

	// 用于管理所有的activity
	private static Stack<Activity> activityStack;

	/**
	 * @return ActivityManager的实例,单例模式
	 */
	public static ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * 移除Activity
	 * 
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			// Activity doesn't override equals, so only this same instance is removed.
			activityStack.remove(activity);
		}
	}

	/**
	 * 获取当前 Activity(即堆栈中最后压入的)
	 * 
	 */
	public Activity currentActivity() {
		Activity activity = null;
		if (!activityStack.empty()) {
			activity = activityStack.lastElement();
		}
		return activity;
	}

	/**
	 * 获取当前的上一个 Activity
	 * 
	 */
	public Activity getLastSecondActivity() {
		Activity activity = null;
		if (!activityStack.empty()) {
			// With one activity, size - 2 is -1 and null comes back; with three, index 1 is the
			// second from the top.
			if (activityStack.size() - 2 >= 0) {
				activity = activityStack.elementAt(activityStack.size() - 2);
			}
		}
		return activity;
	}

	/**
	 * 将当前 Activity 推入栈中
	 * 
	 */
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 判断一个指定的 Activity 是否在堆栈中
	 * 
	 */
	public boolean isInStack(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除其它的所有的 Activity(除了传入的)
	 * 
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		for (Iterator<Activity> iterator = activityStack.iterator(); iterator
				.hasNext();) {
			Activity activity = iterator.next();
			// The class must match exactly, so a subclass of cls is finished too. iterator.remove
			// keeps the loop valid while entries leave the stack.
			if (!activity.getClass().equals(cls) && activity != null) {
				activity.finish();
				iterator.remove();
			}
		}
	}

	/**
	 * 判断一个指定的 Activity 是否在堆栈中
	 * 
	 */
	public boolean hasActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取Activity的数量
	 * 
	 */
	public int getStackSize() {
		return activityStack != null ? activityStack.size() : 0;
	}
}
