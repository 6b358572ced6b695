package rtk;

import android.bluetooth.BluetoothDevice;

/**
 * Events for one device link: connect, read, write result, timeout, RSSI, disconnect and
 * connection error.
 */
public interface GattCallback {

    /***
     * 连接上设备时调用
     * @param bluetoothDevice
     */
    void onConnected(BluetoothDevice bluetoothDevice);

    /***
     * 读取数据时调用
     * @param data
     */
    void onRead(byte[] data);

    /***
     * 写入数据
     * @param result
     */
    void onWrite(boolean result);

    /***
     * 超时时调用
     */
    void onTimeOut();

    /***
     * rssi回调
     * @param rssi
     * @param status
     */
    void onRSSI(int rssi, int status);

    /***
     * 断开设备
     */
    void onDisconnected();

    /***
     * 连接失败回调
     */
    void onConnectionError();
}
