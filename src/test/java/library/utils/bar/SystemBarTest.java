/*
 * Exercises SystemBar's builder on Robolectric activities. A transparent status bar must set the
 * window flags, the status bar colour and the layout-fullscreen UI flags. Coloured bars in a
 * multi-layout content view must pad it by the bar heights exactly once, and turning both bars off
 * must remove that padding and the layout flags. Each apply is followed by idling the main looper,
 * since the assertions expect posted work to have run.
 */
package library.utils.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowViewConfiguration;

import library.Library;
import library.utils.DisplayUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemBarTest {
    @Test
    public void transparentStatusBarSetsTheWindowFlags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // obtain takes no context, so Library.init runs first.
        Library.init(activity, false);
        assertTrue(SystemBar.obtain().statusBar().transparent().apply(activity));
        shadowOf(Looper.getMainLooper()).idle();

        Window window = activity.getWindow();
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        // The transparent look must come from the colour, not from the translucent flag, which has
        // to stay clear.
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        int layout = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        assertEquals(layout, window.getDecorView().getSystemUiVisibility() & layout);
    }

    @Test
    public void barsInAContentViewPadItOnceAndRollBackWhenTurnedOff() {
        // a device that shows the navigation bar and has no menu or back key
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Library.init(activity, false);
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        SystemBar bar = SystemBar.obtain().setContentViewForMultiLayout(content);
        bar.statusBar().color(Color.RED).navigationBar().color(Color.BLUE);
        // Both heights must be positive, or the padding checks below could pass without any
        // padding being applied.
        int top = DisplayUtil.getStatusBarHeight(), bottom = DisplayUtil.getNavigationBarHeight();
        assertTrue(top > 0);
        assertTrue(bottom > 0);

        // Applying twice checks that the padding is set once, not accumulated to 2 × top.
        for (int i = 0; i < 2; i++) {
            bar.apply(activity);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(top, content.getPaddingTop());
        assertEquals(bottom, content.getPaddingBottom());

        // Turning both bars off must undo the padding and clear the fullscreen and hide-navigation
        // layout flags.
        bar.statusBar().support(false).navigationBar().support(false).apply(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getPaddingTop());
        assertEquals(0, content.getPaddingBottom());
        int layout = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & layout);
    }
}
