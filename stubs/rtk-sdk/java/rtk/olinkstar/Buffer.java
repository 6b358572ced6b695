package rtk.olinkstar;

import android.util.Log;

/**
 * Stand-in for the RTK receiver vendor's SDK (rtk.olinkstar, not served): byte helpers, the NMEA
 * checksum and a hex dump to the log.
 */
public class Buffer {

    /** XOR of all bytes: the NMEA checksum of the text between '$' and '*'. */
    public static int xor(byte[] data) {
        int x = 0;
        for (byte b : data) {
            x ^= b;
        }
        return x & 0xff;
    }

    public static void printHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b));
        }
        Log.d("Buffer", sb.toString());
    }
}
