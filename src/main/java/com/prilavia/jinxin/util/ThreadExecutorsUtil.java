/*
 * Runs background jobs on one fixed pool shared by the whole app. The pool has as many threads as
 * the device has processors, with at least two, and each thread is a daemon with a numbered name.
 */
package com.prilavia.jinxin.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 公用线程池：数据库、文件与网络等后台工作
 */
public class ThreadExecutorsUtil {

	/**
	 * Gives each new thread a distinct suffix, for example jinxin-worker-1 and then
	 * jinxin-worker-2.
	 */
	private static final AtomicInteger count = new AtomicInteger();

	private static final ExecutorService executor = Executors.newFixedThreadPool(
			Math.max(2, Runtime.getRuntime().availableProcessors()), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "jinxin-worker-" + count.incrementAndGet());
					// Daemon threads do not keep the process alive once every non-daemon thread
					// has ended.
					t.setDaemon(true);
					return t;
				}
			});

	public static void execute(Runnable runnable) {
		// A null job is dropped silently instead of making the pool throw.
		if (runnable != null) {
			executor.execute(runnable);
		}
	}
}
