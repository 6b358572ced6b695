/*
 * Tests RtkManager end to end, with the test Receiver standing in for the Bluetooth receiver and
 * an NtripCaster on localhost for the correction server. NMEA sentences sent as notifications must
 * become RtkData, GGA sentences must reach the caster, and the caster's correction frames must be
 * written back to the receiver. Stopping the correction link, and later disconnecting, must close
 * the matching side. The listener's fields are volatile because callbacks arrive on other threads
 * and are read here by polling.
 */
package rtk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rtk.olinkstar.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtkManagerTest {
    private volatile RtkData data;
    /**
     * Null until the first callback, so a test can tell "never reported" apart from false.
     */
    private volatile Boolean ble, rtcm;
    private final RtkManager.RtkListener listener = new RtkManager.RtkListener() {
        public void onRtkDataSchedule(RtkData rtkData) {
            data = rtkData;
        }

        public void onBleConnectionState(Boolean isConnected) {
            ble = isConnected;
        }

        public void onRtkConnectionState(Boolean isConnected) {
            rtcm = isConnected;
        }
    };

    /**
     * The singleton is shared across tests, so setUp initialises it again and tearDown removes the
     * listener.
     */
    private final RtkManager rtk = RtkManager.getInstance();

    @Before
    public void setUp() {
        rtk.init(RuntimeEnvironment.getApplication());
        rtk.addRtkListener(listener);
    }

    @After
    public void tearDown() {
        rtk.removeListener(listener);
    }

    /**
     * Wraps a body as a full sentence: "$", the body, "*", the XOR of the body bytes as two
     * uppercase hex digits, then CRLF.
     */
    private static String nmea(String body) {
        return "$" + body + "*" + String.format("%02X", Buffer.xor(body.getBytes(StandardCharsets.US_ASCII))) + "\r\n";
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), then asserts the condition, so a timeout
     * fails with the condition still false.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void nmeaBecomesRtkDataGgaGoesToCasterCorrectionsToReceiverAndStopsEndBoth() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        String gga = nmea("GNGGA,023634.00,3958.1234,N,11619.5678,E,4,18,0.7,52.3,M,-9.4,M,1.0,0001");
        try (NtripCaster caster = new NtripCaster("RTCM32", "rover", "secret", new long[]{-21487444000L, 44266412000L, 40446559000L})) {
            rtk.connect(device);
            Receiver receiver = new Receiver(device);
            assertEquals(Boolean.TRUE, ble);
            rtk.setRtkService("127.0.0.1", caster.port(), "RTCM32", "rover", "secret");
            // The notify that follows opens with a sentence whose checksum is wrong, which must be
            // ignored. Its GGA, RMC, GST and PWR sentences reach the manager split into 20-byte
            // notifications.
            rtk.startSchedule(100);
            receiver.notify("$GNGGA,bad*00\r\n" + gga + nmea("GNRMC,023634.00,A,3958.1234,N,11619.5678,E,3.888,90.5,171226,,,R")
                    + nmea("GNGST,023634.00,0.5,0.02,0.01,45.0,0.012,0.016,0.030") + nmea("PWR,87"));
            receiver.shadow.getGattCallback().onReadRemoteRssi(receiver.gatt, -58, BluetoothGatt.GATT_SUCCESS);
            // Waits for every source to arrive: the GST accuracy, the RSSI read and the PWR power
            // value.
            await(() -> data != null && data.getAccuracy() > 0 && data.getBleRssi() == -58 && data.getDevicePower() == 87);
            RtkData d = data;
            // 3958.1234 is ddmm.mmmm: 39 + 58.1234 / 60 = 39.968723.
            assertEquals(39.968723, d.getLatitude(), 1e-6);
            // 11619.5678 is dddmm.mmmm: 116 + 19.5678 / 60 = 116.32613.
            assertEquals(116.32613, d.getLongitude(), 1e-6);
            assertEquals("RTK 固定解", d.getStringMode());
            assertEquals(18, d.getUStates());
            assertEquals(52.3, d.getAltitude(), 1e-9);
            // RMC speed is in knots: 3.888 × 1852 / 3600 ≈ 2.000 m/s.
            assertEquals(2.0, d.getSpeed(), 0.001);
            // 0.02 is the GST semi-major error field.
            assertEquals(0.02, d.getAccuracy(), 1e-9);
            // Joins the RMC ddmmyy date field with the hhmmss time field.
            assertEquals("2026-12-17 02:36:34", d.getUtcDate());

            // The caster's frame must be written to the receiver unchanged.
            await(() -> Arrays.equals(caster.frame, receiver.shadow.getLatestWrittenBytes()));
            assertEquals(gga.trim(), caster.ggas.get(0));
            // A further GGA with empty geoid fields must also be forwarded; the caster records
            // each sentence without its CRLF.
            String lowChecksum = nmea("GNGGA,023601.00,3958.1234,N,11619.5678,E,4,18,0.7,52.34,M,,,1.0,0001");
            receiver.notify(lowChecksum);
            await(() -> caster.ggas.contains(lowChecksum.trim()));
            assertEquals(Boolean.TRUE, rtcm);
            assertTrue(rtk.isRtcmConnected());

            // Stopping the correction link must drop the caster connection and report false.
            rtk.stopRtkServer();
            await(() -> caster.clients.get() == 0);
            assertEquals(Boolean.FALSE, rtcm);
            assertFalse(rtk.isRtcmConnected());

            // Restarting must bring the caster back to one client.
            rtk.startRtkServer(100);
            await(() -> caster.clients.get() == 1);
            // disconnect must end both links: the caster loses its client, BLE reports false, the
            // GATT is closed and the RtkData mode resets to -1.
            rtk.disconnect();
            await(() -> caster.clients.get() == 0);
            assertEquals(Boolean.FALSE, ble);
            assertTrue(receiver.shadow.isClosed());
            assertEquals(-1, rtk.getRtkData().getMode());
        }
    }

    @Test
    public void linkWithoutServicesComesUpAndAReconnectThatStallsTimesOut() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:56");
        rtk.connect(device);
        // The link comes up offering no service, so service discovery can't start.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // GATT_SUCCESS with STATE_CONNECTED must count as connected even though no service is
        // offered.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertEquals(Boolean.TRUE, ble);
        assertTrue(rtk.isBleConnected());

        // Android delivers no state after disconnect closes the GATT; a new link that never comes up times out.
        rtk.disconnect();
        ble = null;
        // Reconnects through the BLE manager with a 200 ms timeout and the manager's own callback.
        // The link never comes up, so only the timeout can report false, and it must close the
        // second GATT.
        rtk.getBleManager().connect(device, 200L, true, rtk.mGattCallback);
        await(() -> ble != null);
        assertEquals(Boolean.FALSE, ble);
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(1)).isClosed());
    }
}
