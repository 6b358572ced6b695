/*
 * Drives BluetoothConnectActivity through Robolectric's Bluetooth shadows. It covers listing
 * bonded M1 receivers, discovery, bonding on a tap, a failed first link, and a successful link
 * through the test Receiver, plus the Bluetooth-off and unsupported cases. Each test enables the
 * BLE system feature first and disconnects the RtkManager singleton afterwards, so no link carries
 * over between tests. Broadcasts are delivered by idling the main looper.
 */
package rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import common.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothConnectActivityTest {

    @Before
    public void setUp() {
        // Set before every test so the activity sees BLE support; the off and unsupported cases
        // are driven through the adapter shadow instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        // RtkManager is a singleton, so its link is dropped after every test.
        RtkManager.getInstance().disconnect();
    }

    /**
     * The address ends in the single digit n, so n must be 0 to 9 to form a valid address.
     */
    private static BluetoothDevice device(String name, int n) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:0" + n);
        shadowOf(d).setName(name);
        return d;
    }

    /**
     * Receivers run on the main looper, so idling delivers the broadcast before the helper
     * returns.
     */
    private static void broadcast(Activity a, Intent intent) {
        a.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that the list holds exactly one device and returns it.
     */
    private static BluetoothDevice only(Activity a, int listId) {
        ListAdapter items = ((ListView) a.findViewById(listId)).getAdapter();
        assertEquals(1, items.getCount());
        return (BluetoothDevice) items.getItem(0);
    }

    @Test
    public void listsM1ReceiversDiscoversBondsConnectsAndFinishesOk() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = device("M1-0042", 1);
        // Of the three bonded devices, only "M1-0042" is expected in the paired list; "A1" and
        // "13215000" are left out.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(paired, device("A1", 2), device("13215000", 3))));
        BluetoothConnectActivity a = Robolectric.buildActivity(BluetoothConnectActivity.class).setup().get();
        assertSame(paired, only(a, R.id.lv_paired));
        // Building the activity is expected to hand the application context to RtkManager.
        assertSame(a.getApplication(), RtkManager.getContext());

        a.findViewById(R.id.btn_find).performClick();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice found = device(" M1A", 4);
        // The same found device arrives twice, alongside a "Phone". The unpaired list must hold it
        // only once, and the leading space in its name must not keep it out.
        for (BluetoothDevice d : new BluetoothDevice[]{found, device("Phone", 5), found}) {
            broadcast(a, new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        assertSame(found, only(a, R.id.lv_unpaired));

        // The shadow reports that bond creation succeeds, so tapping the row bonds the device at
        // once.
        shadowOf(found).setCreatedBond(true);
        ListView unpaired = a.findViewById(R.id.lv_unpaired);
        // populateItems lays out the list rows so that the first row can be clicked.
        shadowOf(unpaired).populateItems();
        unpaired.getChildAt(0).performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, found.getBondState());
        // Discovery must stop once a device is picked.
        assertFalse(adapter.isDiscovering());
        // The bonded set is updated before the bond broadcast, so the reloaded lists show found as
        // paired and leave the unpaired list empty.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(found)));
        broadcast(a, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));

        // The first link attempt drops: the screen stays usable with the bonded receiver now paired.
        BluetoothGatt gatt = shadowOf(found).getBluetoothGatts().get(0);
        // The link attempt made after bonding is the device's first GATT; reporting a failed
        // disconnect on it must show the failure toast.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.app_connect_failed), ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.tb_bluetooth_status, R.id.lv_paired, R.id.lv_unpaired, R.id.btn_find}) {
            assertTrue(a.findViewById(id).isEnabled());
        }
        assertSame(found, only(a, R.id.lv_paired));
        assertEquals(0, unpaired.getAdapter().getCount());

        // The test Receiver answers the latest connectGatt with a link that comes up offering the
        // UART service, which must finish the activity with RESULT_OK and store the device in
        // RtkManager.
        new Receiver(found);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.app_connect_success), ShadowToast.getTextOfLatestToast());
        assertSame(found, RtkManager.getInstance().getBluetoothDevice());
    }

    @Test
    public void saysWhenBluetoothIsOffOrAbsent() {
        // With the adapter off, the toggle shows the off text and the paired section is hidden,
        // but the screen stays open.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothConnectActivity off = Robolectric.buildActivity(BluetoothConnectActivity.class).setup().get();
        ToggleButton toggle = off.findViewById(R.id.tb_bluetooth_status);
        assertEquals(off.getString(R.string.rtk_bluetooth_off), toggle.getText().toString());
        assertEquals(View.GONE, off.findViewById(R.id.layout_paired).getVisibility());
        assertFalse(off.isFinishing());

        // Without Bluetooth support the activity must show a toast and finish at once.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothConnectActivity absent = Robolectric.buildActivity(BluetoothConnectActivity.class).setup().get();
        assertEquals(off.getString(R.string.app_activity_bluetooth_no_support), ShadowToast.getTextOfLatestToast());
        assertTrue(absent.isFinishing());
    }
}
