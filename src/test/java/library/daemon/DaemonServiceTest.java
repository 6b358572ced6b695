/*
 * Checks that the daemon service is declared in the manifest and accepted by the native monitor,
 * and that binding it gives an interface that reports the service's own class name.
 */
package library.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import library.jni.Monitor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaemonServiceTest {
    @Test
    public void declaredServiceIsWatchedAndServesItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Throws, and so fails the test, when the service is missing from the merged manifest.
        app.getPackageManager().getServiceInfo(new ComponentName(app, DaemonService.class), 0);
        assertTrue(Monitor.watch(app, DaemonService.class));

        DaemonService service = Robolectric.buildService(DaemonService.class).create().get();
        // The binder from onBind is wrapped through the generated stub so the test calls it as a
        // client would.
        IDaemonAidlInterface daemon = IDaemonAidlInterface.Stub.asInterface(service.onBind(new Intent()));
        assertEquals(DaemonService.class.getName(), daemon.getServiceName());
    }
}
