/*
 * Runs one repeating heartbeat task on a single daemon thread owned by a lazily created singleton.
 * onLoginSuccess cancels any running schedule before it starts a new one, so repeated logins never
 * stack timers, while a disconnect only cancels. Starting, stopping and the stored future are all
 * guarded by the instance lock.
 */
package com.prilavia.jinxin.im;

import com.prilavia.jinxin.logger.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * IM心跳管理: after a successful room login it sends an AliveRequest (1009) at a fixed interval,
 * well inside SocketThread's 120 s read timeout; the server's AliveResponse (1010) keeps the link
 * read. A disconnect stops it until the next login.
 */
public class IMHeartBeatManager {

	private static final String TAG = "IMHeartBeatManager";

	/**
	 * 心跳间隔(秒)
	 */
	static final int HEART_BEAT_INTERVAL = 30;

	private static IMHeartBeatManager inst;

	private final ScheduledExecutorService executor;

	private ScheduledFuture<?> heartBeat;

	private IMHeartBeatManager() {
		executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "IMHeartBeat");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static IMHeartBeatManager instance() {
		synchronized (IMHeartBeatManager.class) {
			if (inst == null) {
				inst = new IMHeartBeatManager();
			}
			return inst;
		}
	}

	/**
	 * 登录成功, 开始心跳
	 */
	public synchronized void onLoginSuccess() {
		stop();
		// With a fixed delay, the first beat comes 30 s after login and each later one 30 s after
		// the previous beat finishes, not at fixed clock points.
		heartBeat = executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				// The catch keeps one failed beat from ending the schedule, because an exception
				// escaping the task would suppress all later runs.
				try {
					if (IMManager.instance().isOnline()) {
						IMManager.instance().aliveRequest();
					}
				} catch (Exception e) {
					Log.e(TAG, "heart beat failed: " + e);
				}
			}
		}, HEART_BEAT_INTERVAL, HEART_BEAT_INTERVAL, TimeUnit.SECONDS);
	}

	/**
	 * 与服务器断开, 停止心跳
	 */
	public synchronized void handleDisconnectServerAction() {
		stop();
	}

	private void stop() {
		if (heartBeat != null) {
			// cancel(false) lets a beat that is already running finish instead of interrupting it
			// mid-write.
			heartBeat.cancel(false);
			heartBeat = null;
		}
	}
}
