/*
 * Keeps an NTRIP client session open: connects to the caster, sends a GET for the mount point with
 * Basic authorization, then repeatedly sends the latest GGA sentence and passes arriving bytes to
 * onRtkData. Failures, ten empty rounds or new parameters close the socket, and the outer loop
 * reconnects until cancel.
 */
package rtk;

import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import rtk.olinkstar.Buffer;

public class RtkThread extends Thread {
    public String mHost;
    public Integer mPort;
    public String mMountPoint;
    public String mAccount;
    public String mPassword;

    private boolean isCanceled = false;
    private long mInterval = 1000;

    private String mGGAData;

    /**
     * Setting hasNewParams makes the loops in run exit so the next connection uses these values.
     */
    public void setParams(String host, Integer port, String mountPoint, String account, String password) {
        mHost = host;
        mPort = port;
        mMountPoint = mountPoint;
        mAccount = account;
        mPassword = password;
        hasNewParams = true;
    }

    /**
     * Only the latest sentence is kept; each round sends whatever is current.
     */
    public void updateGGA(String gga) {
        mGGAData = gga;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public long getInterval() {
        return mInterval;
    }

    /**
     * The interrupt breaks a sleep or blocking call; the catch in run then waits mInterval once
     * more and isCanceled ends the loop.
     */
    public void cancel() {
        try {
            isCanceled = true;
            interrupt();
        } catch (Exception exx) {
        }
    }

    /**
     * interrupted() also clears the interrupt flag, so an interrupt is seen once; isCanceled keeps
     * the loop stopped.
     */
    public boolean isRunning() {
        return !isCanceled && !interrupted();
    }

    public static interface RtkDataListener {
        void onRtkData(byte[] data);

        void onRtkServerState(boolean isConnected);
    }

    private RtkDataListener mRtkDataListener;

    public void setRtkDataListener(RtkDataListener cb) {
        mRtkDataListener = cb;
    }

    private Socket mSocket;

    private boolean hasNewParams = false;
    private boolean mIsConnected = false;

    /**
     * Reports changes only: the first read reports true, and the false from each finally is heard
     * only after a true.
     */
    private synchronized void fireConnState(boolean isConnected) {
        if (isConnected != mIsConnected) {
            mIsConnected = isConnected;
            if (mRtkDataListener != null) {
                mRtkDataListener.onRtkServerState(isConnected);
            }
        }
    }

    @Override
    public void run() {
        InetSocketAddress dest;
        OutputStream sos;
        InputStream sis;

        while (isRunning()) {
            sos = null;
            sis = null;
            try {
                int port = mPort != null ? mPort.intValue() : 88;
                dest = new InetSocketAddress(mHost, port);
                hasNewParams = false;
                mSocket = new Socket();
                mSocket.setReuseAddress(true);
                mSocket.setSoLinger(true, 2);
                mSocket.setTcpNoDelay(true);
                // Reads block at most 2000 ms and the connect below waits at most 1000 ms.
                mSocket.setSoTimeout(2000);
                mSocket.setSendBufferSize(65536);
                mSocket.setReceiveBufferSize(65536);
                mSocket.connect(dest, 1000);
                if (mSocket.isConnected()) {
                    sis = mSocket.getInputStream();
                    sos = mSocket.getOutputStream();
                } else {
                    // 通知连接失败
                    if (mRtkDataListener != null) {
                        mRtkDataListener.onRtkServerState(false);
                    }
                    Thread.sleep(mInterval);
                    continue;
                }
                String rtkmsg = "GET /" + mMountPoint + " HTTP/1.0\r\n";
                rtkmsg = rtkmsg + "User-Agent: NTRIP OlinkStarAndroidNTRIPClient/20150312\r\n";
                rtkmsg = rtkmsg + "Accept: */*\r\n";
                rtkmsg = rtkmsg + "Connection: close\r\n";
                rtkmsg = rtkmsg + "Authorization: Basic " + toBase64(mAccount + ":" + mPassword) + "\r\n" + "\r\n\n";
                sos.write(rtkmsg.getBytes());
                sos.flush();
                Thread.sleep(500);
                int busyCount = 0;
                do {
                    String gga = mGGAData;
                    if (gga != null) {
                        // The body between '$' and the first '*' is re-checksummed and rebuilt as
                        // $body*HH with CRLF; a sentence lacking '*' throws and ends this
                        // connection.
                        String ggaBody = gga.substring(1, gga.indexOf("*"));
                        int checksum = Buffer.xor(ggaBody.getBytes());
                        String ggaMsg = "$";
                        ggaMsg += ggaBody + "*" + String.format("%02X", checksum);
                        ggaMsg += "\r\n";
                        ggaMsg = ggaMsg.toUpperCase();
                        Buffer.printHexString(ggaMsg.getBytes());
                        Buffer.printHexString(gga.getBytes());
                        sos.write(ggaMsg.getBytes());
                    }
                    int available = 0;
                    int polls = 0;
                    // Polls every 10 ms, up to about a second, leaving early on data, cancel or
                    // new parameters.
                    do {
                        available = sis.available();
                        if (available > 0 || polls > 100)
                            break;
                        polls++;
                        Thread.sleep(10);
                    } while ((available <= 0) && isRunning() && !hasNewParams);

                    // A round without data or GGA counts as busy; ten in a row, about 20 s at
                    // interval 1000, end the connection.
                    if ((available <= 0) || (gga == null)) {
                        busyCount++;
                        Thread.sleep(mInterval);
                        continue;
                    }
                    busyCount = 0;
                    byte[] buffer = new byte[available];
                    int count = sis.read(buffer, 0, available);
                    if (count > 0) { // 已连接
                        // Copied to exactly count bytes so the listener gets no trailing zeros.
                        byte[] received = new byte[count];
                        System.arraycopy(buffer, 0, received, 0, count);
                        fireConnState(true);
                        mRtkDataListener.onRtkData(received);
                    } else {
                        Thread.sleep(mInterval);
                    }

                } while ((mSocket != null) && mSocket.isConnected() && (busyCount < 10) && isRunning() && !hasNewParams);
            } catch (Exception exx) {
                exx.printStackTrace();
                try {
                    Thread.sleep(mInterval);
                } catch (InterruptedException e1) {
                }
            } finally {
                if (sis != null) {
                    try {
                        sis.close();
                    } catch (Exception exx1) {
                    }
                }
                if (sos != null) {
                    try {
                        sos.close();
                    } catch (Exception exx1) {
                    }
                }
                try {
                    if (mSocket != null) {
                        try {
                            mSocket.close();
                        } catch (Exception exx) {
                        }
                        mSocket = null;
                    }
                    // Reached after every attempt, so a dropped session reports false once.
                    fireConnState(false);
                } catch (Exception exx) {
                }
            }
        }
        fireConnState(false);
    }

    private String toBase64(String src) {
        // CRLF makes any line breaks the encoder inserts CRLF pairs.
        return Base64.encodeToString(src.getBytes(), Base64.CRLF);
    }
}
