/*
 * Static helpers that test for null, zero, empty text and empty arrays, fill a resource string
 * with tokens and show a short toast in the centre of the screen. The notEmpty/isEmpty names are
 * overloads, so the test that runs depends on the argument's static type: an int is tested for
 * zero, a CharSequence for null or length 0, and anything typed as Object only for null.
 */
package com.garsatro.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Utility method class for methods which can be used generically
 *
 */
public class CommonUtils
{
	public static boolean notEmpty(final Object value)
	{
		return isNonNull(value);
	}

	/**
	 * Only null counts here, so an empty String passed as an Object gives false.
	 */
	public static boolean isEmpty(final Object value)
	{
		return isNull(value);
	}

	public static boolean notEmpty(final int value)
	{
		return isNonZero(value);
	}

	public static boolean isEmpty(final int value)
	{
		return isZero(value);
	}

	/**
	 * Gets formatted string based on the tokens
	 */
	public static String getFormattedString(final Context context, final int resId, final Object... tokens)
	{
		// The resource text is a format pattern whose specifiers take the tokens in order; a
		// pattern asking for more tokens than are given throws.
		return String.format(context.getResources().getString(resId), tokens);
	}

	public static void showToast(Context context, CharSequence message)
	{
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static boolean isNonZero(final int value)
	{
		return !isZero(value);
	}

	public static boolean hasText(final CharSequence value)
	{
		// The argument binds to isEmpty(CharSequence), so both null and "" give false.
		return !isEmpty(value);
	}

	public static boolean isNonNull(final Object value)
	{
		return !isNull(value);
	}

	public static boolean isZero(final int value)
	{
		return (value == 0);
	}

	public static boolean isEmpty(final CharSequence str)
	{
		return TextUtils.isEmpty(str);
	}

	public static boolean isNull(final Object value)
	{
		return (value == null);
	}

	public static boolean hasItems(final Object[] array)
	{
		return !CommonUtils.isEmptyArray(array);
	}

	public static boolean isEmptyArray(final Object[] array)
	{
		// A null array and a zero-length array both count as empty.
		return (array == null || array.length == 0);
	}
}
