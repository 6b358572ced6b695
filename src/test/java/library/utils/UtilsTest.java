/*
 * Checks the Utils meta-data lookups against Robolectric's package manager. A service declared
 * without meta-data yields null, and a receiver registered with a meta-data bundle yields the
 * string value for the key.
 */
package library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import library.daemon.DaemonService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {
    /**
     * An empty receiver whose class name identifies the ActivityInfo registered below.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Test
    public void metaDataOfAServiceWithoutAnyIsNullAndAReceiversIsRead() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(Utils.getMetaDataAtService(app, DaemonService.class, "channel"));

        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = app.getPackageName();
        receiver.name = Receiver.class.getName();
        receiver.metaData = new Bundle();
        receiver.metaData.putString("channel", "citizen");
        // Registering the info with the package manager lets the lookup by class find its
        // meta-data bundle.
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        assertEquals("citizen", Utils.getMetaDataAtReceiver(app, Receiver.class, "channel"));
    }
}
