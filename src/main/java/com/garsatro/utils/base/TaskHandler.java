/*
 * Runs on the Looper of the thread that created the TaskRunner and routes messages by their what
 * code. Code 1 calls onResult, and calls onError if onResult itself throws. Code 2 calls onError
 * with the stored error. Code 3 submits the request to the executor, and code 4 adds it to the
 * serial BackgroundTask queue.
 */
package com.garsatro.utils.base;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler
{
	final TaskRunner taskRunner;

	TaskHandler(final TaskRunner taskRunner)
	{
		super();
		this.taskRunner = taskRunner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			TaskResult taskResult = (TaskResult) msg.obj;
			try
			{
				// An exception thrown by onResult is caught here and passed to the same callback's
				// onError.
				taskResult.request.callback.onResult(taskResult.value, taskResult.request.params);
			}
			catch (Exception except)
			{
				taskResult.request.callback.onError(except, taskResult.request.params);
			}
			break;
		case 2:
			TaskResult taskError = (TaskResult) msg.obj;
			taskError.request.callback.onError(taskError.error, taskError.request.params);
			break;
		case 3:
			TaskRequest newRequest = (TaskRequest) msg.obj;
			taskRunner.submitTask(newRequest);
			break;
		case 4:
			TaskRequest request = (TaskRequest) msg.obj;
			taskRunner.enqueueTask(request);
			break;
		default:
			break;
		}

	}
}
