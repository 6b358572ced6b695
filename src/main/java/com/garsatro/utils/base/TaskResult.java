/*
 * Outcome of one request: the value on success, the error otherwise, and the request itself.
 */
package com.garsatro.utils.base;

class TaskResult
{
	final TaskRunner runner;

	Object value;

	Exception error;

	TaskRequest request;

	public TaskResult(final TaskRunner runner)
	{
		this.runner = runner;
	}
}
