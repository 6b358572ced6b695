/*
 * Passes broadcasts aimed at a BaseService to its onTaskResult, with the async_flag int and the
 * params of the BaseSerializable stored under async_task.
 */
package com.garsatro.utils.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsatro.utils.CommonUtils;
import com.garsatro.utils.ExceptionLogger;

class BaseServiceReceiver extends BroadcastReceiver
{
	final BaseService service;

	BaseServiceReceiver(final BaseService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (CommonUtils.isNonNull(intent))
		{
			try
			{
				// Broadcasts without both extras are ignored.
				if (intent.hasExtra("async_task") && intent.hasExtra("async_flag"))
				{
					final BaseSerializable data = (BaseSerializable) intent.getExtras().getSerializable("async_task");
					final int flag = intent.getExtras().getInt("async_flag");
					// Forwards whenever the data object is non-null, even if its params are empty;
					// a value of the wrong type throws and is logged below.
					if (CommonUtils.isNonNull(data))
					{
						service.onTaskResult(flag, data.params);
					}
				}
			}
			catch (Exception except)
			{
				ExceptionLogger.logException(except);
			}
		}
	}
}
