/*
 * Runs download tasks on at most three daemon threads, shared through the static instance. Each
 * task is wrapped so that anything it throws is printed and not propagated.
 */
package com.tortemex.mu.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 下载线程池（单例）
 */
public class ThreadPool {

	public static ThreadPool instance = new ThreadPool();

	private ExecutorService pool = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ThreadPool");
					// Daemon threads do not keep the JVM alive once only they remain, so pending
					// downloads never block process exit.
					t.setDaemon(true);
					return t;
				}
			});

	public void addTask(final Task t) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Catching Throwable means a failing task only prints its stack trace. The
					// failure never reaches the worker thread's uncaught-exception handler.
					t.run();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
}
