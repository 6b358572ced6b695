package common.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import library.Library;
import library.utils.Utils;

public class BaseApplication extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * The default handler that was set before create, which reports the crash and ends the process.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        create(this, this);
    }

    /**
     * 创建App环境
     *
     * @param application
     * @param uncaughtExceptionHandler
     */
    public static void create(Application application, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        // Every uncaught exception on any thread reaches this handler; BaseApplication's own
        // handler logs it and hands it on to the earlier default handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        //安装LeakCanary
        boolean isDebuggable = Utils.isDebuggable(application);
        // LeakCanary is reached by reflection, so there is no compile-time reference to it. If the
        // class or a method is missing, the exception is swallowed and startup continues.
        if (isDebuggable) {
            try {
                Class<?> leakCanary = Class.forName("com.squareup.leakcanary.LeakCanary");
                Method isInAnalyzerProcess = leakCanary.getDeclaredMethod("isInAnalyzerProcess", Context.class);
                isInAnalyzerProcess.setAccessible(true);
                boolean isInAnalyzeProcess = (boolean) isInAnalyzerProcess.invoke(null, application);
                // LeakCanary's analyzer runs in its own process, which also creates this
                // Application; install only outside it.
                if (!isInAnalyzeProcess) {
                    Method install = leakCanary.getDeclaredMethod("install", Application.class);
                    install.setAccessible(true);
                    install.invoke(null, application);
                }
            } catch (Exception e) {
            }
        }

        //初始化工具框架类库
        init(application);
    }

    /**
     * 初始化类库
     *
     * @param context
     */
    private static void init(Context context) {
        Library.init(context, Utils.isDebuggable(context));
    }

    /**
     * 关闭应用
     */
    public static void quit() {
        exit();
    }

    public static void exit() {
        // killProcess ends the process at once; System.exit(0) runs only if the kill has not yet
        // taken effect.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The earlier default handler reports the crash and ends the process; without one the
        // process just ends.
        Log.e("BaseApplication", "Uncaught exception in " + t.getName(), e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            quit();
        }
    }
}
