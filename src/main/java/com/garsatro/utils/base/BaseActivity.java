/*
 * An Activity base class that, on create, registers a receiver for broadcasts whose action is the
 * subclass's simple name and creates a TaskRunner. Matching broadcasts are passed to onTaskResult,
 * and executeTask sends work through the runner's handler to its executor. onDestroy nulls the
 * runner and unregisters the receiver, so executeTask does nothing from then on.
 */
package com.garsatro.utils.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.garsatro.utils.CommonUtils;

import java.util.concurrent.ExecutorService;

public class BaseActivity extends Activity
{
	private BaseActivity activity;
	private BroadcastReceiver receiver;
	protected TaskRunner taskRunner;

	public String getActivityName()
	{
		return getClass().getSimpleName();
	}

	/**
	 * Empty hook that BaseActivityReceiver calls with the broadcast's flag and params; subclasses
	 * override it.
	 */
	protected void onTaskResult(final int flag, final Object[] args)
	{
	}

	/**
	 * Does nothing when taskRunner is null, which is the case before onCreate and after onDestroy.
	 */
	public void executeTask(final TaskCallback callback, final Object... params)
	{
		if (CommonUtils.isNonNull(taskRunner))
		{
			final TaskRequest request = new TaskRequest(callback, params);
			taskRunner.sendTaskMessage(request);
		}
	}

	/**
	 * Replaces the runner's executor for later tasks; a null executor is ignored by
	 * TaskRunner.setExecutor.
	 */
	public void setExecutorService(final ExecutorService executor)
	{
		if (CommonUtils.isNonNull(taskRunner))
		{
			taskRunner.setExecutor(executor);
		}
	}

	/**
	 * Returns this once onCreate has run and null before that.
	 */
	protected BaseActivity getSelf()
	{
		return activity;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;
		// The action is the simple class name, so a subclass named MainActivity receives only
		// broadcasts with the action MainActivity.
		final IntentFilter filter = new IntentFilter(getActivityName());
		receiver = new BaseActivityReceiver(this);
		// From API 33 on, the not-exported flag keeps broadcasts from other apps out; below it, the
		// app's own signature permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		taskRunner = new TaskRunner();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		taskRunner = null;
		unregisterReceiver(receiver);
		receiver = null;
		super.onDestroy();
	}
}
