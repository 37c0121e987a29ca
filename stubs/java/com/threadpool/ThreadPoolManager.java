// Stand-in for the com.threadpool library (not served): runs each task's ToDo on a pool thread and posts its
// result to the task's callback on the main thread.
package com.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	private static ThreadPoolManager mInstance;
	private final ExecutorService mPool = Executors.newCachedThreadPool();

	public static synchronized ThreadPoolManager getInstance() {
		if (mInstance == null)
			mInstance = new ThreadPoolManager();
		return mInstance;
	}

	public void executeTaskWithCallback(final TaskBuilder task) {
		final Handler handler = new Handler(Looper.getMainLooper());
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = task.ToDo();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (task.getCallback() != null)
							task.getCallback().onTaskFinished(result);
					}
				});
			}
		});
	}
}
