/*
 * User preference switches (sound, vibration, status bar, notification, indicator light,
 * empty-data marker) and the display language, read and written through static methods. Each call
 * builds a fresh XmlSettings via obtain(), so no instance is shared. Writes rely on isAutoCommit
 * returning true rather than on an explicit commit().
 */
package cn.com.braviria.smartcity.sco_citizen_platform.data;

import java.util.Locale;

import library.utils.XmlEditor;

public class XmlSettings extends XmlEditor {

    @Override
    protected boolean isAutoCommit() {
        return true;
    }

    /**
     * A new editor per call keeps no state of its own between calls.
     */
    private static XmlSettings obtain() {
        return new XmlSettings();
    }

    /**
     * 声音
     */
    private static final String sound = "sound";

    public static void setSound(boolean sw) {
        obtain().putBoolean(sound, sw);
    }

    public static boolean getSound() {
        // The five notification-style switches all default to true when never set; only the
        // empty-data marker defaults to false.
        return obtain().getBoolean(sound, true);
    }

    /**
     * 震动
     */
    private static final String vibrate = "vibrate";

    public static void setVibrate(boolean sw) {
        obtain().putBoolean(vibrate, sw);
    }

    public static boolean getVibrate() {
        return obtain().getBoolean(vibrate, true);
    }

    /**
     * 状态栏显示
     */
    private static final String statusbar = "statusbar";

    public static void setStatusbar(boolean sw) {
        obtain().putBoolean(statusbar, sw);
    }

    public static boolean getStatusbar() {
        return obtain().getBoolean(statusbar, true);
    }

    /**
     * 通知
     */
    private static final String notification = "notification";

    public static void setNotification(boolean sw) {
        obtain().putBoolean(notification, sw);
    }

    public static boolean getNotification() {
        return obtain().getBoolean(notification, true);
    }

    /**
     * 指示灯
     */
    private static final String light = "light";

    public static void setLight(boolean sw) {
        obtain().putBoolean(light, sw);
    }

    public static boolean getLight() {
        return obtain().getBoolean(light, true);
    }


    private static final String language = "language";

    public static void setLanguage(Locale lang) {
        // Null is ignored, so an earlier stored locale cannot be cleared through this method.
        if (lang != null) {
            obtain().putSerializable(language, lang);
        }
    }

    public static Locale getLanguage() {
        Locale locale = null;
        // Any failure while reading or casting the stored value is swallowed and treated as unset.
        try {
            locale = (Locale) obtain().getSerializable(language);
        } catch (Exception e) {
        }
        // An unset or unreadable value falls back to Simplified Chinese, so the result is never
        // null.
        if (locale == null) {
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        return locale;
    }


    /**
     * 首页界面，当原始数据异常时是否显示空数据标记
     */
    private final static String SHOW_EMPTY_DATA_MARKER = "show_empty_data_marker";

    public static void setShowEmptyDataMarker(boolean sw) {
        obtain().putBoolean(SHOW_EMPTY_DATA_MARKER, sw);
    }

    public static boolean isShowEmptyDataMarker() {
        return obtain().getBoolean(SHOW_EMPTY_DATA_MARKER, false);
    }

}
