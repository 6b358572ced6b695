/*
 * Receives JPush broadcasts and logs each one as JSON before any filtering. Only actions listed in
 * getActionName get past that point. A notification tap opens the app, and a connection change
 * checks isAllowPush. Other known actions carrying an extra go to handleMsg, which needs the same
 * permission and then fans out to PushUtils and EventBus subscribers.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.braviria.smartcity.sco_citizen_platform.api.GsonUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.Message;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlConfig;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.PushUtils;
import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.Map;

import library.utils.Logger;
import library.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Logs every JPush broadcast. A notification tap opens the app, a connect unbinds when push is not
 * allowed, type 4 extras are relayed as messages and type 5 as a forced logout.
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        String event = getActionName(action);
        // The extra is a JSON string. Parsing it for the log happens inside try, so malformed JSON
        // only skips the log line.
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        try {
            JSONObject json = new JSONObject();
            json.put("Provider", "Jpush");
            json.put("Action", action);
            json.put("Event", event);
            json.put("MsgId", msgId);
            // With org.json, putting a null value removes the key, so a missing extra leaves no
            // "Extra" field at all.
            json.put("Extra", extra != null ? new JSONObject(extra) : null);
            Logger.json(json.toString());
        } catch (Exception ex) {
            Logger.debug(ex);
        }
        // getActionName returns null for unlisted actions, so those are logged but not handled.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(event)) {
            return;
        }

        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Utils.startAPP(context);
        } else {
            try {
                // The connection flag is asked of JPushInterface directly, not read from the
                // broadcast's extras.
                if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
                    handleState(context, msgId, JPushInterface.getConnectionState(context));
                } else if (!TextUtils.isEmpty(extra)) {
                    handleMsg(context, msgId, extra);
                }
            } catch (Exception ex) {
                Logger.debug(ex);
            }
        }
    }

    private void handleState(Context context, String msgId, boolean conn) {
        // Unbinds only on a connect while push is not allowed. A disconnect never unbinds.
        if (conn && !isAllowPush()) {
            JPush.unbind(context);
        }
    }

    /**
     * All three must hold. For example, auto-login on with username "a" and an empty password
     * gives false.
     */
    public boolean isAllowPush() {
        return XmlConfig.getInstance().isAutoLogin()
                && !TextUtils.isEmpty(XmlData.getInstance().getUsername())
                && !TextUtils.isEmpty(XmlData.getInstance().getPassword());
    }

    private void handleMsg(Context context, String msgId, String extra) {
        // A null parse result ends handling, as does a false isAllowPush.
        JpushExtra jpushExtra = GsonUtils.fromJson(extra, JpushExtra.class);
        if (jpushExtra == null || !isAllowPush()) {
            return;
        }
        // Type 4's message field is itself a JSON string, parsed a second time into Message; type 5
        // goes on the bus for ParentActivity's forced logout.
        switch (jpushExtra.getType()) {
            case 4: {// message
                String messageJson = jpushExtra.getMessage();
                // The message is parsed a second time, using SDK's Gson. A message with no id is
                // dropped before it is shown or posted.
                Message message = SDK.getGson().fromJson(messageJson, Message.class);
                if (message != null && message.getId() != null) {
                    // The local notification is raised before subscribers receive the same
                    // Message.
                    PushUtils.getInstance(context).pushMessage(message);
                    EventBus.getDefault().post(message);
                }
                break;
            }
            case 5:
                EventBus.getDefault().post(jpushExtra);
                break;
            default:
                break;
        }
    }

    private String getActionName(String action){
        // The map is rebuilt on every call, and a lookup of an unlisted or null action returns
        // null.
        Map<String,String> types = new HashMap<String,String>();
        types.put(JPushInterface.ACTION_REGISTRATION_ID, "接收Registration");
        types.put(JPushInterface.ACTION_MESSAGE_RECEIVED, "接收到推送下来的自定义消息");
        types.put(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "接收到推送下来的通知");
        types.put(JPushInterface.ACTION_NOTIFICATION_OPENED, "用户点击打开了通知");
        types.put(JPushInterface.ACTION_RICHPUSH_CALLBACK, "用户收到到RICH PUSH CALLBACK");
        types.put(JPushInterface.ACTION_CONNECTION_CHANGE, "connected state change");
        return types.get(action);
    }



    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // The notification id is read as an int and the connection-change flag as a boolean. Other
        // keys use getString, which gives null for values that are not strings.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\n``:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
