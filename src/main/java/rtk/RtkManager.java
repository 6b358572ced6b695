/*
 * Singleton that joins a BLE receiver link, an NTRIP correction stream and app listeners. BLE
 * events arrive through mGattCallback and reach listeners as connection state and RtkHub as raw
 * data. GGA sentences from RtkHub go to the running RtkThread, whose RTCM bytes flow back into
 * RtkHub. startSchedule starts the correction thread plus a Timer that polls RtkHub into RtkData
 * snapshots for listeners; stopSchedule and disconnect tear both down.
 */
package rtk;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rtk.olinkstar.RtkService;

public class RtkManager {
    /**
     * Static but set through the instance method init, and it keeps the application context, so a
     * passed Activity is not retained. getContext returns null before init or after collection.
     */
    private static WeakReference<Context> mContextWeakReference;

    public void init(@NonNull Context context) {
        mContextWeakReference = new WeakReference<>(context.getApplicationContext());
    }

    public static Context getContext() {
        return mContextWeakReference != null ? mContextWeakReference.get() : null;
    }

    /**
     * Instance fields below initialize in declaration order, so mBleManager exists before it is
     * handed to the RtkHub constructor.
     */
    private static final RtkManager mInstance = new RtkManager();

    public static RtkManager getInstance() {
        return mInstance;
    }

    private final BleManager mBleManager = new BleManager();
    private final List<Object> mListeners = new ArrayList<>();
    /**
     * Only GGA fixes are forwarded, so the correction thread can send the current position to the
     * caster; sentences arriving while no RtkThread runs are dropped.
     */
    private final RtkHub mRtkHub = new RtkHub(mBleManager, new RtkService.OnNmeaListener() {
        @Override
        public void onNmea(String s) {
            if (s != null && (s.startsWith("$GPGGA") || s.startsWith("$GNGGA"))) {
                if (mRtkThread != null) {
                    mRtkThread.updateGGA(s);
                }
            }
        }
    });

    public void connect(BluetoothDevice device) {
        this.mBleManager.connect(device, mGattCallback, true);
    }

    /**
     * stopSchedule already stops the correction thread and reports the RTK link closed, so the
     * later stopRtkServer only resets the hub's RTCM flag before BLE and RtkHub are stopped.
     */
    public void disconnect() {
        stopSchedule();
        fireBle(false);
        stopRtkServer();
        if (mBleManager != null) {
            mBleManager.disconnect();
        }
        if (mRtkHub != null) {
            mRtkHub.stop();
        }
    }

    public BleManager getBleManager() {
        return mBleManager;
    }

    // 新增监听
    public void addRtkListener(RtkListener listener) {
        if (listener instanceof FragmentActivity || listener instanceof Activity || listener instanceof Fragment) {
            addRtkListener(listener, true);
        } else {
            addRtkListener(listener, false);
        }
    }

