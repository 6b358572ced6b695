/*
 * Application class that also acts as an uncaught-exception handler: a crash is logged, its stack
 * trace printed, and the app exits. Setup and every exit path, including quit, go through
 * BaseApplication.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.parent;

import android.app.Application;
import android.content.Context;

import common.base.BaseApplication;

import library.utils.Logger;
import library.utils.Utils;

public class ParentApplication extends Application implements Thread.UncaughtExceptionHandler {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the main process runs BaseApplication setup; processes that isRemoteProcess reports
        // as remote skip it.
        if(!Utils.isRemoteProcess(this)) {
            BaseApplication.create(this,this);
        }
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.debug(e);
        e.printStackTrace();
        exit();
    }

    public static void quit() {
        exit();
    }

    public static void exit() {
        BaseApplication.exit();
    }
}
