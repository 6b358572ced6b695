package common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import library.Library;
import library.utils.DisplayUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
            assertEquals((int) (10 * density + 0.5f), DisplayUtil.dp2px(10));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
