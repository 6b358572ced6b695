package cn.com.braviria.smartcity.sco_citizen_platform.utils;

import android.os.Build;

public class SystemUtils {

    /** The Android release, e.g. "9". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device model, e.g. "Pixel 3". */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
