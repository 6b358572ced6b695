/*
 * Acts only on broadcasts whose "PackageName" extra equals this app's own package name; others are
 * ignored. The launch action brings the app up when it is not already in the foreground. The goto
 * action reads a Message from the intent's extras and passes it to PageUtils, which opens the
 * message detail page or holds it as pending.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.recceiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.braviria.smartcity.sco_citizen_platform.activity.MessageDetailActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.Message;
import cn.com.braviria.smartcity.sco_citizen_platform.page.PageUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentReceiver;

import java.io.Serializable;

import library.utils.Logger;
import library.utils.Utils;

public class ReceiverApp extends ParentReceiver {
    public static final String ACTION_LAUNCH = "receiver.action.launch";
    public static final String ACTION_GOTO = "receiver.action.goto";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = intent.getStringExtra("PackageName");
        // A missing or empty extra fails the isEmpty test, so untargeted broadcasts do nothing.
        if (!TextUtils.isEmpty(packageName) && context.getPackageName().equals(packageName)) {
            switch (action) {
                case ACTION_LAUNCH:
                    launchApp(context);
                    break;
                case ACTION_GOTO:
                    try {
                        // The payload is keyed by the name of the Serializable class; any object
                        // that is not a Message is ignored, and errors are only logged.
                        Serializable data = intent.getSerializableExtra(Serializable.class.getName());
                        if (data instanceof Message) {
                            PageUtils.jumpToPageOrPend(context, MessageDetailActivity.class, data);
                        }
                    } catch (Exception e) {
                        Logger.debug(e);
                    }
                    break;
            }
        }
    }

    private static void launchApp(Context context) {
        // The app is started when no activity is running, or when activities exist but the app is
        // in the background.
        if (!Utils.isActivityRunning(context) || Utils.isApplicationRunningInBackground(context)) {
            Utils.startAPP(context);
        }
    }
}
