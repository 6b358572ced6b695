/*
 * Collects static Android helpers that go through system services and the package manager: device
 * and APK reports, launching, foregrounding and backgrounding tasks, reading manifest meta-data,
 * reflection over fields and methods, network and screen state, and a timed socket reachability
 * check. Many helpers catch exceptions and pass them to logMessage, returning false or null
 * instead of throwing. The only shared state is two static, unsynchronized fields: the debuggable
 * flag, cached on its first lookup, and the time of the last isFastTrigger call. ping relies on
 * asyncTask to bound its connect attempt by a timeout on a separate thread.
 */
package library.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Utils
 */
public class Utils {
    /**
     * Two calls to isFastTrigger closer together than this many milliseconds count as a fast
     * trigger.
     */
    private final static long DELAY = 150;// 延迟的毫秒数
    /**
     * Null until isDebuggable first succeeds; after that it holds the flag for the rest of the
     * process.
     */
    private static Boolean debuggableCache = null;
    /**
     * Time of the previous isFastTrigger call, shared by every caller in the process. The value 0
     * means there has been no call yet, so the first call is measured against the epoch and
     * returns false.
     */
    private static long lastTriggerTime = 0;

    private Utils() {
    }

    /**
     * Reports whether the telephony service returns a usable device id. A null id or one made of
     * fifteen zeros counts as absent. Any exception, such as a missing permission or a missing
     * telephony service, also yields false.
     */
    public static boolean hasImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            if (deviceId == null || deviceId.equals("000000000000000"))
                return false;
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Single funnel for this class's diagnostics, passing both messages and exceptions to
     * Logger.debug.
     */
    private static void logMessage(Object message) {
        Logger.debug(message);
    }

    /**
     * 取手机的基本信息与当前APK信息
     */
    public static String getHandSetInfo(Context context) {
        // Returns null for a null context; otherwise it returns a multi-line report of device,
        // build, memory, package and display data.
        if (context == null)
            return null;
        String handSetInfo = "";
        DisplayMetrics curDisplay = DisplayUtil.getMetrics();
        handSetInfo += getDeviceInfo(context) + "\n";
        // Gives the maximum heap in whole megabytes by integer division, e.g. 268435456 bytes
        // gives 256 M.
        handSetInfo += "Max Memory : " + Runtime.getRuntime().maxMemory()
                / 1024 / 1024 + " M\n";
        handSetInfo += "PackageName: " + context.getPackageName() + "\n";
        // Density is printed with one decimal place, e.g. a density of 3 prints as 3.0.
        handSetInfo += "Display    : " + curDisplay.widthPixels + " x "
                + curDisplay.heightPixels + " ( " + curDisplay.densityDpi
                + "  " + String.format("%.1f", curDisplay.density) + " ) ";
        return handSetInfo;
    }

    private static String getDeviceInfo(Context context) {
        // The APK line joins the version name and version code from ApkUtils with a dash.
        String info = "DEV MODEL  : " + android.os.Build.MODEL
                + "\nAPI LEVEL  : " + android.os.Build.VERSION.SDK_INT
                + "\nOS VERSION : " + android.os.Build.VERSION.RELEASE
                + "\nDEBUG MODE : " + isDebuggable(context)
                + "\nAPK VERSION: " + ApkUtils.getVersionName(context) + "-"
                + ApkUtils.getVersionCode(context);
        // Shows the time zone as its ID plus the short name; the false argument selects the
        // standard-time name rather than the daylight one.
        TimeZone zone = TimeZone.getDefault();
        info += "\nTIME ZONE  : " + zone.getID() + " ( "
                + zone.getDisplayName(false, TimeZone.SHORT) + " ) ";
        return info;
    }

    /**
     * 判断是否开启调试模式
     */
    public static boolean isDebuggable(Context context) {
        // Reads FLAG_DEBUGGABLE from the application info only once. Later calls return the cached
        // value and ignore the context passed in.
        if (debuggableCache == null) {
            try {
                debuggableCache = ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            } catch (Exception ex) {
            }
        }
        return debuggableCache;
    }

