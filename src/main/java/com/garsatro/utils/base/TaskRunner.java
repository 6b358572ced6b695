/*
 * Coordinates background work with two paths. sendTaskMessage posts a what=3 message; on the
 * handler's thread, submitTask wraps the request in a TaskCallable and TaskFuture and submits it
 * to the executor, where tasks may run in parallel. Code 4 goes to enqueueTask, which queues
 * requests for a single BackgroundTask that runs them one after another. Both paths return through
 * dispatchResult as what 1 or 2 messages, so callbacks run on the handler's thread.
 */
package com.garsatro.utils.base;

import android.os.Message;

import com.garsatro.utils.CommonUtils;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class TaskRunner
{
	/**
	 * Created on demand by enqueueTask and set to null by BackgroundTask when it finishes.
	 */
	LinkedList<TaskRequest> pendingTasks;
	/**
	 * True while a BackgroundTask is draining the queue; it prevents a second one from starting.
	 */
	boolean running = false;
	private BackgroundTask asyncTask;
	/**
	 * The field initializer builds the Handler, so it binds to the Looper of the thread that
	 * constructs TaskRunner, and construction fails on a thread without one.
	 */
	private TaskHandler handler = new TaskHandler(this);
	private ExecutorService executor;

	void dispatchResult(final TaskResult result)
	{
		if (CommonUtils.isNonNull(handler) && CommonUtils.isNonNull(result))
		{
			Message msg = handler.obtainMessage();
			msg.obj = result;
			// A null error selects what=1, the onResult path; any stored exception selects what=2.
			if (CommonUtils.isNull(result.error))
			{
				msg.what = 1;
			}
			else
			{
				msg.what = 2;
			}
			msg.sendToTarget();
		}
	}

	final void enqueueTask(final TaskRequest request)
	{
		if (CommonUtils.isNonNull(request) && CommonUtils.isNonNull(request.callback))
		{
			if (CommonUtils.isNull(pendingTasks))
			{
				pendingTasks = new LinkedList<TaskRequest>();
			}
			pendingTasks.add(request);
			// Starts a new BackgroundTask only when none is running; otherwise the running task
			// picks up this request from the queue.
			if (!running)
			{
				asyncTask = new BackgroundTask(this);
				running = true;
				asyncTask.execute();
			}
		}
	}

	final void submitTask(final TaskRequest request)
	{
		if (CommonUtils.isNonNull(request) && CommonUtils.isNonNull(request.callback))
		{
			final TaskCallable callable = new TaskCallable(this, request);
			final FutureTask<TaskResult> future = new TaskFuture(this, request, callable);
			getExecutor().submit(future);
		}
	}

	/**
	 * Creates a cached thread pool on the first call if no executor was set.
	 */
	public ExecutorService getExecutor()
	{
		if (executor == null)
		{
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

	public void sendTaskMessage(final TaskRequest request)
	{
		if (CommonUtils.isNonNull(handler))
		{
			Message msg = handler.obtainMessage();
			msg.obj = request;
			msg.what = 3;
			msg.sendToTarget();
		}
	}

	/**
	 * A null executor is ignored and the current one is kept.
	 */
	public void setExecutor(ExecutorService executor)
	{
		if (executor != null)
		{
			this.executor = executor;
		}
	}
}
