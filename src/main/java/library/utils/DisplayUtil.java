/*
 * Screen and unit helpers that read resources, theme and metrics through one application Context
 * kept in a static field, so init must run before any other method, or each of them throws
 * NullPointerException. Unit conversions scale by density or scaledDensity and round to nearest.
 * Bar heights come from framework dimension resources looked up by name, and
 * getNavigationBarHeight relies on hasNavigationBar, which combines a system property, a framework
 * boolean and the device's hardware keys. getListItemMinHeight picks a themed row height from
 * isLargeScreen, which needs both isLargeInch and a large screenLayout.
 */
package library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * DisplayUtil.
 */
public class DisplayUtil {
    
    /**
     * Set only by init; every other method reads it without a null check.
     */
    private static Context context;
    
    private DisplayUtil() {
    }
    
    /**
     * init.
     * @param context Context
     */
    public static void init(@NonNull Context context) {
        // Keeping the application context means this static field holds no Activity.
        DisplayUtil.context = context.getApplicationContext();
    }
    
    /**
     * 获取Display Metrics.
     * 
     * @return DisplayMetrics
     */
    public static DisplayMetrics getMetrics() {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics();
    }
    
    /**
     * 获取ActionBar高度.
     * 
     * @return 高度
     */
    public static int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Converts the theme's dimension to pixels at the current density; the result stays 0
            // if the theme does not resolve actionBarSize.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
        }
        return actionBarHeight;
    }
    
    /**
     * dp转px.
     * 
     * @param dpValue dpValue
     * @return dp转为px后的值
     */
    public static int dp2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive input to nearest: density 2.75 and 10 dp
        // give 27.5 + 0.5 = 28 px.
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * px转为sp.
     * 
     * @param pxValue pxValue
     * @return px转为sp后的值
     */
    public static int px2sp(float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale: 50 px at 3.0 gives 16.67 + 0.5, truncated
        // to 17 sp.
        return (int)(pxValue / fontScale + 0.5f);
    }

    /**
     * sp转为px.
     * 
     * @param spValue spValue
     * @return sp转为px后的值
     */
    public static int sp2px(float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(spValue * fontScale + 0.5f);
    }

    /**
     * 获取状态栏高度.
     * 
     * @return 状态栏高度
     */
    public static int getStatusBarHeight() {
        int result = 0;
        try {
            Resources resources = context.getResources();
            // The framework dimension is found by name at run time, and 0 is returned if it does
            // not exist.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        return result;
    }

    /**
     * 获取导航栏的高度.
     * 
     * @return 导航栏的高度，当底部导航栏存在时，获取到的是真实高度
     */
    public static int getNavigationBarHeight() {
        int result = 0;
        Resources resources = context.getResources();
        boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        
        // Before Ice Cream Sandwich the height is always 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return result;
        }
        boolean hasNavigationBar = hasNavigationBar();
        try {
            if (hasNavigationBar) {
                // Landscape has its own framework dimension, since the bar height differs by
                // orientation.
                String resName = isPortrait ? "navigation_bar_height"
                    : "navigation_bar_height_landscape";
                int resId = resources.getIdentifier(resName, "dimen", "android");
                if (resId > 0) {
                    result = resources.getDimensionPixelSize(resId);
                }
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        return result;
    }

    /**
     * 检测是否有底部导航.
     * 
     * @return 是否有底部导航
     */
    private static boolean hasNavigationBar() {
        Resources resources = context.getResources();
        boolean hasNavigationBar = false;
        String navBarOverride = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            // SystemProperties is read through reflection. Any failure leaves the override null,
            // so only the resource and key checks decide.
            navBarOverride = (String)m.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable e) {
        }

        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            hasNavigationBar = resources.getBoolean(id);
            // The property overrides the framework value: "1" clears it and "0" sets it, and any
            // other value leaves the resource value.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ViewConfiguration config = ViewConfiguration.get(context);
                // Without the framework boolean, the answer is just the absence of a permanent
                // menu key, and hasMenuOrBackBar is not consulted.
                return !config.hasPermanentMenuKey();
            }
        }
        // Even with the framework flag set, a device with a hardware menu key or back key reports
        // no bar.
        return hasNavigationBar && hasMenuOrBackBar(context);
    }
    
    /**
     * hasMenuOrBackBar.
     * @param context Context
     * @return boolean
     */
    public static boolean hasMenuOrBackBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // True only when neither a permanent menu key nor a hardware back key exists.
        return !hasMenuKey && !hasBackKey;
    }
    
    /**
     * android 属性值
     * 
     * @param attr Integer
     * @return int
     */
    public static int getAndroidAttr(int attr) {
        int size = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, tv, true)) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The attribute must resolve to a dimension; an attribute the theme does not resolve
            // gives 0.
            size = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
        }
        return size;
    }
    
    /**
     * 屏幕对角线尺寸是否在6英寸及以上
     * 
     * @return true 6英寸及以上
     */
    public static boolean isLargeInch() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The diagonal in inches comes from pixels divided by dots per inch on each axis. 1080 ×
        // 1920 at 401 dpi gives 2.69 and 4.79 inches, sqrt(7.25 + 22.93) ≈ 5.49, so the result is
        // false.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        if (screenInches >= 6.0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 是否是平板
     * 
     * @return isLargeScreen
     */
    public static boolean isLargeScreen() {
        if (!isLargeInch()) {
            return false;
        }
        // Masks out the size bits of screenLayout; LARGE and XLARGE pass because they are the
        // higher values.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    /**
     * 获取ListItem最小高度.
     * 
     * @return 最小高度
     */
    public static int getListItemMinHeight() {
        // Large screens get listPreferredItemHeight and others get listPreferredItemHeightSmall,
        // both resolved to pixels by getAndroidAttr.
        return isLargeScreen()
                ? getAndroidAttr(android.R.attr.listPreferredItemHeight) 
                : getAndroidAttr(android.R.attr.listPreferredItemHeightSmall);
    }

}
