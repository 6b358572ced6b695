/*
 * A FutureTask whose done() hands the TaskCallable's result to the runner. If get() throws, for
 * example because the future was cancelled, done() builds an error result for the same request, so
 * the callback still receives onError.
 */
package com.garsatro.utils.base;

import java.util.concurrent.FutureTask;

class TaskFuture extends FutureTask<TaskResult>
{
	final TaskRunner taskRunner;

	private TaskRequest request;

	public TaskFuture(final TaskRunner taskRunner, final TaskRequest request, final TaskCallable callable)
	{
		super(callable);
		this.taskRunner = taskRunner;
		this.request = request;
	}

	@Override
	protected void done()
	{
		TaskResult result;
		try
		{
			result = get();
		}
		catch (Exception except)
		{
			result = new TaskResult(taskRunner);
			result.request = request;
			result.error = except;
		}
		taskRunner.dispatchResult(result); 
	}
}
