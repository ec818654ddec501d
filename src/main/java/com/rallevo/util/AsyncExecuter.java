/*
 * Provides one process-wide pool of five threads, made on the first getInstance call; tasks beyond
 * five wait in the pool's queue and start in submission order.
 */
package com.rallevo.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class AsyncExecuter {
	private static final int POOL_SIZE = 5;
	/**
	 * volatile makes the double-checked lock in getInstance publish a fully built instance.
	 */
	private static volatile AsyncExecuter asyncExecuter = null;
	private static Object INSTANCE_LOCK = new Object();
	private ExecutorService executorService;

	public static AsyncExecuter getInstance() {
		if (asyncExecuter == null) {
			synchronized (INSTANCE_LOCK) {
				if (asyncExecuter == null) {
					asyncExecuter = new AsyncExecuter();
				}
			}
		}
		return asyncExecuter;
	}

	private AsyncExecuter() {
		executorService = Executors.newFixedThreadPool(POOL_SIZE);
	}

	/**
	 * 在后台线程中执行任务
	 * 
	 * @param runnable
	 */
	public void execute(Runnable runnable) {
		executorService.execute(runnable);
	}
}
