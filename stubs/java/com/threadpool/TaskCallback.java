// Stand-in for the com.threadpool library (not served): receives a task's result on the main thread.
package com.threadpool;

public interface TaskCallback {
	public void onTaskFinished(Object result);
}