    /**
     * Removing first means registering the same listener twice leaves one entry.
     */
    public synchronized void addRtkListener(RtkListener listener, boolean isActivity) {
        synchronized (mListeners) {
            removeListener(listener);
            if (isActivity) {
                mListeners.add(new WeakReference<>(listener));
            } else {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Matches by equals on both entry kinds and also prunes collected WeakReferences; matches are
     * gathered first and removed afterwards so the list is not changed while indexed.
     */
    public synchronized void removeListener(RtkListener listener) {
        synchronized (mListeners) {
            List<Object> toRemove = new ArrayList<>();
            for (int i = 0; i < mListeners.size(); i++) {
                Object obj = mListeners.get(i);
                if (obj instanceof RtkListener) {
                    if (obj.equals(listener)) {
                        toRemove.add(obj);
                    }
                } else if (obj instanceof WeakReference<?>) {
                    RtkListener cb = (RtkListener) ((WeakReference<?>) obj).get();
                    if (cb == null) {// 已经被收起的fragment
                        toRemove.add(obj);
                    } else {
                        if (cb.equals(listener)) {
                            toRemove.add(obj);
                        }
                    }
                }
            }
            mListeners.removeAll(toRemove);
        }
    }

    private String mHost, mMountPoint, mAccount, mPassword;
    private Integer mPort;
    private RtkThread mRtkThread;
    private Timer mSchedule;
    private boolean isRtcmConnected;

    /**
     * When a thread already runs, passing the values on makes it drop its socket and reconnect
     * with them.
     */
    public synchronized void setRtkService(String host, Integer port, String mountPoint, String account, String password) {
        mHost = host;
        mPort = port;
        mMountPoint = mountPoint;
        mAccount = account;
        mPassword = password;
        if (mRtkThread != null) {
            mRtkThread.setParams(mHost, mPort, mMountPoint, mAccount, mPassword);
        }
    }

    // 开始 更新 rtcm
    public synchronized void startRtkServer(final long interval) {
        // A Thread starts only once, so every call builds a fresh one; interval is its wait and
        // retry time in milliseconds.
        stopRtkServer();
        mRtkThread = new RtkThread();
        mRtkThread.setParams(mHost, mPort, mMountPoint, mAccount, mPassword);
        mRtkThread.setRtkDataListener(new RtkThread.RtkDataListener() {
            @Override
            public void onRtkData(byte[] data) {
                if (mRtkHub != null) {
                    mRtkHub.setRtcmThread(true);
                    mRtkHub.SdkData(data, true);
                }
            }

            @Override
            public void onRtkServerState(boolean isConnected) {
                // Runs on the RtkThread, so listeners receive this state on that thread.
                isRtcmConnected = isConnected;
                fireRtk(isConnected);
            }
        });
        mRtkThread.setInterval(interval);
        mRtkThread.start();
    }

    public synchronized void stopRtkServer() {
        if (mRtkThread != null) {
            // Detached before cancel so bytes the old thread still reads no longer reach RtkHub.
            mRtkThread.setRtkDataListener(null);
            mRtkThread.cancel();
            mRtkThread = null;
            // The cancelled thread no longer reports, so its link is reported closed here.
            isRtcmConnected = false;
            fireRtk(false);
        }
        if (mRtkHub != null) { // 缓存用重置
            mRtkHub.setRtcmThread(false);
        }
    }

    // 开始 更新 策略
    public synchronized void startSchedule(final long interval) {
        // Stopping the schedule also stops the correction thread, so both are replaced together
        // with the same interval.
        stopSchedule();
        startRtkServer(interval);
        mSchedule = new Timer();
        // First run is immediate, then every interval milliseconds on the Timer's thread; an
        // interval of zero or less makes schedule throw. Exceptions are caught inside run because
        // one escaping a TimerTask would end the Timer and all later polls.
        mSchedule.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (mRtkHub != null) {
                        final RtkData rtkData = getRtkData();
                        if (rtkData != null) {
                            fireRtkListener(new onRtkListener() {
                                @Override
                                public void onRtkListener(RtkListener listener) {
                                    listener.onRtkDataSchedule(rtkData);
                                }
                            });
                        }
                    }
                } catch (Exception exx) {

                }
            }
        }, 0, interval);
    }

    /**
     * Returns a fresh snapshot on every call, never null; an exception from a getter stops the
     * copying, leaving later fields at RtkData's initial values.
     */
    public RtkData getRtkData() {
        RtkData rtkData = new RtkData();
        if (mRtkHub != null) {
            try {
                rtkData.setAccuracy(mRtkHub.getAccuracy());
                rtkData.setLongitude(mRtkHub.getLongitude());
                rtkData.setLatitude(mRtkHub.getLatitude());
                rtkData.setAltitude(mRtkHub.getAltitude());
                rtkData.setMode(mRtkHub.getMode());
                rtkData.setSpeed(mRtkHub.getSpeed());
                rtkData.setBearing(mRtkHub.getBearing());
                rtkData.setuStates(mRtkHub.getUStates());
                rtkData.setUtcDate(mRtkHub.getUtcDateTime());
                rtkData.setBleRssi(mRtkHub.getBleRssi());
                rtkData.setDevicePower(mRtkHub.getDevicePower());
            } catch (Exception exc) {
            }
        }
        return rtkData;
    }

    /**
     * Works when nothing is scheduled and always stops the correction thread too.
     */
    public synchronized void stopSchedule() {
        if (mSchedule != null) {
            mSchedule.cancel();
        }
        mSchedule = null;
        stopRtkServer();
    }

    public boolean isBleConnected() {
        return mBleManager.isConnected();
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBleManager.getDevice();
    }

    public boolean isRtcmConnected() {
        return isRtcmConnected;
    }

    /**
     * Calls run on the caller's thread while holding the mListeners lock; each is wrapped so one
     * throwing listener does not stop the rest. Collected WeakReferences are skipped here and only
     * removed by removeListener.
     */
    private void fireRtkListener(onRtkListener cb) {
        synchronized (mListeners) {
            for (Object obj : mListeners) {
                try {
                    if (obj instanceof RtkListener) {
                        cb.onRtkListener((RtkListener) obj);
                    } else if (obj instanceof WeakReference) {
                        RtkListener listener = (RtkListener) ((WeakReference) obj).get();
                        if (listener != null) {
                            cb.onRtkListener(listener);
                        }
                    }
                } catch (Exception exx) {
                }
            }
        }
    }

    public void fireBle(final boolean state) {
        fireRtkListener(new onRtkListener() {
            @Override
            public void onRtkListener(RtkListener listener) {
                listener.onBleConnectionState(state);
            }
        });
    }

    private void fireRtk(final boolean state) {
        fireRtkListener(new onRtkListener() {
            @Override
            public void onRtkListener(RtkListener listener) {
                listener.onRtkConnectionState(state);
            }
        });
    }

    public interface onRtkListener {
        void onRtkListener(RtkListener listener);
    }

    /**
     * onRtkDataSchedule arrives on the Timer thread and onRtkConnectionState on the RtkThread or
     * the thread that stopped it.
     */
    public interface RtkListener {
        void onRtkDataSchedule(RtkData rtkData);

        void onBleConnectionState(Boolean isConnected);

        void onRtkConnectionState(Boolean isConnected);
    }

    /**
     * State changes reach listeners first and then RtkHub; data, write results and RSSI go only to
     * RtkHub.
     */
    public final GattCallback mGattCallback = new GattCallback() {
        @Override
        public void onDisconnected() {
            fireBle(false);
            if (mRtkHub != null) {
                mRtkHub.onDisconnected();
            }
        }

        @Override
        public void onConnectionError() {
            fireBle(false);
            if (mRtkHub != null) {
                mRtkHub.onConnectionError();
            }
        }

        @Override
        public void onTimeOut() {
            fireBle(false);
            if (mRtkHub != null) {
                mRtkHub.onTimeOut();
            }
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            fireBle(true);
            if (mRtkHub != null) {
                mRtkHub.onConnected(device);
            }
        }

        @Override
        public void onRead(byte[] data) {
            if (mRtkHub != null) {
                mRtkHub.onRead(data);
            }
        }

        @Override
        public void onWrite(boolean success) {
            if (mRtkHub != null) {
                mRtkHub.onWrite(success);
            }
        }

        @Override
        public void onRSSI(int rssi, int status) {
            if (mRtkHub != null) {
                mRtkHub.onRSSI(rssi, status);
            }
        }
    };
}
