/*
 * Turns one broadcast action into a wake-up alarm. Construction registers the receiver for that
 * action. scheduleTimer sets a one-shot or repeating RTC_WAKEUP alarm that broadcasts the action,
 * and cancelscheduleTimer unregisters the receiver and cancels the alarm. The registered flag
 * keeps registration to one at a time, and state blocks rescheduling while a repeating alarm runs.
 */
package com.prilavia.jinxin.im.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * App定时器管理类
 */
public class MessageTimer {

	/**
	 * 意图优先级
	 */
	private static final int INTENT_NO_PRIORITY = -1;

	/**
	 * 上下文
	 */
	private Context ctx;

	/**
	 * 稍后定义的Action
	 */
	private PendingIntent pi;

	/**
	 * 异步广播接收者实例化
	 */
	private TimerRecive imReceiver;

	/**
	 * 事件行为
	 */
	private String action;
	
	/**
	 * 是否注册
	 */
	private boolean registered = false;
	/**
	 * 是否启动
	 */
	private boolean state = false;

	/**
	 * 注册监听
	 * @param ctx
	 * @param imReceiver
	 * @param action
	 */
	public MessageTimer(Context ctx, TimerRecive imReceiver, String action) {
		super();
		this.ctx = ctx;
		this.imReceiver = imReceiver;
		this.action = action;
		register();
	}
	
	/**
	 * scheduleTimer calls this again, so a timer that was cancelled can be started anew.
	 */
	private void register() {
		if (!registered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.setPriority(INTENT_NO_PRIORITY);
			intentFilter.addAction(action);
			ctx.registerReceiver(imReceiver, intentFilter);
			registered = true;
		}
	}
	
	/**
	 * An IllegalArgumentException from unregistering is ignored.
	 */
	private void unregisterActions() {
		try {
			if (registered)
				ctx.unregisterReceiver(imReceiver);
			registered = false;
		} catch (IllegalArgumentException e) {
			// Suppress here
		}
	}

	/**
	 * 设置定时
	 * @param mseconds
	 * @param periodic
	 * @return
	 */
	public boolean scheduleTimer(int mseconds, boolean periodic) {
		boolean result = false;
		// While a periodic timer is active, a new schedule call returns false and does not reset it.
		if(!state){
			register();
			// The pending intent is built once and reused. The same action and request code 0 let
			// cancel match this alarm.
			if (pi == null) {
				Intent intent = new Intent(action);
				pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (pi == null)
					return result;
			}
			
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			// Example: with mseconds 5000 and periodic true, the alarm fires 5 s from now and then
			// every 5 s. With periodic false it fires once, and state stays false so a later call
			// can schedule again.
			if (periodic)
				am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mseconds, mseconds, pi);
			else
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mseconds, pi);
			this.state = periodic;
			result = true;
		}
		return result;
	}

	/**
	 * 解除定时
	 */
	public void cancelscheduleTimer() {
		unregisterActions();
		
		// Builds the intent if none exists yet, because an identical intent is all that is needed
		// to cancel the alarm.
		if (pi == null) {
			Intent intent = new Intent(action);
			pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (pi == null)
				return;
		}
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		state = false;
	}
}
