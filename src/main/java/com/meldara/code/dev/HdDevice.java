/*
 * Exposes a native device check; its static block runs NativeLoader.loadLibraries when the class
 * is first initialized.
 */
package com.meldara.code.dev;

public class HdDevice
{
	public static native int checkZhdDevice();

	static
	{
		NativeLoader.loadLibraries();
	}
}
