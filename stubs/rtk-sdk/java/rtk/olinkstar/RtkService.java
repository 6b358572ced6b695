package rtk.olinkstar;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;

import rtk.BleManager;
import rtk.GattCallback;

/**
 * Stand-in for the RTK receiver vendor's SDK (rtk.olinkstar, not served): the link's events. The
 * receiver's notifications are joined into NMEA lines; each sentence whose checksum holds goes to
 * nmeaAnalyzer and then to the OnNmeaListener. RTCM corrections are written to the receiver through
 * BleManager while the correction thread runs.
 */
public class RtkService implements GattCallback {

    public interface OnNmeaListener {
        void onNmea(String s);
    }

    protected final NmeaAnalyzer nmeaAnalyzer = new NmeaAnalyzer();
    private final BleManager bleManager;
    private final OnNmeaListener onNmeaListener;
    private final StringBuilder line = new StringBuilder();
    private volatile boolean rtcmThread;
    private volatile int bleRssi;

    public RtkService(BleManager bleManager, OnNmeaListener onNmeaListener) {
        this.bleManager = bleManager;
        this.onNmeaListener = onNmeaListener;
    }

    public void setRtcmThread(boolean running) {
        rtcmThread = running;
    }

    /** Corrections (rtcm true) reach the receiver only while the correction thread runs. */
    public void SdkData(byte[] data, boolean rtcm) {
        if (rtcm && !rtcmThread) {
            return;
        }
        bleManager.write(data);
    }

    public int getBleRssi() {
        return bleRssi;
    }

    public int getDevicePower() {
        return nmeaAnalyzer.getPower();
    }

    public void stop() {
        rtcmThread = false;
        clear();
    }

    private void clear() {
        synchronized (line) {
            line.setLength(0);
        }
        nmeaAnalyzer.reset();
        bleRssi = 0;
    }

    @Override
    public void onConnected(BluetoothDevice bluetoothDevice) {
        clear();
    }

    @Override
    public void onRead(byte[] data) {
        synchronized (line) {
            line.append(new String(data, StandardCharsets.US_ASCII));
            int end;
            while ((end = line.indexOf("\n")) >= 0) {
                String sentence = line.substring(0, end).trim();
                line.delete(0, end + 1);
                int star = sentence.lastIndexOf('*');
                if (sentence.startsWith("$") && star > 0 && checksum(sentence, star)) {
                    nmeaAnalyzer.parse(sentence);
                    if (onNmeaListener != null) {
                        onNmeaListener.onNmea(sentence);
                    }
                }
            }
        }
    }

    private static boolean checksum(String sentence, int star) {
        try {
            return Integer.parseInt(sentence.substring(star + 1), 16)
                    == Buffer.xor(sentence.substring(1, star).getBytes(StandardCharsets.US_ASCII));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onWrite(boolean result) {
        // a failed correction write is not repeated: the caster's next one supersedes it
    }

    @Override
    public void onTimeOut() {
        clear();
    }

    @Override
    public void onRSSI(int rssi, int timeCount) {
        bleRssi = rssi;
    }

    @Override
    public void onDisconnected() {
        clear();
    }

    @Override
    public void onConnectionError() {
        clear();
    }
}
