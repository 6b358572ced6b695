/*
 * Passes broadcasts aimed at a BaseActivity to its onTaskResult, with the async_flag int and the
 * params of the BaseSerializable stored under async_task.
 */
package com.garsatro.utils.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsatro.utils.CommonUtils;
import com.garsatro.utils.ExceptionLogger;

class BaseActivityReceiver extends BroadcastReceiver
{
	final BaseActivity activity;

	BaseActivityReceiver(final BaseActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		try
		{
			// Both extras must be present; any other broadcast with the matching action is
			// ignored.
			if (intent != null && intent.hasExtra("async_task") && intent.hasExtra("async_flag"))
			{
				final BaseSerializable data = (BaseSerializable) intent.getExtras().getSerializable("async_task");
				final int flag = intent.getExtras().getInt("async_flag");
				// Forwards whenever the data object is non-null, even if its params are null or
				// empty; a wrong value type throws and is logged below.
				if (CommonUtils.isNonNull(data))
				{
					activity.onTaskResult(flag, data.params);
				}
			}
		}
		catch (final Exception except)
		{
			ExceptionLogger.logException(except);
		}
	}
}
