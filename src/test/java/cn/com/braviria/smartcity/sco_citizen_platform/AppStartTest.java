package cn.com.braviria.smartcity.sco_citizen_platform;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import cn.com.braviria.smartcity.R;

import cn.com.braviria.smartcity.sco_citizen_platform.activity.HomeActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.LauncherActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.StartPageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: MainApplication from the manifest, LauncherActivity's update check against the
 * backend stand-in, then the screens it opens. Run alone it is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @ClassRule
    public static final Screens.Backend backend = new Screens.Backend();

    @Test
    public void startsThroughTheLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Screens.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity screen = Screens.next(5000);
        assertNotNull(screen);
        assertEquals(StartPageActivity.class, screen.getClass());
        // the user pages to the third guide page and taps its start button
        ((ViewPager) screen.findViewById(R.id.viewPagers)).setCurrentItem(302);
        screen.findViewById(R.id.btn_start).performClick();
        screen = Screens.next(5000);
        assertEquals(HomeActivity.class, screen.getClass());
        while ((screen = Screens.next(2000)) != null) {
            assertNotNull(screen.getWindow());
        }
    }
}
