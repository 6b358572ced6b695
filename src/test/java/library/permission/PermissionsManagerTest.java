/*
 * Checks PermissionsManager's request flow against a Robolectric activity. Permissions that are
 * already granted resolve at once; missing ones are requested from the activity and resolved when
 * notifyPermissionsChange relays the results. A shared PermissionsResultAction writes each
 * callback into a log, so the tests compare exact call sequences.
 */
package library.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsManagerTest {

    /**
     * Records callbacks in order; an empty log means no callback has run yet.
     */
    private final StringBuilder log = new StringBuilder();

    private final PermissionsResultAction action = new PermissionsResultAction() {
        @Override
        public void onGranted() {
            log.append("granted;");
        }

        @Override
        public void onDenied(String permission) {
            log.append("denied ").append(permission).append(';');
        }
    };

    @Test
    public void grantedPermissionsCallOnGrantedAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Every asked permission is granted, so onGranted must run synchronously and no system
        // request may be made, which leaves the last requested permission null.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                new String[]{Manifest.permission.CAMERA}, action);
        assertEquals("granted;", log.toString());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionsAreRequestedAndTheResultDecides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // CAMERA is already granted, so only WRITE_EXTERNAL_STORAGE should be requested, and
        // nothing is logged until results arrive.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, asked, action);
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requested);
        assertEquals("", log.toString());

        // A single denial calls onDenied with that permission's name instead of onGranted.
        PermissionsManager.getInstance().notifyPermissionsChange(requested, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied " + Manifest.permission.WRITE_EXTERNAL_STORAGE + ";", log.toString());

        log.setLength(0);
        // Requesting again registers the action anew; a granted result for the one missing
        // permission then completes it with onGranted.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, asked, action);
        PermissionsManager.getInstance().notifyPermissionsChange(requested, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted;", log.toString());
    }
}
