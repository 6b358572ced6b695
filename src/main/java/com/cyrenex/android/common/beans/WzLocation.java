/*
 * Base for location results: an Android Location that also exposes a string extra map, the raw
 * source location and a technique id, and is serializable and comparable.
 */
package com.cyrenex.android.common.beans;

import android.location.Location;

import java.io.Serializable;
import java.util.Map;

/**
 * 定位结果抽象定义
 */
public abstract class WzLocation extends Location implements Serializable,
		Comparable {

	public WzLocation(Location l) {
		super(l);
	}

	public WzLocation(String provider) {
		super(provider);
	}

	public abstract Map<String, String> getExtraMap();

	public abstract Location getOriginalLocation();

	public abstract int getTech();

}
