// Stand-in for the com.threadpool library (not served): a task whose ToDo runs in the pool and whose result goes
// to its callback.
package com.threadpool;

public abstract class TaskBuilder {
	private TaskCallback mCallback;

	public TaskBuilder(TaskCallback callback) {
		mCallback = callback;
	}

	public abstract Object ToDo();

	TaskCallback getCallback() {
		return mCallback;
	}
}
