/*
 * Holds at most one lazily created StatusBar and NavigationBar, plus a weakly held content view
 * and a main colour that those bars read when committed. Callers configure bars through
 * statusBar() and navigationBar(), then call apply. apply commits each bar that was created,
 * status bar first. It does so at once, or posts the commit to the decor view when the window is
 * active.
 */
package library.utils.bar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;

/**
 * 描述：导航栏，状态栏管理类
 */
public class SystemBar {

    private StatusBar cachedStatusBar;
    private NavigationBar cachedNavigationBar;
    private WeakReference<View> contentViewRef;
    /**
     * Taken from BASE_COLOR at construction; StatusBar uses it for the translucent overlay.
     */
    private int mainColor = BASE_COLOR;

    /**
     * This mutable default is read only when a SystemBar is created, so changing it affects later
     * instances, not existing ones.
     */
    public static int BASE_COLOR = Color.BLACK;

    /**
     * Each call returns a fresh instance with no bars and no content view.
     */
    public static SystemBar obtain() {
        return new SystemBar();
    }

    /**
     * Synchronized so concurrent first calls share one StatusBar; apply commits a bar only if it
     * was created here.
     */
    public synchronized StatusBar statusBar() {
        if (cachedStatusBar == null) {
            cachedStatusBar = new StatusBar(this);
        }
        return cachedStatusBar;
    }

    public synchronized NavigationBar navigationBar() {
        if (cachedNavigationBar == null) {
            cachedNavigationBar = new NavigationBar(this);
        }
        return cachedNavigationBar;
    }

    public SystemBar setContentViewForMultiLayout(View view) {
        // Held weakly: once the view is collected, getContentView returns null and StatusBar falls
        // back to the window's content frame.
        contentViewRef = new WeakReference<>(view);
        return this;
    }

    protected View getContentView() {
        return contentViewRef != null ? contentViewRef.get() : null;
    }

    public void setMainColor(int color) {
        mainColor = color;
    }

    protected int getMainColor() {
        return mainColor;
    }


    public boolean apply(@NonNull Activity activity) {
        boolean res = false;
        if (activity != null) {
            res = apply(activity.getWindow());
        }
        return res;
    }

    /**
     * Returns false for a null window or below KitKat. On an active window the commit is posted to
     * the decor view and true is returned before it runs; otherwise bars are committed right away.
     */
    public boolean apply(@NonNull Window window) {
        boolean res = false;
        if (window == null) return res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!window.isActive()) {
                res = commitBars(window);
            } else {
                Runner runner = new Runner(window, this);
                window.getDecorView().post(runner);
                res = true;
            }
        }
        return res;
    }

    private boolean commitBars(@NonNull Window window) {
        if (cachedStatusBar != null) {
            cachedStatusBar.commit(window);
        }
        if (cachedNavigationBar != null) {
            cachedNavigationBar.commit(window);
        }
        return true;
    }

    /**
     * Holds the window weakly, so a window collected before the post runs is skipped.
     */
    private static final class Runner implements Runnable {

        private SystemBar bar;
        private WeakReference<Window> windowRef;

        public Runner(Window window, SystemBar bar) {
            windowRef = new WeakReference<>(window);
            this.bar = bar;
        }

        @Override
        public void run() {
            Window window = windowRef != null ? windowRef.get() : null;
            if (window != null && bar != null) {
                bar.commitBars(window);
            }
        }
    }
}
