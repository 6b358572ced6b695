/*
 * Sends any throwable to the Android error log under one fixed tag.
 */
package com.garsatro.utils;

import android.util.Log;

public final class ExceptionLogger
{
	/**
	 * Logs exception
	 */
	public static void logException(final Throwable except)
	{
		Log.e("ZHD", "EXCEPTION", except);
	}
}
