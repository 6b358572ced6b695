/*
 * Defines a task: runInBackground runs off the UI thread, then onResult or onError runs on the
 * thread of the runner's handler.
 */
package com.garsatro.utils.base;

public interface TaskCallback
{
	Object runInBackground(final Object... params) throws InterruptedException;

	void onResult(final Object result, final Object... params);

	void onError(final Exception except, final Object... params);
}