    /**
     * 显示短时间的Toast
     */
    public static void toast(Context context, String message) {
        // Does nothing for a null context or a null or empty message.
        if (context == null || TextUtils.isEmpty(message))
            return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否是快速触发
     */
    public static boolean isFastTrigger() {
        // Every call records its own time in the finally block, whether or not it reports fast.
        // The window is therefore measured from the last call rather than the last accepted one:
        // after a quiet period, calls at 1000, 1100 and 1200 ms make the second and third return
        // true, because each is 100 ms after its predecessor.
        long checkTime = System.currentTimeMillis();
        try {
            // Math.abs stops a clock that steps backwards from producing a negative interval,
            // which would always count as fast.
            long interval = Math.abs(checkTime - lastTriggerTime);
            if (interval >= DELAY)
                return false;
            logMessage("Trigger Too Fast! " + checkTime + "-" + lastTriggerTime
                    + "=" + interval);
            return true;
        } finally {
            lastTriggerTime = checkTime;
        }
    }

    /**
     * 判断是不是顶级的activity
     */
    public static boolean isTopActivity(Context context) {
        // Compares the top activity of the most recent task with the context's own class name
        // using contains, so the result is only meaningful when the context is an Activity. An
        // empty task list or any other exception leaves the result false.
        boolean flag = false;
        if (context != null) {
            try {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                if (cn.getClassName().contains(context.getClass().getName()))
                    flag = true;
            } catch (Exception ex) {
            }
        }
        return flag;
    }

    /**
     * 启动APP
     */
    public static void startAPP(Context context) {
        // Launches or foregrounds the caller's own package.
        if (context == null)
            return;
        String pkgname = context.getPackageName();
        startAPP(context, pkgname);
    }

    /**
     * 启动APP
     */
    public static void startAPP(Context context, String packageName) {
        // Prefers bringing an existing task of the package to the front; only when that fails is a
        // fresh launch intent built and started. Any failure, including a null intent from
        // getLaunchIntent, is logged and swallowed.
        try {
            if (context == null || moveApp2Front(context, packageName))
                return;
            Intent appIntent = getLaunchIntent(context, packageName);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(context, appIntent);
        } catch (Exception ex) {
            logMessage(ex);
        }
    }

    /**
     * 取应用的LaunchIntent
     */
    private static Intent getLaunchIntent(Context context, String packageName) {
        // Resolves the package's launcher activities and returns an explicit intent for the first
        // one whose package matches. If the package is not installed, getPackageInfo throws; the
        // exception is logged and null is returned.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageName, 0);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Restricting the query to the package keeps other apps' launcher entries out of the
            // result.
            intent.setPackage(packageInfo.packageName);
            List<ResolveInfo> apps = packageManager
                    .queryIntentActivities(intent, 0);
            for (ResolveInfo ri : apps) {
                if (ri.activityInfo.packageName.equals(packageName)) {
                    String packagename = ri.activityInfo.packageName;
                    String classname = ri.activityInfo.name;
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.setComponent(new ComponentName(packagename,
                            classname));
                    return launchIntent;
                }
            }
        } catch (Exception ex) {
            logMessage(ex);
        }
        return null;
    }

    /**
     * 兼容api 10级别移动应用切换到前台
     */
    public static boolean moveApp2Front(Context context) {
        // Uses the calling app's own package name.
        return moveApp2Front(context, context.getPackageName());
    }

    public static boolean moveApp2Front(Context context, String packageName) {
        try {
            // Returns false below Honeycomb, so startAPP then falls back to a normal launch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                return false;
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Walks the tasks in the order the system returns them and moves the first one whose
            // top activity belongs to the package. Returning true tells startAPP that no launch is
            // needed.
            List<ActivityManager.RunningTaskInfo> appTaskList = activityManager
                    .getRunningTasks(Integer.MAX_VALUE);
            if (appTaskList == null || appTaskList.isEmpty())
                return false;
            for (ActivityManager.RunningTaskInfo runningTaskInfo : appTaskList) {
                if (runningTaskInfo.topActivity.getPackageName().equals(
                        packageName)) {
                    activityManager.moveTaskToFront(runningTaskInfo.id,
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    return true;
                }
            }
        } catch (Exception ex) {
            logMessage(ex);
        }
        return false;
    }

    /**
     * moveTaskToBack
     */
    public static void moveApp2Back(Context context) {
        // Only an Activity can send its task to the back, so other contexts are ignored. The true
        // argument lets the task move even when this activity is not its root.
        if (!(context instanceof Activity))
            return;
        Activity activity = (Activity) context;
        if (activity.moveTaskToBack(true)) {
        }
    }

    /**
     * 回到桌面
     */
    public static void backToHome(Context context) {
        // Sends a HOME intent. If starting it fails, the home activity is resolved explicitly and
        // the now explicit intent is tried once more.
        if (context == null)
            return;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        if (startActivitySafely(context, intent))
            return;
        ActivityInfo activityInfo = context.getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        intent.setComponent(new ComponentName(activityInfo.packageName,
                activityInfo.name));
        startActivitySafely(context, intent);
    }

    /**
     * 启动Activity
     */
    public static boolean startActivity(Context context, Class<? extends Activity> clazz, int... flags) {
        // Returns whether the start succeeded, and false for a null context.
        boolean isOk = false;
        if (context != null) {
            Intent intent = new Intent(context.getApplicationContext(), clazz);
            // A non-Activity context has no task to start into, so NEW_TASK is added; any extra
            // flags are then ORed in one by one.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (flags != null) {
                for (int flag : flags)
                    intent.addFlags(flag);
            }
            isOk = startActivitySafely(context, intent);
        }
        return isOk;
    }

