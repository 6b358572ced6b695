/*
 * Pairs a callback with the arguments passed to runInBackground and then back to onResult or
 * onError.
 */
package com.garsatro.utils.base;

public class TaskRequest
{
	public TaskCallback callback;
	public Object[] params;

	public TaskRequest(final TaskCallback callback, final Object parameters[])
	{
		this.callback = callback;
		this.params = parameters;
	}
}
