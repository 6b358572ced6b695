/*
 * Wraps a native compute call on a seed string; its static block loads the native libraries when
 * the class is first initialized.
 */
package com.meldara.code.dev;

public class ZHDEncrypt
{
	public static native String compute(String seed);

	static
	{
		NativeLoader.loadLibraries();
	}
}
