/*
 * Hands the app's data directory and a service component name to the native "monitor" library,
 * which is loaded once when the class initialises. If loading fails the error is only logged, so a
 * later native call would throw.
 */
package library.jni;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import library.daemon.DaemonService;
import library.utils.ApkUtils;
import library.utils.Logger;

public class Monitor
{
    static {
        try {
            System.loadLibrary("monitor");
        }
        catch (Throwable e) {
            Logger.debug(e);
        }
    }

    /**
     * Returns false without calling native code when either argument or the app's ApplicationInfo
     * is null. For package com.example and class com.example.MyService, the name passed on is
     * "com.example/com.example.MyService".
     */
    public static boolean watch(Context context, Class<? extends DaemonService> serviceClass)
    {
        if (context == null || serviceClass == null)
            return false;
        ApplicationInfo applicationInfo = ApkUtils.getApplicationInfo(context);
        if (applicationInfo == null)
            return false;
        String packageName = applicationInfo.packageName;
        return watch(applicationInfo.dataDir, packageName + "/" + serviceClass.getName());
    }

    private static native boolean watch(String dataDir, String serviceName);

    public static void close()
    {
    }
}
