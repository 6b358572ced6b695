package com.garsatro.utils.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.garsatro.utils.CommonUtils;

/**
 * Toast that shows an inflated layout instead of plain text.
 */
public class CustomToast
{
	private Toast toast;
	private View view;

	/*
	 * A gravity of 0 keeps the default toast position
	 */
	public CustomToast(final Context context, final int layoutResourceId, final int gravity)
	{
		toast = new Toast(context);
		if (CommonUtils.isNonZero(gravity))
		{
			toast.setGravity(gravity, 0, 0);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null parent, the layout_* attributes of the resource's root view are not applied.
		view = inflater.inflate(layoutResourceId, null);
		toast.setView(view);
	}

	public void show()
	{
		toast.show();
	}

	/*
	 * Gets view of the custom toast so that we can use it for modifying other UI information
	 */
	public View getView()
	{
		return view;
	}

	/*
	 * Sets the toast duration, Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public void setDuration(final int duration)
	{
		if (CommonUtils.isNonNull(toast))
		{
			toast.setDuration(duration);
		}
	}

	public void cancel()
	{
		toast.cancel();
	}
}
