package com.garsatro.utils.base;

import java.io.Serializable;

/**
 * Task result carried in the "async_task" extra of a result broadcast.
 */
public class BaseSerializable implements Serializable
{
	public Object[] params;
}
