/*
 * Loads five native libraries once per process. The static flag stops repeat calls from loading
 * them again.
 */
package com.meldara.code.dev;

public class NativeLoader {

	private static boolean loaded = false;
	
	public static void loadLibraries() {
		if (!loaded) {
			System.loadLibrary("zhdgpsdevice");
			System.loadLibrary("zhdregen");
			System.loadLibrary("zhdregen7");
			System.loadLibrary("zhdregproto");
			System.loadLibrary("zhddevice");
			loaded = true;
		}		
	}
}
