/*
 * Drives the registration screen end to end under Robolectric. open() resolves FrameworkActivity
 * from the package's launcher entry, starts it, waits for the querying progress dialog to close
 * and returns the home tab's RootActivity. It also swaps the SDK sandbox feature flags for
 * all-false ones and keeps the earlier object in flags. close() needs both controller and flags,
 * so each test here calls open(). submit() types a code, clicks the register button and waits for
 * the toast that ends that attempt.
 */
package com.meldara.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.garsatro.utils.CommonUtils;
import com.garsatro.view.MessageSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.Screens;

/**
 * FrameworkActivity, started from its launcher entry, hosting RootActivity through the tab framework, with
 * no device present. Run alone it is the README's start command of the registration screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationScreenTest {
    /**
     * Set by open(); close() drives it through pause, stop and destroy after each test.
     */
    private ActivityController<FrameworkActivity> controller;
    private FrameworkActivity screen;
    /**
     * The FEATURE_FLAGS object found before open() replaced it; close() puts it back so later
     * tests in the same runner see it.
     */
    private Object flags;

    @After
    public void close() {
        controller.pause().stop().destroy();
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    private RootActivity open() {
        // LocalActivityManager launches children through ActivityThread, which under this flag asks
        // the package manager for the SDK sandbox's name: Robolectric's doesn't answer that
        flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        // A CustomFeatureFlags whose lambda answers false for every flag, whatever its name,
        // replaces the static field for this test only.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((flag, impl) -> false));
        // started as a launcher starts it, from its own entry in the manifest
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo entry = null;
        // Keeps the launcher entry whose class is FrameworkActivity; the assertion then requires
        // that entry's label to be dev_app_name.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (FrameworkActivity.class.getName().equals(info.activityInfo.name)) {
                entry = info;
            }
        }
        assertEquals(app.getString(R.string.dev_app_name), entry.loadLabel(app.getPackageManager()).toString());
        // The launcher's action and category stay on the intent and the resolved class is added,
        // so the activity receives what a launcher would send.
        controller = Robolectric.buildActivity(FrameworkActivity.class, launcher.setClassName(app, entry.activityInfo.name));
        // setup() runs create, start, resume and visible, after which the current child is the
        // home tab's RootActivity.
        screen = controller.setup().get();
        RootActivity root = (RootActivity) screen.getCurrentChild();
        // Opening starts a registration query behind a ProgressDialog showing dev_querying;
        // idleUntil, bounded at 5000, must see it close before the root is handed back.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertEquals(screen.getString(R.string.dev_querying), shadowOf((ProgressDialog) dialog).getMessage());
        assertTrue(Screens.idleUntil(() -> !dialog.isShowing(), 5000));
        Screens.show(screen);
        return root;
    }

    private String submit(RootActivity root, String code) {
        // Reset so an earlier toast can't satisfy the wait; the wait needs both a new toast and
        // registering back to false, so the text returned belongs to this attempt.
        ShadowToast.reset();
        root.codeInput.setText(code);
        root.findViewById(R.id.abc_activity_chooser_view).performClick();
        assertTrue(Screens.idleUntil(() -> ShadowToast.getLatestToast() != null && !root.registering, 5000));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registrationIsQueriedAndEveryCodeIsRefused() {
        RootActivity root = open();
        // With no device the screen shows dev_serial_unreadable for the serial, dev_expiry_unknown
        // for expiry and provider_external_files as the device type.
        assertEquals(screen.getString(R.string.dev_serial_unreadable), root.idText.getText().toString());
        assertEquals(screen.getString(R.string.dev_expiry_unknown), root.expiryText.getText().toString());
        assertEquals(screen.getString(R.string.provider_external_files), root.deviceTypeText.getText().toString());

        // The field groups digits in threes with spaces as they are set: 1234567 reads back as 123
        // 456 7.
        root.codeInput.setText("1234567");
        assertEquals("123 456 7", root.codeInput.getText().toString());

        // no serial can be read: any code is turned away for that
        assertEquals(screen.getString(R.string.dev_serial_unreadable), submit(root, "123456789012345678901"));
        // a 7-digit serial as the screen shows it: 21 digits go to the decoder, which refuses
        root.idText.setText(CommonUtils.getFormattedString(root, R.string.dev_serial_format, "1234567"));
        assertEquals(screen.getString(R.string.dev_register_failed), submit(root, "123456789012345678901"));
        // Against a 7-digit serial the code must have 21 digits, so 5 digits give
        // dev_code21_required and never reach the decoder.
        assertEquals(screen.getString(R.string.dev_code21_required), submit(root, "12345"));
        // An 8-digit serial raises the required length to 24: 24 digits reach the decoder and
        // fail, while 21 now give dev_code24_required.
        root.idText.setText(CommonUtils.getFormattedString(root, R.string.dev_serial_format, "12345678"));
        assertEquals(screen.getString(R.string.dev_register_failed), submit(root, "123456789012345678901234"));
        assertEquals(screen.getString(R.string.dev_code24_required), submit(root, "123456789012345678901"));

        // The exit button is expected to reach System.exit(0); this manager allows every
        // permission but turns checkExit into a SecurityException carrying the status, so the JVM
        // stays up and the status can be asserted.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            root.findViewById(R.id.abc_activity_chooser_view_list_item).performClick();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Restored in finally so a failing click can't leave the exit trap installed for later
            // tests.
            System.setSecurityManager(previous);
        }
        assertEquals("exit 0", exit);
        // Besides asking to exit, the click finishes RootActivity.
        assertTrue(root.isFinishing());
    }

    @Test
    public void closedBeforeItShowsThenStartedAgain() {
        // finished before it resumes: destroyed before its home tab's first child is created
        ActivityController<FrameworkActivity> early = Robolectric.buildActivity(FrameworkActivity.class).create();
        // Only created, never resumed, then finished and destroyed; the open() that follows must
        // still build a screen with a visible register button.
        early.get().finish();
        early.destroy();
        assertTrue(early.get().isDestroyed());

        RootActivity root = open();
        assertTrue(((TextView) root.findViewById(R.id.abc_activity_chooser_view)).isShown());
    }

    @Test
    public void homeTabShowsTipsAndBackLeaves() {
        RootActivity root = open();
        View flipper = screen.findViewById(R.id.abc_action_bar_view_list_nav_layout);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        // The tab framework puts RootActivity's decor view directly inside FrameworkActivity's
        // flipper, which is visible.
        assertSame(root.getWindow().getDecorView().getParent(), flipper);
        assertTrue(((TextView) root.findViewById(R.id.abc_activity_chooser_view)).isShown());

        root.showTip(new MessageSource(R.string.dev_register_success));
        assertEquals(screen.getString(R.string.dev_register_success), ShadowToast.getTextOfLatestToast());

        assertFalse(screen.isFinishing());
        // Back on the home tab finishes FrameworkActivity itself, not only the child.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}
