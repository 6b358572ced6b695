package cn.com.braviria.smartcity.sco_citizen_platform.utils;

import android.content.Context;

public class DeviceUtils {

    /** The status bar height in pixels, 0 when the system names none. */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