    /**
     * 安全的启动一个Activity；
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        // Central launcher used by the other start helpers. It returns true once startActivity
        // returns, and false on a null argument or on any exception, which is logged rather than
        // thrown.
        if (context == null || intent == null)
            return false;
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            logMessage(ex);
        } catch (SecurityException ex) {
            logMessage(ex);
        } catch (Exception ex) {
            logMessage(ex);
        }
        return false;
    }

    /**
     * 唤醒
     */
    public static void wakeup(Context context) {
        // Turns the screen on by acquiring and at once releasing a bright wake lock with
        // ACQUIRE_CAUSES_WAKEUP. It then disables the keyguard so the device is not left on the
        // lock screen. All failures are ignored.
        if (context == null)
            return;
        try {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            KeyguardManager km = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            PowerManager.WakeLock wakelock = pm.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakeup");
            wakelock.acquire();
            wakelock.release();
            KeyguardManager.KeyguardLock keyguardLock = km
                    .newKeyguardLock("unLock");
            keyguardLock.disableKeyguard();
        } catch (Exception ex) {
        }
    }

    public static void runMethods(Object targetObj, String methodNamePattern,
                                  Object... methodArgs) {
        // Matching uses find, so the pattern may match anywhere in a name: "show" matches both
        // show and onShow. Only methods declared by the runtime class itself are searched, private
        // ones included. Each match is invoked with the same arguments, and an
        // IllegalArgumentException from a mismatched signature is not caught here.
        Pattern methodPattern = Pattern.compile(methodNamePattern);
        Method[] methods = targetObj.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (!methodPattern.matcher(methods[i].getName()).find())
                continue;
            methods[i].setAccessible(true);
            try {
                methods[i].invoke(targetObj, methodArgs);
            } catch (IllegalAccessException e) {
                logMessage(e);
            } catch (InvocationTargetException e) {
                logMessage(e);
            }
        }
    }

    /**
     * 反射取得常量的值
     */
    public static List<Object> getStringFieldsValue(Class clazz, Type type) {
        // Collects the values of fields declared directly on clazz whose generic type is exactly
        // the given type, compared by identity. Null values are skipped.
        List<Object> values = new ArrayList<Object>();
        if (clazz == null)
            return values;

        Field[] fields = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Field f = fields[i];
                f.setAccessible(true);
                String name = f.getName();
                if (f.getGenericType() != type)
                    continue;
                // A null receiver works only for static fields; an instance field throws, and it
                // is logged and skipped.
                Object value = f.get(null);
                if (value != null) {
                    values.add(value);
                }
            } catch (Exception ex) {
                logMessage(ex);
            }
        }
        return values;
    }

    /**
     * 取得ApplicationMetaData中的字符串
     * android:name="name"
     * android:value="value"
     */
    public static String getMetaDataAtApplication(Context context, String name) {
        // Reads a string from the application's manifest meta-data. It returns null when the key
        // is absent or holds a non-string value, or, through the logged exception, when the
        // application has no meta-data at all.
        String metaData = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            metaData = appInfo.metaData.getString(name);
        } catch (Exception ex) {
            logMessage(ex);
        }
        return metaData;
    }

    /**
     * 取得ActivityMetaData中的字符串
     */
    public static String getMetaDataAtActivity(Activity context, String name) {
        // Same lookup against the meta-data of the activity itself, located by its own component
        // name.
        String metaData = null;
        try {
            ComponentName cn = context.getComponentName();
            ActivityInfo info = context.getPackageManager().getActivityInfo(cn,
                    PackageManager.GET_META_DATA);
            metaData = info.metaData.getString(name);
        } catch (Exception ex) {
            logMessage(ex);
        }
        return metaData;
    }

    /**
     * 取得ServiceMetaData中的字符串
     */
    public static String getMetaDataAtService(Context context,
                                              @NonNull Class<? extends Service> service, String name) {
        // Looks the service up by a component built from this package and the given class. An
        // unregistered service makes getServiceInfo throw, so null is returned.
        String metaData = null;
        try {
            ComponentName cn = new ComponentName(context, service);
            ServiceInfo info = context.getPackageManager().getServiceInfo(cn,
                    PackageManager.GET_META_DATA);
            metaData = info.metaData.getString(name);
        } catch (Exception ex) {
            logMessage(ex);
        }
        return metaData;
    }

    /**
     * 取得ReceiverMetaData中的字符串
     */
    public static String getMetaDataAtReceiver(Context context,
                                               @NonNull Class<? extends BroadcastReceiver> receiver, String name) {
        // Receivers are looked up through getReceiverInfo, which returns an ActivityInfo; a
        // missing receiver or missing meta-data gives null.
        String metaData = null;
        try {
            ComponentName cn = new ComponentName(context, receiver);
            ActivityInfo info = context.getPackageManager().getReceiverInfo(cn,
                    PackageManager.GET_META_DATA);
            metaData = info.metaData.getString(name);
        } catch (Exception ex) {
            logMessage(ex);
        }
        return metaData;
    }

    /**
     * 反射取得常量的值
     */
    public static Map<String, Object> getFieldsValueMap(Class clazz, Type type) {
        // Works like getStringFieldsValue but is keyed by field name and keeps null values, so a
        // matching static field set to null still appears as a key.
        Map<String, Object> values = new HashMap<String, Object>();
        if (clazz == null)
            return values;
        Field[] fields = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Field f = fields[i];
                f.setAccessible(true);
                String name = f.getName();
                if (f.getGenericType() != type)
                    continue;
                Object value = f.get(null);
                values.put(String.valueOf(name), value);
            } catch (Exception ex) {
                logMessage(ex);
            }
        }
        return values;
    }

    @SuppressLint("DefaultLocale")
    public static String getNetworkType(Context context) {
        // Returns null when no connected network is active, or when it is neither Wi-Fi nor
        // mobile. Mobile links are classed by subtype into 2G, 3G or 4G and then suffixed with the
        // subtype name, e.g. an LTE link whose subtype name is LTE gives "4G-LTE".
        String netType = null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            String subTypeName = null;
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                subTypeName = info.getSubtypeName();
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = "4G";
                        break;
                    // Subtypes not listed above are classed by name, compared without regard to
                    // case; anything else becomes unknown.
                    default: // 按子类型名称判断3G
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("WCDMA")
                                || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = "3G";
                        } else {
                            netType = "unknown";
                        }
                        break;
                }
            }
            // The suffix is only added for mobile links, because subTypeName stays null for Wi-Fi.
            if (! TextUtils.isEmpty(subTypeName))
                netType += "-" + subTypeName;
        }
        return netType;
    }

    /**
     * True only when an active network is both available and connected; a missing connectivity
     * service gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            @SuppressLint("MissingPermission")
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected())
                return true;
        }
        return false;
    }

    public static boolean isActivityRunning(Context context) {
        // True when any task's top activity belongs to this package, found by scanning every task
        // the system reports. Errors are logged and give false.
        boolean isActivityRunning = false;
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am
                    .getRunningTasks(Integer.MAX_VALUE);
            if (taskInfo == null || taskInfo.isEmpty())
                return isActivityRunning;

            String packageName = context.getPackageName();
            for (ActivityManager.RunningTaskInfo info : taskInfo) {
                if (info.topActivity.getPackageName().equals(packageName)) {
                    isActivityRunning = true;
                    break;
                }
            }
        } catch (Exception ex) {
            logMessage(ex);
        }
        return isActivityRunning;
    }

    public static boolean isActivityRunningInBackground(Context context) {
        // Background here means the most recent task's top activity belongs to another package
        // while some task of this package still exists.
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am
                    .getRunningTasks(1);
            if (taskInfo == null || taskInfo.isEmpty())
                return false;

            String packageName = context.getPackageName();
            boolean isTopActivty = taskInfo.get(0).topActivity.getPackageName()
                    .equals(packageName);
            if (!isTopActivty && isActivityRunning(context))
                return true;
        } catch (Exception ex) {
            logMessage(ex);
        }
        return false;
    }

    public static boolean isApplicationRunningInBackground(Context context) {
        // First looks for a process named exactly like the package with background importance. If
        // none is found, or the lookup fails, it falls back to the task-based check.
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> processInfos = am
                    .getRunningAppProcesses();
            String packageName = context.getPackageName();
            for (RunningAppProcessInfo appProcess : processInfos) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                }
            }
        } catch (Exception ex) {
            logMessage(ex);
        }
        return isActivityRunningInBackground(context);
    }

    /**
     * 判断一个服务是否在运行
     */
    public static boolean isServiceRunning(Context context, Class<? extends Service> service) {
        // A null class becomes a null name, which the string overload answers with false.
        String className = service != null ? service.getName() : null;
        return isServiceRunning(context, className);
    }

    /**
     * 判断一个服务是否在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        // Matches running services by both class name and this package, so a service with the same
        // name in another app does not count. Any exception leaves the result false.
        if (context == null || className == null)
            return false;
        boolean isRunning = false;
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(Integer.MAX_VALUE);
            if (serviceList == null || serviceList.size() <= 0)
                return false;
            for (int i = 0; i < serviceList.size(); i++) {
                ComponentName cn = serviceList.get(i).service;
                if ((cn.getClassName().equals(className))
                        && (cn.getPackageName().equals(context
                        .getPackageName()))) {
                    isRunning = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return isRunning;
    }

    /**
     * Lists the launcher activities of every installed package, not only this one.
     */
    public static List<ResolveInfo> getAllLauncher(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(mainIntent, 0);
    }

    public static boolean ping(String host, int port, final int timeout) {
        // Building the InetSocketAddress tries to resolve the host name on the calling thread,
        // before the timed part starts.
        return ping(new InetSocketAddress(host, port), timeout);
    }

    public static boolean ping(final InetSocketAddress inetSocketAddress,
                               final int timeout) {
        // Reachability is a plain TCP connect run through asyncTask, so the timeout bounds the
        // whole attempt; setSoTimeout only affects reads, not the connect itself. A timeout makes
        // asyncTask throw, which is swallowed and leaves result false.
        Boolean result = false;
        try {
            result = Utils.asyncTask(timeout, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean result = false;
                    Socket socket = null;
                    try {
                        socket = new Socket();
                        socket.setSoTimeout(timeout);
                        socket.connect(inetSocketAddress);
                        result = true;
                    } catch (Exception ex) {
                    } finally {
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (IOException ignore) {
                            }
                        }
                    }
                    return result;
                }
            });
        } catch (Exception ex) {
        }
        // Converts the possibly null Boolean without unboxing: null becomes the string "null",
        // which parses as false.
        return Boolean.parseBoolean(String.valueOf(result));
    }

    /**
     * 异步执行一些快速可以完成的任务
     */
    @SuppressWarnings("unchecked")
    public static <T> T asyncTask(final long timeout, Callable<T> callable)
            throws Exception {
        // Runs the callable on a new cached thread pool and waits up to timeout milliseconds. A
        // TimeoutException or ExecutionException is rethrown to the caller, while an interrupt of
        // the waiting thread is logged and yields null.
        ExecutorService exec = Executors.newCachedThreadPool();
        Future<T> future = exec.submit(callable);
        T result = null;
        try {
            result = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logMessage(e);
        } catch (Exception e) {
            throw e;
        } finally {
            // cancel(true) interrupts the task if it is still running and has no effect once the
            // task has finished.
            future.cancel(true);
        }
        return result;
    }

    public static boolean isRemoteProcess(Context context) {
        // Any process whose name differs from the package, e.g. com.example:push against
        // com.example, counts as remote. So does a process whose name cannot be found.
        String processName = getCurrentProcessName(context);
        if (processName != null
                && processName.equalsIgnoreCase(context.getPackageName())) {
            return false;
        } else {
            return true;
        }

    }

    private static String getCurrentProcessName(Context context) {
        // Finds this process's name by matching its pid against the running app processes; returns
        // null when no entry matches.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> rapis = manager.getRunningAppProcesses();
        PackageManager pm = context.getPackageManager();
        Iterator<RunningAppProcessInfo> i = rapis.iterator();
        while (i.hasNext()) {
            RunningAppProcessInfo rapi = i.next();
            try {
                if (rapi.pid == pid) {
                    processName = rapi.processName;
                    break;
                }
            } catch (Exception ex) {
            }
        }
        return processName;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Pairs with isScreenLock: the screen can be on while the keyguard still restricts input.
        return powerManager.isScreenOn();
    }

    public static boolean isScreenLock(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, that is, while the lock screen is showing.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

}
