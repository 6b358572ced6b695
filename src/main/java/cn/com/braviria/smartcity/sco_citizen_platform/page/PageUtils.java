/*
 * Opens an activity at once when the app is running, or holds the target class and its data in a
 * shared static map and launches the app instead. A later call to jumpToPendingPage replays and
 * clears the held pages. jumpToPageOrPend chooses between the two paths. Both paths open pages
 * through startActivity, which stores the data under one fixed extra key.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import library.utils.Utils;

public class PageUtils {
    /**
     * Keyed by activity class, so pending a second page of the same class replaces the first one's
     * data. Replay order follows HashMap iteration, not the order the pages were pended.
     */
    private static Map<Class<? extends Activity>, Serializable> pages = Collections.synchronizedMap(new HashMap<>());

    //启动应用未运行时暂存的页面，然后清空暂存列表
    public static void jumpToPendingPage(Context context) {
        if (context == null || pages == null || pages.size() < 1) {
            return;
        }
        for (Map.Entry<Class<? extends Activity>, Serializable> entry : pages.entrySet()) {
            Class page = entry.getKey();
            Serializable data = entry.getValue();
            startActivity(context, page, data);
        }
        // Cleared only after every held page has been started, so each call opens each held page
        // once.
        pages.clear();
    }

    public static void jumpToPageOrPend(Context context, Class<? extends Activity> page, Serializable data) {
        if (context == null) {
            return;
        }
        if (page != null) {
            if (Utils.isActivityRunning(context)) {
                Utils.moveApp2Front(context);
                startActivity(context, page, data);
                return;
            } else {
                pages.put(page, data);
            }
        }
        // Reached when the app is not running, after the page is pended, or when page is null.
        // Either way the app is launched.
        Utils.startAPP(context);
    }

    public static void startActivity(Context context, Class<? extends Activity> activity, Serializable data) {
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Receivers read the data back under Serializable's class name. A null data value is still
        // put under that key.
        intent.putExtra(Serializable.class.getName(), data);
        context.startActivity(intent);
        if (context instanceof ParentActivity) {
            ((ParentActivity) context).overridePendingTransitionFade();
        }
    }

}
