/*
 * Recycles instances of T: get takes a queued instance or builds one with the factory, and free
 * queues a returned instance only while fewer than maxCount are queued.
 */
package com.eldanex.base;

import com.eldanex.base.function.Function0;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ObjectPool<T> {
	final Queue<T> queue = new ConcurrentLinkedQueue<>();
	final int maxCount;
	final Function0<T> fn;

	public ObjectPool(int maxCount, Function0<T> fn) {
		this.maxCount = maxCount;
		this.fn = fn;
	}

	public T get() throws Exception {
		T t = queue.poll();
		if (t == null) {
			t = fn.apply();
		}
		return t;
	}

	public void free(T t) {
		if (queue.size() < maxCount) {
			queue.offer(t);
		}
	}
}
