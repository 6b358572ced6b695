/*
 * Wraps a native decrypt21Code call that takes a seed and a serial, loading the native libraries
 * when the class is first initialized.
 */
package com.meldara.code.dev;

public class ZHDEncrypt7
{
	public static native String decrypt21Code(String seed, String serial);
	
	static
	{
		NativeLoader.loadLibraries();
	}
}
