/*
 * Tests two ways that work reports back to screens. executeTask on BaseActivity runs a
 * TaskCallback off the main thread and delivers its result or error on the main thread. Broadcasts
 * carrying a BaseSerializable and a flag reach BaseActivity, BaseActivityGroup and SimpleService
 * through an action equal to the receiver's simple class name. Screen and Group record the last
 * result they got, and send() builds the broadcast and idles the main looper so it is handled
 * before the assertions run. A third test lowers SDK_INT to check that broadcasts sent from
 * another package's context are dropped.
 */
package com.garsatro.utils.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.garsatro.view.SimpleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Background tasks through BaseActivity's TaskRunner, and task results sent as broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskResultsTest {
    /**
     * Records the last flag and params as {flag, args}; result stays null until a broadcast gets
     * through.
     */
    public static class Screen extends BaseActivity {
        Object[] result;

        @Override
        protected void onTaskResult(int flag, Object[] args) {
            result = new Object[] {flag, args};
        }
    }

    public static class Group extends BaseActivityGroup {
        Object[] result;

        @Override
        public void onTaskResult(int flag, Object[] args) {
            result = new Object[] {flag, args};
        }
    }

    private static void send(String action, int flag, Object... params) {
        send(RuntimeEnvironment.getApplication(), action, flag, params);
    }

    /**
     * Params go into a BaseSerializable under async_task and the flag under async_flag, and the
     * action names the target class. The intent is always addressed to this app's package, even
     * when it is sent from another package's context.
     */
    private static void send(Context context, String action, int flag, Object... params) {
        BaseSerializable task = new BaseSerializable();
        task.params = params;
        context.sendBroadcast(new Intent(action).putExtra("async_task", task).putExtra("async_flag", flag)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Broadcasts are delivered on the main looper, so idling here makes the receiver run
        // before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tasksRunOffTheMainThreadAndReportOnIt() throws InterruptedException {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        List<Object> seen = new ArrayList<>();
        // Records the thread of each callback; with no params the background step throws, so one
        // Job covers both the result path and the error path.
        class Job implements TaskCallback {
            public Object runInBackground(Object... params) {
                seen.add(Thread.currentThread());
                if (params.length == 0) {
                    throw new IllegalStateException("no input");
                }
                return params[0] + "!";
            }

            public void onResult(Object result, Object... params) {
                seen.add(Thread.currentThread());
                seen.add(result);
            }

            public void onError(Exception except, Object... params) {
                seen.add(Thread.currentThread());
                seen.add(except.getMessage());
            }
        }
        // Three entries are expected, in this order: the background thread, the main thread, then
        // done!.
        screen.executeTask(new Job(), "done");
        // Sleeps in 10 ms steps for up to about 5 s, idling the main looper each time so the
        // posted result can be delivered.
        for (int i = 0; i < 500 && seen.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No params this time, so the thrown message should come back through onError on the main
        // thread.
        screen.executeTask(new Job());
        for (int i = 0; i < 500 && seen.size() < 6; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread main = Looper.getMainLooper().getThread();
        assertEquals(6, seen.size());
        assertNotSame(main, seen.get(0));
        assertSame(main, seen.get(1));
        assertEquals("done!", seen.get(2));
        assertNotSame(main, seen.get(3));
        assertSame(main, seen.get(4));
        assertEquals("no input", seen.get(5));
    }

    @Test
    public void broadcastResultsReachActivitiesGroupsAndTheService() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Group group = Robolectric.buildActivity(Group.class).setup().get();
        send("Screen", 3, "a", 1);
        assertEquals(3, screen.result[0]);
        assertArrayEquals(new Object[] {"a", 1}, (Object[]) screen.result[1]);
        send("Group", 4, "b");
        assertEquals(4, group.result[0]);
        assertArrayEquals(new Object[] {"b"}, (Object[]) group.result[1]);
        // A flag-5 broadcast with no params is expected to leave the last result at 4.
        send("Group", 5);
        assertEquals(4, group.result[0]);

        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SimpleService> first = Robolectric.buildService(SimpleService.class).create();
        // Destroying a service that never stopped itself is expected to start it again.
        first.destroy();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(SimpleService.class.getName(), restart.getComponent().getClassName());

        ServiceController<SimpleService> second = Robolectric.buildService(SimpleService.class).create();
        // Flag 2 leaves the service running, while flag 0 makes it stop itself.
        send("SimpleService", 2, "keep running");
        assertTrue(!shadowOf(second.get()).isStoppedBySelf());
        send("SimpleService", 0);
        assertTrue(shadowOf(second.get()).isStoppedBySelf());
        second.destroy();
        // After the service has stopped itself, its destroy requests no restart.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void belowApi33OnlyThisAppsBroadcastsGetThrough() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on API 32 (S_V2); the finally block restores the value because this
        // static field is shared with later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.other";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // Installs a second package so that a context belonging to it can send broadcasts.
            shadowOf(app.getPackageManager()).installPackage(info);
            Context other = app.createPackageContext(info.packageName, 0);

            Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
            Group group = Robolectric.buildActivity(Group.class).setup().get();
            ServiceController<SimpleService> service = Robolectric.buildService(SimpleService.class).create();
            send(other, "Screen", 3, "forged");
            send(other, "Group", 4, "forged");
            send(other, "SimpleService", 0);
            // Broadcasts from the other package change nothing, even though they are addressed to
            // this app.
            assertNull(screen.result);
            assertNull(group.result);
            assertTrue(!shadowOf(service.get()).isStoppedBySelf());

            // The same broadcasts, sent from the app itself, still get through at this API level.
            send("Screen", 3, "a");
            assertArrayEquals(new Object[] {"a"}, (Object[]) screen.result[1]);
            send("Group", 4, "b");
            assertArrayEquals(new Object[] {"b"}, (Object[]) group.result[1]);
            send("SimpleService", 0);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
