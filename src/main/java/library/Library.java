package library;

import android.content.Context;

import library.utils.DisplayUtil;

/**
 * The library's entry point: holds the application context and the debug mode.
 */
public class Library {

    private static Context context;
    private static boolean debug;

    private Library() {
    }

    /**
     * init.
     * @param context Context
     * @param debug   whether the library logs
     */
    public static void init(Context context, boolean debug) {
        Library.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Library.debug = debug;
        DisplayUtil.init(Library.context);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }
}
