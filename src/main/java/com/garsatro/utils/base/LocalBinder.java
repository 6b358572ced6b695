/*
 * The Binder that BaseService.onBind returns, holding the service it was created for.
 */
package com.garsatro.utils.base;

import android.os.Binder;

public class LocalBinder extends Binder
{
	final BaseService service;

	public LocalBinder(final BaseService service)
	{
		super();
		this.service = service;
	}
}
