/*
 * Base timer receiver: each broadcast holds a partial wake lock while the subclass's dealwith
 * runs. Any exception from dealwith is ignored, and the lock is released afterwards.
 */
package com.prilavia.jinxin.im.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class TimerRecive extends BroadcastReceiver{
	@Override
	public void onReceive(Context ctx, Intent intent) {
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jinxin_timer_wakelock");
		wl.acquire();
		try {
			dealwith();
		} catch (Exception e) {
		} finally {
			wl.release();
		}
	}
	
	public abstract void dealwith();
}
