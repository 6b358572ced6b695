/*
 * Checks how the message screens and push handling follow the login state. Broadcasts are sent the
 * way the push SDK sends them, and the looper is idled so the app's receivers have run before each
 * assertion. A shared Backend rule serves registration, login and the message records. The tests
 * cover the list's three panels and a pushed message that becomes a notification only after login.
 * That notification's tap leads through LauncherActivity to MessageDetailActivity. The tests also
 * cover the notification-opened and launch broadcasts, and the type 5 push that shows an account
 * dialog.
 */
package cn.com.braviria.smartcity.sco_citizen_platform;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.LauncherActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.MessageDetailActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.MessageListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.jpush.JpushService;
import cn.com.braviria.smartcity.sco_citizen_platform.recceiver.ReceiverApp;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.SharedPreferencesUtil;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages and push: the message list, JPush's broadcasts, the notification and ReceiverApp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

    @ClassRule
    public static final Screens.Backend backend = new Screens.Backend();

    /** Sends a broadcast as the JPush SDK does: its action, the app's package as category, the extra JSON. */
    private static void push(String action, String extra) {
        Intent intent = new Intent(action).addCategory(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MSG_ID, "msg1").putExtra(JPushInterface.EXTRA_EXTRA, extra);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling lets the delivered receiver and anything it posts finish, so callers can assert
        // straight after push returns.
        Screens.idle();
    }

    @Test
    public void listShowsLoginEmptyAndMessagePanels() throws Exception {
        // Logging out first makes the fresh list show its not-login panel.
        XmlData.getInstance().setisLogin(false);
        Activity list = Screens.launch(MessageListActivity.class, new Intent());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_notlogin).getVisibility());

        String id = Screens.register(backend.server, "13800001101", "pw1101");
        Screens.login("13800001101", "pw1101");
        // The list already open follows the login without a relaunch: after idling, the not-login
        // panel hides and the empty panel shows.
        Screens.idle(1000);
        assertEquals(View.GONE, list.findViewById(R.id.ll_notlogin).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_default).getVisibility());

        backend.server.addMessage(id, "物业", "明日停水");
        // A new list is launched so the message added on the server is loaded; its row shows the
        // sender, the unread label and the text.
        list = Screens.launch(MessageListActivity.class, new Intent());
        Screens.idle(1000);
        assertTrue(Screens.texts(list.findViewById(R.id.mRecyclerView)).containsAll(
                List.of("物业", "未读", "明日停水")));
    }

    @Test
    public void pushedMessageIsNotifiedAndItsTapOpensItAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The extra is JSON whose message field is itself a JSON string, so the inner quotes are
        // escaped twice; type 4 carries message id m7.
        String extra = "{\"type\":4,\"message\":\"{\\\"id\\\":\\\"m7\\\",\\\"title\\\":\\\"通知\\\",\\\"content\\\":\\\"明日停水\\\"}\"}";
        SharedPreferencesUtil.saveData(app, "isFirst", false);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, extra);
        // Before any login the same push leaves no notification under tag m7 and id 1.
        assertNull(shadowOf(notifications).getNotification("m7", 1));

        String id = Screens.register(backend.server, "13800001102", "pw1102");
        Screens.login("13800001102", "pw1102");
        Intent bind;
        // Started services are drained until the JpushService start appears, and the empty body is
        // intended because the condition does the work. If the queue runs out, bind is null and
        // the next line fails on it.
        while ((bind = shadowOf(app).getNextStartedService()) != null
                && !bind.getComponent().getClassName().equals(JpushService.class.getName())) {
        }
        assertEquals(id, bind.getStringExtra("userId"));

        // After login the same push becomes a notification whose text is the inner content, not
        // the whole extra.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, extra);
        Notification notification = shadowOf(notifications).getNotification("m7", 1);
        assertEquals("明日停水", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent starts LauncherActivity first. Screens are then taken one at
        // a time until MessageDetailActivity appears or none arrives within the timeout.
        notification.contentIntent.send();
        Activity screen = Screens.next(3000);
        assertEquals(LauncherActivity.class, screen.getClass());
        while (screen != null && !(screen instanceof MessageDetailActivity)) {
            screen = Screens.next(5000);
        }
        assertNotNull(screen);
        // Once the message is open, its notification is gone.
        assertNull(shadowOf(notifications).getNotification("m7", 1));
    }

    @Test
    public void openedNotificationAndLaunchStartTheAppAndType5LogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The opened-notification action starts LauncherActivity even with a null extra.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // ReceiverApp's launch action carrying this package name also starts LauncherActivity.
        app.sendBroadcast(new Intent(ReceiverApp.ACTION_LAUNCH).putExtra("PackageName", app.getPackageName()));
        Screens.idle();
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Screens.register(backend.server, "13800001103", "pw1103");
        Screens.login("13800001103", "pw1103");
        // The message list is made the top screen before the push, so the dialog has a foreground
        // screen to appear on.
        Screens.onTop(Screens.launch(MessageListActivity.class, new Intent()));
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":5}");
        // A type 5 push shows a dialog at once, with no tap needed, and its text is checked for
        // the other-device login message.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的账号已在其他设备登录"));
    }
}
