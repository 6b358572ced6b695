/*
 * Runs with BaseApplication as the application, so Robolectric creates it before each test. The
 * first test checks what start-up leaves: Library's context, the default uncaught exception
 * handler, and dp2px scaling by display density. The second installs a recording handler and calls
 * BaseApplication.create again, so the application chains onto the recorder, then lets a worker
 * thread throw. Both tests restore the earlier default handler in finally so no handler leaks into
 * other tests.
 */
package common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import library.Library;
import library.utils.DisplayUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** BaseApplication, started as Android starts an application, sets the library up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    @Test
    public void baseApplicationInitialisesLibrary() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Application app = RuntimeEnvironment.getApplication();
            assertSame(app, Library.getContext());
            assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
            float density = app.getResources().getDisplayMetrics().density;
            // dp2px rounds to nearest: at density 2.625, 10 dp gives (int) (26.25 + 0.5) = 26.
            assertEquals((int) (10 * density + 0.5f), DisplayUtil.dp2px(10));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedToTheEarlierHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> caught = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    caught.add(e);
                }
            });
            BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
            // Called after the recorder is installed, so the application keeps it as the earlier
            // handler that crashes are passed on to.
            BaseApplication.create(app, app);
            final RuntimeException crash = new RuntimeException("崩溃");
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw crash;
                }
            });
            worker.start();
            worker.join();
            assertEquals(Collections.singletonList(crash), caught);
            // The crash is also logged under the tag BaseApplication with the same throwable.
            assertSame(crash, ShadowLog.getLogsForTag("BaseApplication").get(0).throwable);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
