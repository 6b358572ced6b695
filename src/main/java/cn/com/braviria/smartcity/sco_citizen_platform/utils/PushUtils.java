/*
 * A process-wide singleton holds the notification manager and, on Android 8 and later, one
 * channel. pushMessage posts each notification with the message id as its tag, and pop cancels by
 * that same tag. Each message gets its own broadcast PendingIntent, keyed by the hash of its id.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.Message;
import cn.com.braviria.smartcity.sco_citizen_platform.recceiver.ReceiverApp;

import java.io.Serializable;

/**
 * Shows pushed messages as notifications, one per message id. Tapping one sends ReceiverApp's goto broadcast
 * with the message, which opens MessageDetailActivity; that screen pops the notification again.
 */
public class PushUtils {

    private static final String CHANNEL_ID = "push";
    /**
     * Every notification shares this number, so the tag (the message id) alone tells them apart.
     * Posting the same id twice replaces the first notification.
     */
    private static final int NOTIFY_ID = 1;

    private static PushUtils instance;

    private final Context context;
    private final NotificationManager manager;

    private PushUtils(Context context) {
        // Keeping the application context stops the long-lived singleton from holding an activity.
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so running this once per
            // process suffices.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized PushUtils getInstance(Context context) {
        // The first caller's context builds the instance; contexts passed later are ignored.
        if (instance == null) {
            instance = new PushUtils(context);
        }
        return instance;
    }

    public void pushMessage(Message message) {
        Intent intent = new Intent(ReceiverApp.ACTION_GOTO);
        intent.setPackage(context.getPackageName());
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra(Serializable.class.getName(), message);
        // The id must be non-null because it is hashed here. Ids with equal hashes share one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the later message's.
        PendingIntent pending = PendingIntent.getBroadcast(context, message.getId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(message.getId(), NOTIFY_ID, builder.build());
    }

    public void pop(String id) {
        manager.cancel(id, NOTIFY_ID);
    }
}
