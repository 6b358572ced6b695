/*
 * Switches single window-level settings that control how an app's content sits under the status
 * and navigation bars. The setLayout methods add or clear one system UI visibility flag on the
 * decor view and leave the other bits as they were. The remaining methods change window flags and
 * bar colors. They use the Lollipop API where it is available and the translucent window flags on
 * older versions.
 */
package library.utils.bar;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 兼容处理类，多版本移植
 */
class FlagCompat {
    /**
     * Non-static, unlike the other helpers here. Returns true if any bit of flag is set in value.
     */
    public boolean hasFlag(int value, final int flag) {
        return (value & flag) != 0;
    }

    public static int clearFlag(int value, final int flag) {
        // Same as value & ~flag: only the bits of flag are cleared.
        return (0 & flag) | (value & (~flag));
    }

    /**
     * 是否保持布局稳定，系统栏出现不引起内容Resize
     *
     * @param window
     * @param enabled
     */
    public static void setLayoutStable(Window window, boolean enabled) {
        View decorView = window.getDecorView();
        // Reads the current flags first, so only this one bit changes and bits set elsewhere stay.
        int oldFlag = decorView.getSystemUiVisibility();
        int newFlag;
        if (enabled) {
            // With LAYOUT_STABLE the content insets stay the same whether the system bars are
            // shown or hidden.
            newFlag = oldFlag | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            newFlag = clearFlag(oldFlag, View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        decorView.setSystemUiVisibility(newFlag);
    }

    /**
     * 布局是否延伸至状态栏下
     *
     * @param window
     * @param enabled
     */
    public static void setLayoutFullScreen(Window window, boolean enabled) {
        View decorView = window.getDecorView();
        int oldFlag = decorView.getSystemUiVisibility();
        int newFlag;
        if (enabled) {
            // Lets the layout extend under the status bar, so the content then needs its own top
            // space.
            newFlag = oldFlag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            newFlag = clearFlag(oldFlag, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        decorView.setSystemUiVisibility(newFlag);
    }

    /**
     * 布局是否延伸至导航栏下
     *
     * @param window
     * @param enabled
     */
    public static void setLayoutHideNavigation(Window window, boolean enabled) {
        View decorView = window.getDecorView();
        int oldFlag = decorView.getSystemUiVisibility();
        int newFlag;
        if (enabled) {
            // Lets the layout extend under the navigation bar; callers pad the content themselves.
            newFlag = oldFlag | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            newFlag = clearFlag(oldFlag, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        decorView.setSystemUiVisibility(newFlag);
    }

    /**
     * 允许自定义系统栏颜色
     *
     * @param window
     * @param enabled
     */
    public static void setDrawsSystemBarBackground(Window window, boolean enabled) {
        // Below Lollipop this does nothing. On Lollipop and newer, colors set with
        // setStatusBarColor and setNavigationBarColor take effect only while this flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (enabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    /**
     * 设置为透明状态栏
     *
     * @param window  窗口
     * @param enabled 是否自定义状态栏颜色
     */
    public static void setTranslucentStatus(Window window, boolean enabled) {
        if (enabled) {
            // On Lollipop and newer the translucent flag is cleared and a fully transparent color
            // is used instead, so the app can paint the area. Older versions only have the
            // translucent flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Disabling gives an opaque black bar, not the color the theme had before.
                window.setStatusBarColor(Color.BLACK);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * 设置为透明导航栏
     *
     * @param window  窗口
     * @param enabled 是否自定义导航栏颜色
     */
    public static void setTranslucentNavigation(Window window, boolean enabled) {
        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Same scheme as setTranslucentStatus, applied to the navigation bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setNavigationBarColor(Color.BLACK);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }
}
