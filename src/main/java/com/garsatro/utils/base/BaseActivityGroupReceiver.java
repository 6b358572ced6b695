/*
 * Passes broadcasts aimed at a BaseActivityGroup to its onTaskResult, with the async_flag int as
 * the task id and the params of the BaseSerializable stored under async_task.
 */
package com.garsatro.utils.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsatro.utils.CommonUtils;
import com.garsatro.utils.ExceptionLogger;

class BaseActivityGroupReceiver extends BroadcastReceiver
{
	final BaseActivityGroup activityGroup;

	BaseActivityGroupReceiver(final BaseActivityGroup activityGroup)
	{
		super();
		this.activityGroup = activityGroup;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (intent != null)
		{
			try
			{
				// There is no check that the extras exist. A missing bundle, or a value that is
				// not a BaseSerializable, throws here, and the catch below logs it.
				final BaseSerializable data = (BaseSerializable) intent.getExtras().getSerializable("async_task");
				// A missing async_flag makes getInt return 0.
				final int taskId = intent.getExtras().getInt("async_flag");
				// Unlike the activity and service receivers, this one forwards only when hasItems
				// accepts the params.
				if (CommonUtils.isNonNull(data) && CommonUtils.hasItems(data.params))
				{
					activityGroup.onTaskResult(taskId, data.params);
				}
			}
			catch (final Exception except)
			{
				ExceptionLogger.logException(except);
			}
		}
	}
}
