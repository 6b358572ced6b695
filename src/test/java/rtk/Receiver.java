package rtk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.robolectric.shadows.ShadowBluetoothGatt;

/** The RTK receiver on Robolectric's Bluetooth shadows: its UART service, link-up and NMEA output. */
final class Receiver {
    final BluetoothGatt gatt;
    final ShadowBluetoothGatt shadow;
    final BluetoothGattCharacteristic tx, rx;

    /** Answers the app's latest connectGatt to the device: the link comes up with the UART service. */
    Receiver(final BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(BleUUID.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = new BluetoothGattCharacteristic(BleUUID.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(BleUUID.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        rx = new BluetoothGattCharacteristic(BleUUID.RX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        shadow.addDiscoverableService(service);
        // Android reports the link on a binder thread, not the main one.
        Thread link = new Thread(() -> shadow.notifyConnection(device.getAddress()));
        link.start();
        try {
            link.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends NMEA text as notifications of at most 20 bytes, as the receiver does. */
    void notify(String nmea) {
        byte[] bytes = nmea.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length; i += 20) {
            tx.setValue(java.util.Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
            shadow.getGattCallback().onCharacteristicChanged(gatt, tx);
        }
    }
}
