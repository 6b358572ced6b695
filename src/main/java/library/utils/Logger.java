/*
 * Sends messages, throwables and JSON to android.util.Log under one tag, and drops them all unless
 * Library.isDebug() is true.
 */
package library.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import library.Library;

/**
 * Logger: writes through android.util.Log while the library is in debug mode.
 */
public class Logger {

    private static final String TAG = "Library";

    private Logger() {
    }

    public static void simple(Object message) {
        if (Library.isDebug()) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    /**
     * Formats first, then hands the text to the single-argument version, which applies the debug
     * check.
     */
    public static void simple(String format, Object... args) {
        simple(String.format(format, args));
    }

    public static void debug(Throwable e) {
        if (Library.isDebug()) {
            Log.d(TAG, e.getMessage(), e);
        }
    }

    public static void debug(String message) {
        if (Library.isDebug()) {
            Log.d(TAG, message);
        }
    }

    public static void debug(Object message) {
        debug(String.valueOf(message));
    }

    public static void debug(String format, Object... args) {
        debug(String.format(format, args));
    }

    public static void json(String json) {
        if (!Library.isDebug()) {
            return;
        }
        try {
            // Text starting with '[' is parsed as an array and anything else as an object, then
            // printed with two-space indents. Text that fails to parse is logged as given.
            String text = json.trim();
            Log.d(TAG, text.startsWith("[") ? new JSONArray(text).toString(2) : new JSONObject(text).toString(2));
        } catch (JSONException e) {
            Log.d(TAG, json);
        }
    }
}
