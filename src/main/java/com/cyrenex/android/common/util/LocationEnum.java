package com.cyrenex.android.common.util;

/**
 * Where a location was taken.
 */
public enum LocationEnum
{
	LOCATION_OUTDOOR(1);

	private final int value;

	LocationEnum(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
