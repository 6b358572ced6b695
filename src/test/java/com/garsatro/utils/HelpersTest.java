/*
 * Exercises shared UI and utility helpers on a plain Activity. It covers the single progress
 * dialog, a toast built from a layout, resource formatting, error logging, a preference writer,
 * and releasing popup holders that never showed anything.
 */
package com.garsatro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.garsatro.utils.base.CustomToast;
import com.garsatro.view.PopupQueue;
import com.garsatro.view.PopupWindowHolder;
import com.garsatro.view.ProgressHelper;
import com.garsatro.view.TipPopupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.com.braviria.smartcity.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersTest {
    @Test
    public void dialogToastFormattingLogAndFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A message id of 0 falls back to the default English text.
        ProgressHelper.showDialog(activity, 0);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wait for a moment please", shadowOf(dialog).getMessage());
        ProgressHelper.showDialog(activity, R.string.dev_querying);
        // A second show reuses the dialog already on screen instead of opening another one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Dismiss is static and takes no dialog, so the helper itself holds the dialog it showed.
        ProgressHelper.dismissDialog();
        assertFalse(dialog.isShowing());

        CustomToast toast = new CustomToast(activity, R.layout.bg_launcher_1, Gravity.TOP);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        Toast shown = ShadowToast.getLatestToast();
        // The toast shown uses the custom view inflated from the layout, with the gravity and
        // duration set on it.
        assertSame(toast.getView(), shown.getView());
        assertTrue(toast.getView().findViewById(R.id.abc_activity_chooser_view) != null);
        assertEquals(Gravity.TOP, shown.getGravity());
        assertEquals(Toast.LENGTH_LONG, shown.getDuration());

        // The format resource takes the device model as its single argument.
        assertEquals("设备型号：Qpad X3", CommonUtils.getFormattedString(activity, R.string.dev_type_format, "Qpad X3"));

        IllegalStateException failure = new IllegalStateException("broken");
        ExceptionLogger.logException(failure);
        // Errors are logged under tag ZHD at ERROR level with the throwable attached.
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("ZHD").get(0);
        assertEquals(Log.ERROR, logged.type);
        assertSame(failure, logged.throwable);

        SharedPreferences prefs = activity.getSharedPreferences("popups", 0);
        // saveBoolean writes into the preferences passed in, and the value can be read back right
        // away.
        new PreferenceStore(prefs).saveBoolean("shown", true);
        assertTrue(prefs.getBoolean("shown", false));
    }

    @Test
    public void popupsReleaseBeforeAnyWasShown() {
        // Each release must cope with nothing having been shown; the test passes as long as none
        // of them throws.
        new PopupQueue().release();
        new PopupWindowHolder().release();
        new TipPopupManager().release();
    }
}
