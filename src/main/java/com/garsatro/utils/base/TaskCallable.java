/*
 * Runs one request's callback on an executor thread at background priority and stores either the
 * value or the thrown exception in a TaskResult. call() therefore returns a result instead of
 * throwing, and TaskFuture.done passes that result on.
 */
package com.garsatro.utils.base;

import android.os.Process;

import java.util.concurrent.Callable;

class TaskCallable implements Callable
{
	final TaskRunner runner;

	private TaskResult result;

	public TaskCallable(final TaskRunner runner, final TaskRequest request)
	{
		this.runner = runner;
		result = new TaskResult(runner);
		result.request = request;
	}

	public TaskResult runTask()
	{
		try
		{
			// Thread priority belongs to the thread, so the pool thread keeps background priority
			// for later tasks as well.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			result.value = result.request.callback.runInBackground(result.request.params);
		}
		catch (Exception except)
		{
			result.error = except;
		}
		return result;
	}

	@Override
	public Object call() throws Exception
	{
		return runTask();
	}
}
