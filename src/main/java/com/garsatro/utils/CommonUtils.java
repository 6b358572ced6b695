package com.garsatro.utils;

import android.content.Context;

/**
 * Emptiness checks for objects (null) and ints (zero), and a short toast; the work is CommonUtils2's.
 */
public class CommonUtils
{
	public static boolean notEmpty(final Object value)
	{
		return CommonUtils2.isNonNull(value);
	}

	public static boolean isEmpty(final Object value)
	{
		return CommonUtils2.isNull(value);
	}

	public static boolean notEmpty(final int value)
	{
		return CommonUtils2.isNonZero(value);
	}

	public static boolean isEmpty(final int value)
	{
		return CommonUtils2.isZero(value);
	}

	public static void showToast(final Context context, final CharSequence message)
	{
		CommonUtils2.showToast(context, message);
	}
}
