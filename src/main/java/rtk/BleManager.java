/*
 * Manages one BLE GATT connection and relays its events to a single GattCallback. connect tears
 * down any previous link, opens a new one and arms a one-shot timeout. Once connected, service
 * discovery leads to startWork, which enables notifications on the TX characteristic, reports
 * onConnected and polls RSSI every second. write sends bytes to the RX characteristic. disconnect
 * closes the GATT, stops both timers and drops the callback. mStatus and mDevice are shared by
 * callers, timer threads and GATT callbacks.
 */
package rtk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleManager {
    private BluetoothDevice mDevice;
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Mirrors the last state the GATT callback reported; disconnect also sets it directly.
     */
    private int mStatus = BluetoothProfile.STATE_DISCONNECTED;
    private GattCallback mGattCallback;

    private Timer mTimeoutTimer, mRssiTimer;

    /**
     * Uses an 8000 ms timeout and no auto-connect.
     */
    protected void connect(BluetoothDevice device, GattCallback gattCallback) {
        connect(device, 8000L, false, gattCallback);
    }

    protected void connect(BluetoothDevice device, GattCallback gattCallback, boolean autoConnect) {
        connect(device, 8000L, autoConnect, gattCallback);
    }

    /**
     * A null device is ignored and leaves any current link in place. disconnect runs first and
     * clears the callback, so the new callback is stored only after it. A link that is still not
     * connected after timeoutMillis is reported through onTimeOut and torn down.
     */
    protected void connect(BluetoothDevice device, long timeoutMillis, boolean autoConnect, GattCallback gattCallback) {
        if (device == null)
            return;
        disconnect();
        mBluetoothGatt = device.connectGatt(RtkManager.getContext(), autoConnect, mBluetoothGattCallback);

        this.mGattCallback = gattCallback;
        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only a connection still not established after timeoutMillis ms is reported as a
                // timeout and torn down.
                if (mStatus != BluetoothProfile.STATE_CONNECTED) {
                    if (BleManager.this.mGattCallback != null)
                        BleManager.this.mGattCallback.onTimeOut();
                    disconnect();
                    if (mTimeoutTimer != null)
                        mTimeoutTimer.cancel();
                }
            }
        }, timeoutMillis);
    }

    /**
     * Works when nothing is connected, since each step checks for null. The callback is cleared
     * first, so the caller hears nothing about this teardown.
     */
    public void disconnect() {
        mGattCallback = null;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        if (mTimeoutTimer != null)
            mTimeoutTimer.cancel();
        if (mRssiTimer != null)
            mRssiTimer.cancel();
        mDevice = null;
        // The closed GATT reports no further state, so the link is marked down here.
        mStatus = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Updates mStatus and mDevice from GATT events and forwards them to mGattCallback, checking it
     * for null each time because disconnect can clear it.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        private final String BUFFER_ON_READ = "BUFFER_ON_READ";

        // 设备连接状态发生改变
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The state comes from newState alone; the status argument is not examined.
            mStatus = newState;
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTING:
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    mDevice = gatt.getDevice();
                    // If discovery can't be started, startWork runs without services: it finds no
                    // RX service and skips notifications, but still reports onConnected.
                    if (!gatt.discoverServices()) {
                        // status 数据发现过程失败
                        startWork(gatt);
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                case BluetoothProfile.STATE_DISCONNECTING:
                    mDevice = null;
                    if (mGattCallback != null)
                        mGattCallback.onDisconnected();
                    break;
                // Any state outside the four BluetoothProfile states counts as a connection error.
                default:
                    mDevice = null;
                    if (mGattCallback != null)
                        mGattCallback.onConnectionError();
                    break;

            }
        }

        // 发现新服务
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failed discovery mDevice is cleared while mStatus stays connected, so isConnected
            // then returns false and write refuses.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                gatt.getServices();

                startWork(gatt);
            } else {
                mDevice = null;
                if (mGattCallback != null)
                    mGattCallback.onConnectionError();
            }
        }

        // 读取到数据
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] data = characteristic.getValue();
            // Each value goes to onRead under a lock, so two notifications are never delivered at
            // once through here.
            synchronized (BUFFER_ON_READ) {
                if (mGattCallback != null) {
                    mGattCallback.onRead(data);
                }
            }
        }

        // 获取RSSI
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Only successful reads reach onRSSI, so its status argument is always GATT_SUCCESS.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mGattCallback != null) {
                    mGattCallback.onRSSI(rssi, status);
                }
            }
        }

        // 发送数据成功还是失败的回调方法
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // This reports the finished write's outcome; write's own return value only says
            // whether the write was started.
            if (mGattCallback != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mGattCallback.onWrite(true);
                } else {
                    mGattCallback.onWrite(false);
                }
            }
        }

        // Runs after discovery succeeds, or when it could not be started. It reads RSSI at once
        // and then every 1000 ms, replacing any earlier poll. Results arrive in onReadRemoteRssi,
        // and polling stops only when disconnect cancels the timer.
        public void startWork(BluetoothGatt gatt) {
            if (mBluetoothGatt != null) {
                // Enables notifications on the TX characteristic via its client configuration
                // descriptor, so device data arrives through onCharacteristicChanged. Without
                // discovered services (discovery failed to start) or that descriptor, work begins
                // without them.
                BluetoothGattService rxService = mBluetoothGatt.getService(BleUUID.RX_SERVICE_UUID);
                BluetoothGattCharacteristic txCharacteristic = rxService == null ? null : rxService
                        .getCharacteristic(BleUUID.TX_CHAR_UUID);
                BluetoothGattDescriptor descriptor = txCharacteristic == null ? null : txCharacteristic
                        .getDescriptor(BleUUID.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                if (descriptor != null) {
                    mBluetoothGatt.setCharacteristicNotification(txCharacteristic, true);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(descriptor);
                }
            }
            if (mGattCallback != null)
                mGattCallback.onConnected(gatt.getDevice());
            if (mRssiTimer != null)
                mRssiTimer.cancel();
            mRssiTimer = new Timer();
            mRssiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.readRemoteRssi();
                    }
                }
            }, 0, 1000);
        }

    };

    /**
     * Returns 0 when the write was started and 1 otherwise: null data, no GATT or device, a
     * missing RX service or characteristic, or writeCharacteristic refusing. Synchronized so each
     * caller sets the value and writes it as one step; the result arrives later through onWrite.
     */
    public synchronized int write(byte[] data) {
        if (data == null || mBluetoothGatt == null || mDevice == null) {
            return 1;
        }
        BluetoothGattService rxService = mBluetoothGatt.getService(BleUUID.RX_SERVICE_UUID);
        if (rxService == null) {
            return 1;
        }
        BluetoothGattCharacteristic rxCharacteristic = rxService.getCharacteristic(BleUUID.RX_CHAR_UUID);
        if (rxCharacteristic == null) {
            return 1;
        }
        rxCharacteristic.setValue(data);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }
        boolean status = mBluetoothGatt.writeCharacteristic(rxCharacteristic);
        return status ? 0 : 1;
    }

    /**
     * Both checks are needed, because after failed discovery mStatus can still say connected while
     * mDevice is null.
     */
    public boolean isConnected() {
        return mDevice != null && mStatus == BluetoothProfile.STATE_CONNECTED;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Raw BluetoothProfile connection state.
     */
    public int getConnectStatus() {
        return mStatus;
    }
}
