/*
 * A Service base class that, on create, registers a receiver for broadcasts whose action is the
 * subclass's simple name and creates a TaskRunner. onBind returns a LocalBinder that holds this
 * service. onDestroy unregisters the receiver and drops the runner; if setRestartOnDestroy(true)
 * was called, it then asks the system to start the same service class again.
 */
package com.garsatro.utils.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.garsatro.utils.ExceptionLogger;

public abstract class BaseService extends Service
{
	/**
	 * False by default, so a destroyed service stays stopped unless a subclass or caller turns
	 * this on.
	 */
	private boolean restartOnDestroy;
	private final IBinder binder = new LocalBinder(this);
	private BroadcastReceiver receiver;
	private TaskRunner taskRunner;

	private String getServiceName()
	{
		return getClass().getSimpleName();
	}

	protected void onTaskResult(final int flag, final Object[] args)
	{
	}

	public void setRestartOnDestroy(final boolean restartOnDestroy)
	{
		this.restartOnDestroy = restartOnDestroy;
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		// The action is the service's simple class name.
		final IntentFilter filter = new IntentFilter(getServiceName());
		receiver = new BaseServiceReceiver(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		taskRunner = new TaskRunner();
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		taskRunner = null;
		unregisterReceiver(receiver);
		receiver = null;
		super.onDestroy();
		try
		{
			// Runs after super.onDestroy, so the start request launches a new instance of the same
			// class; any exception it throws is only logged.
			if (restartOnDestroy)
			{
				startService(new Intent(this, getClass()));
			}
		}
		catch (final Exception except)
		{
			ExceptionLogger.logException(except);
		}
	}
}
