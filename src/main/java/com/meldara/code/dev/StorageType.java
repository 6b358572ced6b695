package com.meldara.code.dev;

/**
 * Where a device type keeps its registration record: the chip (native read/write) or ROM (NVRAM).
 */
public enum StorageType
{
	Chip, ROM, None
}
