/*
 * Stores and reads single values in one private preferences file named "share_data", opened
 * through the application context so that every Context reaches the same file. saveData picks the
 * typed put by the runtime class of the value. getData picks the typed get by the runtime class of
 * the default, so a value should be read back with a default of the same type it was saved with.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps simple values (String, Integer, Boolean, Float, Long) in the app's preferences, typed by the value saved
 * or by the default asked with.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as a Double, is stored as its toString text; a null value puts
            // null, which Android treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() writes to disk asynchronously, so saveData returns before the write finishes.
        editor.apply();
    }

    public static Object getData(Context context, String key, Object defValue) {
        SharedPreferences sp = preferences(context);
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        // Both a String default and a null default end up here, and a key saved as a number or
        // boolean then fails the String read with a ClassCastException.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }
}
