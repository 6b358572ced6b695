/*
 * The ActivityGroup counterpart of BaseActivity: on create it registers a receiver for broadcasts
 * whose action is the subclass's simple name and creates a TaskRunner. BaseActivityGroupReceiver
 * forwards matching broadcasts to onTaskResult. onDestroy nulls the runner and unregisters the
 * receiver.
 */
package com.garsatro.utils.base;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.garsatro.utils.CommonUtils;

import java.util.concurrent.ExecutorService;

public abstract class BaseActivityGroup extends ActivityGroup
{
	private BaseActivityGroup activityGroup;
	private BroadcastReceiver receiver;
	protected TaskRunner taskRunner;

	public String getActivityName()
	{
		return getClass().getSimpleName();
	}

	/**
	 * Empty hook that receives the flag and params of a matching broadcast; subclasses override
	 * it.
	 */
	public void onTaskResult(final int flag, final Object[] args)
	{
	}

	/**
	 * Returns this once onCreate has run and null before that.
	 */
	protected BaseActivityGroup getSelf()
	{
		return activityGroup;
	}

	/**
	 * Returns null when there is no runner. Otherwise getExecutor creates a cached thread pool on
	 * the first call if none was set, so this call can itself create that pool.
	 */
	protected ExecutorService getExecutorService()
	{
		ExecutorService result = null;
		if (CommonUtils.isNonNull(taskRunner))
		{
			result = taskRunner.getExecutor();
		}
		return result;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activityGroup = this;
		final IntentFilter filter = new IntentFilter(getActivityName());
		receiver = new BaseActivityGroupReceiver(this);
		// From API 33 on, the not-exported flag keeps broadcasts from other apps out; below it,
		// the app's own signature permission does.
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
	protected void onDestroy()
	{
		taskRunner = null;
		unregisterReceiver(receiver);
		receiver = null;
		super.onDestroy();
	}
}
