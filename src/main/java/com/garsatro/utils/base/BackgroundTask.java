/*
 * Drains the TaskRunner's pending queue on an AsyncTask worker thread, taking requests one at a
 * time in order and running each callback's runInBackground. Each outcome, value or exception, is
 * published to the UI thread and passed to the runner's dispatchResult. Once the queue is empty or
 * the runner stops, onPostExecute clears the running flag and drops the queue, so the next
 * enqueueTask starts a new BackgroundTask.
 */
package com.garsatro.utils.base;

import android.os.AsyncTask;

import com.garsatro.utils.CommonUtils;

class BackgroundTask extends AsyncTask
{
	final TaskRunner taskRunner;

	BackgroundTask(final TaskRunner taskRunner)
	{
		super();
		this.taskRunner = taskRunner;
	}

	protected TaskRequest runTasks(final Object... params)
	{
		TaskRequest currentRequest = null;
		// Stops when the queue is empty or the runner's running flag has been cleared.
		while (!taskRunner.pendingTasks.isEmpty() && taskRunner.running)
		{
			currentRequest = taskRunner.pendingTasks.removeFirst();
			if (CommonUtils.isNonNull(currentRequest) && CommonUtils.isNonNull(currentRequest.callback))
			{
				TaskResult result = new TaskResult(taskRunner);
				result.request = currentRequest;
				try
				{
					result.value = result.request.callback.runInBackground(currentRequest.params);
				}
				catch (Exception except)
				{
					result.error = except;
				}
				// publishProgress hands the result to onProgressUpdate on the UI thread; the
				// worker thread moves straight on to the next request.
				publishProgress(new TaskResult[] { result });
			}
		}
		// Returns the last request taken, or null if the queue was already empty at the start.
		return currentRequest;
	}

	protected void onPostExecuteTask(final TaskRequest request)
	{
		super.onPostExecute(request);
		// Clearing running is what lets enqueueTask start a fresh BackgroundTask; the queue is
		// nulled too, and enqueueTask recreates it.
		taskRunner.running = false;
		if (taskRunner.pendingTasks != null)
		{
			taskRunner.pendingTasks.clear();
			taskRunner.pendingTasks = null;
		}
	}

	protected void onProgressUpdateTask(final TaskResult... progress)
	{
		taskRunner.dispatchResult(progress[0]);
	}

	@Override
	protected Object doInBackground(final Object... params)
	{
		return runTasks(params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onPostExecuteTask((TaskRequest) result);
	}

	@Override
	protected void onProgressUpdate(final Object... values)
	{
		// publishProgress receives an explicit TaskResult[], so the varargs array here is that
		// same array and the cast holds.
		onProgressUpdateTask((TaskResult[]) values);
	}
}
